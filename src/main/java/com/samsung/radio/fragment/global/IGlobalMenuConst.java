package com.samsung.radio.fragment.global;

/**
 *
 * Global menu constant.
 *
 */
public interface IGlobalMenuConst {
    /**
     * Key for the back stack state name of a fragment
     */
    String BACK_STACK_STATE_NAME_KEY = "BACK_STACK_STATE_NAME_KEY";
    /**
     * Key telling whether the Global Menu is shown first
     */
    String SHOW_GLOBAL_MENU_FIRST_KEY = "SHOW_GLOBAL_MENU_FIRST_KEY";
    /**
     * Key telling whether the drawer is shown once
     */
    String SHOW_DRAWER_ONE_SHOT = "SHOW_DRAWER_ONE_SHOT";
}
