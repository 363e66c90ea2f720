/*
 * Reads attributes from a TypedArray only when the XML element being parsed actually carries the
 * named attribute in the android namespace, and otherwise hands back the caller's default or null.
 * Each getter first asks hasAttribute against the XmlPullParser and only then reads the TypedArray
 * by index, so attrName and index must name the same attribute. The color getters tell inline
 * color ints apart from resource references, which they load as a ComplexColorValue or a
 * ColorStateList. obtainStyledAttributes produces the TypedArray these getters read, with or
 * without theme resolution.
 */
package com.selrelio.attributes;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public class TypedArrayHelper {
    /**
     * Checks presence only, and only in the android namespace: an attribute written under any
     * other prefix counts as absent, while one present with any value, even an empty one, counts
     * as present.
     */
    public static boolean hasAttribute(XmlPullParser xmlPullParser, String attrName) {
        return xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
    }

    /**
     * The index is the attribute's position in the attrs array used to build the TypedArray, so it
     * must refer to the same attribute as attrName or the value read belongs to another attribute.
     */
    public static int getIntAttribute(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index, int defaultValue) {
        if (!hasAttribute(xmlPullParser, attrName)) {
            return defaultValue;
        }
        return typedArray.getInt(index, defaultValue);
    }

    public static int getResourceIdAttribute(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index, int defaultValue) {
        if (!hasAttribute(xmlPullParser, attrName)) {
            return defaultValue;
        }
        return typedArray.getResourceId(index, defaultValue);
    }

    public static float getFloatAttribute(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index, float defaultValue) {
        if (!hasAttribute(xmlPullParser, attrName)) {
            return defaultValue;
        }
        return typedArray.getFloat(index, defaultValue);
    }

    /**
     * Returns the raw TypedValue from peekValue, without coercing it to a type, and null when the
     * element lacks the attribute.
     */
    public static TypedValue peekAttributeValue(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index) {
        if (!hasAttribute(xmlPullParser, attrName)) {
            return null;
        }
        return typedArray.peekValue(index);
    }

    public static boolean getBooleanAttribute(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index, boolean defaultValue) {
        if (!hasAttribute(xmlPullParser, attrName)) {
            return defaultValue;
        }
        return typedArray.getBoolean(index, defaultValue);
    }

    public static int getColorAttribute(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index, int defaultValue) {
        if (!hasAttribute(xmlPullParser, attrName)) {
            return defaultValue;
        }
        return typedArray.getColor(index, defaultValue);
    }

    /**
     * Absent attributes, and references that fromResource cannot turn into a color, both fall back
     * to the default wrapped by fromColor, so the result is not null on those paths.
     */
    public static ComplexColorValue getComplexColorAttribute(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String attrName, int index, int defaultValue) {
        if (hasAttribute(xmlPullParser, attrName)) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(index, typedValue);
            int type = typedValue.type;
            // Types inside the color-int range are inline literals whose data is the ARGB value;
            // every other type is treated as a resource reference and read through getResourceId
            // with 0 as its fallback id.
            if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
                ComplexColorValue fromResource = ComplexColorValue.fromResource(typedArray.getResources(), typedArray.getResourceId(index, 0), theme);
                if (fromResource != null) {
                    return fromResource;
                }
            } else {
                return ComplexColorValue.fromColor(typedValue.data);
            }
        }
        return ComplexColorValue.fromColor(defaultValue);
    }

    /**
     * Returns null when the attribute is absent; unlike the complex color getter, this one has no
     * default to fall back on.
     */
    public static ColorStateList getColorStateListAttribute(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String attrName, int index) {
        if (!hasAttribute(xmlPullParser, attrName)) {
            return null;
        }
        TypedValue typedValue = new TypedValue();
        typedArray.getValue(index, typedValue);
        int type = typedValue.type;
        // A theme attribute reference that was not resolved is rejected rather than read as a
        // resource id.
        if (type == TypedValue.TYPE_ATTRIBUTE) {
            throw new UnsupportedOperationException("Failed to resolve attribute at index " + index + ": " + typedValue);
        } else if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
            return ColorStateListLoader.load(typedArray.getResources(), typedArray.getResourceId(index, 0), theme);
        } else {
            return colorStateListFromValue(typedValue);
        }
    }

    /**
     * Wraps a single color into a list that yields that color for every state.
     */
    private static ColorStateList colorStateListFromValue(TypedValue typedValue) {
        return ColorStateList.valueOf(typedValue.data);
    }

    public static String getStringAttribute(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index) {
        if (!hasAttribute(xmlPullParser, attrName)) {
            return null;
        }
        return typedArray.getString(index);
    }

    /**
     * Without a theme, obtainAttributes cannot resolve theme attribute references, which then show
     * up as TYPE_ATTRIBUTE above.
     */
    public static TypedArray obtainStyledAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        if (theme == null) {
            return resources.obtainAttributes(attributeSet, attrs);
        }
        // Passing 0 for both the default style attribute and the default style resource means only
        // the AttributeSet and the theme contribute values.
        return theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }
}
