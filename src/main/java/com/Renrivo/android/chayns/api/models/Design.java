/*
 * Read-only holder of a site's design values: header bar colors, a color with its color mode, a
 * font and a layout mode. Every method returns one field unchanged, and no setter exists, so the
 * values come from outside the class.
 */
package com.Renrivo.android.chayns.api.models;

public class Design {

    private String headerBarColor;

    private String headerBarFrontColor;

    /**
     * Plain int, so an unset color mode reads as 0; the same holds for layoutMode, while the
     * String and Font fields read as null.
     */
    private int colorMode;

    private String color;

    private Font font;

    private int layoutMode;

    public String getHeaderBarColor() {
        return headerBarColor;
    }

    public String getHeaderBarFrontColor() {
        return headerBarFrontColor;
    }

    public int getColorMode() {
        return colorMode;
    }

    public String getColor() {
        return color;
    }

    public Font getFont() {
        return font;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

}
