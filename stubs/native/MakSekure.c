/*
 * Stand-in for the app's native library "MakSekure" (used by
 * dream.villa.knock.lock.MitUtils.LoadMakSekure). It returns the stand-in
 * asset key and the ads base URL of the local ads server stand-in.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_dream_villa_knock_lock_MitUtils_LoadMakSekure_xsdjzfrop(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "StandInAssetKey1");
}

JNIEXPORT jstring JNICALL
Java_dream_villa_knock_lock_MitUtils_LoadMakSekure_MitAdsService(JNIEnv *env, jobject self)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "maksekure.ads.url");
    jstring url = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key);
    if (url == NULL) {
        return (*env)->NewStringUTF(env, "http://127.0.0.1:8585/");
    }
    return url;
}
