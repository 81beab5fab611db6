/*
 * Robolectric tests of the main screen's buttons, menu, gallery, quit dialog and like list. Each
 * test starts MainActivity with the terms already accepted and a chosen like list, so no terms
 * screen comes between. The helpers wrap the pattern every step needs: act, idle the main looper
 * so posted work runs, then read the next started activity, the latest toast or the latest dialog
 * from Robolectric's shadows. The tests read activity fields such as mInterstitial, galleryDialog
 * and mModelessDialog directly, so those must stay visible to the package.
 */
package com.ralrelio.meditationmusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.RemoteConfigInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> c;
    private MainActivity main;

    private static SharedPreferences prefs() {
        // The file name is written out here rather than taken from MainActivity, so it has to
        // match the one the app uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MMpreferences", 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acceptance and likes are stored before the activity is built, so setup goes straight on to
     * remote config and ads, and the like button is drawn from these likes.
     */
    private void start(Integer... likes) {
        prefs().edit().putBoolean("termsAccepted", true).commit();
        LikeList.saveLikeListInSharedPreferences(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(likes)));
        Robolectric.setupContentProvider(RemoteConfigInitProvider.class);
        c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        idle();
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    private void click(int id) {
        click(main.findViewById(id));
    }

    /**
     * Each call takes one intent off the shadow's queue, so null means nothing more was started
     * since the last read.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Lit means the background was built from button_main_bkg; the unlit one comes from
     * button_main_bkg_off, as the start test checks.
     */
    private boolean likeLit() {
        return shadowOf(main.findViewById(R.id.button_like).getBackground()).getCreatedFromResId() == R.drawable.button_main_bkg;
    }

    private void resolvable(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * A fresh ListMenu lists the items in the same order as the shown dialog, so the index of the
     * item with this icon is the row to click. An icon that is not in the menu clicks nothing.
     */
    private void menu(int image) {
        click(R.id.button_menu);
        ListMenu items = new ListMenu(main);
        for (int i = 0; i < items.menuListArray.size(); i++)
            if (items.menuListArray.get(i).listItemImage == image)
                ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
        idle();
    }

    private Dialog quit() {
        main.onBackPressed();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void playButtonOpensPlayerAfterInterstitial() {
        start();
        main.findViewById(R.id.button_zwierzeta).performClick();
        // The click only shows the interstitial; the player starts once the looper runs, and a new
        // interstitial is then loaded for next time.
        assertTrue(main.mInterstitial.isShowing());
        assertNull(next());
        idle();
        Intent player = next();
        assertEquals(ImagesActivity.class.getName(), player.getComponent().getClassName());
        // The default of 9 shows that type and position were really put as 0 and did not fall back
        // to a default.
        assertEquals(0, player.getByteExtra("type", (byte) 9));
        assertEquals(0, player.getIntExtra("mPosition", 9));
        assertTrue(main.mInterstitial.isLoaded());
    }

    @Test
    public void likeButtonOpensLikedList() {
        start(3);
        click(R.id.button_like);
        // Type 99 opens the player on the liked list rather than on a single track.
        assertEquals(99, next().getByteExtra("type", (byte) 0));
    }

    @Test
    public void likeButtonLitOnlyForRealLikedTrack() {
        // The activity is restarted with fresh likes each time. Lists holding only 1, 6 or both
        // count as no liked track, giving the empty-list toast and starting nothing, while adding
        // 5 lights the button.
        for (Integer[] likes : new Integer[][] {{}, {1}, {6, 1}}) {
            start(likes);
            assertFalse(likeLit());
            click(R.id.button_like);
            assertEquals(main.getString(R.string.like_list_empty), toast());
            assertNull(next());
        }
        start(1, 5);
        assertTrue(likeLit());
    }

    @Test
    public void likeListRoundTripKeepsOrderAndDuplicates() {
        // Order and duplicates survive the round trip, and saving an empty list loads back an
        // empty list.
        ArrayList<Integer> likes = new ArrayList<>(Arrays.asList(3, 0, 3, 12));
        LikeList.saveLikeListInSharedPreferences(RuntimeEnvironment.getApplication(), likes);
        assertEquals(likes, LikeList.loadLikeListFromSharedPreferences(RuntimeEnvironment.getApplication()));
        LikeList.saveLikeListInSharedPreferences(RuntimeEnvironment.getApplication(), new ArrayList<>());
        assertTrue(LikeList.loadLikeListFromSharedPreferences(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void galleryLikesAndOpensTrack() {
        start();
        click(R.id.button_gallery);
        // Row 3's like stores position 5 and row 2's thumbnail opens position 3, so rows and track
        // positions differ and the gallery maps one to the other.
        ViewGroup rows = main.galleryDialog.findViewById(R.id.gallery_container);
        assertEquals(4, rows.getChildCount());
        assertEquals("Ocean Waves", ((TextView) rows.getChildAt(1).findViewById(R.id.gallery_desc)).getText());
        click(rows.getChildAt(3).findViewById(R.id.gallery_like));
        assertEquals(Arrays.asList(5), LikeList.loadLikeListFromSharedPreferences(main));
        click(rows.getChildAt(2).findViewById(R.id.gallery_thumb));
        assertEquals(3, next().getIntExtra("mPosition", 0));
        // Opening a track closes the gallery, clears the field and empties the container; the like
        // made there already lights the main button.
        assertNull(main.galleryDialog);
        assertEquals(0, rows.getChildCount());
        assertTrue(likeLit());
    }

    @Test
    public void shareOpensChooser() {
        start();
        click(R.id.button_share);
        // The chooser carries the real send intent in EXTRA_INTENT, so that is unwrapped before
        // its type and text are checked.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Meditation Music\n\nhttps://play.google.com/store/apps/details?id=com.ralrelio.meditationmusic",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuItemsAct() {
        start();
        menu(R.drawable.ic_button_menu_message);
        String mail = next().getData().toString();
        // Only the start of the subject, with app name and version, and the recipient are pinned
        // down; what lies between may vary.
        assertTrue(mail, mail.startsWith("mailto:?subject=Meditation Music 1.0 (1) ") && mail.endsWith("&to=feedback@example.com"));
        menu(R.drawable.ic_button_menu_licences);
        TextView credits = main.mModelessDialog.findViewById(R.id.licence_txt1);
        assertTrue(credits.getText().toString().startsWith("Forest Rain by Placeholder tone\n"));
        click(main.mModelessDialog.findViewById(R.id.licenceOK));
        // Before resolvable is called the store link cannot open, so more apps shows the fallback
        // toast; afterwards the rating item stores rated and opens the store.
        menu(R.drawable.ic_button_menu_more_apps);
        assertEquals(main.getString(R.string.otherIntentException), toast());
        resolvable("market://details?id=com.ralrelio.meditationmusic");
        menu(R.drawable.ic_button_menu_like);
        assertTrue(prefs().getBoolean("rated", false));
        assertEquals("market://details?id=com.ralrelio.meditationmusic", next().getDataString());
        menu(R.drawable.ic_button_menu_termofuse);
        assertEquals(main.getString(R.string.terms_of_use), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        menu(R.drawable.ic_button_menu_language);
        // Picking the second language recreates the activity, so the controller now holds a new
        // instance whose resources are in that language.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertNotSame(main, c.get());
        assertEquals("Muzyka medytacyjna", c.get().getString(R.string.app_name));
    }

    @Test
    public void backShowsQuitDialogAfterInterstitialAndYesQuits() {
        start();
        // The quit dialog comes only after the interstitial: back shows it, idling closes it and
        // loads the next one, and then the dialog's yes counts the run and finishes.
        main.onBackPressed();
        assertTrue(main.mInterstitial.isShowing());
        idle();
        assertTrue(main.mInterstitial.isLoaded());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.quitDlgButtonYes));
        assertEquals(2, prefs().getInt("runCnt", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void quitDialogOffersRatingFromSecondRunUntilRated() {
        // On a first run the rating text is hidden and the button offers other apps. With runCnt
        // set to 2 the rating shows, and once rated the picture is hidden again and the button
        // goes back to other apps.
        start();
        Dialog dialog = quit();
        assertEquals(View.GONE, dialog.findViewById(R.id.quit_dlg_text1).getVisibility());
        assertEquals(main.getString(R.string.otherAppsTitle), ((TextView) dialog.findViewById(R.id.quitDlgButtonRate)).getText());
        click(dialog.findViewById(R.id.quitDlgButtonNo));
        assertFalse(dialog.isShowing());
        prefs().edit().putInt("runCnt", 2).commit();
        dialog = quit();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.quit_dlg_text1).getVisibility());
        resolvable("market://details?id=com.ralrelio.meditationmusic");
        click(dialog.findViewById(R.id.quitDlgButtonRate));
        assertTrue(prefs().getBoolean("rated", false));
        assertEquals("market://details?id=com.ralrelio.meditationmusic", next().getDataString());
        dialog.dismiss();
        dialog = quit();
        assertEquals(View.GONE, dialog.findViewById(R.id.quit_dlg_image).getVisibility());
        assertEquals(main.getString(R.string.otherAppsTitle), ((TextView) dialog.findViewById(R.id.quitDlgButtonRate)).getText());
    }

    @Test
    public void remoteConfigDefaultsReachFlagsAndAdsStart() {
        // With no fetched values the defaults decide: transition and quit interstitials on,
        // banners off.
        start();
        assertTrue(main.mShowTransitionInterstitial);
        assertTrue(main.mShowQuitInterstitial);
        assertFalse(main.mShowBannerAds);
        assertTrue(main.mInterstitial.isLoaded());
    }
}
