/*
 * Parses one text command into a matrix, point, color, font id and UTF-8 string, then draws the
 * string under the matrix with a font from PxCanvasMgr.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.pelronix.embedded.PxCanvasFont;
import com.pelronix.embedded.PxCanvasMgr;
import com.pelronix.embedded.PxLog;

import java.nio.charset.StandardCharsets;

/**
 * Text in one of PxCanvasMgr's fonts, type 2. The point is the text's top left.
 */
public class PxDrawText extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private float[] mPoint = new float[] {0, 0};
    private int mColor = 0;
    private int mFontId = 0;
    private String mText = "";

    @Override
    public int OnDraw(Canvas canvas) {
        // A text length of 0 in the frame leaves the string empty, so nothing is drawn.
        if (mText.isEmpty())
            return 0;

        // An unknown font id draws with the default font.
        PxCanvasFont font = PxCanvasMgr.Ptr().GetFontById(mFontId);
        if (font == null) {
            font = PxCanvasMgr.Ptr().GetDefaultFont();
        }
        try {
            // The paint is the font's own, so its color is set again on every draw.
            Paint paint = font.GetFontPaint();
            paint.setColor(mColor);
            canvas.save();
            canvas.setMatrix(mMatrix);
            // drawText places text by its baseline, so the font's offset is added to the parsed y.
            canvas.drawText(mText, mPoint[0], mPoint[1] + font.GetOffset(), paint);
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("DrawText err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        // Layout is matrix 28, point 8, color 4, font id 4, text length 4, then the UTF-8 text.
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParsePoint(mPoint, data);
        mColor = ParseColor(data);
        mFontId = ParseInt(data);
        int length = ParseInt(data);
        // No parse helper reads strings, so the text is decoded straight from the buffer and
        // mOffset is moved past it by hand. E.g. 5 text bytes after the 48 fixed bytes give a
        // length of 53.
        mText = new String(data, mOffset, length, StandardCharsets.UTF_8);
        mOffset += length;
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 2;
    }

    @Override
    public int OnDraw(Canvas canvas, float pivotX, float pivotY) {
        return DrawAtPivot(this, mMatrix, canvas, pivotX, pivotY);
    }
}
