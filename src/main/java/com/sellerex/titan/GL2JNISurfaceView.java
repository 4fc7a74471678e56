/*
 * Forwards the surface's create, change and destroy events and touch input to GameApp's native
 * methods, but only once GameApp reports that the native library is loaded. The constructor
 * registers the view as its own holder callback so that the surface events arrive here.
 */
package com.sellerex.titan;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game view. Its surface is handed to the engine, which draws into it; surface events and
 * touches go to GameApp's native bridge.
 */
public class GL2JNISurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public GL2JNISurfaceView(Context context) {
        super(context);
        setId(R.id.stage);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Calling a native method before its library loads throws UnsatisfiedLinkError, so events
        // that come before then are dropped.
        if (GameApp.isNativeLibraryLoaded()) {
            GameApp.nOnSurfaceCreated(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (GameApp.isNativeLibraryLoaded()) {
            GameApp.nOnSurfaceChanged(holder.getSurface(), width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (GameApp.isNativeLibraryLoaded()) {
            GameApp.nOnSurfaceDestroyed(holder.getSurface());
        }
    }

    /**
     * A move reports every pointer; other actions report the pointer that changed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!GameApp.isNativeLibraryLoaded()) {
            // Returning false leaves the touch unhandled while the library is not loaded.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                // Example: two moving fingers give two calls, each with ACTION_MOVE and that
                // finger's id and position cut to whole pixels.
                GameApp.nOnTouchEvent(action, event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
            }
        } else {
            // When a second finger goes down, the action is ACTION_POINTER_DOWN and the action
            // index picks that finger.
            int i = event.getActionIndex();
            GameApp.nOnTouchEvent(action, event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
        }
        // Returning true claims the gesture so the view keeps getting its later events.
        return true;
    }

    // The window size changes with these modes, so the surface is laid out again.
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        requestLayout();
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        requestLayout();
    }
}
