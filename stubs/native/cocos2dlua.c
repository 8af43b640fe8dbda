/*
 * Stand-in for the Cocos2d-x engine's native library with the game's Lua scripts (libcocos2dlua.so).
 * One JNI function per Java `native` method that answers Lua; each reports the call, and its argument if it has one,
 * through android.util.Log under the tag "cocos2dlua" as "<method>" or "<method> <arg>".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void report(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "cocos2dlua");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void report_int(JNIEnv *env, const char *method, jint arg)
{
	char line[64];
	snprintf(line, sizeof line, "%s %d", method, (int) arg);
	report(env, line);
}

static void report_string(JNIEnv *env, const char *method, jstring arg)
{
	const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : "null";
	size_t size = strlen(method) + strlen(text) + 2;
	char *line = malloc(size);
	snprintf(line, size, "%s %s", method, text);
	report(env, line);
	free(line);
	if (arg)
		(*env)->ReleaseStringUTFChars(env, arg, text);
}

JNIEXPORT void JNICALL Java_com_jaeger_util_SDKManager_loginCallback(JNIEnv *env, jclass cls, jstring result)
{
	report_string(env, "loginCallback", result);
}

JNIEXPORT void JNICALL Java_com_jaeger_util_SDKManager_onServerInit(JNIEnv *env, jclass cls, jint result)
{
	report_int(env, "onServerInit", result);
}

JNIEXPORT void JNICALL Java_com_jaeger_util_SDKManager_onPay(JNIEnv *env, jclass cls, jint result)
{
	report_int(env, "onPay", result);
}

JNIEXPORT void JNICALL Java_com_jaeger_util_SDKManager_onLogout(JNIEnv *env, jclass cls)
{
	report(env, "onLogout");
}

JNIEXPORT void JNICALL Java_com_jaeger_util_SDKManager_initSDKSuccess(JNIEnv *env, jclass cls)
{
	report(env, "initSDKSuccess");
}

JNIEXPORT void JNICALL Java_com_jaeger_util_PushManager_onDestroyAppCallback(JNIEnv *env, jobject self)
{
	report(env, "onDestroyAppCallback");
}

JNIEXPORT void JNICALL Java_cn_lorleza_game_MyVideoView_doLuaFinishCallback(JNIEnv *env, jobject self, jint callback)
{
	report_int(env, "doLuaFinishCallback", callback);
}
