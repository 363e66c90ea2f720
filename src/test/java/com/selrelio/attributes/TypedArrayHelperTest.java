/*
 * Checks TypedArrayHelper's attribute readers against a Robolectric attribute set in which only
 * android:textColor is written. The set is read through obtainStyledAttributes with a two-entry
 * array. read keeps the set as parser, which each getter takes together with the attribute name,
 * index and default. The cases cover a themed value versus a written one, a plain colour, a colour
 * resource, a non-colour resource and an unresolved theme reference.
 */
package com.selrelio.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class TypedArrayHelperTest {

    // Sorted by id, as obtainStyledAttributes wants: index 0 comes only from the theme.
    private static final int[] ATTRS = {android.R.attr.colorForeground, android.R.attr.textColor};

    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private final Resources.Theme theme = res.newTheme();
    private XmlPullParser parser;

    /**
     * The built set is also the parser passed to the getters, so parser matches the most recent
     * read.
     */
    private TypedArray read(String textColor, Resources.Theme theme) {
        AttributeSet set = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, textColor).build();
        parser = (XmlPullParser) set;
        return TypedArrayHelper.obtainStyledAttributes(res, theme, set, ATTRS);
    }

    @Test
    public void readsWrittenAttributeButNotThemedOne() {
        // The theme gives index 0 a value, yet reading colorForeground by name returns the default
        // 7, because the parser has no such attribute written.
        theme.applyStyle(android.R.style.Theme_Material_Light, true);
        TypedArray a = read("#ff112233", theme);
        assertEquals(0xff112233, TypedArrayHelper.getColorAttribute(a, parser, "textColor", 1, 0));
        assertTrue(a.hasValue(0));
        assertEquals(7, TypedArrayHelper.getColorAttribute(a, parser, "colorForeground", 0, 7));
    }

    @Test
    public void plainColourGivesListAndComplexColour() {
        TypedArray a = read("#ff112233", theme);
        // One plain colour yields both a list whose default colour is that value and a complex
        // colour with the same value.
        assertEquals(0xff112233, TypedArrayHelper.getColorStateListAttribute(a, parser, theme, "textColor", 1).getDefaultColor());
        assertEquals(0xff112233, TypedArrayHelper.getComplexColorAttribute(a, parser, theme, "textColor", 1, 0).getColor());
    }

    @Test
    public void colourResourceIsInflatedAndOtherResourceFallsBack() {
        TypedArray a = read("@android:color/primary_text_light", theme);
        // A reference to a colour-state-list resource is inflated into a stateful list.
        assertTrue(TypedArrayHelper.getColorStateListAttribute(a, parser, theme, "textColor", 1).isStateful());
        TypedArray b = read("@android:string/ok", theme);
        // A string resource is not a colour, so the getter falls back to the default 7.
        assertEquals(7, TypedArrayHelper.getComplexColorAttribute(b, parser, theme, "textColor", 1, 7).getColor());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unresolvedThemeAttributeIsRejected() {
        // A ?attr reference read with a null theme stays unresolved, and the getter is expected to
        // throw UnsupportedOperationException.
        TypedArray a = read("?android:attr/colorForeground", null);
        TypedArrayHelper.getColorStateListAttribute(a, parser, null, "textColor", 1);
    }
}
