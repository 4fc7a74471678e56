package com.pelronix.embedded;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import java.io.File;

public class PxCanvasFont {

    private TextPaint mFontPaint = new TextPaint();
    private int mFontId = 0;
    private int mFontSize;
    private String mFontName;
    private static final String DEFAULT_NAME = "default";
    private int mFontWeight = 300;
    private boolean mItalic = false;
    private static final String ASSET_PREFIX = "asset://";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    /**
     * The code uses flags as the weight, and texHeight == 1 selects italic.
     */
    public PxCanvasFont(int fontId, String fontName, int fontSize, int flags, int texWidth, int texHeight) {
        mFontId = fontId;
        mFontSize = fontSize;
        mFontName = fontName;
        mFontPaint.setTextSize(fontSize);
        mFontPaint.setAntiAlias(true);
        Typeface face = null;
        // Only the name "default" preloads the default font file. Any other name starts from a
        // null face, which Typeface.create treats as the default family.
        if (mFontName.equals(DEFAULT_NAME)) {
            face = LoadFont(fontName, PxEmbeddedMgr.GetDefaultFontPath());
        }
        boolean italic = texHeight == 1;

        if (SupportCustomTypeFace()) {
            // Weights above 1000 become 1000 and negative weights become 100. Values from 0 to
            // 1000 pass unchanged.
            if (flags > 1000) {
                PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
                flags = 1000;
            } else if (flags < 0) {
                PxLog.Warn("PxCanvasFont nWeight less 0, to 100");
                flags = 100;
            }
            // A registered custom font replaces any default face loaded above.
            if (PxEmbeddedMgr.HasCustomFont(mFontName)) {
                face = LoadFont(mFontName, PxEmbeddedMgr.GetCustomFontPath(mFontName));
                face = Typeface.create(face, flags, italic);
            } else {
                face = Typeface.create(face, flags, italic);
            }
        } else {
            if (PxEmbeddedMgr.HasCustomFont(mFontName)) {
                face = LoadFont(mFontName, PxEmbeddedMgr.GetCustomFontPath(mFontName));
            }

            // Before API 28 the weight maps to a style: below 450 is normal, 450 or above is bold.
            if (flags < 450) {
                face = Typeface.create(face, italic ? Typeface.ITALIC : Typeface.NORMAL);
            } else {
                face = Typeface.create(face, italic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
            }
        }
        mFontPaint.setTypeface(face);
        // Below API 28 the stored weight is not clamped. RefreshTypeFace applies the same mapping
        // to it.
        mFontWeight = flags;
        mItalic = italic;
    }

    /**
     * Maps a URL to <cache>/font/<last path segment>; for example, a URL ending in /fonts/x.ttf
     * maps to <cache>/font/x.ttf. Returns "" when there are fewer than two segments or no cached
     * file.
     */
    private static String GetCachePathFonrUrl(String fontUrl) {
        String[] fontParts = fontUrl.split("/");
        if (fontParts.length > 1) {
            String fontName = fontParts[fontParts.length - 1];
            String fontPath = PxEmbeddedMgr.GetCachePath() + File.separator + "font" + File.separator + fontName;
            File fontFile = new File(fontPath);
            if (fontFile.exists())
                return fontPath;
        }

        return "";
    }

    private static boolean IsFontInCache(String fontUrl) {
        return !GetCachePathFonrUrl(fontUrl).isEmpty();
    }

    public static Typeface LoadFont(String fontName, String fontPath) {
        // Loaded faces are kept by path in PxCanvasMgr and reused on later calls.
        if (PxCanvasMgr.IsFontLoaded(fontPath)) {
            return PxCanvasMgr.GetLoadedFont(fontPath);
        } else {
            if (IsLocalFile(fontPath)) {
                Typeface typeface = LoadFontAssetByPath(fontPath);
                PxCanvasMgr.AddLoadedFont(fontPath, typeface);
            } else if (IsRemoteFile(fontPath)) {
                if (IsFontInCache(fontPath)) {
                    Typeface typeface = Typeface.createFromFile(GetCachePathFonrUrl(fontPath));
                    PxCanvasMgr.AddLoadedFont(fontPath, typeface);
                } else {
                    // Nothing is recorded until the file is cached, so later calls check the cache
                    // again. This call gets Typeface.DEFAULT.
                    new RemoteFileDownloadTask(fontName).execute(fontPath);
                    return Typeface.DEFAULT;
                }
            } else {
                // An unrecognised scheme records Typeface.DEFAULT, so that path is not tried
                // again.
                PxCanvasMgr.AddLoadedFont(fontPath, Typeface.DEFAULT);
            }
            return PxCanvasMgr.GetLoadedFont(fontPath);
        }
    }

    private static Typeface LoadFontAssetByPath(String path) {
        path = path.substring(ASSET_PREFIX.length());
        Typeface typeface = Typeface.createFromAsset(PxEmbeddedMgr.GetApplicationContext().getAssets(), path);
        return typeface;
    }

    public int GetFontAscent() {
        // Paint reports ascent as negative (above the baseline), hence abs.
        return Math.abs((int) mFontPaint.getFontMetrics().ascent);
    }

    public int GetFontDescent() {
        return (int) mFontPaint.getFontMetrics().descent;
    }

    public int GetFontHeight() {
        Paint.FontMetrics metrics = mFontPaint.getFontMetrics();
        // For example, ascent -30 and descent 8 give 38.
        return (int) (metrics.descent - metrics.ascent);
    }

    public int GetFontXHeight() {
        // The height of a lower-case x, measured from its bounds.
        Rect bounds = new Rect();
        mFontPaint.getTextBounds("x", 0, 1, bounds);
        return bounds.height();
    }

    public int GetOffset() {
        Paint.FontMetrics metrics = mFontPaint.getFontMetrics();
        // This reduces to -ascent: 30 when ascent is -30.
        return (int) (metrics.descent - metrics.ascent - metrics.descent);
    }

    public void RefreshTypeFace(Typeface tf) {
        Typeface res = null;
        if (SupportCustomTypeFace()) {
            // Same weight and italic mapping as the constructor, using the stored values.
            res = Typeface.create(tf, mFontWeight, mItalic);
        } else {
            if (mFontWeight < 450) {
                res = Typeface.create(tf, mItalic ? Typeface.ITALIC : Typeface.NORMAL);
            } else {
                res = Typeface.create(tf, mItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
            }
        }

        mFontPaint.setTypeface(res);
    }

    private static boolean IsLocalFile(String fontName) {
        return fontName.startsWith(ASSET_PREFIX);
    }

    private static boolean IsRemoteFile(String fontName) {
        return fontName.startsWith(HTTP_PREFIX) || fontName.startsWith(HTTPS_PREFIX);
    }

    private boolean SupportCustomTypeFace() {
        // Typeface.create with a numeric weight exists only from API 28.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public void Clear() {
        mFontId = 0;
    }

    public boolean GetFontDrawSpaces() {
        return false;
    }

    public String GetFontName() {
        return mFontName;
    }

    public Paint GetFontPaint() {
        return mFontPaint;
    }

    public int GetFontSize() {
        return mFontSize;
    }

    public int GetId() {
        return mFontId;
    }

    public float TextWidth(String strText) {
        return mFontPaint.measureText(strText);
    }
}
