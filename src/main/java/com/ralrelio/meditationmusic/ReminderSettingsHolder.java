package com.ralrelio.meditationmusic;

/**
 * The reminder settings as ReminderDialog keeps them: on / off, the weekdays (none means a
 * one-shot reminder at oneShotInMillis) and the time of day.
 */
public class ReminderSettingsHolder {
    public boolean switchOnOff;
    public boolean Mo, Tu, We, Th, Fr, Sa, Su;
    public int hourOfDay;
    public int minute;
    public long oneShotInMillis;

    public ReminderSettingsHolder() {
    }

    public ReminderSettingsHolder(ReminderSettingsHolder other) {
        switchOnOff = other.switchOnOff;
        Mo = other.Mo;
        Tu = other.Tu;
        We = other.We;
        Th = other.Th;
        Fr = other.Fr;
        Sa = other.Sa;
        Su = other.Su;
        hourOfDay = other.hourOfDay;
        minute = other.minute;
        oneShotInMillis = other.oneShotInMillis;
    }
}
