package com.dalrira.healthguard.util;

import android.graphics.Color;

/**
 * Color manipulation utilities.
 */
public class ColorUtils {

    /**
     * Apply alpha to a color.
     * @param color The base color.
     * @param alpha Alpha value from 0.0 to 1.0.
     * @return Color with alpha applied.
     */
    public static int withAlpha(int color, float alpha) {
        // Scales the color's existing alpha instead of replacing it. An opaque color with alpha
        // 0.5 gives round(255 * 0.5) = 128, so the top byte becomes 0x80.
        int alphaValue = java.lang.Math.round(android.graphics.Color.alpha(color) * alpha);
        // Only the top byte changes; the RGB bits are kept as they are.
        return (alphaValue << 24) | (0x00FFFFFF & color);
    }

    /**
     * Linearly interpolate between two colors.
     * @param from The starting color.
     * @param to The ending color.
     * @param fraction The interpolation fraction (0.0 to 1.0).
     * @return The blended color.
     */
    public static int blendColors(int from, int to, float fraction) {
        // Equal colors or a fraction of exactly 0 or 1 return an input unchanged, with no
        // rounding.
        if (from == to) {
            return to;
        }
        if (fraction == 0) {
            return from;
        }
        if (fraction == 1) {
            return to;
        }

        // Each channel is interpolated on its own and rounded. For example, red going from 0 to
        // 255 at fraction 0.5 gives round(127.5) = 128.
        int a = java.lang.Math.round(android.graphics.Color.alpha(from) +
                (android.graphics.Color.alpha(to) - android.graphics.Color.alpha(from)) * fraction);
        int r = java.lang.Math.round(android.graphics.Color.red(from) +
                (android.graphics.Color.red(to) - android.graphics.Color.red(from)) * fraction);
        int g = java.lang.Math.round(android.graphics.Color.green(from) +
                (android.graphics.Color.green(to) - android.graphics.Color.green(from)) * fraction);
        int b = java.lang.Math.round(android.graphics.Color.blue(from) +
                (android.graphics.Color.blue(to) - android.graphics.Color.blue(from)) * fraction);

        return android.graphics.Color.argb(a, r, g, b);
    }
}
