/*
 * Reads fixed-size fields from a byte array through a shared cursor, mOffset, and holds helpers
 * the drawing items build on. An item calls Reset, then the Parse methods in the order its record
 * lays out its fields, and finally GetOffsetLength to report how many bytes it consumed. Each
 * Parse method advances the cursor by exactly what it reads. DrawAtPivot lets an item draw with a
 * temporary pivot shift of its matrix.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.PxDrawUtil;

public class PxDrawBase {

    public int mOffset = 0;
    public int mStart = 0;
    /**
     * Reading begins one byte past the given offset; for offset 10, both mStart and mOffset become
     * 11.
     */
    public void Reset(int offset) {
        mStart = mOffset = offset + 1;
    }

    /**
     * Bytes consumed since Reset: after a 28-byte matrix and a 16-byte rect read from offset 10,
     * mOffset is 55 and this returns 44.
     */
    public int GetOffsetLength() {
        return mOffset - mStart;
    }

    /**
     * Draws the item with its stored matrix moved by the pivot for this draw only: the matrix is
     * translated back afterwards, so repeated draws before the next UpdateData do not add up.
     */
    protected static int DrawAtPivot(PxDrawItemBase item, Matrix matrix, Canvas canvas, float pivotX, float pivotY) {
        matrix.postTranslate(pivotX, pivotY);
        int result = item.OnDraw(canvas);
        matrix.postTranslate(-pivotX, -pivotY);
        return result;
    }

    public enum BorderImageRepeatType {
        Stretch,    //拉伸
        Repeat,     //平铺
    }

    public enum BorderImageModel {
        Fill,       //填充
        Border,     //边框
    }

    public class SliceImage {
        public BorderImageRepeatType repeat = BorderImageRepeatType.Repeat;
        public BorderImageModel model = BorderImageModel.Fill;
        public int sliceTopX = 0;
        public int sliceTopY = 0;
        public int sliceBottomX = 0;
        public int sliceBottomY = 0;
    }

    public float ParseFloat(byte[] data) {
        float val = PxDrawUtil.GetFloat(data, mOffset);
        mOffset += 4;
        return val;
    }

    public int ParseInt(byte[] data) {
        int val = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;
        return val;
    }

    // The line type is skipped; always reports 0
    public int ParseLineType(byte[] data) {
        int val = 0;
        mOffset += 4;
        return val;
    }

    /**
     * The cursor moves 28 bytes whatever SetMatrix reads from them, so the next field starts right
     * after.
     */
    public void ParseMatrix(Matrix matrix, byte[] data) {
        PxDrawUtil.SetMatrix(matrix, data, mOffset);
        mOffset += 28;
    }

    public void ParseRect(Rect rect, byte[] data) {
        PxDrawUtil.SetRect(rect, data, mOffset);
        mOffset += 16;  // 4 * 4
    }

    public void ParsePoint(float[] point, byte[] data) {
        for (int i = 0; i < 2; i++)
            point[i] = ParseFloat(data);
    }

    // Four color bytes; the first and third are swapped when handed to GetColor
    public int ParseColor(byte[] data) {
        byte b0 = data[mOffset++];
        byte b1 = data[mOffset++];
        byte b2 = data[mOffset++];
        byte b3 = data[mOffset++];
        return PxDrawUtil.GetColor(b2, b1, b0, b3);
    }

    /**
     * Reads four consecutive 4-byte colors, 16 bytes in all, into color[0..3].
     */
    public void ParseColor(int[] color, byte[] data) {
        for (int i = 0; i < 4; i++) {
            color[i] = ParseColor(data);
        }
    }

    public void ParseWidth(int[] width, byte[] data) {
        for (int i = 0; i < 4; i++)
            width[i] = ParseInt(data);
    }

    /**
     * Eight floats, 32 bytes; the drawing items here use only radius[0] and radius[1], as the
     * corner x and y radii.
     */
    public void ParseRadius(float[] radius, byte[] data) {
        for (int i = 0; i < 8; i++)
            radius[i] = ParseFloat(data);
    }

    /**
     * Consumes 24 bytes: two enum indexes, then four ints. An index outside the enum's range
     * throws ArrayIndexOutOfBoundsException from values().
     */
    public void ParseImageSlice(byte[] data, SliceImage slice) {
        slice.repeat = BorderImageRepeatType.values()[PxDrawUtil.GetInt(data, mOffset)];
        mOffset += 4;

        slice.model = BorderImageModel.values()[PxDrawUtil.GetInt(data, mOffset)];
        mOffset += 4;

        slice.sliceTopX = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;
        slice.sliceTopY = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;
        slice.sliceBottomX = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;
        slice.sliceBottomY = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;
    }
}
