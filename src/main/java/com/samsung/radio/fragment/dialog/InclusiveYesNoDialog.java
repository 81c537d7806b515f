/*
 * Abstract two-button dialog base that differs from YesNoDialog only in returning its own layout
 * resource from getLayoutId.
 */
package com.samsung.radio.fragment.dialog;

import com.samsung.radio.cn.R;

/**
 *  Dialog for Two Buttons
 */
public abstract class InclusiveYesNoDialog extends YesNoDialog{
    
    /**
     * {@inheritDoc}
     */
    @Override
    int getLayoutId() {
        return R.layout.mr_fragment_delay_yes_no_dialog;
    }

}
