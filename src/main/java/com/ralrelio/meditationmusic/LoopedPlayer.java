package com.ralrelio.meditationmusic;
import android.content.Context;
// SKELETON
public class LoopedPlayer {
    public static LoopedPlayer create(Context context, int resId, boolean looping) { throw new UnsupportedOperationException("to be written"); }
    public boolean isPlaying() { throw new UnsupportedOperationException("to be written"); }
}
