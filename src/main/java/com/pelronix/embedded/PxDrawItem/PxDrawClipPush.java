/*
 * Pushes a clip: OnDraw saves the canvas, sets the item's matrix and intersects the clip with
 * mClipRect. It leaves that state in place, so the clip applies to whatever is drawn until the
 * canvas is restored.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;

public class PxDrawClipPush extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Rect mClipRect = new Rect();

    @Override
    public int OnDraw(Canvas canvas) {
        try {
            canvas.save();
            canvas.setMatrix(mMatrix);
            canvas.clipRect(mClipRect);
        } catch (Exception e) {
            PxLog.Error(String.format("ClipPush err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        // The record is a 28-byte matrix followed by a 16-byte rect, so this returns 44.
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParseRect(mClipRect, data);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 0;
    }

    @Override
    public int OnDraw(Canvas canvas, float pivotX, float pivotY) {
        return DrawAtPivot(this, mMatrix, canvas, pivotX, pivotY);
    }
}
