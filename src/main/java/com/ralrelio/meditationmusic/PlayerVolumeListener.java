package com.ralrelio.meditationmusic;

/**
 * Told by VolumeControl when a player's volume or play state changed.
 */
public interface PlayerVolumeListener {
    void onPlayerVolumeChangeListener(int playerId);
}
