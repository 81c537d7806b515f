/*
 * ListView that drops move events and swallows the release when the finger lifts over a different
 * row than it pressed. It also sends the menu key to a MenuKeyListener. Each constructor takes the
 * listener from the Context when it implements the interface, and setOnMenuKeyDownListenerCallback
 * can replace it later.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List view with static item of no button.
 * Static item doesn't show pressed state.
 *
 */
public class StaticListView extends ListView {

    public static interface MenuKeyListener {
        public abstract void onMenuKeyDown();
    }

    private int pressedPosition;
    private MenuKeyListener menuKeyListener;

    public StaticListView(Context context) {
        super(context);
        try {
            // If the Context does not implement MenuKeyListener, the ClassCastException is
            // swallowed and the listener stays null, so the menu key goes to the superclass.
            this.menuKeyListener = (MenuKeyListener)context;
        } catch (Exception e) {
        }
    }

    public StaticListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            this.menuKeyListener = (MenuKeyListener)context;
        } catch (Exception e) {
        }
    }

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            this.menuKeyListener = (MenuKeyListener)context;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the row under the finger; pointToPosition gives INVALID_POSITION when
                // the point is on no row.
                pressedPosition = this.pointToPosition(x, y);
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // Moves are consumed without being dispatched, so neither the list nor its rows
                // react to dragging.
                return true;
            case MotionEvent.ACTION_UP:
                // If the finger lifts over another row, the pressed highlight is cleared and the
                // release never reaches the list, so no row click is performed.
                if (this.pointToPosition(x, y) != pressedPosition) {
                    this.setPressed(false);
                    invalidate();
                    return true;
                }

                // Releasing on the pressed row dispatches the up event once.
                return super.dispatchTouchEvent(event);
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // The menu key is taken only when a listener exists; otherwise the superclass handles it.
        if (keyCode == KeyEvent.KEYCODE_MENU && menuKeyListener != null) {
            menuKeyListener.onMenuKeyDown();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void setOnMenuKeyDownListenerCallback(MenuKeyListener menuKeyListener) {
        this.menuKeyListener  = menuKeyListener;
    }
}
