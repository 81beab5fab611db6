// Stand-in for the maker's utilities library: window, language, debug and vibration helpers.
package com.medio.myutilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Vibrator;
import android.view.WindowManager;

import com.medio.locale.LocaleManager;

import java.util.List;
import java.util.Locale;

public class Utilities {

    public static class LocaleHolder {
        public String lang;
        public String country;

        LocaleHolder(String lang, String country) {
            this.lang = lang;
            this.country = country;
        }
    }

    public static void setStatusbarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Keeps lang when the app has it; otherwise the first of the app's languages is kept and used.
     * The country comes from the matching language of the app.
     */
    public static LocaleHolder checkAndPrepareLanguage(Context context, List<Locale> languages, String lang, String country) {
        for (Locale locale : languages) {
            if (locale.getLanguage().equals(lang))
                return new LocaleHolder(lang, locale.getCountry());
        }
        Locale fallback = languages.get(0);
        LocaleManager.setNewLocale(context, fallback.getLanguage());
        return new LocaleHolder(fallback.getLanguage(), fallback.getCountry());
    }

    public static boolean isDebugable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @SuppressWarnings("deprecation")
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator())
            vibrator.vibrate(40);
    }
}
