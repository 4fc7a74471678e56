package com.rallaria.gamelet.api;

import android.os.Handler;
import android.os.Looper;

import com.pelronix.embedded.PxView;
import com.pelronix.embedded.PxViewListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of one PxView and the app bound to it: app identity, windowInfo JSON, geometry,
 * viewId and the listener used as the ViewManager lookup key. It also manages a one-shot delayed
 * font list notification. setPendingNotifyFontList posts a runnable to the main thread that sends
 * the font list to the bound app through OpenPlatform 1000 ms later, and unbindApp clears the app
 * fields and cancels the notification if it has not yet run.
 */
class PxViewWrapper {
    public String appId;
    public String appPage;
    /**
     * Defaults to an empty string rather than null; PxViewListenerImpl parses it as JSON and
     * treats parse failures as "no options".
     */
    public String windowInfo = "";
    public int height;
    /**
     * Decides in OnEventClose whether the wrapper is removed and detached (true) or only unbound
     * (false).
     */
    public boolean internalMaintainView = false;
    /**
     * -1 means no id has been assigned.
     */
    public int viewId = -1;
    public PxView view;
    public PxViewListener viewListener;
    public int width;
    public int x;
    public int y;

    private Runnable notifyFontListCallback;
    private Handler notifyFontListHandler;

    public void setPendingNotifyFontList() {
        // The handler is not cleared after the callback runs, so at most one notification is sent
        // per binding until unbindApp resets it.
        if (notifyFontListHandler != null) {
            return;
        }
        // With no app bound there is no recipient, so nothing is scheduled and a later call can
        // still schedule.
        if (appId == null) {
            return;
        }

        notifyFontListHandler = new Handler(Looper.getMainLooper());
        notifyFontListCallback = new Runnable() {
            @Override
            public void run() {
                // Reads the live field, so an unbind that happens before the delay ends suppresses
                // the send even if removeCallbacks was missed.
                if (appId == null) {
                    return;
                }

                try {
                    JSONObject jsonCall = new JSONObject();
                    // Message shape: {"cmd": G_SEND_MESSAGE_TO_APP value, "toAppID": appId,
                    // "args": {"type": "fontList", "fontList": [names]}}.
                    jsonCall.put("cmd", EGameletCMD.G_SEND_MESSAGE_TO_APP.getValue());
                    jsonCall.put("toAppID", appId);

                    JSONObject jsonRet = new JSONObject();
                    jsonRet.put("type", "fontList");
                    jsonRet.put("fontList", new JSONArray(GameletAPI.getFontNameList()));
                    jsonCall.put("args", jsonRet);

                    OpenPlatform.SendMessageToApp(jsonCall.toString());
                } catch (Exception error) {
                    // Any failure, whether JSON building or the native send, is only logged, not
                    // rethrown.
                    Logger.error("notify font list failed, error: %s", error.getMessage());
                }
            }
        };

        notifyFontListHandler.postDelayed(notifyFontListCallback, 1000);
    }

    public void unbindApp() {
        appId = null;
        appPage = null;
        windowInfo = "";

        if (notifyFontListHandler != null) {
            // Cancels the send if it has not run yet; clearing both fields lets the next binding
            // schedule a new one.
            notifyFontListHandler.removeCallbacks(notifyFontListCallback);
            notifyFontListHandler = null;
            notifyFontListCallback = null;
        }
    }
}
