/* Stand-in for the native libraries (the game engine, FMOD, the embedded UI framework and the
 * other SDKs' native parts): each native method of a class in the build is a no-op that
 * returns 0, false or null. The build copies this one library under every name the code loads. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_sellerex_titan_LocationService_locationChanged(JNIEnv *env, jclass c, jlong a0, jdouble a1, jdouble a2) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_NativeHTTPClientManager_nOnRequestFinished(JNIEnv *env, jclass c, jint a0, jint a1, jint a2, jobject a3) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_PurchaseManager_nProductDetailsUpdated(JNIEnv *env, jclass c, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_PurchaseManager_nPurchaseCanceled(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_PurchaseManager_nPurchaseFailed(JNIEnv *env, jclass c, jobject a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_PurchaseManager_nPurchaseSucceeded(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_ThermalMonitor_updatePrediction(JNIEnv *env, jobject o, jfloat a0) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanApplication_nOnNativeLibrariesLoaded(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_hideNative(JNIEnv *env, jobject o) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_onCookiesDeleted(JNIEnv *env, jobject o) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_onPageFinished(JNIEnv *env, jobject o, jobject a0) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_onPageStarted(JNIEnv *env, jobject o, jobject a0) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_onReceivedError(JNIEnv *env, jobject o, jobject a0) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_onSwipeRight(JNIEnv *env, jobject o) { }
JNIEXPORT jobject JNICALL Java_com_sellerex_titan_TitanWebView_postMessage(JNIEnv *env, jobject o, jobject a0, jobject a1) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_sellerex_titan_TitanWebView_shouldOverrideUrlLoading(JNIEnv *env, jobject o, jobject a0) { return 0; }
JNIEXPORT jobject JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_getFontPath(JNIEnv *env, jclass c, jobject a0) { return NULL; }
JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_inputEscPressed(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_inputKeyboardDismissed(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_inputOkPressed(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_inputSelectionChanged(JNIEnv *env, jclass c, jint a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_inputTextChanged(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_keyboardSizeChanged(JNIEnv *env, jclass c, jfloat a0, jfloat a1) { }
