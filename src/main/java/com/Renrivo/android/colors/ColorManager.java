package com.Renrivo.android.colors;

import android.graphics.Color;

/**
 * The app's colour scheme: the site colour mixed with the base colours of the colour mode.
 * getColor(x) is the site colour at strength x over the mode's background (1 = the site colour).
 */
public class ColorManager {

    public enum MODE {LIGHT, DARK, PURE}

    public enum COLORS {
        WHITE(0xFFFFFFFF), BACKGROUND(0xFF1E1E1E), BACKGROUND10(0xFF2A2A2A);

        private final int color;

        COLORS(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    public enum TEXT {
        LIGHT_NORMAL(0xFF222222), DARK_NORMAL(0xFFFFFFFF);

        private final int color;

        TEXT(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    /** Called to build the instance whenever it is asked for and none exists. */
    public interface IColorInitialize {
        void initializeColorManager();
    }

    private static ColorManager INSTANCE;
    private static IColorInitialize s_initializer;

    private final int m_color;
    private final MODE m_mode;

    private ColorManager(int color, MODE mode) {
        m_color = color;
        m_mode = mode;
    }

    public static void register(IColorInitialize initializer) {
        s_initializer = initializer;
    }

    public static void initialize(int color, MODE mode) {
        INSTANCE = new ColorManager(color, mode);
    }

    public static synchronized ColorManager getINSTANCE() {
        if (INSTANCE == null && s_initializer != null) {
            s_initializer.initializeColorManager();
        }
        if (INSTANCE == null) {
            INSTANCE = new ColorManager(Color.BLACK, MODE.LIGHT);
        }
        return INSTANCE;
    }

    public static void clearInstance() {
        INSTANCE = null;
    }

    public MODE getMode() {
        return m_mode;
    }

    /** color at the given ratio (0..1) over base. */
    public int calculateColor(float ratio, int color, int base) {
        return Color.rgb(mix(ratio, Color.red(color), Color.red(base)), mix(ratio, Color.green(color), Color.green(base)),
                mix(ratio, Color.blue(color), Color.blue(base)));
    }

    private static int mix(float ratio, int a, int b) {
        return Math.round(a * ratio + b * (1 - ratio));
    }

    public int getColor(float strength) {
        return calculateColor(strength, m_color, background());
    }

    private int background() {
        return m_mode == MODE.DARK ? COLORS.BACKGROUND.getColor() : COLORS.WHITE.getColor();
    }

    private int text() {
        return m_mode == MODE.DARK ? TEXT.DARK_NORMAL.getColor() : TEXT.LIGHT_NORMAL.getColor();
    }

    public int getTappBackground() {
        switch (m_mode) {
            case DARK:
                return calculateColor(0.1f, m_color, COLORS.BACKGROUND10.getColor());
            case PURE:
                return COLORS.WHITE.getColor();
            default:
                return calculateColor(0.07f, m_color, COLORS.WHITE.getColor());
        }
    }

    public int getBodyText() { return text(); }
    public int getSubTitle() { return text(); }
    public int getTitle() { return m_mode == MODE.DARK ? text() : m_color; }
    public int getToolbar() { return m_mode == MODE.DARK ? COLORS.BACKGROUND.getColor() : m_color; }
    public int getEntryBackground() { return background(); }
    public int getEntryLine() { return getColor(0.2f); }
    public int getWaitcursor() { return getColor(1f); }
    public int getProgressBarBackground() { return getColor(0.2f); }
    public int getProgressBarLoading() { return getColor(1f); }
    public int getLogin() { return getColor(1f); }
    public int getTappIcon() { return getColor(1f); }
    public int getMenuActiveIcon() { return getColor(1f); }
    public int getMenuInActiveIcon() { return getColor(0.5f); }
    public int getMenuActiveText() { return getColor(1f); }
    public int getMenuAdminOnlyText() { return Color.GRAY; }
    public int getMenuActiveBackground() { return getColor(0.1f); }
    public int getMenuInActiveBackground() { return background(); }
    public int getMenuGroupExpandBackground() { return getColor(0.05f); }
    public int getMenuGroupArrow() { return getColor(0.5f); }
    public int getMenuListDivider() { return getColor(0.1f); }
    public int getMenuFooterBackground() { return getColor(0.05f); }
    public int getChaynsIDIcon() { return getColor(1f); }
    public int getChaynsIDTappIcon() { return getColor(1f); }
    public int getChaynsIDText() { return text(); }
    public int getChaynsIDTappBackground() { return getTappBackground(); }
    public int getDialogBackground() { return background(); }
    public int getDialogButtonBackgroundActive() { return getColor(1f); }
    public int getDialogButtonBackgroundInActive() { return getColor(0.6f); }
    public int getDialogButtonIcon() { return COLORS.WHITE.getColor(); }
    public int getDialogButtonText() { return COLORS.WHITE.getColor(); }
    public int getDialogListBackgroundActive() { return getColor(0.1f); }
    public int getDialogListDivider() { return getColor(0.1f); }
    public int getDialogListIcon() { return getColor(1f); }
}
