/*
 * Wraps an Android WebView that a game shows over its own view, driven from native code through
 * the public methods and the native callbacks declared here. Calls from native code post their
 * work to the UI thread with runOnUiThread, and WebView events go back to native code through
 * GameApp.runOnView. A JavaScript bridge connects the page and the game: registered function names
 * and data values are kept in m_bridgeFunctions and m_bridgeData and rebuilt into window.bridge on
 * every page start. Page calls pass a callback id to messageHandler.postMessage, and the native
 * reply resolves the page's Promise. One fullscreen custom view is tracked in static fields shared
 * by all instances, while renderer crashes rebuild the WebView from the remembered URL and layout.
 */
package com.sellerex.titan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class TitanWebView {
    /**
     * Cached result of WebView.canGoBack(), refreshed on the UI thread in onPageFinished, so
     * canGoBack() can answer on any thread without touching the WebView.
     */
    public boolean sm_canGoBack;

    /**
     * The fullscreen custom view currently shown, such as page video; being static, only one can
     * be shown across all instances, and onShowCustomView refuses a second.
     */
    public static View sm_videoView;
    /**
     * Chrome client that showed sm_videoView, so the static hideCustomView can hide it without
     * holding an instance.
     */
    public static TitanWebChromeClient sm_videoViewOwner;
    /**
     * Set by init; when true and the activity was in landscape at init, show switches the activity
     * to portrait and swaps the x and y axes.
     */
    public boolean m_forcePortrait;
    /**
     * Orientation captured once in init and never updated, so later rotations don't change how
     * show and moveView behave.
     */
    public boolean m_wasLandscape;
    /**
     * When true, show switches the window to pan mode and the layout listener sizes the WebView to
     * the visible frame.
     */
    public boolean m_trackVisibleDisplayFrame;
    public FrameLayout m_webViewLayout;
    /**
     * Last URL given to loadURL, reloaded after a renderer crash.
     */
    public String m_lastLoadedUrl;
    /**
     * Layout of the last show call, reapplied after a renderer crash.
     */
    public MarginLayoutParams m_lastLayoutParams;
    /**
     * Reused across layout passes; it keeps the previous frame so the listener can compare sizes.
     */
    public final Rect visibleDisplayFrame = new Rect();

    /**
     * Hidden container above the WebView layout that holds the fullscreen custom view while one is
     * shown.
     */
    public FrameLayout m_videoFrame;
    /**
     * Callback WebView gave with the current custom view; onHideCustomView calls it to tell
     * WebView the view has gone.
     */
    public WebChromeClient.CustomViewCallback m_videoCallback;

    public WebView m_webView;

    /**
     * Names of functions registered in the page; injectBridge re-adds them after every navigation.
     */
    public Set m_bridgeFunctions = new HashSet();
    /**
     * Maps a name to JavaScript expression text that injectBridge places after that name, as
     * given.
     */
    public Map m_bridgeData = new HashMap();

    /**
     * Pending file chooser answer; at most one is kept, and any earlier one is answered with null
     * before it is replaced.
     */
    public ValueCallback  m_filePathCallback;

    public TitanWebChromeClient m_titanWebChromeClient;
    /**
     * Soft input mode saved by show and restored by hide and hideAfterAnimation.
     */
    public int m_originalSoftInputMode;
    /**
     * Value set by the native side; close resets it to 0 straight away, before the UI teardown
     * runs.
     */
    public long objPtr = 0;

    public long getObjPtr() {
        return objPtr;
    }

    public void setObjPtr(long objPtr) {
        this.objPtr = objPtr;
    }

    /**
     * True while any instance shows a fullscreen custom view.
     */
    public static boolean isInCustomView() {
        return sm_videoView != null;
    }

    /**
     * No-op when nothing is shown; otherwise the owner's onHideCustomView clears both static
     * fields.
     */
    public static void hideCustomView() {
        if (sm_videoViewOwner == null) {
            return;
        }
        sm_videoViewOwner.onHideCustomView();
    }

    /**
     * Builds JavaScript function text that forwards its name and params to bridge.postMessage and
     * so returns that call's Promise; for "buy" it gives function(params = '') { return
     * bridge.postMessage("buy", params); }, with the name placed inside double quotes as written.
     */
    public static String toRegisterFunction(String functionName) {
        return "function(params = '') { return bridge.postMessage(\"" + functionName + "\", params); }";
    }

    /**
     * All view setup runs on the UI thread; once a WebView exists, later calls do nothing there,
     * though m_forcePortrait is still overwritten on the calling thread.
     */
    public void init(boolean isDebuggingEnabled, boolean forcePortrait) {
        final GameApp gameActivity = GameApp.getInstance();
        m_forcePortrait = forcePortrait;
        gameActivity.runOnUiThread(() -> {
            if (m_webView != null) {
                return;
            }

            m_wasLandscape = gameActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            m_webViewLayout = new FrameLayout(gameActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            m_webViewLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // Added as an extra full-window content view, so the WebView layout sits over the
            // game's own content.
            gameActivity.getWindow().addContentView(this.m_webViewLayout, layoutParams);

            // Must come before createWebView, which attaches this client to the new WebView.
            this.m_titanWebChromeClient = new TitanWebChromeClient(this);

            createWebView();
            // If WebView construction failed, setup stops here, so no layout listener or video
            // frame exists, and the calls that check m_webView return early.
            if (m_webView == null) return;

            m_webView.getViewTreeObserver().addOnGlobalLayoutListener(this::visibleDisplayFrameListener);

            // Added after the WebView layout, so it is drawn above it; it stays GONE until a
            // custom view is shown.
            m_videoFrame = new FrameLayout(gameActivity);
            MarginLayoutParams videoFrameParams = new FrameLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);

            m_videoFrame.setVisibility(View.GONE);
            videoFrameParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            gameActivity.getWindow().addContentView(m_videoFrame, videoFrameParams);

            // This setting is process-wide and static, and nothing here turns it off again.
            if (isDebuggingEnabled) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        });
    }

    /**
     * Must run on the UI thread after m_webViewLayout and m_titanWebChromeClient exist; init uses
     * it, and so does crash recovery. The WebView starts invisible with alpha 0, so a page appears
     * only after show makes it visible and setAlpha raises its alpha.
     */
    public final void createWebView() {
        try {
            m_webView = new WebView(GameApp.getInstance());
        } catch (Exception ex) {
            m_webView = null;
            return;
        }

        m_webView.setVisibility(View.INVISIBLE);
        m_webView.setBackgroundColor(Color.TRANSPARENT);
        m_webView.setAlpha(0.f);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        m_webView.setWebViewClient(new TitanWebViewClient(this));
        m_webView.setWebChromeClient(m_titanWebChromeClient);
        // The page reaches this object as window.messageHandler; only methods marked
        // @JavascriptInterface are callable there, here the three-argument postMessage.
        m_webView.addJavascriptInterface(this, "messageHandler");

        m_webViewLayout.addView(m_webView);
    }

    /**
     * The WebView is blanked, its cache cleared and its layout hidden, but it is neither removed
     * nor destroyed. Because this lambda already runs on the UI thread, the runOnUiThread call
     * inside hide runs at once, before the interface is removed.
     */
    public void close() {
        Activity a = GameApp.getInstance();
        this.objPtr = 0;
        a.runOnUiThread(() -> {
            hide();
            m_webView.removeJavascriptInterface("messageHandler");
            m_webView.clearCache(true);
            // Loading a blank page unloads the current page and its scripts.
            m_webView.loadUrl("about:blank");
            m_webView.freeMemory();
            ((View)m_webView.getParent()).setVisibility(View.GONE);
        });
    }

    /**
     * The URL is remembered only when a WebView exists, and is then used for reloading after a
     * renderer crash.
     */
    public void loadURL(String url) {
        GameApp gameActivity = GameApp.getInstance();

        gameActivity.runOnUiThread(() -> {
            if(m_webView == null) {
                return;
            }

            m_webView.loadUrl(url);
            m_lastLoadedUrl = url;
        });
    }

    /**
     * The cookie task is posted before loadURL posts its own load task, so the cookies are set
     * before the page is requested. With an empty array no cookie is set, but the URL is still
     * loaded.
     */
    public void loadURL(String url, String[] cookies) {
        GameApp gameActivity = GameApp.getInstance();

        gameActivity.runOnUiThread(() -> {
            if (m_webView == null || cookies.length <= 0) {
                return;
            }

            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);
            // Third-party cookies are accepted for this WebView too, so pages it loads from other
            // hosts can use cookies.
            cookieManager.setAcceptThirdPartyCookies(m_webView, true);

            for(String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
            // Flushes the cookies to storage.
            cookieManager.flush();
        });

        this.loadURL(url);
    }

    /**
     * Removes every cookie in the app's WebView cookie store, not only those set by loadURL, then
     * tells native code through onCookiesDeleted.
     */
    public void deleteCookies() {
        GameApp gameActivity = GameApp.getInstance();

        gameActivity.runOnUiThread(() -> {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();

            GameApp.getInstance().runOnView(this::onCookiesDeleted);
        });
    }

    /**
     * Unlike loadURL, this does not update m_lastLoadedUrl, so after a renderer crash the last
     * loaded URL comes back instead of this HTML.
     */
    public void loadHTML(String loadHTMLCode) {
        final String htmlCode = loadHTMLCode;
        // Base64 keeps '%' and '#' in the page from being read as URL escapes or a fragment.
        GameApp.getInstance().runOnUiThread(() -> m_webView.loadData(Base64.encodeToString(htmlCode.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64"));
    }

    /**
     * The result is dropped because the callback is null; the code runs in whatever page is loaded
     * when the UI thread reaches it.
     */
    public void eval(String code) {
        GameApp.getInstance().runOnUiThread(() -> {
            m_webView.evaluateJavascript(code, null);
        });
    }

    /**
     * Called from page JavaScript on a WebView background thread; the native reply is computed
     * there synchronously, then delivered on the UI thread. messageId is the callbackId made by
     * the injected postMessage.
     */
    @JavascriptInterface
    public void postMessage(String messageName, String messageBody, String messageId) {
        String messageResponse = postMessage(messageName, messageBody);

        GameApp.getInstance().runOnUiThread(() -> {
            // JSONObject.quote makes the reply a quoted, escaped JavaScript string, so the page's
            // resolve gets a string; the stored callback is then deleted, so each id resolves
            // once.
            m_webView.evaluateJavascript("window.__bridgeCallbacks['" + messageId + "'](" + JSONObject.quote(messageResponse) + ");delete window.__bridgeCallbacks['" + messageId + "'];", null);
        });
    }

    /**
     * Implemented in native code; the GestureListener calls it after a right swipe.
     */
    public native void onSwipeRight();
    public native String postMessage(String messageName, String messageBody);
    public native void onCookiesDeleted();

    /**
     * Kept in the set so the function survives navigation, and also injected into the current
     * page, creating window.bridge if needed; registering the same name twice leaves one entry.
     */
    public void registerBridgeFunction(String functionName) {
        this.m_bridgeFunctions.add(functionName);

        final String functionCode = toRegisterFunction(functionName);
        GameApp.getInstance().runOnUiThread(() -> {
            m_webView.evaluateJavascript("window.bridge = window.bridge || {};window.bridge." + functionName + " = " + functionCode + ";", null);
        });
    }

    /**
     * Removed both from the set, so later pages don't get it, and from the page now loaded.
     */
    public void unregisterBridgeFunction(String functionName) {
        this.m_bridgeFunctions.remove(functionName);

        GameApp.getInstance().runOnUiThread(() -> {
            m_webView.evaluateJavascript("delete window.bridge." + functionName + ";", null);
        });
    }

    /**
     * data is JavaScript expression text, evaluated as written: "{\"level\":3}" becomes an object,
     * while plain text needs its own quotes. A new value for a name replaces the old one in the
     * map.
     */
    public void registerBridgeData(String name, String data) {
        this.m_bridgeData.put(name, data);

        GameApp.getInstance().runOnUiThread(() -> {
            m_webView.evaluateJavascript("window.bridge = window.bridge || {};window.bridge." + name + " = " + data + ";", null);
        });
    }

    /**
     * Removed from the map and from the current page's window.bridge.
     */
    public void unregisterBridgeData(String name) {
        this.m_bridgeData.remove(name);

        GameApp.getInstance().runOnUiThread(() -> {
            m_webView.evaluateJavascript("delete window.bridge." + name + ";", null);
        });
    }

    /**
     * Reports right swipes on the WebView to native code; addSwipeRightRecognizer installs it.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public TitanWebView m_titanWebView;

        public GestureListener(TitanWebView titanWebView)
        {
            this.m_titanWebView = titanWebView;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Fires when the finger moved more than 120 pixels to the right and the horizontal
            // speed is over 200 pixels per second: a move of 150 px at 300 px/s fires, while 100
            // px or any leftward move does not.
            if( e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
            {
                GameApp.getInstance().runOnView(() -> m_titanWebView.onSwipeRight());
            }

            // Returning false leaves the gesture unconsumed, so the touch listener reports the
            // event as unhandled and the WebView still scrolls.
            return false;
        }
    }

    /**
     * Reads the mode from the window of the WebView's activity; returns 0 when there is no WebView
     * or its context is not an Activity.
     */
    public final int getSoftInputMode() {
        if (m_webView != null) {
            Context context = m_webView.getContext();
            if (context instanceof Activity) {
                return ((Activity) context).getWindow().getAttributes().softInputMode;
            }
        }
        return 0;
    }

    /**
     * Does nothing without a WebView or an Activity context.
     */
    public final void setSoftInputMode(int softInputMode) {
        if (m_webView != null) {
            Context context = m_webView.getContext();
            if (context instanceof Activity) {
                ((Activity) context).getWindow().setSoftInputMode(softInputMode);
            }
        }
    }

    /**
     * Sends page events to native code and rebuilds the bridge on every page start.
     */
    public class TitanWebViewClient extends WebViewClient {
        public TitanWebView m_titanWebView;

        public TitanWebViewClient(TitanWebView titanWebView) {
            this.m_titanWebView = titanWebView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // injectBridge posts its script to the UI thread, and native onPageStarted is called
            // after that.
            GameApp.getInstance().runOnView(() -> {
                this.injectBridge(view);
                this.m_titanWebView.onPageStarted(url);
            });
        }

        // Rebuilds window.bridge in the page from the registered functions and data.
        public final void injectBridge(WebView webView) {
            // Builds object literal entries of the form name: value, for functions first and then
            // data: function buy and data level "3" give buy: function(...) {...},level: 3,. The
            // trailing comma is allowed because the postMessage member always follows.
            StringBuilder sb = new StringBuilder();

            Iterator iterator = TitanWebView.this.m_bridgeFunctions.iterator();
            while (iterator.hasNext()) {
                String bridgeFunction = (String) iterator.next();
                sb.append(bridgeFunction);
                sb.append(": ");
                sb.append(toRegisterFunction(bridgeFunction));
                sb.append(",");
            }

            iterator = TitanWebView.this.m_bridgeData.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry bridgeData = (Map.Entry) iterator.next();
                sb.append((String) bridgeData.getKey());
                sb.append(": ");
                sb.append((String) bridgeData.getValue());
                sb.append(",");
            }

            String bridgeScript = sb.toString();
            // Replaces window.bridge as a whole, dropping members the page added. Ids join a
            // random number with a counter that starts at 1, so the first id ends in _2. A page
            // that left window.__bridgeResolve waiting gets the new bridge once, and the resolver
            // is then deleted.
            final String script = "window.__bridgePostIndex = window.__bridgePostIndex || 1;" +
                    "window.bridge = {" +
                    bridgeScript +
                    "postMessage: function(name, body) {" +
                    "return new Promise((resolve, reject) => {" +
                    "const callbackId = Math.random().toString() + '_' + (++window.__bridgePostIndex).toString();" +
                    "window.__bridgeCallbacks = window.__bridgeCallbacks || {};" +
                    "window.__bridgeCallbacks[callbackId] = resolve;" +
                    "window.messageHandler.postMessage(name, body, callbackId);" +
                    "});}" +
                    "};" +
                    "if (window.__bridgeResolve) {" +
                    "window.__bridgeResolve(window.bridge);" +
                    "delete window.__bridgeResolve;" +
                    "}" +
                    "console.log(\"TitanWebView window.bridge ready!\");";

            // WebView calls belong on the UI thread, and the page callbacks come from there.
            GameApp.getInstance().runOnUiThread(() -> {
                webView.evaluateJavascript(script, null);
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            GameApp gameApp = GameApp.getInstance();

            gameApp.runOnUiThread(() -> {
                // Kept in sm_canGoBack so canGoBack() can answer off the UI thread; the value
                // stays stale until the next page finishes.
                sm_canGoBack = m_webView.canGoBack();
            });

            gameApp.runOnView(() -> m_titanWebView.onPageFinished(url));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only platforms before M call this; on M and later the override below replaces it and
            // skips super, so each error reaches onError once.
            super.onReceivedError(view, errorCode, description, failingUrl);
            onError(view, errorCode, description, failingUrl);
        }

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The base method would pass a main-frame error on to the legacy callback above too.
            onError(view, error.getErrorCode(), error.getDescription(), request.getUrl().toString());
        }

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.M)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // The HTTP status, such as 404, goes in errorCode, so onError sees both HTTP statuses
            // and the negative WebViewClient ERROR_ codes.
            onError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
        }

        // Only reports errors of the main page, not of its sub-resources.
        public final void onError(WebView view, int errorCode, CharSequence description, String failingUrl) {
            // A failing image at a/x.png on page a/ differs from the page URL and is dropped,
            // while a failing a/ is reported. A null or blank URL means no page was committed, so
            // the failure is reported too. Only the failing URL reaches native code.
            String url = view.getUrl();
            if(url == null || url.equals("about:blank") || url.equals(failingUrl)) {
                GameApp.getInstance().runOnView(() -> m_titanWebView.onReceivedError(failingUrl));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            super.shouldOverrideUrlLoading(view, url);
            // Native code decides; true stops WebView from loading the URL. The WebResourceRequest
            // overload, which is not overridden, passes its URL string on to this one.
            return m_titanWebView.shouldOverrideUrlLoading(url);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Visibility and alpha are read from the dead view before it is destroyed, then
            // reapplied to the new one.
            final int visibility = view.getVisibility();
            final float alpha = view.getAlpha();

            if (GameApp.getInstance() != null) {
                GameApp.getInstance().runOnUiThread(() -> {
                    m_webViewLayout.removeView(m_webView);
                    m_webView.destroy();
                    m_webView = null;

                    createWebView();

                    if(m_lastLayoutParams != null) {
                        m_webViewLayout.setLayoutParams(m_lastLayoutParams);
                    }

                    if(m_lastLoadedUrl != null) {
                        m_webView.loadUrl(m_lastLoadedUrl);
                    }

                    m_webView.setVisibility(visibility);
                    m_webView.setAlpha(alpha);
                });
            }

            // Returning true tells the system the crash was handled, so the app process is not
            // killed; the new WebView gets the messageHandler interface from createWebView, and
            // the reloaded page's onPageStarted injects the bridge again.
            return true;
        }
    }

    /**
     * Handles fullscreen custom views and file chooser requests for the WebView.
     */
    public class TitanWebChromeClient extends WebChromeClient {
        public TitanWebView m_titanWebView;

        public TitanWebChromeClient(TitanWebView titanWebView) {
            this.m_titanWebView = titanWebView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request is refused at once by telling WebView that its view was hidden.
            if (sm_videoView != null) {
                callback.onCustomViewHidden();
                return;
            }

            sm_videoView = view;
            sm_videoViewOwner = this;
            m_videoFrame.setVisibility(View.VISIBLE);
            m_videoFrame.addView(sm_videoView);
            m_videoCallback = callback;
        }

        /**
         * Early return when nothing is shown lets hideCustomView or repeated calls pass
         * harmlessly; otherwise the frame is emptied, WebView is told through the saved callback,
         * and both static fields are cleared.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            if (sm_videoView == null) {
                return;
            }

            m_videoFrame.setVisibility(View.GONE);
            sm_videoView.setVisibility(View.GONE);
            m_videoFrame.removeView(sm_videoView);
            m_videoCallback.onCustomViewHidden();
            sm_videoView = null;
            sm_videoViewOwner = null;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Cancels the earlier request so its page is not left waiting.
            if (m_filePathCallback != null) {
                m_filePathCallback.onReceiveValue(null);
            }

            m_filePathCallback = filePathCallback;

            Intent pickImageIntent = fileChooserParams.createIntent();
            try {
                // The same request code is checked in ActivityResultListener; a new listener is
                // added for each chooser and removes itself after its result. If no activity can
                // take the intent, no listener is added, and returning false tells WebView no
                // chooser was shown.
                GameApp.getInstance().startActivityForResult(pickImageIntent, 41019);
                GameApp.getInstance().addActivityResultListener(new ActivityResultListener());
            } catch (ActivityNotFoundException e) {
                m_filePathCallback = null;
                return false;
            }
            return true;
        }
    }

    // Delivers the file chooser result started with request code 41019.
    public class ActivityResultListener implements GameApp.OnActivityResultListener {
        /**
         * Private, so only this class creates listeners.
         */
        private ActivityResultListener() {}

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Results for other requests are ignored, and the listener stays registered.
            if (requestCode != 41019) return;
            if (m_filePathCallback != null) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    m_filePathCallback.onReceiveValue(null);
                } else if (resultCode == Activity.RESULT_OK){
                    // parseResult turns the returned intent into the Uri array WebView expects.
                    m_filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                }
                m_filePathCallback = null;
            }
            // Removed after the first matching result, so each chooser is answered once.
            GameApp.getInstance().removeActivityResultListener(this);
        }
    }

    /**
     * textZoom is a percentage; 100 means no change.
     */
    public void setTextZoom(final int textZoom) {
        GameApp.getInstance().runOnUiThread(() -> {
            if (m_webView != null && m_webView.getSettings() != null) {
                m_webView.getSettings().setTextZoom(textZoom);
            }
        });
    }

    public void disableTextZoom() {
        GameApp.getInstance().runOnUiThread(() -> {
            if (m_webView != null && m_webViewLayout != null && m_webView.getSettings() != null && m_webViewLayout.getContext() != null) {
                Configuration configuration = m_webViewLayout.getContext().getResources().getConfiguration();
                // Cancels the system font scale: with fontScale 1.25, zoom is 80 and text shows at
                // 80 × 1.25 = 100%; the int cast drops fractions, so 1.3 gives 76.
                m_webView.getSettings().setTextZoom((int) (100.0f / configuration.fontScale));
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void show(int x, int y, int width, int height, float alpha) {
        GameApp.getInstance().runOnUiThread(() -> {
            m_originalSoftInputMode = getSoftInputMode();
            if (m_trackVisibleDisplayFrame) {
                // Clears the adjust bits and sets pan, keeping the state bits: a resize mode
                // becomes pan with the same state.
                setSoftInputMode((m_originalSoftInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            m_webView.setVisibility(alpha > 0.0f ? View.VISIBLE : View.INVISIBLE);
            ((View) m_webView.getParent()).setVisibility(alpha > 0.0f ? View.VISIBLE : View.INVISIBLE);
            // FrameLayout children normally have FrameLayout.LayoutParams, a subclass of
            // MarginLayoutParams, so this return is not usually taken.
            if (!(m_webView.getLayoutParams() instanceof MarginLayoutParams)) {
                return;
            }

            MarginLayoutParams layoutParams = (MarginLayoutParams) m_webView.getLayoutParams();

            float scaleX = GameApp.getInstance().getView().getScaleX();
            float scaleY = GameApp.getInstance().getView().getScaleY();

            // In forced portrait the stage view is hidden and the axes are swapped: the given
            // height becomes the width and y becomes the left margin.
            if (m_forcePortrait && m_wasLandscape) {
                GameApp.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                setStageViewVisibility(View.INVISIBLE);
                setSystemUiVisibility();
                layoutParams.width = (int) (height / scaleY);
                layoutParams.height = (int) (width / scaleX);
                layoutParams.leftMargin = (int) (y / scaleY);
                layoutParams.topMargin = (int) (x / scaleX);
            } else {
                layoutParams.width = (int) (width / scaleX);
                layoutParams.height = (int) (height / scaleY);
                layoutParams.leftMargin = (int) (x / scaleX);
                layoutParams.topMargin = (int) (y / scaleY);
            }
            // Stored for reuse after a renderer crash.
            m_lastLayoutParams = layoutParams;
            m_webView.setLayoutParams(layoutParams);
        });
    }

    /**
     * Animates from start to next in game-view coordinates divided by the view scale, with time in
     * seconds turned into milliseconds (0.25 gives 250). setFillAfter keeps the WebView at the end
     * position. In forced portrait nothing is animated, and a hide request takes effect at once.
     */
    public void moveView(float startX, float startY, float nextX, float nextY, float startScaleX, float startScaleY, final float time, final boolean hide) {
        GameApp.getInstance().runOnUiThread(() -> {
            if (m_forcePortrait && m_wasLandscape) {
                if (hide) {
                    hideAfterAnimation();
                }
                return;
            }

            float scaleX = GameApp.getInstance().getView().getScaleX();
            float scaleY = GameApp.getInstance().getView().getScaleY();
            TranslateAnimation translateAnimation = new TranslateAnimation((int) (startX / scaleX), (int) (nextX / scaleX), (int) (startY / scaleY), (int) (nextY / scaleY));
            translateAnimation.setDuration((int) (time * 1000.0f));
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (hide) {
                        hideAfterAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            m_webView.startAnimation(translateAnimation);
        });
    }

    /**
     * Only sets the view VISIBLE; no animation runs.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * After show, this is what makes the page appear, since createWebView and hide leave alpha at
     * 0.
     */
    public void setAlpha(float alpha) {
        GameApp.getInstance().runOnUiThread(() -> m_webView.setAlpha(alpha));
    }

    /**
     * Runs on the UI thread, from moveView's animation end or its forced-portrait path; unlike
     * hide it uses GONE for the WebView and its layout and tells native code through hideNative.
     */
    public final void hideAfterAnimation() {
        m_webView.setVisibility(View.GONE);
        ((View) m_webView.getParent()).setVisibility(View.GONE);

        setSoftInputMode(m_originalSoftInputMode);

        GameApp.getInstance().runOnView(this::hideNative);
    }

    /**
     * Keeps the layout and its size, leaves the WebView invisible with alpha 0 and the keyboard
     * closed, and does not notify native code.
     */
    public void hide() {
        GameApp.getInstance().runOnUiThread(() -> {
            m_webView.setAlpha(0.f);
            m_webView.setVisibility(View.INVISIBLE);
            hideKeyboard();

            setSoftInputMode(m_originalSoftInputMode);
        });
    }

    public native void onPageStarted(String url);
    public native void onPageFinished(String url);
    public native void onReceivedError(String failingUrl);
    public native boolean shouldOverrideUrlLoading(String url);
    public native void hideNative();

    /**
     * Undoes forced portrait by returning the activity to GameApp's requestedOrientation and
     * showing the stage view again.
     */
    public static void restoreOrientation() {
        GameApp.getInstance().setRequestedOrientation(GameApp.getInstance().requestedOrientation);
        setStageViewVisibility(View.VISIBLE);
    }

    /**
     * System UI flags are applied now and again through setSystemUiVisibilityDelayed(2000), in
     * case closing the keyboard brought the bars back.
     */
    public final void hideKeyboard() {
        GameApp app = GameApp.getInstance();
        InputMethodManager inputMethodManager = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(m_webView.getWindowToken(), 0);
        }
        m_webView.clearFocus();

        app.setSystemUiVisibility();
        app.setSystemUiVisibilityDelayed(2000);
    }

    /**
     * Checks only visibility, so a WebView shown with alpha 0 still counts as visible.
     */
    public boolean isVisible() {
        return m_webView.getVisibility() == View.VISIBLE;
    }

    public void goBack() {
        GameApp.getInstance().runOnUiThread(() -> m_webView.goBack());
    }

    public void reload() {
        GameApp.getInstance().runOnUiThread(() -> m_webView.reload());
    }

    /**
     * Returns the value cached at the last page finish, not a live query.
     */
    public boolean canGoBack() {
        return sm_canGoBack;
    }

    /**
     * Replaces any touch listener on the WebView, including the one from setIgnoreTouches.
     */
    public void addSwipeRightRecognizer() {
        GameApp.getInstance().runOnUiThread(() -> {
            final GestureDetector gestDetect = new GestureDetector(GameApp.getInstance(), new GestureListener(this));
            m_webView.setOnTouchListener((v, event) -> gestDetect.onTouchEvent(event));
        });
    }

    public void setIgnoreTouches(boolean ignoreTouches) {
        if (ignoreTouches) {
            GameApp.getInstance().runOnUiThread(() -> m_webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Each touch goes to the game view first; returning false lets the WebView
                    // handle it as well. Turning this off clears the listener, which also removes
                    // a swipe recognizer.
                    GameApp.getInstance().getView().dispatchTouchEvent(motionEvent);
                    return false;
                }
            }));
        } else {
            m_webView.setOnTouchListener(null);
        }
    }

    public String decodeURL(String url) {
        try {
            // Turns "%41" into "A" and "+" into a space; UTF-8 is always supported, so the
            // empty-string result is not reached in practice.
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return "";
        }
    }

    public final void setSystemUiVisibility() {
        // Hides the status and navigation bars in sticky immersive mode, used when show forces
        // portrait.
        m_webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                         View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                         View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                         View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                         View.SYSTEM_UI_FLAG_FULLSCREEN |
                                         View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setStageViewVisibility(int visibility) {
        // The game's stage view is looked up by id on each call; when it is absent, nothing
        // changes.
        final View stageView = GameApp.getInstance().getWindow().findViewById(R.id.stage);
        if (stageView != null) {
            stageView.setVisibility(visibility);
        }
    }

    // Resizes the web view to the visible window area, e.g. when the soft keyboard shows.
    public final void visibleDisplayFrameListener() {
        // Runs on every global layout of the WebView, but does nothing unless tracking is enabled.
        if (!m_trackVisibleDisplayFrame) return;

        // The first pass compares against the empty initial Rect, so it always resizes once;
        // afterwards only size changes count, for example 1080×2200 shrinking to 1080×1300 when
        // the keyboard opens.
        int oldHeight = visibleDisplayFrame.height();
        int oldWidth = visibleDisplayFrame.width();
        m_webViewLayout.getWindowVisibleDisplayFrame(visibleDisplayFrame);
        int newHeight = visibleDisplayFrame.height();
        int newWidth = visibleDisplayFrame.width();

        if (oldHeight != newHeight || oldWidth != newWidth) {
            // The layout params are changed in place and requestLayout applies them; top gravity
            // keeps the WebView pinned to the top of its layout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_webView.getLayoutParams();
            layoutParams.height = newHeight;
            layoutParams.width = newWidth;
            layoutParams.gravity = Gravity.TOP;
            m_webView.requestLayout();
        }
    }

    public void setTrackVisibleDisplayFrameEnabled(boolean isEnabled) {
        // Read by the next show and layout pass; setting it does not resize the WebView at once.
        m_trackVisibleDisplayFrame = isEnabled;
    }
}
