package com.ralrelio.meditationmusic;

import android.content.Context;

import java.util.Arrays;

/**
 * Shows each set-as choice as an icon and a title in the given item layout, as the menu shows its items.
 */
public class RingListAdapter extends MenuListAdapter {

    public RingListAdapter(Context context, int layout, SetAsTypes setAsTypes) {
        super(context, layout, Arrays.asList(setAsTypes.setAsTypesArray));
    }
}
