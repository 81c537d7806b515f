/*
 * EditText that tells a listener when the Back key dismisses the soft keyboard, and keeps its own
 * cursor-visibility flag for older platforms. dispatchKeyEventPreIme sees keys before the input
 * method does. With a listener set and the input manager active, a Back release hides the
 * keyboard, calls onDismissed and consumes the event. Every other key, including the Back press,
 * goes to the superclass. setCursorVisible records the flag, and isCursorVisible returns it below
 * Jelly Bean, the level where TextView itself gained isCursorVisible.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyboardAwareEditText extends EditText {

    public static interface SoftKeyboardListener {
        public abstract void onDismissed();
    }

    private SoftKeyboardListener softKeyboardListener;
    private boolean cursorVisible = false;

    public SoftKeyboardAwareEditText(Context context) {
        super(context);
        cursorVisible = false;
    }

    public SoftKeyboardAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        cursorVisible = false;
    }

    public SoftKeyboardAwareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cursorVisible = false;
    }

    public void setOnSoftKeyboardListener(SoftKeyboardListener listener) {
        softKeyboardListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (softKeyboardListener != null) {
            final InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            // The argument-less isActive reports whether any view is active in the input method,
            // not necessarily this one.
            if (inputManager.isActive()) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        // Only the release acts, so one Back press hides the keyboard and notifies
                        // the listener once.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
                            softKeyboardListener.onDismissed();
                            // Returning true consumes the release, so neither the input method nor
                            // the activity handles this Back key.
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void setCursorVisible(boolean visible) {
        this.cursorVisible = visible;
        super.setCursorVisible(visible);
    }

    @Override
    public boolean isCursorVisible() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return this.cursorVisible;
        } else {
            return super.isCursorVisible();
        }
    }
}
