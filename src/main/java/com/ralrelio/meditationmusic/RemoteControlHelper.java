package com.ralrelio.meditationmusic;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat with the audio manager, so the lock screen shows it.
 */
public class RemoteControlHelper {

    @SuppressWarnings("deprecation")
    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.getActualRemoteControlClient());
    }
}
