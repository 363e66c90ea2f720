package com.selrelio.attributes;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import androidx.core.content.res.ColorStateListInflaterCompat;

/**
 * Loads a colour state list resource through androidx.core, which also resolves theme
 * attributes inside it.
 */
public final class ColorStateListLoader {

    private ColorStateListLoader() {
        // Do nothing.
    }

    /**
     * Returns null when resId is not a readable colour state list.
     */
    public static ColorStateList load(Resources resources, int resId, Resources.Theme theme) {
        return ColorStateListInflaterCompat.inflate(resources, resId, theme);
    }
}
