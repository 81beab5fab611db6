package com.ralrelio.meditationmusic;
import android.content.Context;
// SKELETON
public class SetAsTypes {
    public static class SetAsType { public int listItemType; public int listItemImage; public String listItemTitle; }
    public SetAsType[] setAsTypesArray;
    public SetAsTypes(Context context) { throw new UnsupportedOperationException("to be written"); }
}
