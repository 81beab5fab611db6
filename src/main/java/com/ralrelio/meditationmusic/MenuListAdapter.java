package com.ralrelio.meditationmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each menu item as its icon and title in the given layout, which has list_item_image and
 * list_item_title.
 */
public class MenuListAdapter extends ArrayAdapter<ListMenu.ListItem> {
    private final int layout;

    public MenuListAdapter(Context context, int layout, ListMenu menu) {
        this(context, layout, menu.menuListArray);
    }

    /** The set-as list's choices are items of the same kind, so RingListAdapter shows them here too. */
    protected MenuListAdapter(Context context, int layout, List<? extends ListMenu.ListItem> items) {
        super(context, layout, new ArrayList<ListMenu.ListItem>(items));
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ListMenu.ListItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.list_item_image)).setImageResource(item.listItemImage);
        ((TextView) view.findViewById(R.id.list_item_title)).setText(item.listItemTitle);
        return view;
    }
}
