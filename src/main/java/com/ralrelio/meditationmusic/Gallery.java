package com.ralrelio.meditationmusic;
import android.content.Context;
import android.view.View;
import java.util.ArrayList;
// SKELETON
public class Gallery {
    public Gallery(Context context, View layout, ArrayList<Integer> likedPositions) { throw new UnsupportedOperationException("to be written"); }
    public void add(int resId, String description, int originalIndex, int basePixels) { throw new UnsupportedOperationException("to be written"); }
    public ArrayList<Integer> getLikeList() { throw new UnsupportedOperationException("to be written"); }
    public void destroy() { throw new UnsupportedOperationException("to be written"); }
}
