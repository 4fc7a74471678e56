package com.pelronix.embedded;

import android.graphics.Bitmap;

public class PxCanvasImage {
    private int mImageId;
    private Bitmap mBitmap = null;
    private int mWidth;
    private int mHeight;
    private int[] mColorBuffer;

    public PxCanvasImage(int imageId, String imageUrl) {
        mImageId = imageId;

    }

    public void Clear() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Frees the pixel memory. The null bitmap makes the size getters return their
            // fallback.
            mBitmap.recycle();
            mBitmap = null;
        }

    }

    public int GetImageHeight() {
        // 10 is returned before any bitmap exists or after Clear.
        return mBitmap != null ? mBitmap.getHeight() : 10;
    }

    public int GetImageWidth() {
        return mBitmap != null ? mBitmap.getWidth() : 10;
    }

    public Boolean IsImageExternal() {
        return false;
    }

    public int InitImageByData(byte[] data) {
        return 0;
    }

    /**
     * data needs width*height*4 bytes, four per pixel in GetColor's argument order; for example,
     * 2x3 needs 24 bytes for 6 pixels. createBitmap rejects zero or negative sizes.
     */
    public int InitImageByRawData(int width, int height, int reload, int format, byte[] data) {
        mWidth = width;
        mHeight = height;
        mColorBuffer = new int[width * height];
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mBitmap.setHasAlpha(true);
        int size = mWidth * mHeight * 4;
        for (int i = 0; i < size; i += 4) {
            int color = PxDrawUtil.GetColor(data[i], data[i + 1], data[i + 2], data[i + 3]);
            mColorBuffer[i / 4] = color;
        }

        mBitmap.setPixels(mColorBuffer, 0, mWidth, 0, 0, mWidth, mHeight);

        return mBitmap != null ? 1 : 0;
    }

    /**
     * Must follow InitImageByRawData. It reuses that call's size and buffer, so data must match
     * those dimensions.
     */
    public int UpdateImage(int format, byte[] data) {
        int size = mWidth * mHeight * 4;
        for (int i = 0; i < size; i += 4) {
            int color = PxDrawUtil.GetColor(data[i], data[i + 1], data[i + 2], data[i + 3]);
            mColorBuffer[i / 4] = color;
        }

        mBitmap.setPixels(mColorBuffer, 0, mWidth, 0, 0, mWidth, mHeight);

        return mBitmap != null ? 1 : 0;
    }

    public Bitmap GetBitmap() {
        return mBitmap;
    }

    public int GetId() {
        return mImageId;
    }

    public String ImageUrl() {
        return "";
    }
}
