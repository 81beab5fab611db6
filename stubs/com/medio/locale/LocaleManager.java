// Stand-in for the maker's locale library: keeps the chosen language in preferences and applies
// it to contexts and configurations.
package com.medio.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleManager {
    private static final String PREFERENCES_NAME = "LocaleManager";
    private static final String LANGUAGE_KEY = "language";

    /** The kept language, or the system's when none was chosen. */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(LANGUAGE_KEY, Resources.getSystem().getConfiguration().locale.getLanguage());
    }

    public static String getSystemCountry(Context context) {
        return Resources.getSystem().getConfiguration().locale.getCountry();
    }

    /** Keeps the language and returns a context that uses it. */
    public static Context setNewLocale(Context context, String language) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(LANGUAGE_KEY, language).commit();
        return updateConfig(context, language);
    }

    @SuppressWarnings("deprecation")
    public static Context updateConfig(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // The context's own resources follow too, for callers that keep using it.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    /** Puts the kept language back after the system changed the configuration. */
    @SuppressWarnings("deprecation")
    public static void updateConfig(Context context, Configuration newConfig) {
        Locale locale = new Locale(getLanguage(context));
        Locale.setDefault(locale);
        newConfig.setLocale(locale);
        context.getResources().updateConfiguration(newConfig, context.getResources().getDisplayMetrics());
    }
}
