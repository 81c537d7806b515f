/*
 * Builds notifications across API levels and, on platforms whose Notification has extra
 * quick-panel fields, marks a notification as a music entry. It does this by copying one field's
 * value into the other through reflection. Both fields are looked up once at class load. On API 16
 * and later, buildCompat goes through setBuilderVisibility, so the result is public wherever
 * visibility exists.
 */
package com.samsung.radio.broadcast;

import android.app.Notification;
import android.os.Build;

import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ReflectionHelper;

import java.lang.reflect.Field;

public class TouchWizNotifications {
    private static final String tag = TouchWizNotifications.class.getSimpleName();
    private static Field touchWizEventField;
    private static Field touchWizMusicField;

    static {
        try {
            // If this lookup succeeds but the next one fails, touchWizMusicField stays null.
            // applyTouchWizEvent then throws inside its try block, and the exception is only
            // logged.
            touchWizEventField = Notification.class.getField("twQuickPanelEvent");
            touchWizMusicField = Notification.class
                    .getField("TWQUICKPANEL_NOTIFICATION_MUSIC");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public static Notification buildCompat(Notification.Builder builder) {
        Notification result;

        if (Build.VERSION.SDK_INT < 16) {
            result = builder.getNotification();
        } else {
            result = setBuilderVisibility(builder, Notification.VISIBILITY_PUBLIC).build();
        }

        return result;
    }

    public static void applyTouchWizEvent(Notification notification) {
        if (touchWizEventField != null) {
            try {
                int value = touchWizMusicField.getInt(notification);

                touchWizEventField.setInt(notification, value);
            } catch (Exception e) {
                Logger.error(tag, "makeTouchWizNotification", e.toString());
            }
        }
    }

    public static Notification.Builder setBuilderVisibility(Notification.Builder builder, int visibility) {
        if (Build.VERSION.SDK_INT >= 21) {
            Object result = ReflectionHelper
                    .invokeMethod(builder, builder.getClass(), "setVisibility", new Class<?>[] { int.class },
                            new Object[] { visibility });

            // The reflective result is used only when it is a Notification.Builder. Any other
            // result, including null, keeps the builder that was passed in.
            if (result instanceof Notification.Builder) {
                builder = (Notification.Builder) result;
            }
        }

        return builder;
    }
}
