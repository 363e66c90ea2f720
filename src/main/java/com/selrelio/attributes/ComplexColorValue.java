package com.selrelio.attributes;

import android.content.res.Resources;

import androidx.core.content.res.ComplexColorCompat;

/**
 * A colour read from an attribute: either a plain colour int or a colour resource (a colour
 * state list or gradient) inflated by androidx.core's ComplexColorCompat. ComplexColorCompat
 * cannot be made from a plain int outside its package, so that case keeps the int itself.
 */
public final class ComplexColorValue {

    /**
     * Null for a plain colour.
     */
    private final ComplexColorCompat complexColor;
    private final int color;

    private ComplexColorValue(ComplexColorCompat complexColor, int color) {
        this.complexColor = complexColor;
        this.color = color;
    }

    public static ComplexColorValue fromColor(int color) {
        return new ComplexColorValue(null, color);
    }

    /**
     * Returns null when the resource can't be read as a colour state list or gradient.
     */
    public static ComplexColorValue fromResource(Resources resources, int resId, Resources.Theme theme) {
        ComplexColorCompat complexColor = ComplexColorCompat.inflate(resources, resId, theme);
        if (complexColor == null) {
            return null;
        }
        return new ComplexColorValue(complexColor, 0);
    }

    /**
     * The plain colour, or for a colour state list its default colour.
     */
    public int getColor() {
        if (complexColor != null) {
            return complexColor.getColor();
        }
        return color;
    }
}
