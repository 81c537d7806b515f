/*
 * Returns the current user id by invoking UserManager.getUserHandle through reflection on API 17
 * and later. It returns 0 below that level or when the call fails.
 */
package com.samsung.radio.broadcast;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import java.lang.reflect.Method;

public class UserHandleCompat {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int currentUserId(Context context) {
        int result = 0;

        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Method getHandle = UserManager.class.getMethod("getUserHandle");
                Object userManager = context.getSystemService(Context.USER_SERVICE);

                // The cast expects an Integer result. Any exception, including a failed cast, is
                // caught and yields 0.
                result = (Integer) getHandle.invoke(userManager);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }
}
