/*
 * Reaches an external downloader by reflection. It looks up a singleton and a callback type by
 * class name once, at construction, and forwards lifecycle, start, stop and tick calls to the
 * singleton by method name. Every forwarding method returns early when available is false
 * (startLoad returns false), and catches any Throwable from the reflective call, logging it
 * instead of letting it escape.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.strategy.peace.PreDownloadCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;

class PeaceDownloaderProxy {
    private Object proxyObject = null;
    private Class<?> callbackClass;
    private boolean available = false;

    public PeaceDownloaderProxy() {
        initReflection();
    }

    private void initReflection() {
        try {
            proxyObject = Reflect.onClass("com.tencent.tmgp.pubgmhd.PreDownload4TGPA").call("getInstance").get();
            callbackClass = Reflect.onClass("com.tencent.tmgp.pubgmhd.PreDownloadCallback").get();
            // available is true only when both lookups return non-null; if either lookup throws,
            // it stays false.
            available = (null != proxyObject && null != callbackClass);
        } catch (Throwable exception) {
            LogUtil.error("[checkPeaceDownloader] init exception!", exception);
        }
        LogUtil.d("MGPA-PeaceDownloaderProxy", "[checkPeaceDownloader]: reflect result: " + available);
    }


    public void forwardOnCreate(Service service) {
        if (!available) {
            return;
        }
        try {
            Reflect.on(proxyObject).call("onCreate", service);
        } catch (Throwable exception) {
            LogUtil.error("[PeaceDownloaderProxy] onCreate invoke exception!", exception);
        }
    }

    public void registerCallback(PreDownloadCallback callback) {
        if (!available) {
            return;
        }
        if (null == callback) {
            return;
        }
        try {
            // Reflect.as adapts the local callback to the looked-up callback type before it is
            // passed to setCallback.
            Reflect.on(proxyObject).call("setCallback", Reflect.on(callback).as(callbackClass));
        } catch (Throwable exception) {
            LogUtil.error("[setCallback] observer invoke exception!", exception);
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public void forwardOnDestroy() {
        if (!available) {
            return;
        }
        try {
            Reflect.on(proxyObject).call("onDestroy");
        } catch (Throwable exception) {
            LogUtil.error("[PeaceDownloaderProxy] onDestroy invoke exception!", exception);
        }
    }

    public boolean startLoad() {
        if (!available) {
            return false;
        }
        try {
            // The cast unboxes the reflective result, so a null or non-boolean result throws; that
            // is caught here and yields false.
            return (boolean) Reflect.on(proxyObject).call("startLoad").get();
        } catch (Throwable exception) {
            LogUtil.error("[PeaceDownloaderProxy] startLoad invoke exception!", exception);
        }
        return false;
    }

    public void stopLoad() {
        if (!available) {
            return;
        }
        try {
            Reflect.on(proxyObject).call("stopLoad");
        } catch (Throwable exception) {
            LogUtil.error("[PeaceDownloaderProxy] stopLoad invoke exception!", exception);
        }
    }

    public void tick() {
        if (!available) {
            return;
        }
        try {
            // The core calls this every 500 ms while ticking, and it is the call through which the
            // downloader delivers its callbacks.
            Reflect.on(proxyObject).call("tick");
        } catch (Throwable exception) {
            LogUtil.error("[pollCallback] observer invoke exception!", exception);
        }
    }
}
