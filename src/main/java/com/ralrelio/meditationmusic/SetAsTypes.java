package com.ralrelio.meditationmusic;

import android.content.Context;

/**
 * The choices of the set-as dialog. listItemType is what ImagesActivity acts on: 1 ringtone,
 * 2 notification, 3 contact ringtone, 4 alarm, 5 wallpaper; the list order is the one shown.
 */
public class SetAsTypes {

    /** A menu item that also says what it sets. */
    public static class SetAsType extends ListMenu.ListItem {
        public int listItemType;

        SetAsType(int listItemType, int listItemImage, String listItemTitle) {
            this.listItemType = listItemType;
            this.listItemImage = listItemImage;
            this.listItemTitle = listItemTitle;
        }
    }

    public SetAsType[] setAsTypesArray;

    public SetAsTypes(Context context) {
        // The icons are the system's own, so the list needs no art of its own.
        setAsTypesArray = new SetAsType[] {
                new SetAsType(1, android.R.drawable.ic_lock_silent_mode_off, context.getString(R.string.setAsRingtone)),
                new SetAsType(2, android.R.drawable.ic_popup_reminder, context.getString(R.string.setAsNotification)),
                new SetAsType(4, android.R.drawable.ic_lock_idle_alarm, context.getString(R.string.setAsAlarm)),
                new SetAsType(3, android.R.drawable.ic_menu_call, context.getString(R.string.setAsContactRingtone)),
                new SetAsType(5, android.R.drawable.ic_menu_gallery, context.getString(R.string.setAsWallpaper))
        };
    }
}
