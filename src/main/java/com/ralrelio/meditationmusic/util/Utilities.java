package com.ralrelio.meditationmusic.util;
import android.app.Activity;
import android.content.Context;
import com.ralrelio.meditationmusic.Languages;
// SKELETON
public class Utilities {
    public static Context getContextThemeWrapper(Context context) { throw new UnsupportedOperationException("to be written"); }
    public static void showTermsOfUseDialog(Activity activity) { throw new UnsupportedOperationException("to be written"); }
    public static void showLanguageDialog(Context context, Languages languages) { throw new UnsupportedOperationException("to be written"); }
}
