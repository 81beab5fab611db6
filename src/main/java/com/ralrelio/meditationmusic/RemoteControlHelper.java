package com.ralrelio.meditationmusic;
import android.media.AudioManager;
// SKELETON
public class RemoteControlHelper {
    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) { throw new UnsupportedOperationException("to be written"); }
}
