/*
 * GameletAPI returns these as plain ints through getValue, so callers compare against the numbers
 * rather than the enum.
 */
package com.rallaria.gamelet.api;

/**
 * Result codes: Success is 0 and errors are below 0, so a call may return a view id instead.
 */
public enum EGameletErrorCode {
    Success(0),
    InvalidArgs(-1),
    AppIdNotFound(-2),
    ViewIdNotFound(-3),
    NotInitialized(-4),
    JsSdkNotOpened(-5),
    LibraryNotLoaded(-6);

    private final int value;

    EGameletErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
