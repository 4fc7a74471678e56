/*
 * Three log levels, each taking one finished line of text.
 */
package com.pelronix.embedded;

/**
 * Where the framework's log lines go.
 */
public interface PxLogDelegate {
    void Log(String message);

    void Warn(String message);

    void Error(String message);
}
