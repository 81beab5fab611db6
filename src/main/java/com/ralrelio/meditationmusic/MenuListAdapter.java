package com.ralrelio.meditationmusic;
import android.content.Context;
import android.widget.ArrayAdapter;
// SKELETON
public class MenuListAdapter extends ArrayAdapter<ListMenu.ListItem> {
    public MenuListAdapter(Context context, int layout, ListMenu menu) { super(context, layout); throw new UnsupportedOperationException("to be written"); }
}
