package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from the app's assets, each loaded once per process.
 */
public class FontCache {

    private static final Map<String, Typeface> _fonts = new HashMap<String, Typeface>();

    /**
     * name is the asset's file name, e.g. "RobotoCondensed-Regular.ttf". A missing asset throws,
     * and nothing is kept for it.
     */
    public static synchronized Typeface get(final Context context, final String name) {
        Typeface typeface = _fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            _fonts.put(name, typeface);
        }
        return typeface;
    }
}
