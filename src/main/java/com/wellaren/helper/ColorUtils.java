/*
 * Picks readable text colours for given background colours.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** Black on light colours, white on dark ones. */
    public static int getContrastColor(int color) {
        // Channels are weighted 0.299, 0.587 and 0.114 and scaled to 0..1. Pure red gives 0.299,
        // so white; yellow (255, 255, 0) gives 0.886, so black; exactly 0.5 counts as dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
