/*
 * A single callback that hands over a file's URL and bytes, and may throw.
 */
package com.pelronix.embedded;

/**
 * Receives a loaded file's content.
 */
public interface PxEbdNativeFileLoaderListener {
    int OnLoadedCall(String url, byte[] fileData) throws Exception;
}
