/*
 * Robolectric tests of the player screen, MusicService and PlayersGroupSettings. open drives the
 * real path: the main screen's play button, the started ImagesActivity intent, and a MusicService
 * built by host and registered so that the player's bind receives its binder. Media players are
 * reached by reflection through the service's players field. Every MediaPlayer reports a 60-second
 * track, so playback, fades and timers are timed on the main looper's clock. The later tests build
 * the service alone and call start, setTimer and setVolume on it directly.
 */
package com.ralrelio.meditationmusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    Application app;
    ActivityController<MainActivity> mc;
    ServiceController<MusicService> sc;
    ActivityController<ImagesActivity> ac;
    ImagesActivity a;

    @Before
    public void setUp() {
        // Each data source reports a 60-second duration and no preparation delay, so prepare and
        // play finish at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app = RuntimeEnvironment.getApplication();
    }

    void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    SharedPreferences prefs() { return app.getSharedPreferences("MMpreferences", 0); }

    /**
     * Skips other started activities, such as the terms screen these tests never accept, until the
     * ImagesActivity intent; the loop cannot end on the null that closes the queue.
     */
    Intent player(MainActivity m) {
        Intent i;
        do i = shadowOf(m).getNextStartedActivity(); while (!i.getComponent().getClassName().equals(ImagesActivity.class.getName()));
        return i;
    }

    // The host's part: the service the player starts is created and handed out on bind.
    MusicService host() {
        // The service is created and started first, and its binder is then handed to every bind to
        // that component, as the platform would.
        sc = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), sc.get().onBind(null));
        return sc.get();
    }

    void open() {
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        mc.get().findViewById(R.id.button_zwierzeta).performClick();
        Intent i = player(mc.get());
        host();
        // The player is built only after the binder is registered, so its bind during setup
        // connects at once; the 100 ms idle lets playback begin.
        ac = Robolectric.buildActivity(ImagesActivity.class, i).setup();
        a = ac.get();
        idle(100);
    }

    void click(int id) { a.findViewById(id).performClick(); idle(100); }

    /**
     * Private fields are read by name, so renaming players or mMediaPlayer breaks these tests at
     * run time, not at compile time.
     */
    MediaPlayer media(MusicService s, int i) {
        GroupedAudioPlayers g = ReflectionHelpers.getField(s, "players");
        return ReflectionHelpers.getField(g.get(i).audioPlayer, "mMediaPlayer");
    }

    /**
     * The left channel's volume, from 0 to 1, stands for the player's volume.
     */
    float volume(MusicService s, int i) { return shadowOf(media(s, i)).getLeftVolume(); }

    /**
     * Sets the minutes picker in the latest dialog and presses set; the sleep timer and the
     * slideshow interval both use it.
     */
    void pick(int id, int minutes) {
        click(id);
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.number_picker_min)).setValue(minutes);
        d.findViewById(R.id.promptDlgButtonSet).performClick();
        idle(100);
    }

    @Test
    public void p1PlayStartsServiceWithNotificationAndPicture() {
        open();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        assertEquals("MeditationMusicsChannel", n.getChannelId());
        assertEquals(a.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, sc.get().getmPosition());
        assertTrue(media(sc.get(), 0).isPlaying());
        assertFalse(media(sc.get(), 1).isPlaying());
        assertNotNull(((ImageView) a.findViewById(R.id.image_switcher_2)).getDrawable());
    }

    @Test
    public void p2NextAndPreviousSkipUnplayableAndWrap() {
        open();
        // Positions 1 and 4 are stepped over in both directions, and the order wraps from 5 to 0
        // going forward and from 0 to 5 going back.
        for (int p : new int[]{2, 3, 5, 0}) {
            click(R.id.buttonNext);
            assertEquals(p, sc.get().getmPosition());
        }
        for (int p : new int[]{5, 3, 2, 0}) {
            click(R.id.buttonPrevious);
            assertEquals(p, sc.get().getmPosition());
        }
    }

    @Test
    public void p3LikeIsSeenByMainScreen() {
        open();
        click(R.id.like);
        assertTrue(a.findViewById(R.id.like).isSelected());
        // Pausing and resuming main makes it read the like list again, so the like made in the
        // player now opens the liked list.
        mc.pause().resume();
        mc.get().findViewById(R.id.button_like).performClick();
        assertEquals(99, player(mc.get()).getByteExtra("type", (byte) 0));
    }

    @Test
    public void p4ExtraSoundToggleAndVolumeAreKept() {
        open();
        View row = a.findViewById(R.id.add_sound_1);
        row.findViewById(R.id.add_sound_button).performClick();
        idle(100);
        assertTrue(media(sc.get(), 1).isPlaying());
        SeekBar bar = row.findViewById(R.id.add_sound_seekbar);
        long t = SystemClock.uptimeMillis();
        // A tap a quarter of the way along sets the progress. The range check allows for the bar's
        // padding, and the service volume is progress divided by 100.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() / 4f, bar.getHeight() / 2f, 0));
        int progress = bar.getProgress();
        assertTrue(progress > 0 && progress < 60);
        assertEquals(progress / 100f, volume(sc.get(), 1), 0.001f);
        // After next and previous the row's toggle reads unchecked, while the bar keeps its
        // progress and the sound plays on at that volume; the test pins exactly this.
        click(R.id.buttonNext);
        click(R.id.buttonPrevious);
        assertFalse(((CompoundButton) row.findViewById(R.id.add_sound_button)).isChecked());
        assertEquals(progress, bar.getProgress());
        assertTrue(media(sc.get(), 1).isPlaying());
        assertEquals(progress / 100f, volume(sc.get(), 1), 0.001f);
    }

    @Test
    public void p5MuteTogglesMusicStream() {
        open();
        AudioManager audio = a.getSystemService(AudioManager.class);
        // The first click mutes and the second unmutes, and the button's selected state follows
        // each time.
        for (boolean muted : new boolean[]{true, false}) {
            click(R.id.mute);
            assertEquals(muted, audio.isStreamMute(AudioManager.STREAM_MUSIC));
            assertEquals(muted, a.findViewById(R.id.mute).isSelected());
        }
    }

    @Test
    public void p6SleepTimerFadesStopsAndClosesPlayer() {
        open();
        // The first pick sets a timer, and clicking the button again cancels it with the timerOff
        // toast; the second pick starts a one-minute timer again.
        pick(R.id.settimer, 1);
        click(R.id.settimer);
        assertEquals(a.getString(R.string.timerOff), ShadowToast.getTextOfLatestToast());
        pick(R.id.settimer, 1);
        // A timer fades over its last minute, which here is the whole timer, so halfway the volume
        // is near half. After the minute the service stops itself, sets closedFromService and
        // closes the player, and main's resume clears the flag.
        idle(30000);
        assertEquals(0.5f, volume(sc.get(), 0), 0.04f);
        idle(31000);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertTrue(prefs().getBoolean("closedFromService", false));
        assertTrue(a.isFinishing());
        mc.pause().resume();
        assertFalse(prefs().getBoolean("closedFromService", true));
    }

    @Test
    public void p7SlideshowMovesToNextEnabledTrack() {
        open();
        pick(R.id.slideshow, 1);
        // After one minute the slideshow moves on, stepping over position 1 to land on 2.
        idle(61000);
        assertEquals(2, sc.get().getmPosition());
        // The player follows: the second track has one extra sound.
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_sound_1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.add_sound_2).getVisibility());
    }

    @Test
    public void p8PauseFadesAndStopsServiceResumeBindsAgain() {
        // Pausing stops the service at once, but the old player keeps fading. Half a second later
        // it still plays more quietly, and after another second it has been released. destroy is
        // called by hand because Robolectric does not destroy a stopped service.
        open();
        MediaPlayer old = media(sc.get(), 0);
        click(R.id.playpause);
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sc.destroy();
        idle(500);
        assertTrue(old.isPlaying() && shadowOf(old).getLeftVolume() < 1);
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        // A new service is registered before the second play, so the player binds to it and plays
        // on that service's player.
        MusicService next = host();
        click(R.id.playpause);
        assertTrue(media(next, 0).isPlaying());
    }

    @Test
    public void p9MinimizeOpensHomeAndMusicGoesOn() {
        open();
        click(R.id.minimize);
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        ac.pause().stop();
        idle(1000);
        assertTrue(media(sc.get(), 0).isPlaying());
    }

    @Test
    public void p10BackStopsServiceAndReturnsVolume() {
        open();
        // Back stops the service, finishes the player and returns the base volume to main; this is
        // 100 while it has never been changed.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(100, shadowOf(a).getResultIntent().getIntExtra("playerVolume", -1));
    }

    @Test
    public void p12ArtworkReachesRemoteControlClientOnPause() {
        open();
        ac.pause();
        // mOriginalArtwork is the platform class's own field. The artwork set on pause is the very
        // bitmap the player last showed.
        Bitmap art = ReflectionHelpers.getField(a.remoteClient.getActualRemoteControlClient(), "mOriginalArtwork");
        assertNotNull(art);
        assertSame(ReflectionHelpers.getField(a, "lastBitmap"), art);
    }

    @Test
    public void groupSettingsParseSavedValuesAndScaleByBaseVolume() {
        // The keys are for position 0: base volume 84, and volume 75 with play on for player 2;
        // player 1 keeps its defaults of 60 and off. Player 0's scaled volume is the base itself,
        // and the others are scaled by it: 60·84/100 = 50.4, kept as 50, and 75·84/100 = 63.
        prefs().edit().putInt("basePlayerVolume", 84).putInt("0_Vol_2", 75).putBoolean("0_Ply_2", true).commit();
        PlayersGroupSettings s = new PlayersGroupSettings(app);
        assertTrue(s.loadPlayersSettigns(0));
        assertEquals(3, s.size());
        assertEquals(R.raw.forest_rain, s.get(0).soundId);
        assertTrue(s.get(0).play);
        assertEquals(R.raw.birds, s.get(1).soundId);
        assertEquals(60, s.get(1).soundVol);
        assertFalse(s.get(1).play);
        assertEquals(R.raw.stream, s.get(2).soundId);
        assertTrue(s.get(2).play);
        assertEquals(84, s.getScaledPlayerVolume(0));
        assertEquals(50, s.getScaledPlayerVolume(1));
        assertEquals(63, s.getScaledPlayerVolume(2));
        // Position 6 has no group, so loading it returns false.
        assertFalse(new PlayersGroupSettings(app).loadPlayersSettigns(6));
    }

    /**
     * Starts track 0 on a bare service, with no player screen bound.
     */
    MusicService service() {
        MusicService s = Robolectric.buildService(MusicService.class).create().get();
        s.start(0, new ArrayList<>(Arrays.asList(1, 0, 1, 1, 0, 2)), 0);
        return s;
    }

    @Test
    public void fadeStepTakesLoudestToZeroAtExpiry() {
        MusicService s = service();
        // setTimer takes seconds: after 15 of 30 seconds the loudest player is near half. Raising
        // it to 80 mid-fade recomputes the step, so it still reaches 0 by expiry and the service
        // stops itself.
        s.setTimer(30);
        idle(15000);
        assertEquals(0.5f, volume(s, 0), 0.04f);
        // Louder in mid-fade: the step is recomputed to still end at 0.
        s.setVolume(0, 80);
        idle(16000);
        assertEquals(0, volume(s, 0), 0.001f);
        assertTrue(shadowOf(s).isStoppedBySelf());
        // A silent group still closes: the step is never 0 while a timer runs.
        MusicService silent = service();
        for (int i = 0; i < 3; i++) silent.setVolume(i, 0);
        silent.setTimer(3);
        idle(4000);
        assertTrue(shadowOf(silent).isStoppedBySelf());
        // A new timer of minutes in mid-fade: volumes are set as chosen until its last minute.
        MusicService later = service();
        later.setTimer(30);
        idle(10000);
        // Replacing a running 30-second timer with one of 300 seconds ends the fade for now, so a
        // volume of 50 is applied as 0.5 rather than faded.
        later.setTimer(300);
        later.setVolume(0, 50);
        assertEquals(0.5f, volume(later, 0), 0.001f);
    }

    @Test
    public void permanentAudioFocusLossPausesMusic() {
        MusicService s = service();
        assertTrue(media(s, 0).isPlaying());
        AudioManager audio = (AudioManager) s.getSystemService(Context.AUDIO_SERVICE);
        // The service's own focus listener is taken from its last request and given a permanent
        // loss, which must pause playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(media(s, 0).isPlaying());
    }

    @Test
    public void timerToStringShowsHoursMinutesSeconds() {
        assertEquals("00:00:00s", MusicService.timerToString(0));
        assertEquals("00:01:00s", MusicService.timerToString(60));
        assertEquals("01:01:01s", MusicService.timerToString(3661));
        // Each part has two digits and hours do not wrap at 24: 90059 s is 25 h, 0 min and 59 s.
        assertEquals("25:00:59s", MusicService.timerToString(90059));
    }
}
