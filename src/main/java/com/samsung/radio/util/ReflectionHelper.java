/*
 * Two small wrappers over java.lang.reflect. invokeMethod turns every lookup or invocation failure
 * into a debug log and a null result. getStaticIntField lets a missing field surface as
 * NoSuchFieldException and maps access failures to that same exception.
 */
package com.samsung.radio.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches platform members that only some devices or API levels have.
 */
public class ReflectionHelper {
    private static final String TAG = ReflectionHelper.class.getSimpleName();

    /**
     * Invokes the public method of cls on target (null for a static method).
     *
     * @return the method's result, or null when it is missing or fails
     */
    public static Object invokeMethod(Object target, Class<?> cls, String methodName, Class<?>[] paramTypes,
            Object[] args) {
        try {
            // getMethod finds only public methods, including inherited ones, and the parameter
            // types must match exactly.
            Method method = cls.getMethod(methodName, paramTypes);
            return method.invoke(target, args);
        } catch (Exception e) {
            Logger.debug(TAG, "invokeMethod", cls.getName() + "." + methodName + " : " + e);
            // A void method, or a method that returns null, also yields null, so callers can't
            // tell those cases apart from a failure.
            return null;
        }
    }

    /**
     * Reads a public static int field of cls.
     */
    public static int getStaticIntField(Class<?> cls, String fieldName) throws NoSuchFieldException {
        Field field = cls.getField(fieldName);
        try {
            // The null target works only for static fields; an instance field throws a
            // NullPointerException here, and that exception is not caught.
            return field.getInt(null);
        } catch (IllegalAccessException e) {
            throw new NoSuchFieldException(fieldName);
        }
    }
}
