/*
 * The two ways the framework can present its keyboard for text input.
 */
package com.pelronix.embedded;

/**
 * Cover shows an editor over the game; NoCover types into a hidden field.
 */
public enum PxKeyboardType {
    Cover,
    NoCover
}
