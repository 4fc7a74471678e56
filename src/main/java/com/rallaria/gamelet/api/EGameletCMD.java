/*
 * Each command supplies the number that goes into a call's "cmd" field, e.g. 1 in
 * sendMessageToApp.
 */
package com.rallaria.gamelet.api;

/**
 * Commands sent to the JS SDK.
 */
public enum EGameletCMD {
    G_SEND_MESSAGE_TO_APP(1);

    private final int value;

    EGameletCMD(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
