package com.ralrelio.meditationmusic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.ralrelio.meditationmusic.Languages;
import com.ralrelio.meditationmusic.R;
import com.medio.locale.LocaleManager;

import java.util.Locale;

public class Utilities {

    /** The app's dialogs are built on this, so they share one dialog theme whatever the screen's theme. */
    public static Context getContextThemeWrapper(Context context) {
        return new ContextThemeWrapper(context, R.style.baseDialogTheme);
    }

    public static void showTermsOfUseDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(getContextThemeWrapper(activity))
                .setTitle(R.string.terms_title)
                .setMessage(R.string.terms_of_use)
                .setPositiveButton(R.string.label_ok, null)
                .create();
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    /**
     * Each language is named in itself, so a user can find their own whatever the current one is.
     * The picked language is kept and the screen is built again in it.
     */
    public static void showLanguageDialog(final Context context, final Languages languages) {
        String current = LocaleManager.getLanguage(context);
        String[] names = new String[languages.size()];
        int checked = -1;
        for (int i = 0; i < languages.size(); i++) {
            Locale locale = languages.get(i);
            names[i] = locale.getDisplayLanguage(locale);
            if (locale.getLanguage().equals(current))
                checked = i;
        }
        AlertDialog dialog = new AlertDialog.Builder(getContextThemeWrapper(context))
                .setTitle(R.string.menu_language)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed first, so the old screen leaves no window behind.
                        dialog.dismiss();
                        LocaleManager.setNewLocale(context, languages.get(which).getLanguage());
                        ((Activity) context).recreate();
                    }
                })
                .create();
        dialog.setOwnerActivity((Activity) context);
        dialog.show();
    }
}
