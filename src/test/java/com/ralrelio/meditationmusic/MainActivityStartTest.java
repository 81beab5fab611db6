/*
 * Robolectric tests of MainActivity's first and later starts. launch builds the activity as a
 * launcher start, after setting up the remote-config provider that the platform would start
 * itself. The first test follows the terms flow end to end: remote config and ads wait for
 * acceptance, and a second launch reads the stored acceptance and skips the terms screen. The
 * second test checks the main screen's drawn state after two seconds of main-looper time.
 */
package com.ralrelio.meditationmusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.remoteconfig.RemoteConfigInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /**
     * Each call builds a new MainActivity through create, start and resume. Preferences written
     * within one test persist into later calls, which the second launch relies on.
     */
    static MainActivity launch() {
        // The host's part: Android starts the manifest's providers with the app; Robolectric does not.
        Robolectric.setupContentProvider(RemoteConfigInitProvider.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ralrelio.meditationmusic", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void firstStartAsksForTermsAcceptingStartsRemoteConfigLaterStartGoesStraightOn() {
        MainActivity main = launch();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TermsAndPolicyAcceptance.class.getName(), asked.intent.getComponent().getClassName());
        assertNull(main.remoteConfig);

        // The terms screen is built from the same intent main asked with, so the click runs the
        // real acceptance code and stores the flag.
        Activity terms = Robolectric.buildActivity(TermsAndPolicyAcceptance.class, asked.intent).setup().get();
        terms.findViewById(R.id.terms_accept).performClick();
        assertTrue(terms.isFinishing());
        // Robolectric delivers no result between activities by itself. receiveResult hands main
        // the code the terms screen set, and idling lets the work main posts run before the
        // checks.
        shadowOf(main).receiveResult(asked.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.remoteConfig);
        assertTrue(main.mPersonalizedAds);
        assertTrue(main.mInterstitial.isLoaded());

        MainActivity later = launch();
        assertNull(shadowOf(later).getNextStartedActivityForResult());
        assertNotNull(later.remoteConfig);
    }

    @Test
    public void mainScreenShowsBackgroundTitleRotatingPlayButtonAndUnlitLikeButton() {
        MainActivity main = launch();
        assertNotNull(((ImageView) main.findViewById(R.id.bkg)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.title)).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A positive rotation after two seconds of looper time shows the play button's background
        // animation is running.
        assertTrue(main.findViewById(R.id.button_zwierzeta_bkg1).getRotation() > 0);
        assertEquals(R.drawable.button_main_bkg_off,
                shadowOf(main.findViewById(R.id.button_like).getBackground()).getCreatedFromResId());
    }
}
