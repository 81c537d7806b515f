/*
 * Stand-in for the native licence library liblocale-font that com.samsung.auth.Locale loads (the
 * maker's library is not to be had). It holds no keys and validates nothing: every licence call
 * refuses by returning null, so the licence check stays in force.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_samsung_auth_Locale_setApplicationInfo(JNIEnv *env, jclass cls,
        jstring libPath, jstring cachePath)
{
}

JNIEXPORT jbyteArray JNICALL Java_com_samsung_auth_Locale_f1(JNIEnv *env, jclass cls, jint type,
        jbyteArray params, jbyteArray salt, jbyteArray innerCode, jbyteArray dataDirPath, jint code,
        jlong exp)
{
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_samsung_auth_Locale_f2(JNIEnv *env, jclass cls, jint type,
        jbyteArray params, jbyteArray salt, jbyteArray innerCode, jbyteArray dataDirPath, jint code,
        jlong exp)
{
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_samsung_auth_Locale_f3(JNIEnv *env, jclass cls, jint type,
        jbyteArray params, jbyteArray salt, jbyteArray innerCode, jbyteArray dataDirPath, jint code,
        jlong exp)
{
    return NULL;
}
