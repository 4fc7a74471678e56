/*
 * An immutable position and size for an app's view; openApp uses them only when it creates a new
 * view.
 */
package com.rallaria.gamelet.api;

/**
 * Where an app's view goes in the activity's window, in pixels.
 */
public class ViewInfo {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public ViewInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
