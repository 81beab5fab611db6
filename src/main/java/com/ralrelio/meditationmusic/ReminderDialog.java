/*
 * Edits the reminder settings in a dialog and, on OK, stores and schedules them. The constructor
 * loads the stored values into one ReminderSettingsHolder; the eight toggles and the time picker
 * change only that copy, and updateView redraws every control from it. OK runs confirm, which
 * works out a one-time moment when no weekday is chosen, writes everything back and enables and
 * schedules ReminderBroadcastReceiver, or disables it. Closing any other way writes nothing.
 */
package com.ralrelio.meditationmusic;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The reminder settings: on / off, the weekdays and the time of day. Confirming keeps them and
 * schedules the next reminder; with no weekday chosen the reminder fires once.
 */
public class ReminderDialog extends Dialog {

    // The activity itself: getContext() is only a theme wrapper, and MyTimePickerDialog casts its
    // context to an Activity.
    private final Context mContext;
    // The settings as the user edits them; they are kept only when confirmed.
    private final ReminderSettingsHolder mSettings;

    // The switch and the weekday buttons report each change through updateView.
    private final View.OnClickListener changeListener = new View.OnClickListener() {
        // A CompoundButton has already flipped its checked state when onClick runs, so updateView
        // reads the new value from it.
        @Override
        public void onClick(View view) {
            updateView(view);
        }
    };

    public ReminderDialog(Context context) {
        super(context, R.style.baseDialogTheme);
        mContext = context;
        // Read once here: values stored later by other code are not seen by this dialog.
        mSettings = restoreReminderSettings(context);
    }

    /**
     * Static so the settings can be read without a dialog. With nothing stored yet the result is
     * off, no weekday, 00:00 and a one-time moment of 0.
     */
    public static ReminderSettingsHolder restoreReminderSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
        ReminderSettingsHolder settings = new ReminderSettingsHolder();
        settings.switchOnOff = prefs.getBoolean("reminderOn", false);
        settings.Mo = prefs.getBoolean("reminderMo", false);
        settings.Tu = prefs.getBoolean("reminderTu", false);
        settings.We = prefs.getBoolean("reminderWe", false);
        settings.Th = prefs.getBoolean("reminderTh", false);
        settings.Fr = prefs.getBoolean("reminderFr", false);
        settings.Sa = prefs.getBoolean("reminderSa", false);
        settings.Su = prefs.getBoolean("reminderSu", false);
        settings.hourOfDay = prefs.getInt("reminderHourOfDay", 0);
        settings.minute = prefs.getInt("reminderMinute", 0);
        // Only confirm sets this, and only when no weekday is chosen; otherwise the last stored
        // value is kept as it was.
        settings.oneShotInMillis = prefs.getLong("reminderOneShotInMillis", 0);
        return settings;
    }

    /**
     * Each key must match the one read in restoreReminderSettings, or the value falls back to its
     * default on the next load.
     */
    private void saveReminderSettings() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("reminderOn", mSettings.switchOnOff);
        editor.putBoolean("reminderMo", mSettings.Mo);
        editor.putBoolean("reminderTu", mSettings.Tu);
        editor.putBoolean("reminderWe", mSettings.We);
        editor.putBoolean("reminderTh", mSettings.Th);
        editor.putBoolean("reminderFr", mSettings.Fr);
        editor.putBoolean("reminderSa", mSettings.Sa);
        editor.putBoolean("reminderSu", mSettings.Su);
        editor.putInt("reminderHourOfDay", mSettings.hourOfDay);
        editor.putInt("reminderMinute", mSettings.minute);
        editor.putLong("reminderOneShotInMillis", mSettings.oneShotInMillis);
        // apply() changes the values in memory at once, so setNextAlarm reads them right after.
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_dlg);

        // One listener serves the switch and all seven weekday buttons; updateView tells them
        // apart by view id.
        findViewById(R.id.reminder_switch).setOnClickListener(changeListener);
        findViewById(R.id.reminder_mo).setOnClickListener(changeListener);
        findViewById(R.id.reminder_tu).setOnClickListener(changeListener);
        findViewById(R.id.reminder_we).setOnClickListener(changeListener);
        findViewById(R.id.reminder_th).setOnClickListener(changeListener);
        findViewById(R.id.reminder_fr).setOnClickListener(changeListener);
        findViewById(R.id.reminder_sa).setOnClickListener(changeListener);
        findViewById(R.id.reminder_su).setOnClickListener(changeListener);

        findViewById(R.id.reminder_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the time being edited, and a chosen time changes only the
                // edited settings until OK.
                MyTimePickerDialog timePicker = new MyTimePickerDialog(mContext, new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minuteOfHour) {
                        mSettings.hourOfDay = hourOfDay;
                        mSettings.minute = minuteOfHour;
                        // null: no toggle changed, so only the controls, including the time text,
                        // are redrawn.
                        updateView(null);
                    }
                }, mSettings.hourOfDay, mSettings.minute, mContext.getString(R.string.reminder_pick_time));
                timePicker.show();
            }
        });

        findViewById(R.id.reminder_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirm runs before dismiss, so the values are stored and scheduled even though
                // the dialog then closes.
                confirm();
                dismiss();
            }
        });

        // Shows the settings just loaded, since the layout's own checked states and time text are
        // not tied to them.
        updateView(null);
    }

    /**
     * Stores the edited settings and arranges the reminder from them; the one-time moment is
     * computed even when the switch is off.
     */
    private void confirm() {
        // No weekday: the reminder fires once, the next time the clock shows the chosen time.
        if (!mSettings.Mo && !mSettings.Tu && !mSettings.We && !mSettings.Th && !mSettings.Fr && !mSettings.Sa && !mSettings.Su) {
            Calendar oneShot = Calendar.getInstance();
            oneShot.set(Calendar.HOUR_OF_DAY, mSettings.hourOfDay);
            oneShot.set(Calendar.MINUTE, mSettings.minute);
            oneShot.set(Calendar.SECOND, 0);
            oneShot.set(Calendar.MILLISECOND, 0);
            // Example: at 22:30 with 07:15 chosen, today's 07:15 is past, so a day is added and it
            // fires tomorrow at 07:15; a time equal to the current minute also moves a day, since
            // seconds are 0 and the test is <=.
            if (oneShot.getTimeInMillis() <= System.currentTimeMillis())
                oneShot.add(Calendar.DAY_OF_MONTH, 1);
            mSettings.oneShotInMillis = oneShot.getTimeInMillis();
        }
        saveReminderSettings();
        // With the switch off the settings are still stored, so the weekdays and time reappear the
        // next time the dialog opens.
        if (mSettings.switchOnOff) {
            ReminderBroadcastReceiver.enableReceiver(mContext);
            ReminderBroadcastReceiver.setNextAlarm(mContext);
        } else {
            // A disabled receiver gets neither the pending alarm nor the boot, so nothing fires.
            ReminderBroadcastReceiver.disableReceiver(mContext);
        }
    }

    /**
     * Takes the change of the given switch or weekday button into the edited settings (null: no
     * change), then shows the settings, as MainActivity asks after it rebuilds its layout.
     */
    public void updateView(View view) {
        // Called with the clicked toggle from the shared listener, or with null; either way every
        // control is then set from the settings, the time as two-digit hours and minutes, such as
        // 07:05.
        if (view != null) {
            boolean checked = ((CompoundButton) view).isChecked();
            switch (view.getId()) {
                case R.id.reminder_switch:
                    mSettings.switchOnOff = checked;
                    break;
                case R.id.reminder_mo:
                    mSettings.Mo = checked;
                    break;
                case R.id.reminder_tu:
                    mSettings.Tu = checked;
                    break;
                case R.id.reminder_we:
                    mSettings.We = checked;
                    break;
                case R.id.reminder_th:
                    mSettings.Th = checked;
                    break;
                case R.id.reminder_fr:
                    mSettings.Fr = checked;
                    break;
                case R.id.reminder_sa:
                    mSettings.Sa = checked;
                    break;
                case R.id.reminder_su:
                    mSettings.Su = checked;
                    break;

                // Any other id changes nothing, and the controls are still redrawn below.
                default:
                    break;
            }
        }
        ((CompoundButton) findViewById(R.id.reminder_switch)).setChecked(mSettings.switchOnOff);
        ((CompoundButton) findViewById(R.id.reminder_mo)).setChecked(mSettings.Mo);
        ((CompoundButton) findViewById(R.id.reminder_tu)).setChecked(mSettings.Tu);
        ((CompoundButton) findViewById(R.id.reminder_we)).setChecked(mSettings.We);
        ((CompoundButton) findViewById(R.id.reminder_th)).setChecked(mSettings.Th);
        ((CompoundButton) findViewById(R.id.reminder_fr)).setChecked(mSettings.Fr);
        ((CompoundButton) findViewById(R.id.reminder_sa)).setChecked(mSettings.Sa);
        ((CompoundButton) findViewById(R.id.reminder_su)).setChecked(mSettings.Su);
        ((TextView) findViewById(R.id.reminder_time)).setText(
                String.format(Locale.ENGLISH, "%02d:%02d", mSettings.hourOfDay, mSettings.minute));
    }
}
