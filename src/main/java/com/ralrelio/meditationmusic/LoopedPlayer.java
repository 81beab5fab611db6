package com.ralrelio.meditationmusic;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * One sound over Android's MediaPlayer that repeats: without a gap, or with a pause between the
 * loops when an interrupting time is set.
 */
public class LoopedPlayer {

    private final MediaPlayer mMediaPlayer;
    private final boolean mLooping;
    private long mInterruptingTime = 0;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Starts the next loop once the pause after the last one is over.
    private final Runnable mNextLoop = new Runnable() {
        @Override
        public void run() {
            mMediaPlayer.start();
        }
    };

    private LoopedPlayer(MediaPlayer mediaPlayer, boolean looping) {
        mMediaPlayer = mediaPlayer;
        mLooping = looping;
        mMediaPlayer.setLooping(looping);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Only reached when the player does not loop by itself, that is with a pause set.
                if (mLooping && mInterruptingTime > 0)
                    mHandler.postDelayed(mNextLoop, mInterruptingTime);
            }
        });
    }

    /** As MediaPlayer.create: null when the sound cannot be opened. */
    public static LoopedPlayer create(Context context, int resId, boolean looping) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        return mediaPlayer == null ? null : new LoopedPlayer(mediaPlayer, looping);
    }

    /** Milliseconds of silence between two loops; 0 loops without a gap. */
    public void setInterruptingTime(long time) {
        mInterruptingTime = time;
        // With a pause the player stops at its end and the completion listener starts it later.
        mMediaPlayer.setLooping(mLooping && time == 0);
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void start() {
        mHandler.removeCallbacks(mNextLoop);
        if (!mMediaPlayer.isPlaying())
            mMediaPlayer.start();
    }

    public void pause() {
        mHandler.removeCallbacks(mNextLoop);
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    /** Back to the beginning. MediaPlayer.stop is not used: it would need a new prepare to start again. */
    public void stop() {
        pause();
        mMediaPlayer.seekTo(0);
    }

    /** volume: 0 silent to 1 full. */
    public void setVolume(float volume) {
        mMediaPlayer.setVolume(volume, volume);
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public void release() {
        mHandler.removeCallbacks(mNextLoop);
        mMediaPlayer.release();
    }
}
