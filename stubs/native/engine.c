/* Stand-in for the native libraries (the game engine, FMOD, the embedded UI framework and the
 * other SDKs' native parts): each native method of a class in the build is a no-op that
 * returns 0, false or null. The build copies this one library under every name the code loads. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeAddFontByBuffer(JNIEnv *env, jclass c, jint a0, jobject a1, jobject a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeAddFontByPath(JNIEnv *env, jclass c, jint a0, jobject a1, jobject a2, jboolean a3) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeEngineClosePage(JNIEnv *env, jclass c, jint a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeEngineOpenPage(JNIEnv *env, jclass c, jint a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeEnginePostMessage(JNIEnv *env, jclass c, jint a0, jobject a1) { return 0; }
JNIEXPORT void JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeFileLoader(JNIEnv *env, jclass c, jobject a0, jobject a1) { }
JNIEXPORT jobject JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeGetDefaultFont(JNIEnv *env, jclass c, jint a0) { return NULL; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeGetRenderCount(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jobject JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeGetRenderName(JNIEnv *env, jclass c, jint a0) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeLoadAppletConfig(JNIEnv *env, jclass c, jobject a0, jobject a1) { return NULL; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeScriptVMCreate(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeScriptVMDestroy(JNIEnv *env, jclass c, jint a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeScriptVMDoBuffer(JNIEnv *env, jclass c, jint a0, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeScriptVMDoFile(JNIEnv *env, jclass c, jint a0, jobject a1) { return 0; }
JNIEXPORT jobject JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeScriptVMSendMessage(JNIEnv *env, jclass c, jint a0, jobject a1, jint a2) { return NULL; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeSetDefaultFont(JNIEnv *env, jclass c, jint a0, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeShutdown(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeStartup(JNIEnv *env, jclass c, jobject a0, jobject a1, jobject a2, jint a3, jint a4) { return 0; }
JNIEXPORT void JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeTick(JNIEnv *env, jclass c) { }
JNIEXPORT jobject JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeVersion(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewClose(JNIEnv *env, jclass c, jint a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewCreate(JNIEnv *env, jclass c, jobject a0, jint a1, jint a2, jint a3) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewDestroy(JNIEnv *env, jclass c, jint a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewKeyBoardInput(JNIEnv *env, jclass c, jint a0, jobject a1, jboolean a2, jboolean a3, jboolean a4) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewKeyEvent(JNIEnv *env, jclass c, jint a0, jint a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewLoadUrl(JNIEnv *env, jclass c, jint a0, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewMouseEvent(JNIEnv *env, jclass c, jint a0, jint a1, jint a2, jint a3, jint a4, jboolean a5) { return 0; }
JNIEXPORT void JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewPause(JNIEnv *env, jclass c, jint a0) { }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewPostMessage(JNIEnv *env, jclass c, jint a0, jobject a1, jint a2) { return 0; }
JNIEXPORT void JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewResume(JNIEnv *env, jclass c, jint a0) { }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewTouchEvent(JNIEnv *env, jclass c, jint a0, jint a1, jint a2, jint a3, jint a4) { return 0; }
JNIEXPORT void JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewUpdateScreenSize(JNIEnv *env, jclass c, jint a0, jint a1, jint a2) { }
JNIEXPORT jint JNICALL Java_com_pelronix_embedded_PxEbdNative_nativeViewUpdateSize(JNIEnv *env, jclass c, jint a0, jint a1, jint a2) { return 0; }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_GameDelegate_NativeDeinitialize(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_GameDelegate_NativeInitialize(JNIEnv *env, jclass c) { }
JNIEXPORT jint JNICALL Java_com_rallaria_gamelet_api_GameDelegate_NativeOnRefreshUserData(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL Java_com_rallaria_gamelet_api_GameDelegate_NativeOnSDKMessage(JNIEnv *env, jclass c, jobject a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_rallaria_gamelet_api_GameDelegate_NativeOnViewAboutToDestroy(JNIEnv *env, jclass c, jobject a0, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_rallaria_gamelet_api_GameDelegate_NativeOnViewCreated(JNIEnv *env, jclass c, jobject a0, jobject a1) { return 0; }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_Logger_NativeLog(JNIEnv *env, jclass c, jint a0, jobject a1) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_Logger_NativeLoggerDeinitialize(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_Logger_NativeLoggerInitialize(JNIEnv *env, jclass c, jobject a0, jfloat a1, jobject a2) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_Logger_NativeLoggerSetLogEnabled(JNIEnv *env, jclass c, jboolean a0) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_Logger_NativeLoggerSetLogLevel(JNIEnv *env, jclass c, jint a0) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_Logger_NativeReportLog(JNIEnv *env, jclass c, jobject a0, jint a1) { }
JNIEXPORT jint JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeCloseApp(JNIEnv *env, jclass c, jobject a0) { return 0; }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeCloseJsSdk(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeDeinitialize(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeInitialize(JNIEnv *env, jclass c) { }
JNIEXPORT jint JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeOpenApp(JNIEnv *env, jclass c, jobject a0, jobject a1) { return 0; }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeOpenJsSdk(JNIEnv *env, jclass c, jint a0, jobject a1) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeRefreshUserData(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeReportScriptError(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeSendMessageToApp(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeSetCachePath(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT jint JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeSetConfig(JNIEnv *env, jclass c, jobject a0) { return 0; }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_OpenPlatform_NativeSetEntryInfo(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_PxViewListenerImpl_NativeInformWindowClosed(JNIEnv *env, jobject o, jint a0) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_PxViewListenerImpl_NativeInformWindowLoaded(JNIEnv *env, jobject o, jint a0, jobject a1, jboolean a2) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_PxViewListenerImpl_NativeInformWindowMessage(JNIEnv *env, jobject o, jint a0, jobject a1) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_PxViewListenerImpl_NativeInformWindowOpenRequest(JNIEnv *env, jobject o, jint a0, jobject a1, jobject a2, jobject a3, jboolean a4) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_PxViewListenerImpl_NativeReportScriptError(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_ViewManager_NativeDeinitialize(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_rallaria_gamelet_api_ViewManager_NativeInitialize(JNIEnv *env, jclass c) { }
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
JNIEXPORT void JNICALL Java_com_sellerex_titan_tencent_Pandora_nOnRefreshUserDataDelegate(JNIEnv *env, jclass c) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_tencent_Pandora_nOnSDKMessageDelegate(JNIEnv *env, jclass c, jobject a0) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_tencent_Pandora_nOnViewAboutToDestroyDelegate(JNIEnv *env, jclass c, jobject a0, jobject a1) { }
JNIEXPORT void JNICALL Java_com_sellerex_titan_tencent_Pandora_nOnViewCreatedDelegate(JNIEnv *env, jclass c, jobject a0, jobject a1) { }
JNIEXPORT void JNICALL Java_com_valneria_apm_jni_TApmNativeHelper_nativeDaemonInit(JNIEnv *env, jclass c, jobject a0, jobject a1, jobject a2, jobject a3) { }
JNIEXPORT void JNICALL Java_com_valneria_apm_jni_TApmNativeHelper_nativeLogger(JNIEnv *env, jclass c, jint a0, jobject a1) { }
