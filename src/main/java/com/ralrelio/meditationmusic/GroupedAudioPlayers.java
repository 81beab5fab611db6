package com.ralrelio.meditationmusic;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The players of one sound group: entry 0 the base music, the others the extra sounds. Volumes
 * go from 0 to 100, and only the entries whose play flag is set are started.
 */
public class GroupedAudioPlayers {

    // A fading release lowers the volume in this many steps, one every FADE_OUT_STEP_MILLIS.
    private static final int FADE_OUT_STEPS = 10;
    private static final long FADE_OUT_STEP_MILLIS = 100;

    public static class GroupedPlayer {
        public LoopedPlayer audioPlayer;
        public int soundPos;
        public boolean play;
        // Kept as a float, so a fade of less than 1 per second still adds up.
        float volume;
    }

    private final ArrayList<GroupedPlayer> mPlayers = new ArrayList<>();
    private long mInterruptingTime = 0;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void add(LoopedPlayer player, int volume, int soundPos, boolean play) {
        GroupedPlayer groupedPlayer = new GroupedPlayer();
        groupedPlayer.audioPlayer = player;
        groupedPlayer.soundPos = soundPos;
        groupedPlayer.play = play;
        mPlayers.add(groupedPlayer);
        // Only the extra sounds pause between their loops; the base music loops without a gap.
        if (mPlayers.size() > 1)
            player.setInterruptingTime(mInterruptingTime);
        setVolume(mPlayers.size() - 1, volume);
    }

    public GroupedPlayer get(int index) {
        return mPlayers.get(index);
    }

    public int size() {
        return mPlayers.size();
    }

    public void start() {
        for (GroupedPlayer groupedPlayer : mPlayers)
            if (groupedPlayer.play)
                groupedPlayer.audioPlayer.start();
    }

    public void pause() {
        for (GroupedPlayer groupedPlayer : mPlayers)
            groupedPlayer.audioPlayer.pause();
    }

    public void stop() {
        for (GroupedPlayer groupedPlayer : mPlayers)
            groupedPlayer.audioPlayer.stop();
    }

    public void stopUnwantedPlayers() {
        for (GroupedPlayer groupedPlayer : mPlayers)
            if (!groupedPlayer.play)
                groupedPlayer.audioPlayer.stop();
    }

    /** Shifts every volume by step (negative while fading out). */
    public void updateVolume(float step) {
        for (int index = 0; index < mPlayers.size(); index++)
            setVolume(index, mPlayers.get(index).volume + step);
    }

    public void setVolume(int volume) {
        for (int index = 0; index < mPlayers.size(); index++)
            setVolume(index, volume);
    }

    public void setVolume(int index, float volume) {
        GroupedPlayer groupedPlayer = mPlayers.get(index);
        // A fade can take the volume below 0, which the player does not accept.
        groupedPlayer.volume = Math.max(0, Math.min(100, volume));
        groupedPlayer.audioPlayer.setVolume(groupedPlayer.volume / 100);
    }

    /** Rounded up, so a fade computed from it reaches 0. */
    public int getMaxPlayerVolume() {
        float max = 0;
        for (GroupedPlayer groupedPlayer : mPlayers)
            max = Math.max(max, groupedPlayer.volume);
        return (int) Math.ceil(max);
    }

    /** In seconds. */
    public int getTrackDuration(int index) {
        return mPlayers.get(index).audioPlayer.getDuration() / 1000;
    }

    public int getSecondsToEnd(int index) {
        LoopedPlayer player = mPlayers.get(index).audioPlayer;
        return (player.getDuration() - player.getCurrentPosition()) / 1000;
    }

    /** Milliseconds of silence between the loops of the extra sounds; 0 loops them without a gap. */
    public void setInterruptingTime(long time) {
        mInterruptingTime = time;
        for (int index = 1; index < mPlayers.size(); index++)
            mPlayers.get(index).audioPlayer.setInterruptingTime(time);
    }

    /**
     * Empties the group at once. With fade the old players go quiet over a short time before they
     * are freed, so the sound is not cut off.
     */
    public void release(boolean fade) {
        final ArrayList<GroupedPlayer> released = new ArrayList<>(mPlayers);
        mPlayers.clear();
        if (!fade) {
            for (GroupedPlayer groupedPlayer : released)
                groupedPlayer.audioPlayer.release();
            return;
        }
        mHandler.post(new Runnable() {
            private int stepsLeft = FADE_OUT_STEPS;

            @Override
            public void run() {
                stepsLeft--;
                for (GroupedPlayer groupedPlayer : released) {
                    if (stepsLeft > 0)
                        groupedPlayer.audioPlayer.setVolume(groupedPlayer.volume / 100 * stepsLeft / FADE_OUT_STEPS);
                    else
                        groupedPlayer.audioPlayer.release();
                }
                if (stepsLeft > 0)
                    mHandler.postDelayed(this, FADE_OUT_STEP_MILLIS);
            }
        });
    }
}
