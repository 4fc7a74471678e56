/*
 * Bridges a native engine and Android. Static PxNative_ wrappers forward view, input, font, loader
 * and script-VM calls to native methods in the library that is loaded when the class initialises,
 * and the PxNative_CallBack_ methods are the entry points that native code calls back into Java.
 * All state is static: the engine and draw listeners that PxNative_Startup installs and ClearAll
 * drops, and a map from native view id to PxNativeView. Per-view callbacks look their view up in
 * that map and call its listener, either directly on the main thread or through a post to it.
 * Callbacks that must return at once give fixed fallbacks when they are not on the main thread.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keep stops shrinking tools from removing or renaming this class. Native code reaches the
 * PxNative_CallBack_ methods through JNI by name and signature, so renaming one or changing a
 * parameter type breaks that lookup, and the compiler does not report it.
 */
@Keep
public class PxEbdNative {

    /**
     * This is the name passed to System.loadLibrary in the static initializer. The field is not
     * final, so writing to it from outside first triggers class initialization, and the library
     * has already been loaded with the old value. A new value therefore never changes which
     * library is loaded.
     */
    public static String  					     libName           	    		= "PxEmbedded";
    /**
     * PxNative_Startup sets this engine-wide listener and ClearAll resets it to null. Each
     * callback that uses it checks for null first, so before startup, or after a successful
     * shutdown, those callbacks do nothing and return their default.
     */
    private static PxEbdNativeListener 			 mPxEbdNativeListener 			= null;	//对引擎进行消息扩展
    /**
     * One draw listener serves every view for fonts, text metrics and images. When it is null,
     * each query callback returns a fixed fallback, such as 1 for font metrics or 10 for image
     * sizes.
     */
    private static PxEbdNativeDrawListener 		 mPxEbdNativeDrawListener 		= null;	//绘制扩展
    /**
     * Maps each positive view id from nativeViewCreate to its PxNativeView. A callback whose id is
     * not in the map only logs an error. This is a plain HashMap, and the callbacks in this class
     * read it only on the main thread.
     */
    private static Map<Integer, PxNativeView > 	 g_mapView        		= new HashMap<Integer, PxNativeView >();
    /**
     * Holds the highest id GetFreeId has minted so far. It starts at 0, so the first fresh id is
     * 1, and ClearAll sets it back to 0.
     */
    private static int 							 g_nBaseId 						= 0;
    /**
     * Holds ids returned through FreeId, in the order they arrived. GetFreeId takes ids from the
     * front before it mints a new one, so reuse is first in, first out.
     */
    private static List<Integer>                 g_listId = new ArrayList<Integer>();

    /**
     * PxNative_Startup passes the Context, its AssetManager, a root folder, a width and a height
     * here. The shutdown and view-destroy wrappers treat a native return of 0 as success.
     */
    public static native int nativeStartup(Context cxt, AssetManager am, String strRootFolder, int nWidth, int nHeight);
    public static native int nativeShutdown();
    /**
     * The surface is typed as Object at the native boundary. PxNative_ViewCreate passes an
     * android.view.Surface and treats the result as a view id only when it is greater than 0.
     */
    public static native int nativeViewCreate(Object surface, int nWidth, int nHeight, int nFlags);
    public static native int nativeViewDestroy(int nViewId);
    public static native void nativeViewPause(int nViewId);
    public static native void nativeViewResume(int nViewId);
    /**
     * Mouse, touch, key and text input are forwarded per view id. The key call returns a boolean,
     * which PxNative_ViewKeyEvent hands back to its caller unchanged.
     */
    public static native int nativeViewMouseEvent(int nViewId, int nX, int nY, int nButton, int nEventType, boolean bPressed);
    public static native int nativeViewTouchEvent(int nViewId, int nPointerId, int nX, int nY, int nAction);
    public static native boolean nativeViewKeyEvent(int nViewId, int nKeyCode);
    public static native int nativeViewKeyBoardInput(int nViewId, String strText, boolean bShift, boolean bCtrl, boolean bAlt);
    public static native int nativeViewLoadUrl(int nViewId, String strUrl);
    public static native int nativeViewClose(int nViewId);
    public static native int nativeViewUpdateSize(int nViewId, int nWidth, int nHeight);
    public static native void nativeViewUpdateScreenSize(int nViewId, int nWidth, int nHeight);

    /**
     * PxNative_ViewSendMessage has no separate parameter for nParam. It fills nParam with the same
     * view id it passes as the target.
     */
    public static native int nativeViewPostMessage(int nViewId, String strMessage, int nParam);

    /**
     * These take no view id, unlike the view calls above. PxNative_Tick and
     * PxNative_Call_FileLoader forward to them without a thread check.
     */
    public static native void nativeTick();
    /**
     * This call hands the bytes fetched for a URL back to native code. The completion object built
     * in PxNative_CallBack_StartLoaderFile reaches it through PxNative_Call_FileLoader.
     */
    public static native void nativeFileLoader(String pszUrl, byte[] fileData);

    /**
     * These register fonts on the native side. The wrappers below pass their arguments straight
     * through and never touch the draw listener.
     */
    public static native int nativeSetDefaultFont(int nFontType, String pszName);
    public static native String nativeGetDefaultFont(int nFontType);

    public static native int nativeAddFontByPath(int nFontId, String pszName, String pszPath, boolean bPersistent);
    public static native int nativeAddFontByBuffer(int nFontId, String pszName, byte[] fontData);

    /**
     * Takes a URL and a config string and returns a string, which PxNative_LoadAppletConfig passes
     * back unchanged.
     */
    public static native String nativeLoadAppletConfig(String pszUrl, String pszConfig);

    //---------------------------------------------------------------

    public static native int nativeEngineOpenPage(int nViewId, String pszUrl, String pszFeatures, String pszTitle, String pszFlags, String pszExtra);
    /**
     * These page-level engine calls are addressed by view id. No method in this class updates
     * g_mapView around them, so the view registry changes only through create and destroy.
     */
    public static native int nativeEngineClosePage(int nViewId);
    public static native int nativeEnginePostMessage(int nViewId, String pszMsg);

    //---------------------------------------------------------------
    public static native int nativeScriptVMCreate();
    /**
     * Script VMs have ids of their own, separate from view ids. The VM callbacks further down find
     * them through PxEmbdScriptVM.GetVMById, not through g_mapView.
     */
    public static native int nativeScriptVMDestroy(int nScriptId);
    public static native int nativeScriptVMDoBuffer(int nScriptId, byte[] pszBuffer);
    public static native int nativeScriptVMDoFile(int nScriptId, String pszUrl);
    public static native String nativeScriptVMSendMessage(int nScriptId, String strMessage, int nParam);

    /**
     * Version and renderer queries. A renderer name is fetched by its index, from 0 up to the
     * count that nativeGetRenderCount returns.
     */
    public static native String nativeVersion();
    public static native int nativeGetRenderCount();
    public static native String nativeGetRenderName(int nIndex);

    static {
        // This runs once, when the class initializes. A failed load is logged and swallowed, so
        // the class still initializes, and the first later call to any native method fails with
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            PxLog.Error(e.toString());
            PxLog.Error(libName + "PxEbdNative library not loaded and required!  ");
        }
    }

    /**
     * A unit of work to run on the main thread. Both posting helpers ignore the int that
     * CallInMainUI returns, so that value carries nothing back to whoever posted it.
     */
    public interface PxMainCall{
        public int CallInMainUI();
    }

    /**
     * Posts the call to the main Looper through a new Handler and returns true at once, without
     * waiting and without checking what post reported. The call runs later even when the caller is
     * already on the main thread. That is why the callbacks below run their work directly when
     * they are on the main thread.
     */
    public static boolean CallInMainThread(@NonNull final PxMainCall pxMainCall) {
        // 投递到主线程执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checks for null even though the parameter is marked NonNull, because that
                // annotation is not enforced at runtime.
                if (pxMainCall != null) {
                    pxMainCall.CallInMainUI();
                }
            }
        });
        return true;
    }

    /**
     * Works like CallInMainThread but waits nDelay milliseconds through postDelayed. OnOpen and
     * OnClose pass 1 when they are already on the main thread, so their listener runs in a later
     * message, after the native callback has returned, and not nested inside it.
     */
    private static boolean CallInMainThreadDelay(final PxMainCall pxMainCall, int nDelay){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pxMainCall != null) {
                    pxMainCall.CallInMainUI();
                }
            }
        }, nDelay);
        return true;
    }
    /**
     * Returns an id to the reuse queue. There is no duplicate check, so freeing the same id twice
     * queues it twice, and GetFreeId then hands it out twice.
     */
    private static void FreeId(int nId) {

        g_listId.add(new Integer(nId));
    }
    /**
     * Resets all static state to its starting value: it empties the view map and the reuse queue,
     * restarts id minting from 0 and drops both listeners. PxNative_Shutdown calls it only after
     * native shutdown returns 0.
     */
    private static void ClearAll() {

        g_mapView.clear();
        g_listId.clear();
        PxEbdNative.g_nBaseId = 0;
        PxEbdNative.mPxEbdNativeListener = null;
        PxEbdNative.mPxEbdNativeDrawListener = null;
    }

    /**
     * Reuses an id from the front of g_listId if there is one, and otherwise mints the next one.
     * Example: with an empty queue the calls yield 1, 2 and 3. After FreeId(2) the next call
     * yields 2, and the one after that yields 4.
     */
    private static int GetFreeId() {

        if (g_listId.size() > 0 ) {
            return g_listId.remove(0).intValue();
        } else {
            // The pre-increment means the first minted id is 1, so 0 is never handed out.
            return ++g_nBaseId;
        }
    }

    /**
     * Registers a PxNativeView that wraps the listener, under an id the native side already chose.
     * A duplicate id is logged and the existing entry is kept, so the new listener is not
     * installed. The id is returned in both cases.
     */
    private static int CreateViewById(int nViewId, PxViewListener pxViewListener) {


        if (g_mapView.containsKey(nViewId)) {
            PxLog.Error("CreateViewById error g_mapView.containsKey nViewId:" + nViewId);
        } else {

            PxNativeView pxNativeView = new PxNativeView(pxViewListener);
            g_mapView.put((Integer)nViewId, pxNativeView);
        }

        return nViewId;
    }

    /**
     * Drops the map entry and reports whether one existed. After this, callbacks for the id log a
     * not-found error and never reach a listener.
     */
    private static boolean RemoveViewById(int nViewId) {

        PxNativeView pxEbdView = g_mapView.remove((Integer)nViewId);
        return pxEbdView != null;
    }

    /**
     * Returns null for an id that was never registered or has been removed. Every lookup in the
     * callbacks below checks for that null before it reads the listener.
     */
    public static PxNativeView FindViewById(int nViewId) {
        return g_mapView.get(nViewId);
    }

    /**
     * Compares the current thread with the main Looper's thread by identity. The callbacks use
     * this test to decide whether to run now or to post their work.
     */
    public static boolean IsInMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Installs both listeners before calling native code, so callbacks fired during nativeStartup
     * already find them. The listeners stay installed even if nativeStartup fails, because only
     * ClearAll removes them. The Context must not be null, since its assets are read here.
     */
    public static int PxNative_Startup(Context cxt, PxEbdNativeListener pxEbdNativeListener, PxEbdNativeDrawListener pxEbdNativeDrawListener, String strPath, int nWidth, int nHeight) {

        PxEbdNative.mPxEbdNativeListener = pxEbdNativeListener;
        PxEbdNative.mPxEbdNativeDrawListener = pxEbdNativeDrawListener;

        AssetManager am = cxt.getAssets();
        return  nativeStartup(cxt, am, strPath, nWidth, nHeight);
    }

    public static int PxNative_Shutdown() {

        // Java-side state is cleared only when native shutdown returns 0. On any other code the
        // listeners and views stay registered, so callbacks can still reach them and a later retry
        // finds them in place.
        int nRet = PxEbdNative.nativeShutdown();
        if (0 == nRet) {
            ClearAll();
        }
        return nRet;
    }
    public static int PxNative_ViewCreate(PxViewListener pxViewListener, Surface surface, int nWidth, int nHeight, int nFlags) {

        // Native code creates the view and chooses its id. Only a positive id is registered
        // together with the listener. A result of 0 or below goes back to the caller with nothing
        // recorded on the Java side.
        int nViewId = PxEbdNative.nativeViewCreate(surface, nWidth, nHeight, nFlags);
        if (nViewId > 0) {
            CreateViewById(nViewId, pxViewListener);
        }
        return nViewId;
    }

    public static int PxNative_ViewDestroy(int nViewId){

        // The map entry is removed only when native destroy returns 0, so a view whose destroy
        // failed can still receive callbacks.
        int nRet = nativeViewDestroy(nViewId);
        if (0 == nRet) {
            RemoveViewById(nViewId);
        }
        return nRet;
    }
    /**
     * Pause and resume are passed straight through and leave g_mapView unchanged, so callbacks for
     * a paused view are still delivered to its listener.
     */
    public static void PxNative_ViewPause(int nViewId){

        nativeViewPause(nViewId);
    }
    public static void PxNative_ViewResume(int nViewId){

        nativeViewResume(nViewId);
    }

    /**
     * Nothing here switches threads: nativeTick runs on the caller's thread, and the callbacks
     * below post their work to the main thread whenever they find they are not on it.
     */
    public static void PxNative_Tick(){

        PxEbdNative.nativeTick();
    }
    /**
     * The wrappers from here to PxNative_ViewUpdateScreenSize pass their arguments unchanged and
     * return the native result. None of them checks g_mapView, so an unregistered id goes to
     * native code as it is.
     */
    public static int PxNative_ViewMouseEvent(int nViewId, int nX, int nY, int nButton, int nEventType, boolean bPressed) {

        return nativeViewMouseEvent(nViewId, nX, nY, nButton, nEventType, bPressed);
    }
    public static int PxNative_ViewTouchEvent(int nViewId, int nPointerId, int nX, int nY, int nAction) {

        return nativeViewTouchEvent(nViewId, nPointerId, nX, nY, nAction);
    }
    public static boolean PxNative_ViewKeyEvent(int nViewId, int nKeyCode) {

        return nativeViewKeyEvent(nViewId, nKeyCode);
    }
    public static int PxNative_ViewKeyBoardInput(int nViewId, String strText, boolean bShift, boolean bCtrl, boolean bAlt) {

        return nativeViewKeyBoardInput(nViewId, strText, bShift, bCtrl, bAlt);
    }
    public static int PxNative_ViewLoadUrl(int nViewId, String strUrl) {

        return nativeViewLoadUrl(nViewId, strUrl);
    }
    public static int PxNative_ViewClose(int nViewId) {

        return nativeViewClose(nViewId);
    }
    public static int PxNative_ViewUpdateSize(int nViewId, int nWidth, int nHeight) {

        return nativeViewUpdateSize(nViewId, nWidth, nHeight);
    }
    public static void PxNative_ViewUpdateScreenSize(int nViewId, int nWidth, int nHeight) {

        nativeViewUpdateScreenSize(nViewId, nWidth, nHeight);
    }
    public static int PxNative_ViewSendMessage(int nViewId, String strMessage){

        // The view id is passed twice, once as the target and once as nParam, so native code also
        // finds the view id in the parameter slot.
        return nativeViewPostMessage(nViewId, strMessage, nViewId);
    }

    /**
     * The font wrappers pass their arguments to native code and return its result. They neither
     * read nor change the draw listener.
     */
    public static int PxNative_SetDefaultFont(int nFontType, String pszName){

        return nativeSetDefaultFont(nFontType, pszName);
    }

    public static int PxNative_AddFontByPath(int nFontId, String pszName, String pszPath, boolean bPersistent){

        return nativeAddFontByPath(nFontId, pszName, pszPath, bPersistent);
    }

    public static int PxNative_AddFontByBuffer(int nFontId, String pszName, byte[] fontData){

        return nativeAddFontByBuffer(nFontId, pszName, fontData);
    }

    public static String PxNative_LoadAppletConfig(String pszUrl, String pszConfig){

        // Both strings go through unchanged, and the native result is returned as it is.
        return nativeLoadAppletConfig(pszUrl, pszConfig);
    }

    // little-endian 4 bytes -> int
    private static int bytes2int(byte b0, byte b1, byte b2, byte b3) {
        // Each byte is masked with 0xff because Java sign-extends bytes when widening them.
        // Without the mask, (byte)0xfe would become 0xfffffffe and overwrite the higher bytes.
        // Example: the bytes 0x10, 0x01, 0x00, 0x00 give 0x10 | 0x100 = 272.
        return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 24);
    }

    // -----------------------------------------------------------------------------------
    // call from native
    // -----------------------------------------------------------------------------------
    /**
     * add font face from file
     *
     * @param pszFontName
     * @param pszFontFile
     * @param pszFontAlias
     * @param pszFontPath
     * @return true means OK, false to fail
     */
    public static boolean PxNative_CallBack_RegFont(String pszFontName, String pszFontFile, String pszFontAlias, String pszFontPath) throws Exception {

        // Fonts are registered only on the main thread. From any other thread this logs a warning
        // and returns false without posting, so the registration is dropped. It also returns false
        // when no draw listener is installed.
        if (!IsInMainThread()) {

            PxLog.Warn("PxNative_CallBack_RegFont not called in main thread");
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.RegFont(pszFontName, pszFontFile, pszFontAlias, pszFontPath);
            }
        }

        return false;
    }

    // 解析绘制命令数据: 每段以 0x56 0x34 0x12 0xfe 标记开头，后跟长度和视图ID
    private static void OnNeedUpdate_InSafe(byte data[], int size) {

        // Each segment starts with a 12-byte header: 4 marker bytes, a little-endian length and a
        // little-endian view id. A buffer longer than 12 bytes is parsed. Exactly 12 bytes means a
        // header with nothing after it, which is dropped without a log. A shorter buffer only logs
        // a warning.
        if (size > 0x0c) {

        } else if (size == 0x0c) {

            return;
        } else {

            PxLog.Warn("PxNative_CallBack_OnNeedUpdate data len error:" + data.length);
            return;
        }

        // pos is where the next segment header is expected. The loop ends when a full header no
        // longer fits, or when a marker does not match.
        int pos = 0;
        do {

            // Stops before reading a header that would run past size, so trailing bytes too short
            // for a header are ignored and never read out of range.
            if (pos + 0x0c > size) {

                break;
            }

            // The last comparison needs a (byte) cast because 0xfe is the int 254, while the array
            // holds the signed byte -2.
            if ((data[pos] == 0x56) && (data[pos + 1] == 0x34) && (data[pos + 2] == 0x12) && (data[pos + 3] == (byte) 0xfe)) {

                // nLen1 counts bytes from the view id onward. The listener gets the range from pos
                // + 8 to pos + 8 + nLen1, and the next segment begins at that end.
                int nLen1 = bytes2int(data[pos + 4], data[pos + 5], data[pos + 6], data[pos + 7]);
                int nViewId = bytes2int(data[pos + 8], data[pos + 9], data[pos + 10], data[pos + 11]);
                PxNativeView pxv1 = FindViewById(nViewId);
                if (pxv1 != null) {
                    PxViewListener _v_net_listener = pxv1.mPxViewListener;
                    if (_v_net_listener != null) {
                        // Example: with size 32 and a first length field of 12, the listener gets
                        // offsets 8 to 20, which are the view id plus 8 payload bytes, and pos
                        // moves to 20. A second header at 20 still fits, because 20 + 12 = 32 is
                        // not greater than size.
                        _v_net_listener.onNeedUpdate(data, pos + 8, pos + 8 + nLen1);
                    } else {
                        PxLog.Warn("PxNative_CallBack_OnNeedUpdate Vivew:" + nViewId + " mPxNativeViewListener null");
                    }
                } else {
                    PxLog.Error("PxNative_CallBack_OnNeedUpdate Vivew:" + nViewId + " not");
                }
                // A missing view or listener does not stop parsing. That segment is skipped by its
                // length, and later segments are still dispatched.
                pos += (8 + nLen1);
            } else {
                // A bad marker ends parsing of the rest of the buffer, because no length is read
                // for it, so the start of the next segment cannot be found.
                PxLog.Warn("PxNative_CallBack_OnNeedUpdate data mask error:" + data[pos] + " " + data[pos + 1] + " " + data[pos + 2] + " " + data[pos + 3]);
                break;
            }
        } while (true);
    }

    /**
     * 刷图接口
     */
    public static void PxNative_CallBack_OnNeedUpdate(final byte drawCmdData[], final int nLen) throws Exception {
        // Parsing always happens on the main thread. From another thread it is posted and runs
        // later against the same array reference, so it parses whatever the array holds at that
        // later time.
        if (IsInMainThread()){
            // 正常应该在主线程,直接执行
            OnNeedUpdate_InSafe(drawCmdData, nLen);
        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnNeedUpdate not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    OnNeedUpdate_InSafe(drawCmdData, nLen);
                    return 0;
                }
            });
        }
    }


    /**
     * 向宿主发送新的提示消息
     *
     * @param pszText
     */
    public static void PxNative_CallBack_OnAlert(final int nViewId, final String pszText) throws Exception {
        // Both branches do the same lookup. From another thread, though, the lookup happens only
        // when the posted call runs, so a view destroyed in between is logged as not found and the
        // alert is never shown.
        if (IsInMainThread()){
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnEventAlert(pszText);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnAlert Vivew:" + nViewId + " mPxViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnAlert Vivew:" + nViewId + " not");
            }
        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnAlert not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventAlert(pszText);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnAlert Vivew:" + nViewId + " mPxViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnAlert Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     *
     * 想宿主发送提示选择消息
     * @param pszText
     */
    public static boolean PxNative_CallBack_OnConfirm(final int nViewId, final String pszText) throws Exception {
        // This needs an answer at once, so it is never posted. From another thread, or when the
        // view or its listener is missing, it returns false, the same value a listener returns to
        // decline.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    return _v_net_listener.OnEventConfirm(pszText);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnConfirm Vivew:" + nViewId + " mPxViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnConfirm Vivew:" + nViewId + " not");
            }
        } else {
            PxLog.Debug("PxNative_CallBack_OnConfirm not in main thread");
        }

        return false;
    }

    /**
     *
     * 向宿主发送输入提示消息
     *
     * @param pszText
     */
    public static String PxNative_CallBack_OnPrompt(final int nViewId, final String pszText, final String pszDefault) throws Exception {
        // Same rule as OnConfirm: only a main-thread call reaches OnEventPrompt. Every other path
        // returns an empty string, not pszDefault.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    return _v_net_listener.OnEventPrompt(pszText, pszDefault);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnPrompt Vivew:" + nViewId + " mPxViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnPrompt Vivew:" + nViewId + " not");
            }

        } else {
            PxLog.Debug("PxNative_CallBack_OnPrompt not in main thread");
        }

        return "";
    }

    /**
     * 向宿主发送信息, 由用户定义解析
     *
     * @param pszMessage
     */
    public static void PxNative_CallBack_OnMessage(final int nViewId, final String pszMessage) throws Exception {
        // The message text reaches OnMessage unchanged, and the listener decides how to parse it.
        // A posted call repeats the view lookup when it runs.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnMessage(pszMessage);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnMessage Vivew:" + nViewId + " mPxNativeViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnMessage Vivew:" + nViewId + " not");
            }
        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnMessage not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnMessage(pszMessage);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnMessage Vivew:" + nViewId + " mPxNativeViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnMessage Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }

    }

    public static void PxNative_CallBack_OnEngineMessage(final int nViewId, final int nType, final int nCode, final String pszMessage) throws Exception {

        // Unlike the per-view callbacks, this one skips g_mapView. It forwards all four values to
        // PxEmbeddedMgr.OnEngineMessage, directly on the main thread or through a post from any
        // other thread.
        if (IsInMainThread()){
            // 正常应该在主线程,直接执行
            PxEmbeddedMgr.OnEngineMessage(nViewId, nType, nCode, pszMessage);
        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnEngineMessage not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxEmbeddedMgr.OnEngineMessage(nViewId, nType, nCode, pszMessage);
                    return 0;
                }
            });
        }
    }

    public static void PxNative_CallBack_OnPixPluginLog(int nType, int nCode, String pszLog) throws Exception {

        // Unlike every other PxNative_CallBack_ method, this one has no thread check. The engine
        // listener's OnPixPluginLog runs on whichever thread native code used, so that listener
        // must accept calls from any thread.
        if (mPxEbdNativeListener != null) {

            mPxEbdNativeListener.OnPixPluginLog(nType, nCode, pszLog);
        }
    }

    /**
     * 当加载某个窗口时
     *
     * @param pszUrl
     * @param pszName
     * @param pszFeatures
     * @param bFlag
     */
    public static void PxNative_CallBack_OnOpen(final int nViewId, final String pszUrl, final String pszName, final String pszFeatures, final boolean bFlag) throws Exception {
        // Even on the main thread the listener call is delayed by 1 ms, so OnEventOpen never runs
        // inside this native callback. Any engine call the listener makes happens after native
        // code has returned.
        if (IsInMainThread()){
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventOpen(pszUrl, pszName, pszFeatures,  bFlag);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnOpen Vivew:" + nViewId + " mPxNativeViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnOpen Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            }, 1); // 主线程执行OnOpen 延迟1ms
        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnOpen not in main thread");
            // From another thread the call is posted without a delay. In both branches the view is
            // looked up when the post runs, not when native code made the call.
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventOpen(pszUrl, pszName, pszFeatures,  bFlag);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnOpen Vivew:" + nViewId + " mPxNativeViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnOpen Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * 当加载某个窗口关闭时
     */
    public static void PxNative_CallBack_OnClose(final int nViewId) throws Exception {

        // Uses the same 1 ms delay as OnOpen, so OnEventClose runs after the native close callback
        // has returned, and a listener may destroy the view there without doing so inside that
        // call.
        if (IsInMainThread()){
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventClose();
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnClose Vivew:" + nViewId + " mPxNativeViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnClose Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            }, 1);  // 主线程执行OnClose 延迟1ms

        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnClose not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventClose();
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnClose Vivew:" + nViewId + " mPxNativeViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnClose Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * 当加载窗口发生错误时
     * @param nErrorCode
     * @param pszError
     */
    public static void PxNative_CallBack_OnInternalError(final int nViewId, final int nErrorCode, final String pszError) throws Exception {
        // The error code and text go to the view's listener. If there is no view or no listener,
        // the error is still logged with the view id.
        if (IsInMainThread()){
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnInternalError(nErrorCode, pszError);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnInternalError Vivew:" + nViewId + " mPxNativeViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnInternalError Vivew:" + nViewId + " not");
            }

        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnInternalError not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnInternalError(nErrorCode, pszError);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnInternalError Vivew:" + nViewId + " mPxNativeViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnInternalError Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * 加载完成
     * @param pszUrl
     * @param nLoadStatus
     */
    public static void PxNative_CallBack_OnLoadComplete(final int nViewId, final String pszUrl, final int nLoadStatus) throws Exception {
        // nLoadStatus is passed through unchanged, and the URL reported is the one native code
        // sent. This class gives the status values no meaning of its own.
        if (IsInMainThread()){
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnLoadComplete(pszUrl, nLoadStatus);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnLoadComplete Vivew:" + nViewId + " mPxNativeViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnLoadComplete Vivew:" + nViewId + " not");
            }

        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnLoadComplete not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnLoadComplete(pszUrl, nLoadStatus);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnLoadComplete Vivew:" + nViewId + " mPxNativeViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnLoadComplete Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }

    }


    /**
     * 当用户让窗口进行移动指定距离
     *
     * @param nXposMoveBy
     * @param nYposMoveBy
     */
    public static void PxNative_CallBack_OnMoveBy(final int nViewId, final int nXposMoveBy, final int nYposMoveBy) throws Exception {
        // All six window transforms use the one listener method OnEventTransform and are told
        // apart by their EPxTransformType value. This one sends em_transform_move_by with the x
        // and y offsets in that order.
        if (IsInMainThread()){
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnEventTransform(EPxTransformType.em_transform_move_by, nXposMoveBy, nYposMoveBy);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnMoveBy Vivew:" + nViewId + " mPxViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnMoveBy Vivew:" + nViewId + " not");
            }

        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnMoveBy not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventTransform(EPxTransformType.em_transform_move_by, nXposMoveBy, nYposMoveBy);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnMoveBy Vivew:" + nViewId + " mPxViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnMoveBy Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }

    }


    /**
     * 当用户让窗口移到指定位置
     *
     * @param nNewXpos
     * @param nNewYpos
     */
    public static void PxNative_CallBack_OnMoveTo(final int nViewId, final int nNewXpos, final int nNewYpos) throws Exception {
        // An absolute move: the two ints are the new x and y, sent as em_transform_move_to.
        // Neither value is range-checked here.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnEventTransform(EPxTransformType.em_transform_move_to, nNewXpos, nNewYpos);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnMoveTo Vivew:" + nViewId + " mPxViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnMoveTo Vivew:" + nViewId + " not");
            }
        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnMoveTo not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventTransform(EPxTransformType.em_transform_move_to, nNewXpos, nNewYpos);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnMoveTo Vivew:" + nViewId + " mPxViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnMoveTo Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * 当用户让窗口进行调整尺寸大小
     *
     * @param nWidthOffset
     * @param nHeightOffset
     */
    public static void PxNative_CallBack_OnResizeBy(final int nViewId, final int nWidthOffset, final int nHeightOffset) throws Exception {
        // A relative resize: the width and height offsets are sent as em_transform_size_by. They
        // are not checked, so negative offsets reach the listener unchanged.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnEventTransform(EPxTransformType.em_transform_size_by, nWidthOffset, nHeightOffset);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnResizeBy Vivew:" + nViewId + " mPxViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnResizeBy Vivew:" + nViewId + " not");
            }

        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnResizeBy not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventTransform(EPxTransformType.em_transform_size_by, nWidthOffset, nHeightOffset);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnResizeBy Vivew:" + nViewId + " mPxViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnResizeBy Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * 当用户让窗口进行调整尺寸到新宽度、高度
     *
     * @param nNewWidth
     * @param nNewHeight
     */
    public static void PxNative_CallBack_OnResizeTo(final int nViewId, final int nNewWidth, final int nNewHeight) throws Exception {
        // An absolute resize: the new width and height are sent as em_transform_size_to without
        // any check against the view's current size.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnEventTransform(EPxTransformType.em_transform_size_to,	nNewWidth, nNewHeight);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnResizeTo Vivew:" + nViewId + " mPxViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnResizeTo Vivew:" + nViewId + " not");
            }
        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnResizeTo not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventTransform(EPxTransformType.em_transform_size_to,	nNewWidth, nNewHeight);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnResizeTo Vivew:" + nViewId + " mPxViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnResizeTo Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * 当用户让窗口进行移动滚动距离
     *
     * @param nXposMoveBy
     * @param nYposMoveBy
     */
    public static void PxNative_CallBack_OnScrollBy(final int nViewId, final int nXposMoveBy, final int nYposMoveBy) throws Exception {
        // A relative scroll: the x and y offsets are sent as em_transform_scroll_by, with the same
        // lookup and thread handling as the move callbacks.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnEventTransform(EPxTransformType.em_transform_scroll_by, nXposMoveBy, nYposMoveBy);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnScrollBy Vivew:" + nViewId + " mPxViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnScrollBy Vivew:" + nViewId + " not");
            }

        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnScrollBy not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventTransform(EPxTransformType.em_transform_scroll_by, nXposMoveBy, nYposMoveBy);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnScrollBy Vivew:" + nViewId + " mPxViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnScrollBy Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * 当用户让窗口推动到新位置
     *
     * @param nNewXpos
     * @param nNewYpos
     */
    public static void PxNative_CallBack_OnScrollTo(final int nViewId, final int nNewXpos, final int nNewYpos) throws Exception {
        // An absolute scroll: the target position is sent as em_transform_scroll_to, in the same
        // argument order as the other transforms.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            PxNativeView pxv1 = FindViewById(nViewId);
            if (pxv1 != null) {
                PxViewListener _v_net_listener = pxv1.mPxViewListener;
                if (_v_net_listener != null) {
                    _v_net_listener.OnEventTransform(EPxTransformType.em_transform_scroll_to, nNewXpos, nNewYpos);
                } else {
                    PxLog.Warn("PxNative_CallBack_OnScrollTo Vivew:" + nViewId + " mPxViewListener null");
                }
            } else {
                PxLog.Error("PxNative_CallBack_OnScrollTo Vivew:" + nViewId + " not");
            }

        } else {
            // 有时候函数非在主线程调用，需要转主线程执行
            PxLog.Debug("PxNative_CallBack_OnScrollTo not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxNativeView pxv1 = FindViewById(nViewId);
                    if (pxv1 != null) {
                        PxViewListener _v_net_listener = pxv1.mPxViewListener;
                        if (_v_net_listener != null) {
                            _v_net_listener.OnEventTransform(EPxTransformType.em_transform_scroll_to, nNewXpos, nNewYpos);
                        } else {
                            PxLog.Warn("PxNative_CallBack_OnScrollTo Vivew:" + nViewId + " mPxViewListener null");
                        }
                    } else {
                        PxLog.Error("PxNative_CallBack_OnScrollTo Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }

    }


    /**
     * 当用户点击输入框输入信息时
     *
     * @param nViewId
     * @param nKeyboardType
     * @param strDefaultText
     * @param pszHintText
     * @return
     */
    public static boolean PxNative_CallBack_OnActivateInput(final int nViewId, final int nKeyboardType, final String strDefaultText, final String pszHintText){
        // Only the main-thread branch returns the real answer from PxInputSystem. From another
        // thread the request is posted, its result is dropped and true is returned at once, even
        // if the view later turns out to be missing.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            if(FindViewById(nViewId) != null){
                return PxInputSystem.OnActivateInput(nViewId, nKeyboardType, strDefaultText, pszHintText);
            } else {
                PxLog.Error("PxNative_CallBack_OnActivateInput Vivew:" + nViewId + " not");
                return false;
            }
        } else {    //有的时候函数要保证是在主线程调用。如果是网络层
            PxLog.Debug("PxNative_CallBack_OnActivateInput not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    if(FindViewById(nViewId) != null){
                        PxInputSystem.OnActivateInput(nViewId, nKeyboardType, strDefaultText, pszHintText);
                    } else {
                        PxLog.Error("PxNative_CallBack_OnActivateInput Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
            return true;
        }
    }

    /**
     * 当输入框结束输入时(即关闭虚拟键盘)
     *
     * @return
     */
    public static boolean PxNative_CallBack_OnDeativateInput(final int nViewId){
        // Mirrors OnActivateInput. On the main thread it returns the real result, or false for an
        // unknown view. Other threads get true at once while the work is posted.
        if (IsInMainThread()) {
            // 正常应该在主线程,直接执行
            if(FindViewById(nViewId) != null){
                return PxInputSystem.OnDeativateInput(nViewId);
            } else {
                PxLog.Error("PxNative_CallBack_OnDeativateInput Vivew:" + nViewId + " not");
                return false;
            }
        } else {    //有的时候函数要保证是在主线程调用。如果是网络层
            PxLog.Debug("PxNative_CallBack_OnScrollTo not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    if(FindViewById(nViewId) != null){
                        PxInputSystem.OnDeativateInput(nViewId);
                    } else {
                        PxLog.Error("PxNative_CallBack_OnDeativateInput Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
            return true;
        }
    }

    public static float PxNative_CallBack_TextWidth(final int nFontId, final String strText) throws Exception {

        // Text width is needed at once, so nothing is posted. From another thread, or with no draw
        // listener, it returns a width of 1.0.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_TextWidth must be call in main thread");
            return (float)1.0;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.TextWidth(nFontId, strText);
            } else {

                return (float)1.0;
            }
        }
    }

    public static String PxNative_CallBack_DefaultFontName() throws Exception {

        // The fallback font name is the literal "default", which native code receives both from
        // another thread and when no draw listener is installed.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_DefaultFontName must be call in main thread");
            return "default";
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.DefaultFontName();
            } else {

                return "default";
            }
        }
    }

    public static int PxNative_CallBack_DefaultFontSize() throws Exception {

        // The fallback size is 16, which is returned from another thread or when no draw listener
        // is installed.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_DefaultFontSize must be call in main thread");
            return 16;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.DefaultFontSize();
            } else {

                return 16;
            }
        }
    }

    /**
     *
     * 根据字体参数创建字体信息
     *
     * @param pszFontName
     * @param nSize
     * @param nStyle
     * @param nWeight
     * @param nCharset
     * @return				字体ID，返回0表示创建失败
     */
    public static int PxNative_CallBack_CreateFont(String pszFontName, int nSize, int nStyle, int nWeight, int nCharset) throws Exception {

        // Both the other-thread path and the no-listener path return font id 0, so native code
        // sees the same value as a failed creation.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_CreateFont must be call in main thread");
            return 0;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.CreateFont(pszFontName, nSize, nStyle, nWeight, nCharset);
            } else {

                return 0;
            }
        }
    }

    /**
     *
     * 通知用户字体已经不再使用，可以删除了
     *
     * @param nFontId
     * @return
     */
    public static boolean PxNative_CallBack_DeleteFont(final int nFontId) throws Exception {

        // Deletion needs no answer, so from another thread it is posted and true is returned at
        // once. On the main thread the listener's own result is returned, or true when there is no
        // listener. The posted call reads the listener only when it runs, so a shutdown in between
        // turns it into a no-op.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Warn("PxNative_CallBack_DeleteFont not called in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    if (mPxEbdNativeDrawListener != null) {

                        mPxEbdNativeDrawListener.DeleteFont(nFontId);
                    }
                    return 0;
                }
            });
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.DeleteFont(nFontId);
            }
        }
        return true;
    }

    /**
     *
     * 获取字符象素
     *
     * @param nFontId
     * @return
     */
    public static int PxNative_CallBack_GetFontHeight(int nFontId) throws Exception {

        // Height, x-height, ascent and descent all fall back to 1, from another thread or with no
        // draw listener, so a layout built on them gets one-pixel metrics.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_GetFontHeight must be call in main thread");
            return 1;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.GetFontHeight(nFontId);
            } else {

                return 1;
            }
        }
    }

    public static int PxNative_CallBack_GetFontXheight(int nFontId) throws Exception {

        // Uses the same fallback of 1 as GetFontHeight. The value comes from the listener's
        // GetFontXHeight.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_GetFontXheight must be call in main thread");
            return 1;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.GetFontXHeight(nFontId);
            } else {

                return 1;
            }
        }
    }

    public static int PxNative_CallBack_GetFontAscent(int nFontId) throws Exception {

        // Ascent falls back to 1 under the same conditions as the other font metrics.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_GetFontAscent must be call in main thread");
            return 1;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.GetFontAscent(nFontId);
            } else {

                return 1;
            }
        }
    }

    public static int PxNative_CallBack_GetFontDescent(int nFontId) throws Exception {

        // Descent falls back to 1 under the same conditions as the other font metrics.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_GetFontDescent must be call in main thread");
            return 1;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.GetFontDescent(nFontId);
            } else {

                return 1;
            }
        }
    }

    /**
     * 是否绘制空格
     *
     * @param nFontId
     * @return
     */
    public static boolean PxNative_CallBack_GetFontDrawSpaces(int nFontId) throws Exception {

        // Falls back to false, meaning spaces are not drawn, whenever the listener cannot be asked
        // on the main thread.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_GetFontDrawSpaces must be call in main thread");
            return false;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.GetFontDrawSpaces(nFontId);
            } else {

                return false;
            }
        }
    }

    public static int PxNative_CallBack_PtToPix(int nPt) throws Exception {

        // The fallback is the identity mapping: 12 points comes back as 12 pixels when the
        // listener cannot be asked.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_PtToPix must be call in main thread");
            return nPt;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.PtToPix(nPt);
            } else {

                return nPt;
            }
        }
    }

    public static int PxNative_CallBack_GetImageWidth(int nImageId) throws Exception {

        // The image width falls back to 10, from another thread or with no draw listener.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_GetImageWidth must be call in main thread");
            return 10;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.GetImageWidth(nImageId);
            } else {

                return 10;
            }
        }
    }

    public static int PxNative_CallBack_GetImageHeight(int nImageId) throws Exception {

        // The image height falls back to 10, like the width.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_GetImageHeight must be call in main thread");
            return 10;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.GetImageHeight(nImageId);
            } else {

                return 10;
            }
        }
    }

    public static boolean PxNative_CallBack_IsImageExternal(int nImageId) throws Exception {

        // Falls back to false, from another thread or with no draw listener.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_IsImageExternal must be call in main thread");
            return false;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.IsImageExternal(nImageId);
            } else {

                return false;
            }
        }
    }

    public static int PxNative_CallBack_CreateImage(String pszLogo) throws Exception {

        // Image id 0 is returned both from another thread and with no draw listener.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Error("PxNative_CallBack_CreateImage must be call in main thread");
            return 0;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.CreateImage(pszLogo);
            } else {

                return 0;
            }
        }
    }

    public static int PxNative_CallBack_UpdateImage(final int nImageId, final int nPixelFormat, final byte[] pImageData) throws Exception {

        // From another thread the update is posted with the same byte array reference and 0 is
        // returned at once. That is also what the no-listener path returns, so native code cannot
        // tell a deferred update from a missing listener.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Warn("PxNative_CallBack_UpdateImage not called in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    if (mPxEbdNativeDrawListener != null) {

                        mPxEbdNativeDrawListener.UpdateImage(nImageId, nPixelFormat, pImageData);

                    }
                    return 0;
                }
            });

            return 0;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.UpdateImage(nImageId, nPixelFormat, pImageData);
            } else {

                return 0;
            }
        }
    }

    /**
     *
     * 根据原始像素数据初始化图片
     *
     * @param nImageId
     * @param nWidth
     * @param nHeight
     * @param nImageFlag
     * @param nPixelFormat
     * @param imageData
     * @return
     */
    public static int PxNative_CallBack_InitImageByRawData(final int nImageId, final int nWidth, final int nHeight, final int nImageFlag,
                                                    final int nPixelFormat, final byte[] imageData) throws Exception {

        // Follows the UpdateImage pattern: the posted call keeps references to imageData and the
        // size and format arguments, and the caller gets 0 at once.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Warn("PxNative_CallBack_InitImageByRawData not called in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    if (mPxEbdNativeDrawListener != null) {

                        mPxEbdNativeDrawListener.InitImageByRawData(nImageId, nWidth, nHeight, nImageFlag, nPixelFormat, imageData);

                    }
                    return 0;
                }
            });

            return 0;
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.InitImageByRawData(nImageId, nWidth, nHeight, nImageFlag, nPixelFormat, imageData);
            } else {

                return 0;
            }
        }
    }

    public static boolean PxNative_CallBack_DeleteImage(final int nImageId) throws Exception {

        // Behaves like DeleteFont: it posts and returns true from another thread, and on the main
        // thread returns the listener's result, or true when there is no listener.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Warn("PxNative_CallBack_DeleteImage not called in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    if (mPxEbdNativeDrawListener != null) {

                        mPxEbdNativeDrawListener.DeleteImage(nImageId);
                    }
                    return 0;
                }
            });
        } else {

            if (mPxEbdNativeDrawListener != null) {

                return mPxEbdNativeDrawListener.DeleteImage(nImageId);
            }
        }
        return true;
    }


    /*---------------------------------------------------------------------------------------------------*/
    public static boolean PxNative_CallBack_StartLoaderFile(String pszUrl) throws IOException {

        // A load starts only on the main thread. From any other thread this logs and returns false
        // without posting. The completion object passed to the listener forwards each finished URL
        // and its bytes to nativeFileLoader on the thread that calls OnLoadedCall.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Debug("PxNative_CallBack_StartLoaderFile not in main thread");
        } else {

            if (mPxEbdNativeListener != null) {

                return mPxEbdNativeListener.StartLoaderFile(pszUrl, new PxEbdNativeFileLoaderListener() {
                    @Override
                    public int	OnLoadedCall(String strUrl, byte[] filedata) throws Exception{

                        // Always reports 0 to the loader once the bytes are handed on. An
                        // exception from PxNative_Call_FileLoader propagates out of OnLoadedCall.
                        PxNative_Call_FileLoader(strUrl, filedata);

                        return 0;
                    }
                });
            }
        }
        return false;
    }

    public static boolean PxNative_CallBack_StopLoaderFile(final String pszUrl) throws IOException {
        // From another thread the stop is posted and false is returned at once. On the main thread
        // the listener's result is returned, or false when there is no listener.
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Debug("PxNative_CallBack_StopLoaderFile not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    if (mPxEbdNativeListener != null) {
                        mPxEbdNativeListener.StopLoaderFile(pszUrl);
                    }
                    return 0;
                }
            });

        } else {

            if (mPxEbdNativeListener != null) {
                return mPxEbdNativeListener.StopLoaderFile(pszUrl);
            }
        }
        return false;
    }


    /**
     * 加载完成，传入文件内容
     *
     * @param pszUrl
     * @param fileData
     */
    public static void PxNative_Call_FileLoader(String pszUrl, byte[] fileData) throws Exception {

        // Has no thread check, so nativeFileLoader runs on whichever thread delivers the finished
        // load.
        nativeFileLoader(pszUrl, fileData);
    }

    // -----------------------------------------------------------------------------------
    // call from native
    // -----------------------------------------------------------------------------------
    /**
     * 当script需要通知用户关闭界面的时候会调用
     *
     * @param nVMId
     */
    public static void PxNative_CallBack_OnVMClose(final int nVMId) throws Exception {

        // The script-VM callbacks share one shape: run directly on the main thread, otherwise
        // post. The VM is found through PxEmbdScriptVM.GetVMById, a missing VM is logged, and a VM
        // without a listener is skipped without a log.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Debug("PxNative_CallBack_OnVMClose not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if (pxScriptVM != null) {

                        if (pxScriptVM.GetListener() != null) {
                            pxScriptVM.GetListener().OnClose();
                        }
                    } else {

                        PxLog.Error("PxNative_CallBack_OnVMClose not found vm" + nVMId);

                    }
                    return 0;
                }
            });
        } else {

            PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if (pxScriptVM != null) {

                if (pxScriptVM.GetListener() != null) {
                    pxScriptVM.GetListener().OnClose();
                }
            } else {

                PxLog.Error("PxNative_CallBack_OnVMClose not found vm" + nVMId);

            }
        }
    }

    /**
     * 当script向宿主发送消息时触发
     *
     * @param nVMId
     */
    public static void PxNative_CallBack_OnVMMessage(final int nVMId, final String pszMessage) throws Exception {

        // The message string goes to the VM listener's OnMessage unchanged. Off the main thread
        // the VM lookup happens when the post runs.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Debug("PxNative_CallBack_OnVMMessage not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if (pxScriptVM != null) {

                        if (pxScriptVM.GetListener() != null) {
                            pxScriptVM.GetListener().OnMessage(pszMessage);
                        }

                    } else {

                        PxLog.Error("PxNative_CallBack_OnVMMessage not found vm" + nVMId);
                    }
                    return 0;
                }
            });
        } else {

            PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if (pxScriptVM != null) {

                if (pxScriptVM.GetListener() != null) {
                    pxScriptVM.GetListener().OnMessage(pszMessage);
                }

            } else {

                PxLog.Error("PxNative_CallBack_OnVMMessage not found vm" + nVMId);
            }
        }

    }

    /**
     * 当script引擎发生内部错误时触发此接口
     *
     * @param nVMId
     * @param nErrorCode
     * @param pszError
     */
    public static void PxNative_CallBack_OnVMInternalError(final int nVMId, final int nErrorCode, final String pszError) throws Exception {

        // The error code and text are forwarded in order to the VM listener's OnInternalError,
        // with the same lookup and logging as the other VM callbacks.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Debug("PxNative_CallBack_OnVMInternalError not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if (pxScriptVM != null) {

                        if (pxScriptVM.GetListener() != null) {
                            pxScriptVM.GetListener().OnInternalError(nErrorCode, pszError);
                        }
                    } else {

                        PxLog.Error("PxNative_CallBack_OnVMInternalError not found vm" + nVMId);
                    }
                    return 0;
                }
            });
        } else {

            PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if (pxScriptVM != null) {

                if (pxScriptVM.GetListener() != null) {
                    pxScriptVM.GetListener().OnInternalError(nErrorCode, pszError);
                }
            } else {

                PxLog.Error("PxNative_CallBack_OnVMInternalError not found vm" + nVMId);
            }
        }

    }

    /**
     * Script加载完毕，无论成功或者失败都会触发此接口
     *
     * @param nVMId
     * @param pszUrl
     * @param bSuccess
     */
    public static void PxNative_CallBack_OnVMLoadComplete(final int nVMId,
                                                          final String pszUrl,
                                                          final boolean bSuccess) throws Exception {
        // The URL and the success flag are forwarded unchanged to OnLoadComplete. A VM destroyed
        // before a posted call runs is logged as not found.
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Debug("PxNative_CallBack_OnVMLoadComplete not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if  (pxScriptVM !=null) {
                        if (pxScriptVM.GetListener() != null) {
                            pxScriptVM.GetListener().OnLoadComplete(pszUrl, bSuccess);
                        }
                    } else {

                        PxLog.Error("PxNative_CallBack_OnVMLoadComplete not found vm" + nVMId);
                    }
                    return 0;
                }
            });
        } else {

            PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if  (pxScriptVM !=null) {
                if (pxScriptVM.GetListener() != null) {
                    pxScriptVM.GetListener().OnLoadComplete(pszUrl, bSuccess);
                }
            } else {

                PxLog.Error("PxNative_CallBack_OnVMLoadComplete not found vm" + nVMId);
            }
        }
    }

    /**
     * Script请求打开一个新的URL
     *
     * @param nVMId
     * @param pszUrl
     * @param pszName
     * @param pszFeatures
     * @param bReplace
     */
    public static void PxNative_CallBack_OnVMOpen(final int nVMId,
                                                  final String pszUrl,
                                                  final String pszName,
                                                  final String pszFeatures,
                                                  final boolean bReplace) throws Exception {

        // The open arguments reach the VM listener's OnOpen in order. Unlike
        // PxNative_CallBack_OnOpen, there is no 1 ms delay on the main thread, so here the
        // listener runs inside the native callback.
        if (!PxEbdNative.IsInMainThread()) {

            PxLog.Debug("PxNative_CallBack_OnVMOpen not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if  (pxScriptVM !=null) {
                        if (pxScriptVM.GetListener() != null) {
                            pxScriptVM.GetListener().OnOpen(pszUrl,
                                    pszName,
                                    pszFeatures,
                                    bReplace);
                        }
                    } else {

                        PxLog.Error("PxNative_CallBack_OnVMOpen not found vm" + nVMId);
                    }
                    return 0;
                }
            });
        } else {

            PxEmbdScriptVM pxScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if  (pxScriptVM !=null) {
                if (pxScriptVM.GetListener() != null) {
                    pxScriptVM.GetListener().OnOpen(pszUrl,
                            pszName,
                            pszFeatures,
                            bReplace);
                }
            } else {

                PxLog.Error("PxNative_CallBack_OnVMOpen not found vm" + nVMId);
            }
        }
    }



    /**
     * 得到剪切板上的数据
     */
    public static String PxNative_Callback_GetClipboard(){
        // Clipboard reads happen only on the main thread. Other threads get an empty string, which
        // looks the same as an empty clipboard.
        if (IsInMainThread()) {
            return PxInputSystem.GetClipboard();
        } else {
            return "";
        }
    }

    /**
     * 设置剪切板上的数据
     *
     * @param strText
     */
    public static void PxNative_Callback_SetClipboard(String strText){
        // From another thread the text is dropped with no log and no post.
        if (IsInMainThread()) {
            PxInputSystem.SetClipboard(strText);
        }
    }

    /**
     * 执行脚本buffer
     *
     * @param scriptBuff
     * @return
     */
    public static int PxNative_ScriptVMDoBuffer(int nScriptId, byte[] scriptBuff){

        // The script wrappers from here to the end pass straight to the native VM calls. None
        // checks the thread or records VM ids on the Java side.
        return nativeScriptVMDoBuffer(nScriptId, scriptBuff);
    }

    /**
     * 执行脚本文件
     *
     * @param strScriptFile
     * @return
     */
    public static int PxNative_ScriptVMDoFile(int nScriptId, String strScriptFile){

        return nativeScriptVMDoFile(nScriptId, strScriptFile);
    }

    /**
     * 向 ScriptVM 发送 Message
     *
     * @param strMessage
     * @return
     */
    public static String PxNative_ScriptVMSendMessage(int nScriptId, String strMessage, int nParam){

        return nativeScriptVMSendMessage(nScriptId, strMessage, nParam);
    }

    /**
     * 创建一个新的ScriptVM
     *
     * @return
     */
    public static int PxNative_ScriptVMCreate(){

        // The native result is returned as it is. This class keeps no record of it, so the VM
        // callbacks depend on PxEmbdScriptVM.GetVMById to find a VM.
        return nativeScriptVMCreate();
    }

    /**
     * 销毁ScriptVM
     *
     * @param nScriptVMId
     * @return
     */
    public static int PxNative_ScriptVMDestroy(int nScriptVMId){

        // Passes the id straight to native destroy and returns its code. No Java-side VM entry is
        // touched here.
        return nativeScriptVMDestroy(nScriptVMId);
    }
}
