/*
 * Stand-in for the COS (cloud object storage) SDK, which cannot be had here: a small working
 * replacement whose bucket is a local folder. Only the members that the game code calls.
 */
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
