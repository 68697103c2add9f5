package dolphin.tools.util;

import android.graphics.Color;

/**
 * Makes a color lighter (positive delta) or darker (negative delta).
 */
public class ColorUtil {

    /**
     * Alpha is kept while each color channel is shifted and then clamped; e.g. red 250 with delta
     * 20 gives 255.
     */
    public static int offset(int color, int delta) {
        return Color.argb(Color.alpha(color), clamp(Color.red(color) + delta),
                clamp(Color.green(color) + delta), clamp(Color.blue(color) + delta));
    }

    /**
     * Clamping to 0..255 keeps a channel from spilling into its neighbour in the packed int.
     */
    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
