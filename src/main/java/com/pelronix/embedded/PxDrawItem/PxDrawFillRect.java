/*
 * Fills a rectangle in a color and under a matrix parsed from a byte array; corners are rounded
 * when either of the first two radii is positive. UpdateData reads the matrix, rect, one color and
 * eight radii. OnDraw skips empty rects, sets the shared paint's style and color on every call,
 * draws under the matrix and restores the canvas.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;

public class PxDrawFillRect extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();
    private float[] mRadius = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
    private int mColor = 0;

    private boolean HasRadius() {
        return mRadius[0] > 0 || mRadius[1] > 0;
    }

    private boolean SupportRadius() {
        return true;
    }

    private void DrawRect (Canvas canvas) {
        if (HasRadius() && SupportRadius()) {
            mPaint.setAntiAlias(true);
            // mRadius[0] and mRadius[1] are the corner's x and y radii. Anti-aliasing stays on for
            // later square fills too, since the paint is reused.
            canvas.drawRoundRect(mRect.left, mRect.top, mRect.right, mRect.bottom, mRadius[0], mRadius[1], mPaint);
        } else {
            canvas.drawRect(mRect, mPaint);
        }
    }

    @Override
    public int OnDraw(Canvas canvas) {
        if (mRect.width() == 0 || mRect.height() == 0)
            return 0;

        try {
            canvas.save();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColor);
            canvas.setMatrix(mMatrix);
            DrawRect(canvas);
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("FillRect err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        // Consumes 28 + 16 + 4 + 32 = 80 bytes.
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        mColor = ParseColor(data);
        ParseRadius(mRadius, data);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 5;
    }

    @Override
    public int OnDraw(Canvas canvas, float pivotX, float pivotY) {
        return DrawAtPivot(this, mMatrix, canvas, pivotX, pivotY);
    }
}
