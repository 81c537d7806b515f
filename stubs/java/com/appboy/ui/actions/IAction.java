/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy.ui.actions;

import android.content.Context;

public interface IAction {
    void execute(Context context);
}
