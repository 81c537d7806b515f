/*
 * ListView that lets callers trigger ViewGroup's non-public onChildVisibilityChanged through
 * reflection. A static initializer looks up the three-argument form on API 16 and later, or the
 * two-argument form on API 14 and 15. dispatchChildVisibilityChanged repeats the same API check
 * when invoking it, and on API 16 and later passes the given visibility as both arguments. If the
 * lookup failed or the API is older, the method stays null and calls only log an error.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.util.Logger;

import java.lang.reflect.Method;

public class ScrollableDragAndDropListView
        extends ListView {

    /**
     * Shared by all instances and resolved once when the class loads.
     */
    private static Method onChildVisibilityChangedMethod;

    static {
        try {
            if (DeviceInfo2.isApi16OrLater) {
                onChildVisibilityChangedMethod = ViewGroup.class.getDeclaredMethod("onChildVisibilityChanged",
                        View.class, int.class, int.class);
            }
            else if (DeviceInfo2.isApi14OrLater) {
                onChildVisibilityChangedMethod = ViewGroup.class.getDeclaredMethod("onChildVisibilityChanged",
                        View.class, int.class);
            }
        }
        catch (NoSuchMethodException e) {
            Logger.error("ScrollableDnDListView", "sOnChildVisibilityChanged", e.getMessage());
        }
    }

    public ScrollableDragAndDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollableDragAndDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableDragAndDropListView(Context context) {
        super(context);
    }

    public void dispatchChildVisibilityChanged(View view, int visibility) {
        if (onChildVisibilityChangedMethod != null) {
            try {
                if (DeviceInfo2.isApi16OrLater) {
                    onChildVisibilityChangedMethod.invoke(this, view, visibility, visibility);
                }
                else if (DeviceInfo2.isApi14OrLater) {
                    onChildVisibilityChangedMethod.invoke(this, view, visibility);
                }
            } catch (Exception e) {
                Logger.error("ScrollableDnDListView", "publicOnChildVisibilityChanged", e.getMessage());
            }
        }
        else {
            // Reached when no method was resolved; the call has no effect apart from the log
            // entry.
            Logger.error("ScrollableDnDListView", "method not available", new Throwable().fillInStackTrace().getMessage());
        }
    }
}
