package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon glyphs of the Font Awesome 4.3 font (assets/fontawesome-webfont.ttf, "fa-" names) and of
 * the TS font (assets/ts-icons.ttf, "ts-" names).
 */
public final class Iconify {

    private static final String FONT_AWESOME_FILE = "fontawesome-webfont.ttf";
    private static final String TS_FONT_FILE = "ts-icons.ttf";

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private Iconify() {
    }

    /**
     * @param formattedName an icon's {@link IconValue#formattedName()}, picks the font holding it
     */
    public static synchronized Typeface getTypeface(Context context, String formattedName) {
        String file = formattedName != null && formattedName.startsWith("{ts-") ? TS_FONT_FILE : FONT_AWESOME_FILE;
        Typeface typeface = typefaces.get(file);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), file);
            typefaces.put(file, typeface);
        }
        return typeface;
    }

    public enum IconValue {
        fa_bar_chart('\uf080'),
        fa_bed('\uf236'),
        fa_bell('\uf0f3'),
        fa_bus('\uf207'),
        fa_calendar('\uf073'),
        fa_camera('\uf030'),
        fa_car('\uf1b9'),
        fa_check_circle('\uf058'),
        fa_circle_o('\uf10c'),
        fa_clock_o('\uf017'),
        fa_cloud('\uf0c2'),
        fa_cog('\uf013'),
        fa_comment('\uf075'),
        fa_cutlery('\uf0f5'),
        fa_desktop('\uf108'),
        fa_ellipsis_h('\uf141'),
        fa_eur('\uf153'),
        fa_facebook_official('\uf230'),
        fa_file('\uf15b'),
        fa_film('\uf008'),
        fa_futbol_o('\uf1e3'),
        fa_google_plus_square('\uf0d4'),
        fa_heart('\uf004'),
        fa_home('\uf015'),
        fa_info('\uf129'),
        fa_info_circle('\uf05a'),
        fa_instagram('\uf16d'),
        fa_key('\uf084'),
        fa_leanpub('\uf212'),
        fa_link('\uf0c1'),
        fa_list('\uf03a'),
        fa_lock('\uf023'),
        fa_map_marker('\uf041'),
        fa_microphone('\uf130'),
        fa_mobile('\uf10b'),
        fa_music('\uf001'),
        fa_newspaper_o('\uf1ea'),
        fa_paper_plane('\uf1d8'),
        fa_pencil('\uf040'),
        fa_pencil_square_o('\uf044'),
        fa_picture_o('\uf03e'),
        fa_plus('\uf067'),
        fa_repeat('\uf01e'),
        fa_rss_square('\uf143'),
        fa_scissors('\uf0c4'),
        fa_search('\uf002'),
        fa_server('\uf233'),
        fa_share_alt('\uf1e0'),
        fa_shopping_cart('\uf07a'),
        fa_smile_o('\uf118'),
        fa_star('\uf005'),
        fa_sun_o('\uf185'),
        fa_ticket('\uf145'),
        fa_trophy('\uf091'),
        fa_twitter('\uf099'),
        fa_user('\uf007'),
        fa_users('\uf0c0'),
        fa_video_camera('\uf03d'),
        fa_warning('\uf071'),
        fa_wrench('\uf0ad'),
        fa_youtube('\uf167'),
        ts_chayns('\u25c9'),
        ts_chaynscard('\u25ad'),
        ts_chaynscard_signal('\u25a3'),
        ts_globe('\u25ce'),
        ts_ticket('\u25a4');

        private final char character;

        IconValue(char character) {
            this.character = character;
        }

        public String formattedName() {
            return "{" + name().replace('_', '-') + "}";
        }

        public char character() {
            return character;
        }
    }
}
