/*
 * Exercises the set-as menu of ImagesActivity under Robolectric. Each test taps the ringtone
 * button and picks an entry by its listItemType; the assertions show 1 ringtone, 2 notification, 3
 * contact ringtone, 4 alarm and 5 wallpaper. It then checks the media inserts recorded by the
 * ContentResolver shadow, the system settings, the toast and the dialog. Permission steps are
 * played by hand: app-op modes for writing settings, granted or refused runtime permissions, and
 * results handed back to the activity, while Contacts stands in for the device's contacts.
 */
package com.ralrelio.meditationmusic;

import static android.provider.ContactsContract.Contacts.CUSTOM_RINGTONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.ListView;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetAsTest {
    private Application app;
    private ImagesActivity player;
    private ShadowContentResolver resolver;

    /** The device's contacts: data row 5 belongs to contact 7, lookup key "k7". */
    public static class Contacts extends ContentProvider {
        String ringtone;
        public boolean onCreate() { return true; }
        /**
         * Rows have one column, so the app's projection must name exactly one or addRow throws;
         * any other path, such as data/6, yields an empty cursor.
         */
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            if (path.equals("/data/5")) cursor.addRow(new Object[] {"k7"});
            if (path.equals("/contacts/lookup/k7")) cursor.addRow(new Object[] {7});
            return cursor;
        }
        /**
         * Records the contact id from the URI's last segment and the ringtone value, always
         * reporting one row changed.
         */
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            ringtone = uri.getLastPathSegment() + " " + values.get(CUSTOM_RINGTONE);
            return 1;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    @Before
    public void openPlayer() {
        app = RuntimeEnvironment.getApplication();
        // Any media source reports a 60 s duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The host hands out the service the player binds to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), Robolectric.buildService(MusicService.class).create().get().onBind(null));
        player = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        resolver = shadowOf(player.getContentResolver());
    }

    /**
     * If no entry has that type nothing is clicked; idling lets the chosen action run before the
     * test checks it.
     */
    private AlertDialog choose(int type) {
        player.findViewById(R.id.ringtone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (((SetAsTypes.SetAsType) list.getItemAtPosition(i)).listItemType == type)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Sets how the write-settings app op answers for this app; under MODE_DEFAULT or MODE_ERRORED
     * the app first sends the user to the settings screen, as the tests show.
     */
    private void allowWriteSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private String setting(String name) { return Settings.System.getString(player.getContentResolver(), name); }

    /**
     * Values of the newest recorded insert; fails with an index error if nothing was inserted.
     */
    private ContentValues lastInsert() {
        return resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1).getContentValues();
    }

    private String toast() { return ShadowToast.getTextOfLatestToast(); }

    @Test
    public void ringtoneAsksToWriteSettingsThenBecomesTheTaggedDefault() throws Exception {
        allowWriteSettings(AppOpsManager.MODE_DEFAULT);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        Uri entry = Uri.parse("content://media/external_primary/audio/media/1");
        // The stream registered for the first media entry catches the bytes the app writes into
        // the new ringtone, so its tag can be read afterwards.
        resolver.registerOutputStream(entry, stored);
        AlertDialog dialog = choose(1);
        ShadowActivity.IntentForResult screen = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.intent.getAction());
        // The op is allowed before the screen returns cancelled, and the sound is still set, so
        // the app goes by the op rather than the result code.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(player).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(entry.toString(), setting(Settings.System.RINGTONE));
        assertEquals("Ringtones", lastInsert().get("relative_path"));
        assertEquals("Done", toast());
        assertFalse(dialog.isShowing());
        // The captured bytes go to a temporary .ogg file because AudioFileIO picks its reader by
        // file extension.
        File sound = File.createTempFile("stored", ".ogg");
        Files.write(sound.toPath(), stored.toByteArray());
        assertEquals("Meditation Music: Forest Rain", AudioFileIO.read(sound).getTag().getFirst(FieldKey.TITLE));
    }

    @Test
    public void notificationAndAlarmSetTheirDefaultsWhenSettingsAreWritable() {
        // No app-op mode is set here, and the app writes the defaults without asking.
        choose(2);
        assertEquals("Notifications", lastInsert().get("relative_path"));
        assertEquals(true, lastInsert().get("is_notification"));
        assertNotNull(setting(Settings.System.NOTIFICATION_SOUND));
        choose(4);
        assertEquals("Alarms", lastInsert().get("relative_path"));
        assertNotNull(setting(Settings.System.ALARM_ALERT));
        // Each type sets only its own default, so the ringtone stays unset.
        assertNull(setting(Settings.System.RINGTONE));
        assertEquals("Done", toast());
    }

    @Test
    public void contactRingtoneGoesToThePickedContact() {
        // Registers the fake contacts under the real authority so the app's contact queries and
        // its update reach it.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        choose(3);
        ShadowActivity.PermissionsRequest asked = shadowOf(player).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // 0 is PERMISSION_GRANTED for both contact permissions; granting first makes the app's own
        // check agree.
        player.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        ShadowActivity.IntentForResult picker = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(player).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "data/5")));
        // data/5 leads through lookup key k7 to contact 7, whose custom ringtone becomes the
        // inserted media entry.
        assertEquals("7 content://media/external_primary/audio/media/1", contacts.ringtone);
        assertEquals("Done", toast());
        // The permissions are held now, so this goes straight to the picker; data/6 has no row,
        // and the app reports an error instead.
        choose(3);
        picker = shadowOf(player).getNextStartedActivityForResult();
        shadowOf(player).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "data/6")));
        assertEquals("The sound could not be set. Error code: 7", toast());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-mdpi")
    public void wallpaperIsThePictureScaledAndCroppedToTheScreen() {
        // The qualifiers fix a 400 by 800 dp mdpi screen, and the wallpaper must match the
        // activity's display metrics exactly.
        AlertDialog dialog = choose(5);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(player)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(player.metrics.widthPixels, wallpaper.getWidth());
        assertEquals(player.metrics.heightPixels, wallpaper.getHeight());
        assertEquals(0xff2e7d32, wallpaper.getPixel(0, 0));
        assertEquals("Done", toast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedPermissionsSetNothing() {
        choose(3);
        ShadowActivity.PermissionsRequest asked = shadowOf(player).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, asked.requestedPermissions);
        // -1 is PERMISSION_DENIED for both.
        player.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1});
        assertEquals("Permission not granted.", toast());
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        choose(2);
        // The settings screen comes back cancelled with the op still errored, so nothing is
        // inserted or written.
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission not granted.", toast());
        assertNull(setting(Settings.System.NOTIFICATION_SOUND));
        assertTrue(resolver.getInsertStatements().isEmpty());
    }
}
