package com.google.firebase.remoteconfig;
import com.google.android.gms.tasks.Task;
// SKELETON
public class FirebaseRemoteConfig {
    public static FirebaseRemoteConfig getInstance() { throw new UnsupportedOperationException("to be written"); }
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) { throw new UnsupportedOperationException("to be written"); }
    public Task<Void> setDefaultsAsync(int resourceId) { throw new UnsupportedOperationException("to be written"); }
    public boolean getBoolean(String key) { throw new UnsupportedOperationException("to be written"); }
    public long getLong(String key) { throw new UnsupportedOperationException("to be written"); }
    public Task<Boolean> fetchAndActivate() { throw new UnsupportedOperationException("to be written"); }
}
