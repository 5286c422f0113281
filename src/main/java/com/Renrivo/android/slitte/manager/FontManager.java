package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.Renrivo.android.slitte.SlitteApp;

import java.lang.reflect.Field;

public class FontManager
{
    private final static int normal_idx = 0, sans_idx = 1, serif_idx = 2, monospace_idx = 3;

    public static Typeface NORMAL;
    public static Typeface BOLD;

    /**
     * Initialize the font to use
     *
     */
    public static void initialize()
    {
        String fontName;

        switch (SettingsManager.getINSTANCE().getFont())
        {
        case 2:
            fontName = "OpenSans-Regular.ttf";
            break;
        case 3:
            fontName = "Lato-Regular.ttf";
            break;
        case 4:
            fontName = "SourceSansPro-Regular.ttf";
            break;
        case 5:
            fontName = "Ubuntu-Regular.ttf";
            break;
        case 6:
            fontName = "Cabin-Regular.ttf";
            break;
        case 7:
            fontName = "Merriweather-Regular.ttf";
            break;
        case 8:
            fontName = "NotoSerif-Regular.ttf";
            break;
        case 9:
            fontName = "PT_Serif-Web-Regular.ttf";
            break;
        case 10:
            fontName = "DroidSerif.ttf";
            break;
        default:
            fontName = "Roboto-Light.ttf";
            break;
        }

        overrideFont(SlitteApp.getAppContext(), "SERIF", fontName);
    }

    // METHOD TO OVERRIDE THE DEFAULT FONTS
    // CALL THIS FROM ANOTHER CLASS IF YOU WANT TO CHANGE ANY FONT THROUGHOUT YOUR APP
    // USAGE: overrideFont(getBaseContext(), "SERIF", "modernfont.ttf");
    /**
     * @param context Context
     * @param defaultFontNameToOverride Name of the default font to use this as new default font
     * @param customFontFileNameInAssets Path to new custom font
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride,
            String customFontFileNameInAssets)
    {
        try
        {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(),
                    customFontFileNameInAssets);
            NORMAL = Typeface.create(customFontTypeface, Typeface.NORMAL);
            BOLD = Typeface.create(customFontTypeface, Typeface.BOLD);

            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        }
        catch (Exception e)
        {
			Log.e("FontManager", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride);
        }
    }
}
