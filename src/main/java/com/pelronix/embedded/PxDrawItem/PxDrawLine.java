/*
 * Parses one line command into a matrix, two end points, a color and a width, then strokes the
 * line between the points under that matrix.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.pelronix.embedded.PxLog;

/**
 * Straight line, type 7.
 */
public class PxDrawLine extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();
    private float[] mStart = new float[] {0, 0};
    private float[] mEnd = new float[] {0, 0};
    private int mColor = 0;
    private int mWidth = 0;

    @Override
    public int OnDraw(Canvas canvas) {
        // A zero or negative width draws nothing, so such a line is skipped before the canvas is
        // touched.
        if (mWidth <= 0)
            return 0;

        try {
            // Save and restore keep this item's matrix from affecting the items drawn after it.
            canvas.save();
            canvas.setMatrix(mMatrix);
            // The paint belongs to this item, and its style, width and color are set on every draw
            // from the last parsed values.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mWidth);
            mPaint.setColor(mColor);
            canvas.drawLine(mStart[0], mStart[1], mEnd[0], mEnd[1], mPaint);
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("DrawLine err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        // Layout is matrix 28, two points 16, color 4, width 4, line type 4, giving 56 bytes.
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParsePoint(mStart, data);
        ParsePoint(mEnd, data);
        mColor = ParseColor(data);
        mWidth = ParseInt(data);
        ParseLineType(data);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 7;
    }

    @Override
    public int OnDraw(Canvas canvas, float pivotX, float pivotY) {
        return DrawAtPivot(this, mMatrix, canvas, pivotX, pivotY);
    }
}
