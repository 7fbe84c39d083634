/*
 * Loads typefaces from app assets into a static synchronized cache keyed by path, so each path is
 * read at most once while loads succeed.
 */
package com.valralin.bxt.ui.widget.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class CustomTypeface {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    // The asset that is opened is the given path plus a ".mp3" suffix.
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            assetPath+".mp3");
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    // A failed load caches nothing, so a later call tries again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
