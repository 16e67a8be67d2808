/*
 * Static-only wrapper that keeps Android's Color.parseColor behind one method; the private
 * constructor prevents instances.
 */
package saad.lamjarred.ana_machi_sahal;

import android.graphics.Color;

/**
 * Color parsing.
 */
final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Parses "#rrggbb" or "#aarrggbb" (or a color name) into a color int.
     *
     * @throws IllegalArgumentException when the string is not a color
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
