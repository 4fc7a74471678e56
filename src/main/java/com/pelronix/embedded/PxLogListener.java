/*
 * One native log callback that carries a level, the text and its length.
 */
package com.pelronix.embedded;

/**
 * Receives the native side's log lines.
 */
public interface PxLogListener {
    void Log(int level, int length, String text);
}
