/*
 * The callback set that the native side drives for one view; PxNativeView holds the instance.
 */
package com.pelronix.embedded;

/**
 * Receives a view's events from the native side: draw data, page events and input state.
 */
public interface PxViewListener {
    void OnActiveInput();

    void OnDeActiveInput();

    void OnEventAlert(String message);

    void OnEventClose();

    /**
     * Confirm and prompt are the only callbacks that return a value to their caller.
     */
    Boolean OnEventConfirm(String message);

    void OnEventOpen(String url, String name, String features, Boolean replace);

    String OnEventPrompt(String message, String defaultValue);

    void OnEventTransform(EPxTransformType type, int x, int y);

    void OnInternalError(int errorCode, String errorMessage);

    void OnLoadComplete(String url, int errorCode);

    void OnMessage(String message);

    void OnViewDestroy();

    void OnViewLoaded(int errorCode, String url);

    /**
     * The update's bytes lie in the array between start and end.
     */
    void onNeedUpdate(byte[] data, int start, int end);
}
