package com.ralrelio.meditationmusic;
import android.content.Context;
import java.util.ArrayList;
// SKELETON
public class ListMenu {
    public static class ListItem { public int listItemImage; public String listItemTitle; }
    public final ArrayList<ListItem> menuListArray = new ArrayList<>();
    public ListMenu(Context context) { throw new UnsupportedOperationException("to be written"); }
}
