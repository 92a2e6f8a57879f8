/*
 * Stand-in for the native game engine libSkate: it is not rebuilt here.
 * Only the natives the Java side calls; each prints its call and arguments and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

#define JNI_LIB(name) JNIEXPORT void JNICALL Java_com_briderex_skate_SkateJNILib_##name

static void printString(JNIEnv *env, const char *label, jstring value)
{
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	printf("%s%s", label, chars ? chars : "(null)");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

JNI_LIB(init)(JNIEnv *env, jclass cls, jobject activity, jint width, jint height, jboolean useAccel,
		jstring dir, jstring assetDir, jstring intentOnLaunch, jstring intentOnResume,
		jlong firstTime, jlong timeOfLastSave)
{
	printf("libSkate: init(%d, %d, useAccel=%d", width, height, useAccel);
	printString(env, ", dir=", dir);
	printString(env, ", assetDir=", assetDir);
	printString(env, ", intentOnLaunch=", intentOnLaunch);
	printString(env, ", intentOnResume=", intentOnResume);
	printf(", firstTime=%lld, timeOfLastSave=%lld)\n", (long long)firstTime, (long long)timeOfLastSave);
	fflush(stdout);
}

JNI_LIB(step)(JNIEnv *env, jclass cls)
{
	printf("libSkate: step()\n");
	fflush(stdout);
}

JNI_LIB(pause)(JNIEnv *env, jclass cls)
{
	printf("libSkate: pause()\n");
	fflush(stdout);
}

JNI_LIB(resume)(JNIEnv *env, jclass cls)
{
	printf("libSkate: resume()\n");
	fflush(stdout);
}

JNI_LIB(resize)(JNIEnv *env, jclass cls, jint width, jint height)
{
	printf("libSkate: resize(%d, %d)\n", width, height);
	fflush(stdout);
}

JNI_LIB(reinit)(JNIEnv *env, jclass cls, jobject activity, jint width, jint height)
{
	printf("libSkate: reinit(%d, %d)\n", width, height);
	fflush(stdout);
}

JNI_LIB(touch)(JNIEnv *env, jclass cls, jint kind, jint action, jfloat x, jfloat y, jboolean fromMouse)
{
	printf("libSkate: touch(%d, %d, %.1f, %.1f, fromMouse=%d)\n", kind, action, x, y, fromMouse);
	fflush(stdout);
}

JNI_LIB(purchaseSucceeded)(JNIEnv *env, jclass cls, jstring productId)
{
	printString(env, "libSkate: purchaseSucceeded(", productId);
	printf(")\n");
	fflush(stdout);
}

JNI_LIB(purchaseComplete)(JNIEnv *env, jclass cls, jboolean success)
{
	printf("libSkate: purchaseComplete(%d)\n", success);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_briderex_sys_XSysAudioStreamer_doneHandler(JNIEnv *env, jclass cls, jobject mediaPlayer, jlong audioObject)
{
	printf("libSkate: doneHandler(%lld)\n", (long long)audioObject);
	fflush(stdout);
}
