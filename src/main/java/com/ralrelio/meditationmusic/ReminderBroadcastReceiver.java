/*
 * Schedules and delivers the app's reminder. setNextAlarm reads the saved reminder settings and
 * works out the next moment to fire: either a one-shot time, or the set time on the next enabled
 * weekday. It then registers a broadcast back to this receiver with AlarmManager. onReceive
 * handles both that broadcast and device boot: on boot it only reschedules, and on a reminder it
 * schedules the following alarm first, then posts a notification that opens MainActivity.
 * enableReceiver and disableReceiver switch the receiver component on or off through the package
 * manager.
 */
package com.ralrelio.meditationmusic;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

public class ReminderBroadcastReceiver extends BroadcastReceiver {
    /**
     * Channel id used both to create the channel and to post on it. Once a channel exists it keeps
     * its settings, so the sound and vibration set below apply only where the channel does not
     * exist yet.
     */
    public static final String REMINDER_CHANNEL_ID = "MeditationSoundReminder";

    // Finds the next enabled day of week after the given one, wrapping around the week.
    private static int getNextEnabledDay(int day, ReminderSettingsHolder rsh) {
        // Days follow Calendar's numbering, Sunday 1 to Saturday 7. With only Tuesday (3) enabled
        // and day 3, the search runs 4, 5, 6, 7, wraps to 1, 2 and returns 3, so the result equals
        // the input when only that day is on. At least one day must be enabled, or the loop never
        // ends; setNextAlarm checks this before calling.
        if (++day > 7) {
            day = 1;
        }
        while (day <= 7) {
            if (isDayEnabled(day, rsh)) {
                return day;
            }
            // Setting 0 before the increment wraps Saturday to Sunday.
            if (day == 7) {
                day = 0;
            }
            day += 1;
        }
        return day;
    }

    /**
     * Maps each Calendar day constant to its flag in the settings; any other value gives false.
     */
    private static boolean isDayEnabled(int day, ReminderSettingsHolder rsh) {
        if (day == Calendar.SUNDAY && rsh.Su) {
            return true;
        }
        if (day == Calendar.MONDAY && rsh.Mo) {
            return true;
        }
        if (day == Calendar.TUESDAY && rsh.Tu) {
            return true;
        }
        if (day == Calendar.WEDNESDAY && rsh.We) {
            return true;
        }
        if (day == Calendar.THURSDAY && rsh.Th) {
            return true;
        }
        if (day == Calendar.FRIDAY && rsh.Fr) {
            return true;
        }
        if (day == Calendar.SATURDAY && rsh.Sa) {
            return true;
        }
        return false;
    }

    /**
     * A disabled component receives no broadcasts, the boot broadcast included, until
     * enableReceiver runs; DONT_KILL_APP keeps the running process alive.
     */
    public static void disableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, ReminderBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void enableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, ReminderBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }



    /**
     * Does nothing when the reminder is switched off. The PendingIntent uses the same intent and
     * request code each time, so a new alarm replaces any earlier one rather than adding another.
     */
    public static void setNextAlarm(Context context) {
        ReminderSettingsHolder rsh = new ReminderSettingsHolder(ReminderDialog.restoreReminderSettings(context));
        int nextday = 0;
        if (!rsh.switchOnOff) return;
        Calendar alarmStartTime = Calendar.getInstance();
        // With no weekday selected the reminder is one-shot; if its time has already passed, the
        // receiver is disabled and no alarm is set.
        if (!rsh.Mo && !rsh.Tu && !rsh.We && !rsh.Th && !rsh.Fr && !rsh.Sa && !rsh.Su) {
            if (rsh.oneShotInMillis <= System.currentTimeMillis()) {
                disableReceiver(context);
                return;
            } else {
                alarmStartTime.setTimeInMillis(rsh.oneShotInMillis);
            }
        } else {
            // Starts from today at the set hour and minute, with seconds and milliseconds cleared.
            alarmStartTime.setTimeInMillis(System.currentTimeMillis());
            alarmStartTime.set(Calendar.SECOND, 0);
            alarmStartTime.set(Calendar.MILLISECOND, 0);
            alarmStartTime.set(Calendar.HOUR_OF_DAY, rsh.hourOfDay);
            alarmStartTime.set(Calendar.MINUTE, rsh.minute);
            int day = alarmStartTime.get(Calendar.DAY_OF_WEEK);
            // Today is kept when it is enabled and the set time is still ahead; otherwise the next
            // enabled day is used.
            if (isDayEnabled(day, rsh) && alarmStartTime.getTimeInMillis() > System.currentTimeMillis()) {
            } else {
                nextday = getNextEnabledDay(day, rsh);
                // Only today is enabled, so the alarm moves one week ahead. Days are added on the
                // calendar, so the time of day holds across a daylight-saving change.
                if (nextday == day) {
                    alarmStartTime.add(Calendar.DAY_OF_MONTH, 7);
                } else {
                    if (nextday > day) {
                        // Forward within the week: from Monday (2) to Thursday (5) is 5 - 2 = 3
                        // days.
                        alarmStartTime.add(Calendar.DAY_OF_MONTH, nextday - day);
                    } else {
                        // Wraps past Saturday: from Friday (6) to Monday (2) is 7 - 6 + 2 = 3
                        // days.
                        alarmStartTime.add(Calendar.DAY_OF_MONTH, 7 - day + nextday);
                    }
                }
            }
        }

        Intent intentAlarm = new Intent(context, ReminderBroadcastReceiver.class);
        intentAlarm.putExtra("reminder", context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // From API 23 on, setExactAndAllowWhileIdle fires at the exact time even while the device
        // is idle in Doze; earlier versions use plain set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pi);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pi);
        }
        // Calendar.MONTH is zero-based
        Log.i("Reminder  ", String.format(context.getString(R.string.reminder_time) + ": %02d-%02d %02d:%02d", alarmStartTime.get(Calendar.MONTH) + 1, alarmStartTime.get(Calendar.DAY_OF_MONTH), rsh.hourOfDay, rsh.minute));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reminderStr = null;
        long[] vibrationPattern = { 0, 1000 };

        String action = intent.getAction();
        // A reboot clears registered alarms, so the boot broadcast only registers the next one
        // again.
        if (null != action && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            setNextAlarm(context);
        } else {
            reminderStr = intent.getStringExtra("reminder");
            // Only intents whose "reminder" extra holds the package name, as set by setNextAlarm,
            // produce a notification.
            if (reminderStr != null && reminderStr.equals(context.getPackageName())) {
                // Schedules the following reminder before notifying. For a one-shot reminder whose
                // time has now passed, this call disables the receiver instead.
                setNextAlarm(context);

                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                  // From Android 8 on, sound and vibration belong to the channel, which is created
                  // only the first time it is missing.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel(
                            ReminderBroadcastReceiver.REMINDER_CHANNEL_ID);
                    if (null == notificationChannel) {
                        notificationChannel = new NotificationChannel(
                                ReminderBroadcastReceiver.REMINDER_CHANNEL_ID, "ReminderNotify", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription("");
                        notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
                        notificationChannel.enableLights(false);

                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(vibrationPattern);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }
                Intent resultIntent = new Intent(context, MainActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    resultIntent.putExtra(Settings.EXTRA_CHANNEL_ID, ReminderBroadcastReceiver.REMINDER_CHANNEL_ID);
                    resultIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                }
                // Creating the intent with FLAG_CANCEL_CURRENT and then cancelling it drops any
                // earlier pending intent with request code 0 for this activity intent. The
                // FLAG_ONE_SHOT intent made next is therefore new and can be used once.
                PendingIntent resultPIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                resultPIntent.cancel();
                resultPIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);




                NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, REMINDER_CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.reminder_notification))
                        .setContentIntent(resultPIntent)
                        .setOngoing(false)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true);
                // Versions without channels carry the sound and vibration on the builder itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    notifyBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    notifyBuilder.setVibrate(vibrationPattern);
                }
                // Before Lollipop the launcher icon serves as the small icon; from Lollipop on, a
                // separate notification drawable is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    notifyBuilder.setSmallIcon(R.mipmap.ic_launcher_adaptive);
                } else {
                    notifyBuilder.setSmallIcon(R.drawable.icon_notification);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_adaptive));
                    } else {
                        notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_icon_notification))
                                .setColorized(true)
                                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowCancelButton(false))
                                .setColor(ContextCompat.getColor(context, R.color.background_of_notification))
                                .setVisibility(Notification.VISIBILITY_PUBLIC);
                    }
                }


                // A fixed id means each new reminder replaces the previous notification instead of
                // adding another.
                final int reminder_notification_id = 14121973;
                notificationManager.notify(reminder_notification_id, notifyBuilder.build());
            }
        }
    }
}
