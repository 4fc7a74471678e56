/*
 * Stand-in for the COS (cloud object storage) SDK, which cannot be had here: a small working
 * replacement whose bucket is a local folder. Only the members that the game code calls.
 */
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    /** Progress is reported after each slice of this many bytes. */
    public final int sliceSize;

    TransferConfig(int sliceSize) {
        this.sliceSize = sliceSize;
    }

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig(64 * 1024);
        }
    }
}
