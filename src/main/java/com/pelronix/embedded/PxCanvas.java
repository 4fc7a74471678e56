package com.pelronix.embedded;

import android.graphics.Canvas;

import com.pelronix.embedded.PxDrawItem.PxDrawBorder;
import com.pelronix.embedded.PxDrawItem.PxDrawClipPop;
import com.pelronix.embedded.PxDrawItem.PxDrawClipPush;
import com.pelronix.embedded.PxDrawItem.PxDrawFillRect;
import com.pelronix.embedded.PxDrawItem.PxDrawImage;
import com.pelronix.embedded.PxDrawItem.PxDrawItemBase;
import com.pelronix.embedded.PxDrawItem.PxDrawLine;
import com.pelronix.embedded.PxDrawItem.PxDrawRect;
import com.pelronix.embedded.PxDrawItem.PxDrawText;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parsed draw items for one frame. The free pools are static, so recycled items are
 * shared by every canvas.
 */
public class PxCanvas {
    /**
     * These are the type bytes in the canvas data. They also index the free pools, so they must
     * run 0 to Count-1 without gaps.
     */
    public static final int EPxDrawCMD_ClipPush = 0;
    public static final int EPxDrawCMD_ClipPop = 1;
    public static final int EPxDrawCMD_DrawText = 2;
    public static final int EPxDrawCMD_DrawRect = 3;
    public static final int EPxDrawCMD_DrawBorder = 4;
    public static final int EPxDrawCMD_FillRect = 5;
    public static final int EPxDrawCMD_DrawImage = 6;
    public static final int EPxDrawCMD_DrawLine = 7;
    public static final int EPxDrawCMD_Count = 8;
    private List<PxDrawItemBase> mListItem = new ArrayList<>();
    private static ArrayList<PxDrawItemBase>[] mListFreeItems;

    /**
     * Items freed after UnitCavnas are dropped instead of pooled.
     */
    private void AddItemToFreePool(PxDrawItemBase item) {
        if ((mListFreeItems != null) && (mListFreeItems[item.Type()] != null))
            mListFreeItems[item.Type()].add(item);
    }

    private PxDrawItemBase CreateDrawItem(int type) {
        PxDrawItemBase item = null;
        switch (type) {
            case EPxDrawCMD_ClipPush:
                item = new PxDrawClipPush();
                break;
            case EPxDrawCMD_ClipPop:
                item = new PxDrawClipPop();
                break;
            case EPxDrawCMD_DrawText:
                item = new PxDrawText();
                break;
            case EPxDrawCMD_DrawRect:
                item = new PxDrawRect();
                break;
            case EPxDrawCMD_DrawBorder:
                item = new PxDrawBorder();
                break;
            case EPxDrawCMD_FillRect:
                item = new PxDrawFillRect();
                break;
            case EPxDrawCMD_DrawImage:
                item = new PxDrawImage();
                break;
            case EPxDrawCMD_DrawLine:
                item = new PxDrawLine();
                break;
            default:
                PxLog.Error("getFreeItem unkonw type:" + type);
                break;
        }

        return item;
    }

    /**
     * Returns every item to its pool. Pooled items keep their old data until UpdateData overwrites
     * it.
     */
    private void FreeDrawItem() {
        for (PxDrawItemBase item : mListItem) {
            AddItemToFreePool(item);
        }
        mListItem.clear();
    }

    public static void InitCanvas() {
        mListFreeItems = new ArrayList[EPxDrawCMD_Count];
        for (int i = 0; i < EPxDrawCMD_Count; i++) {
            mListFreeItems[i] = new ArrayList<PxDrawItemBase>();
        }
    }

    /**
     * Canvases keep their current items. Those items are dropped, not pooled, when freed later.
     */
    public static void UnitCavnas() {
        if (mListFreeItems != null) {
            for (int i = 0; i < EPxDrawCMD_Count; i++) {
                mListFreeItems[i].clear();
                mListFreeItems[i] = null;
            }
            mListFreeItems = null;
        }

    }

    /**
     * Requires InitCanvas to have run. Out-of-range types, including negative bytes, go to
     * CreateDrawItem, which logs and returns null.
     */
    private PxDrawItemBase getFreeItem(int type) {
        PxDrawItemBase item;

        if (type >= 0 && type < EPxDrawCMD_Count && !mListFreeItems[type].isEmpty()) {
            // Takes the first pooled item; remove(0) shifts the rest of the list.
            item = mListFreeItems[type].get(0);
            mListFreeItems[type].remove(0);
        } else {
            item = CreateDrawItem(type);
        }

        return item;
    }

    public void OnDraw(Canvas canvas) {
        for (PxDrawItemBase item : mListItem) {
            item.OnDraw(canvas);
        }
    }

    /**
     * Parses items after a 4-byte header. Each item is a type byte followed by the payload size
     * that UpdateData returns. For example, with start 0 and a 3-byte payload at type position 4,
     * the next type is at 8. Always returns -1.
     */
    public int ParseCanvasData(byte[] data, int start, int end) {
        int index = end - start;
        // Null input, or 5 bytes or fewer, leaves the previous items in place.
        if (data != null && index > 5) {
            FreeDrawItem();
            // items follow a 4-byte header; each is a type byte followed by its payload
            int pos = start + 4;
            while (index + start > pos) {
                byte type = data[pos];
                int size = 0;
                PxDrawItemBase drawItem = getFreeItem(type);
                // An unknown type gives null, so the parser advances one byte.
                if (drawItem != null) {
                    // Items stay in parse order, which is the order OnDraw paints them.
                    mListItem.add(drawItem);
                    size = drawItem.UpdateData(data, pos);
                }
                pos += 1 + size;
            }
        }
        return -1;
    }

    public void OnDraw(Canvas canvas, float ox, float oy) {
        for (PxDrawItemBase item : mListItem) {
            item.OnDraw(canvas, ox, oy);
        }
    }

    public void FreeAll() {
        FreeDrawItem();
    }

}
