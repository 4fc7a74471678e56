/*
 * Receives callbacks from one PxView and turns them into native window notifications and
 * GameDelegate events. Each callback finds its PxViewWrapper through
 * ViewManager.getPxViewWrapperByListener(this), so this listener instance is the lookup key, and
 * most callbacks do nothing when no wrapper is registered. Native Inform and report calls are made
 * only while GameletAPI.canCallJsSDK() is true. Several callbacks are empty, and OnEventConfirm
 * and OnEventPrompt return null.
 */
package com.rallaria.gamelet.api;

import android.view.ViewGroup;

import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.PxViewListener;

import org.json.JSONException;
import org.json.JSONObject;

class PxViewListenerImpl implements PxViewListener {
    private native void NativeInformWindowClosed(int viewId);

    private native void NativeInformWindowLoaded(int viewId, String url, boolean result);

    private native void NativeInformWindowMessage(int viewId, String message);

    private native void NativeInformWindowOpenRequest(int viewId, String url, String features, String targetName, boolean explicit);

    private static native void NativeReportScriptError(String message);

    @Override
    public void OnActiveInput() {

    }

    @Override
    public void OnDeActiveInput() {

    }

    @Override
    public void OnEventAlert(String message) {

    }

    @Override
    public void OnEventClose() {
        // Close sequence: ask the page to close, which is only logged on failure; tell the
        // delegate while appId and windowInfo still hold the app's values; then either tear the
        // view down or just unbind it.
        PxViewWrapper view = ViewManager.getPxViewWrapperByListener(this);
        if (view == null) {
            return;
        }

        int result = view.view.PageClose();
        if (result != 0) {
            Logger.error("OnEventClose, PageClose failed, ret: %d", result);
        }

        GameDelegate.OnViewAboutToDestroy(view.appId, view.windowInfo);
        // Internally maintained views are unregistered and detached from their parent. Otherwise
        // the wrapper stays registered and is only cleared of its app binding so it can be reused.
        if (view.internalMaintainView) {
            ViewManager.removePxViewWrapper(view);
            ViewGroup parent = (ViewGroup) view.view.getParent();
            // getParent is null when the view was never attached or is already detached.
            if (parent != null) {
                parent.removeView(view.view);
            }
        } else {
            view.unbindApp();
        }

        if (GameletAPI.canCallJsSDK()) {
            // unbindApp does not reset viewId, so the id is still valid here after unbinding.
            NativeInformWindowClosed(view.viewId);
        }
    }

    @Override
    public Boolean OnEventConfirm(String message) {
        return null;
    }

    @Override
    public void OnEventOpen(String url, String name, String features, Boolean requestNewWindow) {
        PxViewWrapper fromView = ViewManager.getPxViewWrapperByListener(this);
        if (fromView != null && GameletAPI.canCallJsSDK()) {
            // Forwarded only when a wrapper is found and the SDK is callable; otherwise the open
            // request is silently dropped.
            NativeInformWindowOpenRequest(fromView.viewId, url, name, features, requestNewWindow);
        }
    }

    @Override
    public String OnEventPrompt(String message, String defaultValue) {
        return null;
    }

    @Override
    public void OnEventTransform(EPxTransformType type, int x, int y) {

    }

    @Override
    public void OnInternalError(int errorCode, String errorMessage) {
        // Errors are reported whether or not a wrapper is registered for this listener.
        if (!GameletAPI.canCallJsSDK()) {
            return;
        }

        NativeReportScriptError(errorMessage);
    }

    @Override
    public void OnLoadComplete(String url, int status) {
        PxViewWrapper view = ViewManager.getPxViewWrapperByListener(this);
        if (view != null && GameletAPI.canCallJsSDK()) {
            // Status 0 counts as a successful load: 0 gives true, and any other value gives false.
            NativeInformWindowLoaded(view.viewId, url, status == 0);

            boolean notifyFontList = false;
            try {
                // Reads windowConfig.notifyFontList from the wrapper's JSON windowInfo. A missing
                // key, a non-boolean value or non-JSON text such as the empty default all throw
                // JSONException, which leaves the flag false.
                notifyFontList = new JSONObject(view.windowInfo).getJSONObject("windowConfig").getBoolean("notifyFontList");
            } catch (JSONException error) {
                // Ignored.
            }
            if (notifyFontList) {
                // Schedules one delayed font list message. Repeated loads do not stack because the
                // wrapper ignores the call while its handler is set.
                view.setPendingNotifyFontList();
            }
        }
    }

    @Override
    public void OnMessage(String message) {
        PxViewWrapper view = ViewManager.getPxViewWrapperByListener(this);
        if (view != null && GameletAPI.canCallJsSDK()) {
            NativeInformWindowMessage(view.viewId, message);
        }
    }

    @Override
    public void OnViewDestroy() {
        PxViewWrapper view = ViewManager.getPxViewWrapperByListener(this);
        if (view == null) {
            return;
        }

        // The delegate is told before unbindApp, while appId and windowInfo still hold the app's
        // values. The wrapper is then unregistered, so later callbacks from this listener find
        // nothing and return early. Unlike OnEventClose, the view is not removed from its parent.
        GameDelegate.OnViewAboutToDestroy(view.appId, view.windowInfo);
        ViewManager.removePxViewWrapper(view);
        if (GameletAPI.canCallJsSDK()) {
            NativeInformWindowClosed(view.viewId);
        }
    }

    @Override
    public void OnViewLoaded(int errorCode, String url) {

    }

    @Override
    public void onNeedUpdate(byte[] data, int start, int end) {

    }
}
