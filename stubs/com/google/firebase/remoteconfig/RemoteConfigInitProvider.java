// Stand-in for the Firebase init provider: the system starts it with the app, before any
// activity, so FirebaseRemoteConfig.getInstance() has the application context without being given it.
package com.google.firebase.remoteconfig;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class RemoteConfigInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FirebaseRemoteConfig.initialize(getContext());
        return false;
    }

    // It holds no data.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
