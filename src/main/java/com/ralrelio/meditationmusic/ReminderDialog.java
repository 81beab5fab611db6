package com.ralrelio.meditationmusic;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
// SKELETON
public class ReminderDialog extends Dialog {
    public ReminderDialog(Context context) { super(context); throw new UnsupportedOperationException("to be written"); }
    public static ReminderSettingsHolder restoreReminderSettings(Context context) { throw new UnsupportedOperationException("to be written"); }
    public void updateView(View view) { throw new UnsupportedOperationException("to be written"); }
}
