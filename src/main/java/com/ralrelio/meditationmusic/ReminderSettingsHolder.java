package com.ralrelio.meditationmusic;
// SKELETON
public class ReminderSettingsHolder {
    public boolean switchOnOff, Mo, Tu, We, Th, Fr, Sa, Su;
    public int hourOfDay, minute;
    public long oneShotInMillis;
    public ReminderSettingsHolder() { }
    public ReminderSettingsHolder(ReminderSettingsHolder other) { throw new UnsupportedOperationException("to be written"); }
}
