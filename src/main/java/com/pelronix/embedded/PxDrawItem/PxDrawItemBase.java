/*
 * Every draw command fills itself from frame bytes with UpdateData, then draws with either OnDraw
 * overload.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;

/**
 * One parsed draw command of a canvas frame.
 */
public interface PxDrawItemBase {
    int OnDraw(Canvas canvas);

    int OnDraw(Canvas canvas, float pivotX, float pivotY);

    /**
     * Reads the item's payload after the type byte at offset and returns its length.
     */
    int UpdateData(byte[] data, int offset);

    /**
     * The shown items return 1 for clip pop, 2 for text, 3 for rectangle, 6 for image and 7 for
     * line.
     */
    int Type();
}
