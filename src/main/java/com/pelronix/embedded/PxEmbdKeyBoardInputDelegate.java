/*
 * Called when input becomes active, with its type, current text and hint, or inactive; both return
 * a boolean.
 */
package com.pelronix.embedded;

/**
 * Lets the host show its own keyboard instead of the framework's.
 */
public interface PxEmbdKeyBoardInputDelegate {
    boolean OnActivateInput(int type, String text, String hint);

    boolean OnDeativateInput();
}
