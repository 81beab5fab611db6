/*
 * Checks the reminder feature under Robolectric with a default time zone in which now reads Friday
 * 12:00. Tests either set a reminder through MainActivity's dialog, or write its preferences and
 * call setNextAlarm. They then read the next alarm from the AlarmManager shadow and compare it
 * with at(), which uses the same zone. Firing is played by giving the alarm's saved intent, or a
 * boot intent, to a new receiver.
 */
package com.ralrelio.meditationmusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Kept so restoreZone can undo the JVM-wide default change made before each test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    // The app takes weekday and time of day from Calendar in the default zone: this one shows Friday 12:00 now.
    @Before
    public void fridayNoon() {
        // The offset is how far Friday 12:00:00 UTC of this week lies from now, so a zone with
        // that offset reads Friday noon. Being under seven days, it fits the int the zone takes.
        // From Wednesday 09:00 UTC the offset is plus 51 hours.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = c.getTimeInMillis();
        c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "friday"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Local instant days after today at hour:30:00.000 in the shifted zone; at(3, 8) is Monday
     * 08:30.
     */
    private long at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // Each context holds its own AlarmManager, and so its own shadow.
    private ShadowAlarmManager.ScheduledAlarm alarm(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /**
     * Stands in for the system delivering the alarm or boot broadcast.
     */
    private void receive(Intent intent) {
        new ReminderBroadcastReceiver().onReceive(ctx, intent);
    }

    /**
     * The manifest's default state counts as not enabled.
     */
    private boolean receiverEnabled() {
        return ctx.getPackageManager().getComponentEnabledSetting(new ComponentName(ctx, ReminderBroadcastReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * Marks the terms accepted before the first activity is built, then reuses that activity, so
     * later calls reopen the dialog on the same screen.
     */
    private Dialog openDialog() {
        if (main == null) {
            prefs().edit().putBoolean("termsAccepted", true).commit();
            main = Robolectric.buildActivity(MainActivity.class).setup();
        }
        main.get().findViewById(R.id.button_reminder).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idling runs what the click posted before the test looks at the result.
     */
    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTime(Dialog dialog, int hour) {
        click(dialog, R.id.reminder_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.reminder_pick_time), ((TextView) picker.findViewById(R.id.time_picker_title)).getText().toString());
        ((NumberPicker) picker.findViewById(R.id.number_picker_hr)).setValue(hour);
        ((NumberPicker) picker.findViewById(R.id.number_picker_min)).setValue(30);
        click(picker, R.id.promptDlgButtonSet);
    }

    @Test
    public void dialogSchedulesWeekdayReminderThatPostsNotification() {
        Dialog dialog = openDialog();
        click(dialog, R.id.reminder_switch);
        click(dialog, R.id.reminder_mo);
        pickTime(dialog, 8);
        // The chosen time must survive a rotation to landscape.
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange();
        assertEquals("08:30", ((TextView) dialog.findViewById(R.id.reminder_time)).getText().toString());
        click(dialog, R.id.reminder_ok);
        assertFalse(dialog.isShowing());
        assertTrue(receiverEnabled());
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(main.get());
        assertEquals(at(3, 8), alarm.triggerAtTime);

        // Delivering the saved intent must post a notification that opens MainActivity. It must
        // also re-arm Monday 08:30, since the clock has not moved.
        receive(shadowOf(alarm.operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(ReminderBroadcastReceiver.REMINDER_CHANNEL_ID, notification.getChannelId());
        assertEquals(ctx.getString(R.string.reminder_notification), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(at(3, 8), alarm(ctx).triggerAtTime);

        dialog = openDialog();
        click(dialog, R.id.reminder_switch);
        click(dialog, R.id.reminder_ok);
        assertFalse(receiverEnabled());
    }

    @Test
    public void oneShotIsRescheduledOnBootAndDisablesReceiverOncePassed() {
        Dialog dialog = openDialog();
        click(dialog, R.id.reminder_switch);
        // With no day ticked the reminder is one-shot; 11:30 has passed by Friday noon, so it
        // falls on Saturday 11:30.
        pickTime(dialog, 11);
        click(dialog, R.id.reminder_ok);
        assertTrue(receiverEnabled());
        assertEquals(at(1, 11), alarm(main.get()).triggerAtTime);

        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(at(1, 11), alarm(ctx).triggerAtTime);

        // A one-shot already past at boot leaves nothing to arm, so the receiver is switched off.
        prefs().edit().putLong("reminderOneShotInMillis", System.currentTimeMillis() - 1).commit();
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(receiverEnabled());
    }

    /**
     * clear() drops the days of earlier calls; the alarm is then armed straight from the receiver.
     */
    private long nextAlarm(int hour, String... days) {
        SharedPreferences.Editor editor = prefs().edit().clear().putBoolean("reminderOn", true)
                .putInt("reminderHourOfDay", hour).putInt("reminderMinute", 30);
        for (String day : days)
            editor.putBoolean(day, true);
        editor.commit();
        ReminderBroadcastReceiver.setNextAlarm(ctx);
        return alarm(ctx).triggerAtTime;
    }

    @Test
    public void fridayAfterTheTimeGoesToTheNextEnabledDay() {
        // Saturday beats Sunday; Friday 11:30 has passed, so it is a week on; Friday 13:30 is
        // later today; Sunday beats Thursday as the nearer day.
        assertEquals(at(1, 11), nextAlarm(11, "reminderSa", "reminderSu"));
        assertEquals(at(7, 11), nextAlarm(11, "reminderFr"));
        assertEquals(at(0, 13), nextAlarm(13, "reminderFr"));
        assertEquals(at(2, 11), nextAlarm(11, "reminderSu", "reminderTh"));
    }
}
