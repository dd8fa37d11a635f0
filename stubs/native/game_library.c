/*
 * Stand-in for the game's native engine (game_library). It renders nothing: it implements every
 * native method that the library's classes declare and writes one line per call, the method's
 * name and its arguments, to standard output and, when GAME_LIBRARY_LOG names a file, to that file.
 * It keeps the words of the flags it is passed (LANDSCAPE, HANDLE_BACK, HANDLE_MENU) and hands the
 * bytes of the last input stream back as its output stream.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char flags[4096];
static jbyte *stream = NULL;
static jint streamSize = 0;

static void engineLog(const char *format, ...)
{
	char line[8192];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof(line), format, args);
	va_end(args);
	pthread_mutex_lock(&lock);
	printf("engine: %s\n", line);
	fflush(stdout);
	const char *path = getenv("GAME_LIBRARY_LOG");
	if (path != NULL && path[0] != '\0') {
		FILE *file = fopen(path, "a");
		if (file != NULL) {
			fprintf(file, "%s\n", line);
			fclose(file);
		}
	}
	pthread_mutex_unlock(&lock);
}

static const char *flag(jboolean value)
{
	return value ? "true" : "false";
}

/* true when the passed flags hold the word given */
static jboolean hasFlag(const char *word)
{
	size_t length = strlen(word);
	const char *at = flags;
	while ((at = strstr(at, word)) != NULL) {
		if ((at == flags || at[-1] == ' ') && (at[length] == ' ' || at[length] == '\0')) {
			return JNI_TRUE;
		}
		at += length;
	}
	return JNI_FALSE;
}

/* the string's characters, or "null"; release with releaseText */
static const char *text(JNIEnv *env, jstring string)
{
	return string != NULL ? (*env)->GetStringUTFChars(env, string, NULL) : "null";
}

static void releaseText(JNIEnv *env, jstring string, const char *chars)
{
	if (string != NULL) {
		(*env)->ReleaseStringUTFChars(env, string, chars);
	}
}

#define LIB(name) Java_com_talrolio_engine_library_libActivity_##name
#define ADVERT(name) Java_com_talrolio_engine_library_AdvertManager_##name
#define INPUT(name) Java_com_talrolio_engine_library_InputManager_##name
#define ONLINE(name) Java_com_talrolio_engine_library_OnlineManager_##name
#define PURCHASE(name) Java_com_talrolio_engine_library_PurchaseManager_##name
#define VIEW(name) Java_com_talrolio_engine_library_EngineGLSurfaceView_##name
#define AUDIO(name) Java_com_talrolio_engine_library_AudioSystem_##name

/* libActivity */
JNIEXPORT void JNICALL LIB(nativeInit)(JNIEnv *env, jobject self)
{
	flags[0] = '\0';
	engineLog("nativeInit()");
}

JNIEXPORT void JNICALL LIB(nativeDone)(JNIEnv *env, jobject self)
{
	engineLog("nativeDone()");
}

JNIEXPORT void JNICALL LIB(nativePassFlags)(JNIEnv *env, jobject self, jstring passed)
{
	const char *chars = text(env, passed);
	engineLog("nativePassFlags(\"%s\")", chars);
	size_t used = strlen(flags);
	snprintf(flags + used, sizeof(flags) - used, "%s%s", used > 0 ? " " : "", chars);
	releaseText(env, passed, chars);
}

JNIEXPORT void JNICALL LIB(nativeSetOrientationDegrees)(JNIEnv *env, jobject self, jint degrees)
{
	engineLog("nativeSetOrientationDegrees(%d)", degrees);
}

JNIEXPORT jboolean JNICALL LIB(nativeDoesPreferLandscape)(JNIEnv *env, jobject self)
{
	jboolean result = hasFlag("LANDSCAPE");
	engineLog("nativeDoesPreferLandscape() -> %s", flag(result));
	return result;
}

JNIEXPORT jboolean JNICALL LIB(nativeHandleBack)(JNIEnv *env, jobject self)
{
	jboolean result = hasFlag("HANDLE_BACK");
	engineLog("nativeHandleBack() -> %s", flag(result));
	return result;
}

JNIEXPORT jboolean JNICALL LIB(nativeHandleMenu)(JNIEnv *env, jobject self)
{
	jboolean result = hasFlag("HANDLE_MENU");
	engineLog("nativeHandleMenu() -> %s", flag(result));
	return result;
}

JNIEXPORT void JNICALL LIB(nativeHandleAlertOption)(JNIEnv *env, jclass type, jint option)
{
	engineLog("nativeHandleAlertOption(%d)", option);
}

JNIEXPORT void JNICALL LIB(nativeIFStream)(JNIEnv *env, jclass type, jbyteArray data, jint size)
{
	jsize length = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
	engineLog("nativeIFStream(byte[%d], %d)", length, size);
	if (size < 0 || size > length) {
		size = length;
	}
	pthread_mutex_lock(&lock);
	free(stream);
	stream = malloc(size > 0 ? size : 1);
	streamSize = size;
	if (size > 0) {
		(*env)->GetByteArrayRegion(env, data, 0, size, stream);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL LIB(nativeOFStreamSize)(JNIEnv *env, jclass type)
{
	engineLog("nativeOFStreamSize() -> %d", streamSize);
	return streamSize;
}

JNIEXPORT void JNICALL LIB(nativeOFStreamRead)(JNIEnv *env, jclass type, jbyteArray data)
{
	jsize length = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
	engineLog("nativeOFStreamRead(byte[%d])", length);
	pthread_mutex_lock(&lock);
	jsize count = length < streamSize ? length : streamSize;
	if (count > 0) {
		(*env)->SetByteArrayRegion(env, data, 0, count, stream);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL LIB(nativeTextureData)(JNIEnv *env, jclass type, jintArray pixels, jint width, jint height, jint bytesPerPixel)
{
	jsize length = pixels != NULL ? (*env)->GetArrayLength(env, pixels) : 0;
	unsigned long long sum = 0;
	jint *values = length > 0 ? (*env)->GetIntArrayElements(env, pixels, NULL) : NULL;
	for (jsize i = 0; i < length; i++) {
		sum += (unsigned int) values[i];
	}
	if (values != NULL) {
		(*env)->ReleaseIntArrayElements(env, pixels, values, JNI_ABORT);
	}
	engineLog("nativeTextureData(int[%d] sum=%llu, %d, %d, %d)", length, sum, width, height, bytesPerPixel);
}

JNIEXPORT jboolean JNICALL LIB(nativeTextureFromStringCallback)(JNIEnv *env, jclass type, jbyteArray pixels, jint width, jint height, jint texWidth, jint texHeight)
{
	jsize length = pixels != NULL ? (*env)->GetArrayLength(env, pixels) : 0;
	unsigned long long sum = 0;
	jbyte *values = length > 0 ? (*env)->GetByteArrayElements(env, pixels, NULL) : NULL;
	for (jsize i = 0; i < length; i++) {
		sum += (unsigned char) values[i];
	}
	if (values != NULL) {
		(*env)->ReleaseByteArrayElements(env, pixels, values, JNI_ABORT);
	}
	engineLog("nativeTextureFromStringCallback(byte[%d] sum=%llu, %d, %d, %d, %d)", length, sum, width, height, texWidth, texHeight);
	return JNI_TRUE;
}

/* EngineGLSurfaceView's renderer */
JNIEXPORT void JNICALL VIEW(nativeSurfaceCreated)(JNIEnv *env, jclass type)
{
	engineLog("nativeSurfaceCreated()");
}

JNIEXPORT void JNICALL VIEW(nativeSurfaceChanged)(JNIEnv *env, jclass type, jint width, jint height)
{
	engineLog("nativeSurfaceChanged(%d, %d)", width, height);
}

JNIEXPORT void JNICALL VIEW(nativeRender)(JNIEnv *env, jclass type)
{
	engineLog("nativeRender()");
}

/* AudioSystem */
JNIEXPORT void JNICALL AUDIO(nativeSetSoundValue)(JNIEnv *env, jclass type, jfloat value)
{
	engineLog("nativeSetSoundValue(%g)", value);
}

/* AdvertManager */
JNIEXPORT void JNICALL ADVERT(nativeInterstitialLoadResponse)(JNIEnv *env, jclass type, jboolean success)
{
	engineLog("nativeInterstitialLoadResponse(%s)", flag(success));
}

JNIEXPORT void JNICALL ADVERT(nativeInterstitialStartingToDisplayResponse)(JNIEnv *env, jclass type)
{
	engineLog("nativeInterstitialStartingToDisplayResponse()");
}

JNIEXPORT void JNICALL ADVERT(nativeInterstitialClosedResponse)(JNIEnv *env, jclass type)
{
	engineLog("nativeInterstitialClosedResponse()");
}

JNIEXPORT void JNICALL ADVERT(nativeVideoCachedResponse)(JNIEnv *env, jclass type)
{
	engineLog("nativeVideoCachedResponse()");
}

JNIEXPORT void JNICALL ADVERT(nativeVideoStartingResponse)(JNIEnv *env, jclass type)
{
	engineLog("nativeVideoStartingResponse()");
}

JNIEXPORT void JNICALL ADVERT(nativeVideoClosedResponse)(JNIEnv *env, jclass type, jboolean success)
{
	engineLog("nativeVideoClosedResponse(%s)", flag(success));
}

JNIEXPORT void JNICALL ADVERT(nativeVideoCompletedResponse)(JNIEnv *env, jclass type)
{
	engineLog("nativeVideoCompletedResponse()");
}

/* InputManager */
JNIEXPORT void JNICALL INPUT(nativeKeyDown)(JNIEnv *env, jobject self, jint keyCode, jboolean swapped, jint spec)
{
	engineLog("nativeKeyDown(%d, %s, %d)", keyCode, flag(swapped), spec);
}

JNIEXPORT void JNICALL INPUT(nativeKeyUp)(JNIEnv *env, jobject self, jint keyCode, jboolean swapped, jint spec)
{
	engineLog("nativeKeyUp(%d, %s, %d)", keyCode, flag(swapped), spec);
}

JNIEXPORT void JNICALL INPUT(nativeKeyState)(JNIEnv *env, jobject self, jint keyCode, jboolean released, jboolean control, jint spec)
{
	engineLog("nativeKeyState(%d, %s, %s, %d)", keyCode, flag(released), flag(control), spec);
}

JNIEXPORT void JNICALL INPUT(nativeControllerInput)(JNIEnv *env, jobject self, jfloat lx, jfloat ly, jfloat rx, jfloat ry, jfloat dx, jfloat dy, jfloat leftTrigger, jfloat rightTrigger, jint spec)
{
	engineLog("nativeControllerInput(%g, %g, %g, %g, %g, %g, %g, %g, %d)", lx, ly, rx, ry, dx, dy, leftTrigger, rightTrigger, spec);
}

/* OnlineManager */
JNIEXPORT void JNICALL ONLINE(nativeLeaderboardFinished)(JNIEnv *env, jclass type, jboolean success, jint requestID)
{
	engineLog("nativeLeaderboardFinished(%s, %d)", flag(success), requestID);
}

JNIEXPORT void JNICALL ONLINE(nativeLeaderboardAddEntry)(JNIEnv *env, jclass type, jint rank, jstring name, jint score, jboolean isMe, jint requestID)
{
	const char *chars = text(env, name);
	engineLog("nativeLeaderboardAddEntry(%d, \"%s\", %d, %s, %d)", rank, chars, score, flag(isMe), requestID);
	releaseText(env, name, chars);
}

JNIEXPORT void JNICALL ONLINE(nativeLoadFromCloudWithDataCallback)(JNIEnv *env, jclass type, jboolean success, jbyteArray data)
{
	jsize length = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
	char shown[256] = "";
	jsize count = length < (jsize) sizeof(shown) - 1 ? length : (jsize) sizeof(shown) - 1;
	if (count > 0) {
		(*env)->GetByteArrayRegion(env, data, 0, count, (jbyte *) shown);
		shown[count] = '\0';
	}
	engineLog("nativeLoadFromCloudWithDataCallback(%s, byte[%d] \"%s\")", flag(success), length, shown);
}

JNIEXPORT void JNICALL ONLINE(nativeLoadFromCloudNoDataCallback)(JNIEnv *env, jclass type, jboolean success)
{
	engineLog("nativeLoadFromCloudNoDataCallback(%s)", flag(success));
}

/* PurchaseManager */
JNIEXPORT void JNICALL PURCHASE(nativeFinishedTransaction)(JNIEnv *env, jobject self, jboolean success)
{
	engineLog("nativeFinishedTransaction(%s)", flag(success));
}

JNIEXPORT void JNICALL PURCHASE(nativeHandleItemState)(JNIEnv *env, jobject self, jstring productID, jboolean purchased)
{
	const char *chars = text(env, productID);
	engineLog("nativeHandleItemState(\"%s\", %s)", chars, flag(purchased));
	releaseText(env, productID, chars);
}

JNIEXPORT void JNICALL PURCHASE(nativeFinishedQueryItemList)(JNIEnv *env, jobject self, jboolean success)
{
	engineLog("nativeFinishedQueryItemList(%s)", flag(success));
}
