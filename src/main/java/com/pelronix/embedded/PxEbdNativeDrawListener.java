/*
 * Host services that the native side calls to manage fonts and images by integer id: the create
 * calls return an id, and the metric, size, update and delete calls take it back. An image can
 * also be filled from a byte array, or from raw pixels with a width, height, format and pitch.
 */
package com.pelronix.embedded;

/**
 * Fonts and images that the native side creates, measures and draws with.
 */
public interface PxEbdNativeDrawListener {
    int CreateFont(String fontName, int pt, int style, int weight, int charset);

    int CreateImage(String path);

    boolean DeleteFont(int fontId);

    boolean DeleteImage(int imageId);

    int GetFontAscent(int fontId);

    int GetFontDescent(int fontId);

    boolean GetFontDrawSpaces(int fontId);

    int GetFontHeight(int fontId);

    int GetFontXHeight(int fontId);

    int GetImageHeight(int imageId);

    int GetImageWidth(int imageId);

    int InitImageByData(int imageId, byte[] data);

    int InitImageByRawData(int imageId, int width, int height, int format, int pitch, byte[] data);

    boolean IsImageExternal(int imageId);

    boolean RegFont(String fontName, String fontFile, String fontAlias, String fontPath);

    float TextWidth(int fontId, String text);

    int UpdateImage(int imageId, int format, byte[] data);

    String DefaultFontName();

    int DefaultFontSize();

    int PtToPix(int pt);
}
