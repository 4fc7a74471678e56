/*
 * Ends a clip by popping the canvas's saved state; there are no fields to parse.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;

import com.pelronix.embedded.PxLog;

/**
 * Ends the clip that the matching PxDrawClipPush began. It has no payload.
 */
public class PxDrawClipPop extends PxDrawBase implements PxDrawItemBase {
    @Override
    public int OnDraw(Canvas canvas) {
        try {
            // Canvas.restore throws if no saved state is left; the catch logs that so the rest of
            // the frame still draws.
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("ClipPop err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 1;
    }

    @Override
    public int OnDraw(Canvas canvas, float pivotX, float pivotY) {
        return OnDraw(canvas);
    }
}
