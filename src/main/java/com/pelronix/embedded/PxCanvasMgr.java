/*
 * Keeps the font and image objects that native drawing code creates, finds them by integer id and
 * forwards metric, size and pixel calls to them. Ptr() creates one process-wide instance on first
 * use and initialises PxCanvas. Destroy() empties the static typeface cache, drops the instance
 * and shuts the canvas down, so a later Ptr() starts over with empty lists. Fonts and images take
 * ids from one shared counter and free queue, so no font and image hold the same live id. A per-id
 * call that finds nothing logs an error and returns 0, false, 0.0f or -1.
 */
package com.pelronix.embedded;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PxCanvasMgr implements PxEbdNativeDrawListener {
    private List<PxCanvasImage> mListImage = new ArrayList<>();
    private List<PxCanvasFont> mListFont = new ArrayList<>();
    /**
     * Built with id 0, which GetFreeId never issues because the counter starts at 1; it is not
     * added to mListFont here, so it is reached through GetDefaultFont rather than by id.
     */
    private PxCanvasFont mDefaultFont = new PxCanvasFont(0,DefaultFontName(),DefaultFontSize(),200,0,0);
    /**
     * Highest id issued so far; it only grows, while released ids wait in mListId.
     */
    private int mBaseId = 0;
    /**
     * FIFO queue of released ids, reused before mBaseId is advanced.
     */
    private List<Integer> mListId = new ArrayList<Integer>();

    /**
     * Typefaces keyed by file path; being static, the cache is shared by every instance until
     * ClearAll empties it.
     */
    private static Map<String,Typeface> g_LoadedFont = new HashMap<String, Typeface>();
    /**
     * The first Typeface stored for a path wins, and a later call with the same path is ignored.
     */
    public static void AddLoadedFont(@NonNull String path,@NonNull Typeface font) {
        if(!IsFontLoaded(path)) {
            g_LoadedFont.put(path,font);
        }
    }

    private static PxCanvasMgr g_InstanceCanvasMgr = null;
    /**
     * PxCanvas.UnitCavnas runs even when no instance exists; the font and image lists are not
     * cleared but dropped along with the instance.
     */
    public static void Destroy(){
        if(g_InstanceCanvasMgr != null) {
            g_InstanceCanvasMgr.ClearAll();
            g_InstanceCanvasMgr = null;
        }
        PxCanvas.UnitCavnas();
    }

    /**
     * Example: ids 1, 2 and 3 are issued, then 2 and 1 are deleted; the next three calls return 2,
     * 1 and then 4.
     */
    private int GetFreeId() {
        if(mListId.size() > 0) {
            int id = mListId.get(0);
            mListId.remove(0);
            return id;
        }else {
            mBaseId++;
            return mBaseId;
        }
    }

    /**
     * Creates the instance on first use and calls PxCanvas.InitCanvas right after, once per
     * instance lifetime.
     */
    public static PxCanvasMgr Ptr(){
        if(g_InstanceCanvasMgr == null) {
            g_InstanceCanvasMgr = new PxCanvasMgr();
            PxCanvas.InitCanvas();
        }

        return g_InstanceCanvasMgr;
    }

    /**
     * The new font takes the next free id, and the remaining arguments go to PxCanvasFont
     * unchanged.
     */
    @Override
    public int CreateFont(@NonNull String font_name, int pt,int c, int d, int e) {
        PxCanvasFont canvasFont = new PxCanvasFont(GetFreeId(),font_name,pt,c,d,e);
        mListFont.add(canvasFont);
        return  canvasFont.GetId();
    }

    @Override
    public int CreateImage(@NonNull String path) {
        PxCanvasImage canvasImage = new PxCanvasImage(GetFreeId(),path);
        mListImage.add(canvasImage);
        return canvasImage.GetId();
    }

    /**
     * The id is queued for reuse only when the font is found, so a second delete of the same id
     * returns false and cannot queue the id twice.
     */
    @Override
    public boolean DeleteFont(int nFontId) {
        PxCanvasFont canvasFont = GetFontById(nFontId);
        if(canvasFont != null) {
            FreeId(canvasFont.GetId());
            canvasFont.Clear();
            mListFont.remove(canvasFont);
            return true;
        }else {
            PxLog.Error("GetImageHeight error not found font: " + nFontId);
            return false;
        }
    }

    /**
     * Same order as DeleteFont: release the id, let the image clear its own data, then drop it
     * from the list.
     */
    @Override
    public boolean DeleteImage(int nImageId) {
        PxCanvasImage canvasImage = GetImageById(nImageId);
        if(canvasImage != null) {
            FreeId(canvasImage.GetId());
            canvasImage.Clear();
            mListImage.remove(canvasImage);
            return true;
        }else {
            PxLog.Error("GetImageHeight error not found image: " + nImageId);
            return false;
        }
    }

    @Override
    public int GetFontAscent(int nFontId) {
        PxCanvasFont canvasFont = GetFontById(nFontId);
        if(canvasFont != null) {
            return canvasFont.GetFontAscent();
        }else {
            PxLog.Error("GetFontAscent error not found font: " + nFontId);
            return 0;
        }
    }

    /**
     * Linear search over mListFont where the first match wins; null when the id is unknown or was
     * deleted.
     */
    public PxCanvasFont GetFontById(int fontId) {
        for (PxCanvasFont font : mListFont) {
            if(font.GetId() == fontId) {
                return font;
            }
        }

        return null;
    }

    @Override
    public int GetFontDescent(int nFontId) {
        PxCanvasFont canvasFont = GetFontById(nFontId);
        if(canvasFont != null) {
            return canvasFont.GetFontDescent();
        }else {
            PxLog.Error("GetFontDescent error not found font: " + nFontId);
            return 0;
        }
    }

    @Override
    public boolean GetFontDrawSpaces(int nFontId) {
        PxCanvasFont canvasFont = GetFontById(nFontId);
        if(canvasFont != null) {
            return canvasFont.GetFontDrawSpaces();
        }else {
            PxLog.Error("GetFontDrawSpaces error not found font: " + nFontId);
            return false;
        }
    }

    @Override
    public int GetFontHeight(int nFontId) {
        PxCanvasFont canvasFont = GetFontById(nFontId);
        if(canvasFont != null) {
            return canvasFont.GetFontHeight();
        }else {
            PxLog.Error("GetFontHeight error not found font: " + nFontId);
            return 0;
        }
    }

    @Override
    public int GetFontXHeight(int nFontId) {
        PxCanvasFont canvasFont = GetFontById(nFontId);
        if(canvasFont != null) {
            return canvasFont.GetFontXHeight();
        }else {
            PxLog.Error("GetFontXHeight error not found font: " + nFontId);
            return 0;
        }
    }

    /**
     * Linear search over images; a font's id is never found here, because ids are unique across
     * both lists.
     */
    public PxCanvasImage GetImageById(int nImageId) {
        for (PxCanvasImage image : mListImage) {
            if(image.GetId() == nImageId) {
                return image;
            }
        }

        return null;
    }

    @Override
    public int GetImageHeight(int nImageId) {
        PxCanvasImage canvasImage = GetImageById(nImageId);
        if(canvasImage != null) {
            return canvasImage.GetImageHeight();
        }else {
            PxLog.Error("GetImageHeight error not found image: " + nImageId);
            return 0;
        }
    }

    @Override
    public int GetImageWidth(int nImageId) {
        PxCanvasImage canvasImage = GetImageById(nImageId);
        if(canvasImage != null) {
            return canvasImage.GetImageWidth();
        }else {
            PxLog.Error("GetImageWidth error not found image: " + nImageId);
            return 0;
        }
    }

    /**
     * Returns the image's own result, or -1 when the id is unknown.
     */
    @Override
    public int InitImageByData(int nImageId, byte[] data) {
        PxCanvasImage canvasImage = GetImageById(nImageId);
        if(canvasImage != null) {
            return canvasImage.InitImageByData(data);
        }else {
            PxLog.Error("InitImageByData error not found image: " + nImageId);
            return -1;
        }
    }

    @Override
    public int InitImageByRawData(int nImageId,int w,int h,int format,int pitch,byte[] data) {
        PxCanvasImage canvasImage = GetImageById(nImageId);
        if(canvasImage != null) {
            return canvasImage.InitImageByRawData(w,h,format,pitch,data);
        }else {
            PxLog.Error("InitImageByRawData error not found image: " + nImageId);
            return -1;
        }
    }

    @Override
    public boolean IsImageExternal(int nImageId) {
        PxCanvasImage canvasImage = GetImageById(nImageId);
        if(canvasImage != null) {
            return canvasImage.IsImageExternal();
        }else {
            PxLog.Error("IsImageExternal error not found image: " + nImageId);
            return false;
        }
    }

    /**
     * Registers the path with the embedded manager, then loads the typeface through PxCanvasFont;
     * returns true whenever both calls return normally, and a and b are not read.
     */
    @Override
    public boolean RegFont(@NonNull String font_name, @NonNull String pPath, @NonNull String a , @NonNull String b) {
        PxEmbeddedMgr.AddNativeFontByPath(font_name, pPath, false);
        PxCanvasFont.LoadFont(font_name, pPath);
        return true;
    }

    /**
     * Returns 0.0f for an unknown id, so text measured in a deleted font comes back with zero
     * width.
     */
    @Override
    public float TextWidth(int fontId, @NonNull String szText) {
        PxCanvasFont canvasFont = GetFontById(fontId);
        if(canvasFont != null) {
            return canvasFont.TextWidth(szText);
        }else {
            PxLog.Error("TextWidth error not found font: " + fontId);
            return 0.0f;
        }
    }

    @Override
    public int UpdateImage(int nImageId, int stride, byte[] data) {
        PxCanvasImage canvasImage = GetImageById(nImageId);
        if(canvasImage != null) {
            return canvasImage.UpdateImage(stride,data);
        }else {
            PxLog.Error("UpdateImage error not found image: " + nImageId);
            return -1;
        }
    }

    /**
     * Appends to the end of the queue, so the oldest released id is reused first.
     */
    private void FreeId(int id) {
        mListId.add(new Integer(id));
    }

    /**
     * Returns null for a path never added, or one removed by ClearAll.
     */
    public static Typeface GetLoadedFont(@NonNull String path) {
        return g_LoadedFont.get(path);
    }

    public static boolean IsFontLoaded(@NonNull String path) {
        return g_LoadedFont.containsKey(path);
    }

    /**
     * Empties only the static typeface cache; registered font and image objects stay in their
     * lists.
     */
    public void ClearAll() {
        g_LoadedFont.clear();
    }

    @Override
    public String DefaultFontName() {
        return "default";
    }

    @Override
    public int DefaultFontSize() {
        return 16;
    }

    /**
     * Dividing by 0.75 multiplies by 4/3 and the cast truncates: 12 pt gives 16 px, and 10 pt
     * gives 13 px (13.33 truncated).
     */
    @Override
    public int PtToPix(int pt) {
        return  ((int)(pt/0.75));
    }

    /**
     * Hands out the live list itself, so callers see later creations and deletions.
     */
    public List<PxCanvasFont> GetAllFont() {
        return mListFont;
    }

    public PxCanvasFont GetDefaultFont(){
        return mDefaultFont;
    }
}
