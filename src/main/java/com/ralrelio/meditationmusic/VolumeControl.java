package com.ralrelio.meditationmusic;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * The volumes and play flags of the current track's sound group as the player shows them, kept in
 * the preferences, and the mute of the music stream.
 */
public class VolumeControl {

    // Player 0's volume is shared by every track, so it has one key of its own.
    private static final String BASE_PLAYER_VOLUME_KEY = "basePlayerVolume";

    private final Context mContext;
    private PlayersGroupSettings mSettings;
    private ImagesActivity mImagesActivity = null;
    private PlayerVolumeListener mListener = null;

    public VolumeControl(Context context) {
        mContext = context;
        mSettings = new PlayersGroupSettings(context);
    }

    /** Full volume until it is changed. */
    public static int restoreBasePlayerVolume(Context context) {
        return context.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(BASE_PLAYER_VOLUME_KEY, 100);
    }

    public void reinit(int position) {
        mSettings = new PlayersGroupSettings(mContext);
        mSettings.loadPlayersSettigns(position);
    }

    /** Tells the listener that the player changed; -1 stands for every player. */
    public void update(int playerId) {
        if (playerId != -1)
            mListener.onPlayerVolumeChangeListener(playerId);
        else
            for (int id = 0; id < mSettings.size(); id++)
                mListener.onPlayerVolumeChangeListener(id);
    }

    public int getPlayersCount() {
        return mSettings.size();
    }

    public int getPlayerVolume(int playerId) {
        return mSettings.get(playerId).soundVol;
    }

    public int getScaledPlayerVolume(int playerId) {
        return mSettings.getScaledPlayerVolume(playerId);
    }

    public boolean isPlayerPlaying(int playerId) {
        return mSettings.get(playerId).play;
    }

    public int getPlayerSndPos(int playerId) {
        return mSettings.get(playerId).soundPos;
    }

    public void changePlayerState(int playerId) {
        PlayersGroupSettings.SoundPlayerHolder player = mSettings.get(playerId);
        player.play = !player.play;
        mSettings.storeAdditionalPlayerSettings(playerId);
    }

    public void setPlayerVolume(int playerId, int volume) {
        mSettings.get(playerId).soundVol = volume;
        // Every track reads player 0's volume back from its own key (see restoreBasePlayerVolume).
        if (playerId == 0)
            mContext.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(BASE_PLAYER_VOLUME_KEY, volume).apply();
    }

    public void storeAdditionalPlayerVolume(int playerId) {
        mSettings.storeAdditionalPlayerVolume(playerId);
    }

    /**
     * Moves the music stream's volume by direction (an AudioManager ADJUST_ value), or with
     * toggleMute mutes it or takes the mute off; the player's mute button then shows the state.
     */
    @SuppressWarnings("deprecation")
    public void controlSysVolume(int direction, boolean showUi, boolean toggleMute) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int flags = showUi ? AudioManager.FLAG_SHOW_UI : 0;
        if (!toggleMute)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, flags);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.isStreamMute(AudioManager.STREAM_MUSIC) ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, flags);
        else
            // Before M a muted stream reports volume 0, as BaseActivity.setMuteButton reads it.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0);
        if (mImagesActivity != null)
            mImagesActivity.setMuteButton();
    }

    public void setImagesActivity(ImagesActivity activity) {
        mImagesActivity = activity;
    }

    public void setOnPlayerVolumeChangeListener(PlayerVolumeListener listener) {
        mListener = listener;
    }
}
