/*
 * Holds one public, replaceable listener to which the view's events are delivered.
 */
package com.pelronix.embedded;

/**
 * The Java side of a native view: the listener its callbacks go to.
 */
public class PxNativeView {
    public PxViewListener mPxViewListener;

    public PxNativeView(PxViewListener pxViewListener) {
        mPxViewListener = pxViewListener;
    }
}
