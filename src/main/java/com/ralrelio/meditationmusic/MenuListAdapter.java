package com.ralrelio.meditationmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows each menu item as its icon and title in the given layout, which has list_item_image and
 * list_item_title.
 */
public class MenuListAdapter extends ArrayAdapter<ListMenu.ListItem> {
    private final int layout;

    public MenuListAdapter(Context context, int layout, ListMenu menu) {
        super(context, layout, menu.menuListArray);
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
