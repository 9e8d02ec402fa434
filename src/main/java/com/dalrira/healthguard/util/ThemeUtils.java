/*
 * Converts dp to pixels and looks up theme colors from the theme of the given Context.
 * getHighlightColor passes the colorControlHighlight attribute to resolveColor, which reads the
 * resolved theme value and falls back to the caller's color whenever the attribute can't be turned
 * into a color. getAttrType reports the value type held at one index of a TypedArray.
 */
package com.dalrira.healthguard.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.dalrira.healthguard.R;

public class ThemeUtils {
    /**
     * Created on first use and then reused by every resolveColor call, so each call overwrites the
     * previous contents.
     */
    private static TypedValue cachedValue;

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static int resolveColor(Context context, int attr, int fallbackColor) {
        int color = fallbackColor;

        int result;
        if (cachedValue == null) {
            cachedValue = new TypedValue();
        }

        try {
            Resources.Theme theme = context.getTheme();
            // Passing true follows references until a concrete value is reached.
            if (theme != null && theme.resolveAttribute(attr, cachedValue, true)) {
                // The inline integer types include color literals, so data already holds the ARGB
                // value.
                if (cachedValue.type >= TypedValue.TYPE_FIRST_INT && cachedValue.type <= TypedValue.TYPE_LAST_INT) {
                    result = cachedValue.data;
                } else if (cachedValue.type == TypedValue.TYPE_STRING) {
                    result = context.getResources().getColor(cachedValue.resourceId);
                } else {
                    result = color;
                }
            } else {
                result = color;
            }
        } catch (Exception e) {
            result = color;
        }
        return result;
    }

    public static int getAttrType(TypedArray typedArray, int index) {
        TypedValue value = typedArray.peekValue(index);
        int result;
        // TYPE_NULL is returned when the index holds no value.
        if (value == null) {
            result = TypedValue.TYPE_NULL;
        } else {
            result = value.type;
        }
        return result;
    }

    /**
     * Returns fallbackColor when the theme lacks colorControlHighlight or holds a non-color value
     * there.
     */
    public static int getHighlightColor(Context context, int fallbackColor) {
        return resolveColor(context, R.attr.colorControlHighlight, fallbackColor);
    }
}
