/*
 * A single callback that carries a command number and its bundle of data.
 */
package com.belmeno.mgpa.vendor.gamewatch;

import android.os.Bundle;

/**
 * Receives the vendor game service's events.
 */
public interface GameWatchCallback {
    void onEvent(int cmd, Bundle data);
}
