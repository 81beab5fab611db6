// Stand-in for Firebase Remote Config with no server: the defaults from the app's XML resource
// are the active values, and a fetch completes without bringing anything new.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance = null;

    private final Context context;
    private final HashMap<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = null;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** Called by RemoteConfigInitProvider when the app starts, as the real library is set up. */
    static void initialize(Context context) {
        instance = new FirebaseRemoteConfig(context.getApplicationContext());
    }

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null)
            throw new IllegalStateException("RemoteConfigInitProvider has not run");
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads the <defaultsMap><entry><key/><value/></entry> format of remote config defaults. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = "";
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG)
                    tag = parser.getName();
                else if (event == XmlPullParser.END_TAG)
                    tag = "";
                else if (event == XmlPullParser.TEXT && tag.equals("key"))
                    key = parser.getText().trim();
                else if (event == XmlPullParser.TEXT && tag.equals("value") && key != null)
                    defaults.put(key, parser.getText().trim());
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(defaults.get(key));
    }

    public long getLong(String key) {
        String value = defaults.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    /** No server answers, so nothing new is activated: the result is false. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }
}
