package com.ralrelio.meditationmusic.util;

import android.app.ActivityManager;
import android.content.Context;

import com.ralrelio.meditationmusic.MusicService;

public class ServiceUtilities {

    /**
     * True while this app's MusicService runs. getRunningServices still lists the caller's own
     * services on every version.
     */
    @SuppressWarnings("deprecation")
    public static boolean MusicServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MusicService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
