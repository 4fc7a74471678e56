/*
 * Draws a rectangular border from a record parsed out of a byte array; the border is plain,
 * rounded, or has its own width and color per side. UpdateData reads the matrix, rect, four side
 * widths, a skipped line type, four side colors and eight radii, in that order. SelectBorderType
 * then fixes which of three drawing paths OnDraw takes. OnDraw draws under the item's own matrix
 * and restores the canvas afterwards. The pivot overload shifts that matrix for one draw only.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxDrawUtil;
import com.pelronix.embedded.PxLog;

public class PxDrawBorder extends PxDrawBase implements PxDrawItemBase {

    private Matrix mMatrix = new Matrix();
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();
    private int[] mWidths = new int[]{0, 0, 0, 0};
    /**
     * One color per side, indexed like mWidths: 0 left, 1 top, 2 right, 3 bottom.
     */
    private int[] mColors = new int[]{0, 0, 0, 0};  //同width
    private float[] mRadius = new float[] {0, 0, 0, 0, 0, 0, 0, 0};

    private enum BorderType {
        Simple,     //方正边框
        Round,      //圆角边框
        Colorful,   //彩色边框
    }

    private BorderType mBorderType = BorderType.Simple;

    private boolean HasRadius () {
        return mRadius[0] > 0 || mRadius[1] > 0;
    }

    private boolean SupportRoundBorder() {
        return true;
    }

    /**
     * A positive radius takes priority. A rounded border whose sides differ still draws as Round,
     * using only side 0's width and color. Otherwise, any difference among widths or colors, as
     * HasDiffElement reports it, picks Colorful.
     */
    private void SelectBorderType() {
        if (HasRadius() && SupportRoundBorder()) {
            mBorderType = BorderType.Round;
        } else if (PxDrawUtil.HasDiffElement(mWidths, 4) || PxDrawUtil.HasDiffElement(mColors, 4)) {
            mBorderType = BorderType.Colorful;
        } else {
            mBorderType = BorderType.Simple;
        }
    }

    @Override
    public int OnDraw(Canvas canvas) {

        if (mRect.width() == 0 || mRect.height() == 0)
            return 0;

        try {
            canvas.save();
            // setMatrix replaces the canvas's current matrix, so the parsed matrix is applied as
            // is rather than combined with one already set.
            canvas.setMatrix(mMatrix);

            int width;
            mPaint.setStyle(Paint.Style.STROKE);
            // Round and Simple use only side 0; when its width is 0, neither draws anything.
            if (mBorderType == BorderType.Round && SupportRoundBorder() && mWidths[0] > 0) {
                //Radius Border
                width = mWidths[0];
                // Insetting by half the stroke keeps the centered stroke inside mRect: width 4 on
                // a rect from 0 to 100 strokes a path from 2 to 98, which covers 0 to 100.
                float offset = (float)width / 2;
                mPaint.setStrokeWidth(width);
                mPaint.setColor(mColors[0]);
                mPaint.setAntiAlias(true);
                canvas.drawRoundRect(mRect.left + offset, mRect.top + offset, mRect.right - offset, mRect.bottom - offset, mRadius[0], mRadius[1], mPaint);
            } else if (mBorderType == BorderType.Simple && mWidths[0] > 0) {
                //Simple Rect Border
                width = mWidths[0];
                float offset = (float)width / 2;
                mPaint.setStrokeWidth(width);
                mPaint.setColor(mColors[0]);
                canvas.drawRect(mRect.left + offset, mRect.top + offset, mRect.right - offset, mRect.bottom - offset, mPaint);
            } else if (mBorderType == BorderType.Colorful) {
                //Colorful Border
                if (mWidths[0] > 0) {
                    // left
                    width = mWidths[0];
                    float offset = (float)width / 2;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[0]);
                    // Each side's line spans the full edge, so adjacent strokes overlap at the
                    // corners, and the side drawn later lies on top.
                    canvas.drawLine(mRect.left + offset, mRect.top, mRect.left + offset, mRect.top + mRect.height(), mPaint);
                }

                if (mWidths[1] > 0) {
                    // top
                    width = mWidths[1];
                    float offset = (float)width / 2;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[1]);
                    canvas.drawLine(mRect.left, mRect.top + offset, mRect.left + mRect.width(), mRect.top + offset, mPaint);
                }

                if (mWidths[2] > 0) {
                    // right
                    width = mWidths[2];
                    float offset = (float)width / 2;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[2]);
                    // The right and bottom lines sit half a width inside the far edge, mirroring
                    // the inset of the left and top lines.
                    canvas.drawLine(mRect.left - offset + mRect.width(), mRect.top, mRect.left + mRect.width() - offset, mRect.top + mRect.height(), mPaint);
                }

                if (mWidths[3] > 0) {
                    // bottom
                    width = mWidths[3];
                    float offset = (float)width / 2;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[3]);
                    canvas.drawLine(mRect.left, mRect.top - offset + mRect.height(), mRect.left + mRect.width(), mRect.top - offset + mRect.height(), mPaint);
                }
            }
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("Draw Border err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        // A record consumes 28 + 16 + 16 + 4 + 16 + 32 = 112 bytes, the value returned.
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        ParseWidth(mWidths, data);
        ParseLineType(data);
        ParseColor(mColors, data);
        ParseRadius(mRadius, data);
        SelectBorderType();
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 4;
    }

    @Override
    public int OnDraw(Canvas canvas, float pivotX, float pivotY) {
        return DrawAtPivot(this, mMatrix, canvas, pivotX, pivotY);
    }
}
