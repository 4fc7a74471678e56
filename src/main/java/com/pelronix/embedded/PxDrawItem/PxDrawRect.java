/*
 * Parses one rectangle command into a matrix, rect, color and line width, then strokes the rect's
 * outline under that matrix.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;

/**
 * Rectangle outline, type 3.
 */
public class PxDrawRect extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();
    private int mColor = 0;
    private int mWidth = 0;

    @Override
    public int OnDraw(Canvas canvas) {
        // An empty rect or a zero line width draws nothing.
        if (mRect.width() == 0 || mRect.height() == 0 || mWidth <= 0)
            return 0;

        try {
            canvas.save();
            // The item's own matrix replaces the canvas's, and the restore below puts the previous
            // one back.
            canvas.setMatrix(mMatrix);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mWidth);
            mPaint.setColor(mColor);
            // A stroke is centered on its path, so moving each side in by half the width keeps the
            // outline inside the rect. E.g. rect 0,0,100,40 with width 4 strokes the path
            // 2,2,98,38, which covers 0 to 100 across. An odd width such as 3 gives an inset of
            // 1.5.
            float offset = (float) mWidth / 2;
            canvas.drawRect(mRect.left + offset, mRect.top + offset, mRect.right - offset, mRect.bottom - offset, mPaint);
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("DrawRect err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        // Layout is matrix 28, rect 16, color 4, line width 4, giving 52 bytes.
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        mColor = ParseColor(data);
        mWidth = ParseInt(data);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 3;
    }

    @Override
    public int OnDraw(Canvas canvas, float pivotX, float pivotY) {
        return DrawAtPivot(this, mMatrix, canvas, pivotX, pivotY);
    }
}
