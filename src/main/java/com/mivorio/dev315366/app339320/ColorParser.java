package com.mivorio.dev315366.app339320;

import android.graphics.Color;

/**
 * Parses a colour string (#RRGGBB, #AARRGGBB or a colour name); a string it cannot read throws
 * IllegalArgumentException.
 */
final class ColorParser {
    private ColorParser() {
    }

    /**
     * The result is a packed ARGB int, and #RRGGBB gets full alpha.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }

    static int parse(String color) {
        return parseColor(color);
    }
}
