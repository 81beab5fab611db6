package com.ralrelio.meditationmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows each set-as choice as an icon and a title in the given item layout.
 */
public class RingListAdapter extends ArrayAdapter<SetAsTypes.SetAsType> {

    private final int mLayout;

    public RingListAdapter(Context context, int layout, SetAsTypes setAsTypes) {
        super(context, layout, setAsTypes.setAsTypesArray);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout is not a single TextView, so ArrayAdapter cannot fill it itself.
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        SetAsTypes.SetAsType setAsType = getItem(position);
        ((ImageView) view.findViewById(R.id.list_item_image)).setImageResource(setAsType.listItemImage);
        ((TextView) view.findViewById(R.id.list_item_title)).setText(setAsType.listItemTitle);
        return view;
    }
}
