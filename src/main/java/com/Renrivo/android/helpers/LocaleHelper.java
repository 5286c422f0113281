package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.Renrivo.android.slitte.utils.Preferences;

import java.util.Locale;

/**
 * The language the user or the location chose in place of the device's.
 */
public class LocaleHelper {

    /** The user's language, else the location's, else null. */
    public static String getCustomLanguage(Context context) {
        String language = Preferences.getPreference(context, "PREF_CUSTOM_USER_LOCALE", null);
        if (TextUtils.isEmpty(language)) {
            language = Preferences.getPreference(context, "PREF_CUSTOM_LOCATION_LOCALE", null);
        }
        return TextUtils.isEmpty(language) ? null : language;
    }

    public static Context getLocaleContext(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static ContextWrapper wrap(Context context, String language) {
        return new ContextWrapper(getLocaleContext(context, language));
    }
}
