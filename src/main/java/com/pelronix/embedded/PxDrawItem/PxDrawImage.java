/*
 * Parses and draws one image command. UpdateData fills the matrix, image id, rects and slice from
 * the frame bytes. OnDraw looks the image up in PxCanvasMgr on every draw and draws it either
 * once, scaled, or as repeated tiles.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxCanvasImage;
import com.pelronix.embedded.PxCanvasMgr;
import com.pelronix.embedded.PxLog;

/**
 * Part of one of PxCanvasMgr's images drawn into a rect, type 6. The slice says whether the
 * image is stretched or tiled.
 */
public class PxDrawImage extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();
    /**
     * Bitmap filtering smooths the image when it is scaled to fit the target.
     */
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private SliceImage mSlice = new SliceImage();
    private int mImageId = 0;

    @Override
    public int OnDraw(Canvas canvas) {
        // The image is looked up at draw time, so an id with no image, or an image with no bitmap,
        // draws nothing.
        PxCanvasImage image = PxCanvasMgr.Ptr().GetImageById(mImageId);
        Bitmap bitmap = image == null ? null : image.GetBitmap();
        if (bitmap == null || mDstRect.width() == 0 || mDstRect.height() == 0)
            return 0;

        try {
            // Saving first lets restore undo both the matrix and the tile clip before the next
            // item draws.
            canvas.save();
            // setMatrix replaces the canvas's matrix instead of combining with it, so the item's
            // own matrix alone places the image.
            canvas.setMatrix(mMatrix);
            Rect src = mSrcRect.isEmpty() ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : mSrcRect;
            if (mSlice.repeat == BorderImageRepeatType.Stretch) {
                canvas.drawBitmap(bitmap, src, mDstRect, mPaint);
            } else {
                canvas.clipRect(mDstRect);
                // Every mode other than Stretch tiles from the top left. E.g. a 100x50 target with
                // a 40x30 source gives tiles at x 0, 40, 80 and y 0, 30, and the clip cuts off the
                // last row and column.
                for (int y = mDstRect.top; y < mDstRect.bottom; y += src.height()) {
                    for (int x = mDstRect.left; x < mDstRect.right; x += src.width()) {
                        canvas.drawBitmap(bitmap, src, new Rect(x, y, x + src.width(), y + src.height()), mPaint);
                    }
                }
            }
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("DrawImage err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        // Layout is matrix 28, image id 4, source rect 16, target rect 16, slice 24, giving 88
        // bytes. An empty source rect means the whole image.
        Reset(offset);
        ParseMatrix(mMatrix, data);
        mImageId = ParseInt(data);
        ParseRect(mSrcRect, data);
        ParseRect(mDstRect, data);
        ParseImageSlice(data, mSlice);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 6;
    }

    @Override
    public int OnDraw(Canvas canvas, float pivotX, float pivotY) {
        return DrawAtPivot(this, mMatrix, canvas, pivotX, pivotY);
    }
}
