package com.ralrelio.meditationmusic;
import android.content.Context;
// SKELETON
public class VolumeControl {
    public VolumeControl(Context context) { }
    public static int restoreBasePlayerVolume(Context context) { throw new UnsupportedOperationException("to be written"); }
    public void reinit(int position) { throw new UnsupportedOperationException("to be written"); }
    public void update(int playerId) { throw new UnsupportedOperationException("to be written"); }
    public int getPlayersCount() { throw new UnsupportedOperationException("to be written"); }
    public int getPlayerVolume(int playerId) { throw new UnsupportedOperationException("to be written"); }
    public int getScaledPlayerVolume(int playerId) { throw new UnsupportedOperationException("to be written"); }
    public boolean isPlayerPlaying(int playerId) { throw new UnsupportedOperationException("to be written"); }
    public int getPlayerSndPos(int playerId) { throw new UnsupportedOperationException("to be written"); }
    public void changePlayerState(int playerId) { throw new UnsupportedOperationException("to be written"); }
    public void setPlayerVolume(int playerId, int volume) { throw new UnsupportedOperationException("to be written"); }
    public void storeAdditionalPlayerVolume(int playerId) { throw new UnsupportedOperationException("to be written"); }
    public void controlSysVolume(int direction, boolean showUi, boolean toggleMute) { throw new UnsupportedOperationException("to be written"); }
    public void setImagesActivity(ImagesActivity activity) { throw new UnsupportedOperationException("to be written"); }
    public void setOnPlayerVolumeChangeListener(PlayerVolumeListener listener) { throw new UnsupportedOperationException("to be written"); }
}
