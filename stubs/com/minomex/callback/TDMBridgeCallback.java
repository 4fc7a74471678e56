/*
 * Stand-in for the TDM SDK's callback type: receives an answer as text.
 */
package com.minomex.callback;

public interface TDMBridgeCallback {
    void callback(String result);
}
