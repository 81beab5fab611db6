package com.ralrelio.meditationmusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    Application app;
    ServiceController<MusicService> sc;
    ActivityController<ImagesActivity> ac;
    ImagesActivity a;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app = RuntimeEnvironment.getApplication();
    }

    void idle(int s) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)); }

    MainActivity main() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    // The host's part: the service the player starts is created and handed out on bind.
    void host() {
        sc = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), sc.get().onBind(null));
    }

    void open() {
        MainActivity m = main();
        m.findViewById(R.id.button_zwierzeta).performClick();
        Intent i;
        do i = shadowOf(m).getNextStartedActivity(); while (!i.getComponent().getClassName().equals(ImagesActivity.class.getName()));
        host();
        ac = Robolectric.buildActivity(ImagesActivity.class, i).setup();
        a = ac.get();
        idle(0);
    }

    GroupedAudioPlayers players() { return ReflectionHelpers.getField(sc.get(), "players"); }

    @Test
    public void p1PlayStartsServiceNotificationAndPicture() {
        open();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        assertEquals("MeditationMusicsChannel", n.getChannelId());
        assertEquals(a.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, sc.get().getmPosition());
        assertTrue(players().get(0).audioPlayer.isPlaying());
        assertNotNull(((android.widget.ImageView) a.findViewById(R.id.image_switcher_2)).getDrawable());
    }
}
