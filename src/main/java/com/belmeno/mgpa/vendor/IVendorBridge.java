/*
 * Declares the logging hooks that the vendor bridge calls on its host, one for each level.
 */
package com.belmeno.mgpa.vendor;

/**
 * The vendor bridge's host side.
 */
public interface IVendorBridge {
    /**
     * Where the bridge's log lines go.
     */
    interface LogTool {
        void print(String message);

        void debug(String message);

        void error(String message);
    }
}
