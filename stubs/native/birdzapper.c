/*
 * Stand-in for the game engine and renderer (libbirdzapper) behind mainRenderer's native
 * methods. It has no game logic and draws nothing: each call appends its arguments, as one line,
 * to the Java system property named after the method, where Java code can read them.
 * nativeGetLanguage answers 0.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ENGINE(ret, name) JNIEXPORT ret JNICALL Java_com_vellafen_birdzappremium_mainRenderer_##name

static void record(JNIEnv *env, const char *method, const char *args)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, method);
	jstring old = (*env)->CallStaticObjectMethod(env, sys, get, key, (*env)->NewStringUTF(env, ""));
	const char *before = (*env)->GetStringUTFChars(env, old, NULL);
	char *value = malloc(strlen(before) + strlen(args) + 2);
	sprintf(value, "%s%s\n", before, args);
	(*env)->ReleaseStringUTFChars(env, old, before);
	(*env)->CallStaticObjectMethod(env, sys, set, key, (*env)->NewStringUTF(env, value));
	free(value);
}

static void recordText(JNIEnv *env, const char *method, jobject text, const char *rest)
{
	jclass cls = (*env)->FindClass(env, "java/lang/Object");
	jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
	jstring str = text ? (*env)->CallObjectMethod(env, text, toString) : (*env)->NewStringUTF(env, "null");
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	char *args = malloc(strlen(chars) + strlen(rest) + 1);
	sprintf(args, "%s%s", chars, rest);
	(*env)->ReleaseStringUTFChars(env, str, chars);
	record(env, method, args);
	free(args);
}

static void recordInts(JNIEnv *env, const char *method, int count, int a, int b)
{
	char args[32];
	if (count == 2) snprintf(args, sizeof args, "%d %d", a, b);
	else if (count == 1) snprintf(args, sizeof args, "%d", a);
	else args[0] = 0;
	record(env, method, args);
}

ENGINE(void, nativeInit)(JNIEnv *env, jobject self, jobject appPath, jstring appDataPath, jint width, jint height)
{
	const char *data = (*env)->GetStringUTFChars(env, appDataPath, NULL);
	char *rest = malloc(strlen(data) + 32);
	sprintf(rest, " %s %d %d", data, width, height);
	(*env)->ReleaseStringUTFChars(env, appDataPath, data);
	recordText(env, "nativeInit", appPath, rest);
	free(rest);
}

ENGINE(void, nativeStoreFilePaths)(JNIEnv *env, jobject self, jstring path) { recordText(env, "nativeStoreFilePaths", path, ""); }
ENGINE(void, nativeSetVersionName)(JNIEnv *env, jobject self, jstring version) { recordText(env, "nativeSetVersionName", version, ""); }
ENGINE(void, nativeRender)(JNIEnv *env, jobject self) { recordInts(env, "nativeRender", 0, 0, 0); }
ENGINE(void, nativePause)(JNIEnv *env, jobject self) { recordInts(env, "nativePause", 0, 0, 0); }
ENGINE(void, nativeResume)(JNIEnv *env, jobject self) { recordInts(env, "nativeResume", 0, 0, 0); }
ENGINE(void, nativeDestroy)(JNIEnv *env, jobject self) { recordInts(env, "nativeDestroy", 0, 0, 0); }
ENGINE(void, nativeRemoveTextures)(JNIEnv *env, jobject self) { recordInts(env, "nativeRemoveTextures", 0, 0, 0); }
ENGINE(void, nativeReloadTextures)(JNIEnv *env, jobject self) { recordInts(env, "nativeReloadTextures", 0, 0, 0); }
ENGINE(void, nativeRefreshMainMenu)(JNIEnv *env, jobject self) { recordInts(env, "nativeRefreshMainMenu", 0, 0, 0); }
ENGINE(void, nativeResize)(JNIEnv *env, jobject self, jint w, jint h) { recordInts(env, "nativeResize", 2, w, h); }
ENGINE(void, nativeTouchKeyPressed)(JNIEnv *env, jobject self, jint key) { recordInts(env, "nativeTouchKeyPressed", 1, key, 0); }
ENGINE(void, nativeKeyPressed)(JNIEnv *env, jobject self, jint key) { recordInts(env, "nativeKeyPressed", 1, key, 0); }
ENGINE(void, nativeKeyReleased)(JNIEnv *env, jobject self, jint key) { recordInts(env, "nativeKeyReleased", 1, key, 0); }
ENGINE(void, nativeSetConnectivityStatus)(JNIEnv *env, jobject self, jint status) { recordInts(env, "nativeSetConnectivityStatus", 1, status, 0); }
ENGINE(void, nativeAddBatteries)(JNIEnv *env, jobject self, jint requestID) { recordInts(env, "nativeAddBatteries", 1, requestID, 0); }

ENGINE(void, nativeTouchEvent)(JNIEnv *env, jobject self, jint finger, jint state, jfloat x, jfloat y)
{
	char args[64];
	snprintf(args, sizeof args, "%d %d %g %g", finger, state, x, y);
	record(env, "nativeTouchEvent", args);
}

ENGINE(void, nativeUpdateAccelerometer)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	char args[64];
	snprintf(args, sizeof args, "%g %g %g", x, y, z);
	record(env, "nativeUpdateAccelerometer", args);
}

ENGINE(jint, nativeGetLanguage)(JNIEnv *env, jobject self)
{
	recordInts(env, "nativeGetLanguage", 0, 0, 0);
	return 0;
}
