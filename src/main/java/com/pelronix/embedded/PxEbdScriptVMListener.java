/*
 * Carries the same page events as PxViewListener but for a script VM; here load completion reports
 * a boolean instead of an error code.
 */
package com.pelronix.embedded;

/**
 * Receives a script VM's events from the native side.
 */
public interface PxEbdScriptVMListener {
    void OnClose();

    void OnMessage(String message);

    void OnInternalError(int errorCode, String error);

    void OnLoadComplete(String url, boolean success);

    void OnOpen(String url, String name, String features, boolean replace);
}
