/*
 * Builds the main menu's entries once, each a drawable paired with a title looked up through the
 * given context, in the order the menu shows them.
 */
package com.ralrelio.meditationmusic;

import android.content.Context;

import java.util.ArrayList;

/**
 * The main menu's items. MainActivity.showMenuDialog tells them apart by listItemImage, so each
 * drawable is used by one item only.
 */
public class ListMenu {

    public static class ListItem {
        public int listItemImage;
        public String listItemTitle;
    }

    /**
     * Filled in the constructor only; MenuListAdapter copies it when built, so later changes here
     * do not reach a list already shown.
     */
    public final ArrayList<ListItem> menuListArray = new ArrayList<>();

    public ListMenu(Context context) {
        add(context, R.drawable.ic_button_menu_clock_reminder, R.string.menu_reminder);
        add(context, R.drawable.ic_button_menu_message, R.string.menu_feedback);
        add(context, R.drawable.ic_button_menu_share, R.string.menu_share);
        add(context, R.drawable.ic_button_menu_licences, R.string.licences_title);
        add(context, R.drawable.ic_button_menu_more_apps, R.string.otherAppsTitle);
        add(context, R.drawable.ic_button_menu_like, R.string.rate);
        add(context, R.drawable.ic_button_menu_termofuse, R.string.terms_title);
        add(context, R.drawable.ic_button_menu_language, R.string.menu_language);
        add(context, R.drawable.button_menu_battery_opt, R.string.menu_battery);
    }

    /**
     * The title is stored as text, read in the context's language at construction; after a
     * language change a new ListMenu is needed to show new titles.
     */
    private void add(Context context, int image, int title) {
        ListItem item = new ListItem();
        item.listItemImage = image;
        item.listItemTitle = context.getString(title);
        menuListArray.add(item);
    }
}
