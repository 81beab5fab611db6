// Stand-in for the maker's crash-reporting library: reports go to the Android log only.
package com.medio.catchexception;

import android.util.Log;

public class CatchException {
    private static final String TAG = "CatchException";

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
