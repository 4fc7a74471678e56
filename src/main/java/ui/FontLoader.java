/*
 * Caches typefaces by path in a static map that only the synchronized method touches.
 */
package ui;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a typeface from a font file path or, failing that, from the app's assets; loaded faces
 * are cached by path. Returns null when neither has the font.
 */
public class FontLoader {
    public static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface loadTypeface(Context context, String path) {
        // Failed loads are never cached, so a missing font is tried again on every call.
        Typeface typeface = cache.get(path);
        if (typeface != null) {
            return typeface;
        }
        try {
            // A path naming an existing file is loaded from disk; any other path, such as
            // "fonts/a.ttf", is treated as an asset path.
            typeface = new File(path).isFile() ? Typeface.createFromFile(path) : Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
        cache.put(path, typeface);
        return typeface;
    }
}
