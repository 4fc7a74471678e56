/*
 * Starts and stops the loading of named files, with each started load reporting to a listener, and
 * receives log lines tagged by topic and level.
 */
package com.pelronix.embedded;

import java.io.IOException;

/**
 * The host's side of the native framework: file loading and the framework's log.
 */
public interface PxEbdNativeListener {
    boolean StartLoaderFile(String fileName, PxEbdNativeFileLoaderListener listener) throws IOException;

    boolean StopLoaderFile(String fileName);

    void OnPixPluginLog(int topic, int level, String log);
}
