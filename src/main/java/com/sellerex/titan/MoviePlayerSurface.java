/*
 * Adds a full-screen SurfaceView over the game's content and passes its surface lifecycle events
 * on to a callback the caller supplies. show must come before hide or getSurfaceView; each show
 * creates a new view, and hide unregisters and detaches it.
 */
package com.sellerex.titan;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class MoviePlayerSurface implements SurfaceHolder.Callback {

    public SurfaceView surfaceView;
    public SurfaceHolder.Callback callback;

    /**
     * The callback reference is kept after hide, but no events arrive once this object is removed
     * from the holder.
     */
    public void hide() {
        surfaceView.getHolder().removeCallback(this);
        ViewGroup parent = (ViewGroup) surfaceView.getParent();
        parent.removeView(surfaceView);
    }

    public void show(SurfaceHolder.Callback callback) {
        this.callback = callback;

        surfaceView = new SurfaceView(GameApp.getInstance());
        surfaceView.getHolder().addCallback(this);
        ViewGroup.LayoutParams newParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        GameApp.getInstance().addContentView(surfaceView, newParams);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // Each event is ignored when show was given no callback.
        if (callback !=  null) callback.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (callback !=  null) callback.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        if (callback !=  null) callback.surfaceDestroyed(holder);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}
