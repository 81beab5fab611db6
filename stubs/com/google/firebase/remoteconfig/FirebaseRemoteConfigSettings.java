package com.google.firebase.remoteconfig;
// SKELETON
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) { throw new UnsupportedOperationException("to be written"); }
        public FirebaseRemoteConfigSettings build() { throw new UnsupportedOperationException("to be written"); }
    }
}
