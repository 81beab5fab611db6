package com.ralrelio.meditationmusic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.medio.locale.LocaleManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Foreground service that plays the grouped looped sounds for one position, counts down the close
 * and slideshow timers once per second, broadcasts its state to the activity and follows audio
 * focus.
 */
public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener {

    //audio files used din app
    private ArrayList<String> musicFiles;

    //used to play
    private GroupedAudioPlayers players = null;

    //the state of for playing in group. if player is not in playFlag is not played
    private ArrayList<Integer> playFlags = new ArrayList<>();

    //pending intent
    private PendingIntent activityPendingIntent;
    private Intent activityIntent;
    private int pendingRequestCode = 1000;

    public static final String BROADCAST_ACTION = "com.ralrelio.meditationmusic.broadcast";
    private final Handler handler = new Handler();

    private final IBinder binder = new MusicBinder();
    private AudioManager audioManager;

    private boolean closeRequested = false;
    private boolean nextTrack = false;

    private Intent broadcastIntent;

    //number of seconds till close current audio
    private int timer = ImagesActivity.TIMER_STATE_OFF;      //close app after timer seconds

    //number of seconds to change to next track
    private int slideshowTimer = ImagesActivity.TIMER_STATE_OFF;      //time to change image and play the song

    private int slideshowTimerDefault = ImagesActivity.TIMER_STATE_OFF;      //time to change image and play the song


    private int position = -1;
    private String language = "";
    private float fadeStep = 0;
    private float timerAtFadeStart = 0; //value of timerwhen fading start

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Gives a negative per-second volume change that takes the loudest player to zero when timer
     * reaches zero, for example max 60 and timer 60 give -1 per tick. A max of 0 gives 0, which is
     * replaced below so that fadeStep stays nonzero, because other code treats fadeStep 0 as timer
     * off. With timer 0 the float division gives an infinite or NaN step instead of throwing.
     */
    private float computeFadeStep()
    {
        //timer is the seconds from xx:00
        float step = (float)players.getMaxPlayerVolume() / -timer;
        //make the steps small to assure the update of volume on each iteration
        if (step == 0) step = -0.0001f;
        return step;
    }

    private int tickCount = 0;
    private boolean destroyed = false;

    //used to do some actions each second
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (destroyed) return;

            //tick count is used to increase timer counters only each second
            //it is used when different criteria are fullfilled in ticker
            tickCount++;
            // Every per-second action is inside this block. The modulo at the end always resets
            // tickCount to 0, so every run of the ticker does this work.
            if (tickCount == 1) {
                //for time is value > 0 decrease the time remaining and send the new value as intent to activity
                //fade 1 minute before timer expires
                if (timer == 60) {
                    fadeStep = computeFadeStep();
                    // Recording where the fade began lets later code add the fade already applied,
                    // (timerAtFadeStart - timer) * fadeStep. For example, step -1, start 60 and
                    // timer 45 give -15.
                    timerAtFadeStart = 60;   //timer is at 60 start to go down

                    //mute the volume to fade it in
                    players.updateVolume(0);
                }

                //fade is just for the last 60 seconds
                if (timer <= 60 && timer > 0) {
                    players.updateVolume(fadeStep);
                }

                //stop player when timer finished
                if (timer <= 1 && fadeStep != 0) {
                    //stop any player that is plaing
                    players.stop();
                    closeRequested = true;
                }

                //decrease timer
                if (timer > 0)
                    timer--;

                //check + compute next track
                if (slideshowTimer == 1 && playFlags != null) {
                    //we can play the next only if we have more that one flag active
                    byte numberOfActiveFlags = 0;
                    for (int i = 0; i < playFlags.size(); i++) {
                        if (playFlags.get(i) == 1)
                            numberOfActiveFlags++;
                    }
                    // With one active flag or none there is nothing else to move to. The search
                    // below only ends at an entry whose flag is nonzero and that has both a
                    // drawable and a raw resource named by musicFiles. playFlags must not be
                    // longer than musicFiles.
                    if (numberOfActiveFlags > 1) {
                        nextTrack = true;
                        do {
                            position = (position + 1) % playFlags.size();
                            //check flag play, sound and image
                            if (getPhotoId(position) != 0 && getSoundId(position) != 0 && playFlags.get(position) != 0)
                                break;
                        } while (true);
                    } else {
                        // Restarts a full period without changing track.
                        nextTrack = false;
                        slideshowTimer = slideshowTimerDefault;
                    }
                }

                //for slideshowtimer
                if (slideshowTimer > 0)
                    slideshowTimer--;
            }

            //send the data to activity for display
            broadcastIntent.putExtra("mPos", position);
            broadcastIntent.putExtra("timer", timerToString(timer));
            broadcastIntent.putExtra("slideshowTimer", timerToString(slideshowTimer));
            broadcastIntent.putExtra("next", nextTrack);


            broadcastIntent.putExtra("close", closeRequested);
            sendBroadcast(broadcastIntent);

            if (tickCount == 1) {
                if (!closeRequested) {
                    if (timer > 0)
                        notificationBuilder.setContentText(getString(R.string.notifyTimeToClose) + " " + timerToString(timer));
                    else
                        notificationBuilder.setContentText(getString(R.string.clickToOpen));
                    // Uses the same id as startForeground, so the foreground notification is
                    // updated in place.
                    notificationManager.notify(31071973, notificationBuilder.build());
                } else {
                    // The flag is written before stopSelf so that it is on disk when the service
                    // goes away.
                    saveClosedFlag();
                    stopForeground(true);
                    stopSelf();
                }

                // The next track is loaded after the broadcast, so in this tick the activity
                // receives next=true together with the new position.
                if (nextTrack) {
                    reinit(position);
                    slideshowTimer = slideshowTimerDefault;

                    //ya disable the send of next track
                    nextTrack = false;
                }
            }

            // Any number modulo 1 is 0.
            tickCount = tickCount % 1;
            //schedule next tick
            handler.postDelayed(this, 1000);
        }
    };
    private boolean fadeOnClose = true;

    /**
     * Points the notification at the new position, then either toggles play flags on the existing
     * players or rebuilds them.
     */
    private void loadPosition(int position) {
        this.position = position;

        //update notification
        activityIntent.removeExtra("mPosition");
        activityIntent.putExtra("mPosition", this.position);
        // The old PendingIntent is replaced and cancelled so that the one fetched next carries the
        // new mPosition extra.
        PendingIntent pendingIntentClear = PendingIntent.getActivity(this, pendingRequestCode, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        pendingIntentClear.cancel();
        activityPendingIntent = PendingIntent.getActivity(this, pendingRequestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(activityPendingIntent);
        notificationManager.notify(31071973, notificationBuilder.build());


        //update players with new settings
        PlayersGroupSettings playerSettings = new PlayersGroupSettings(MusicService.this);
        playerSettings.loadPlayersSettigns(this.position);

        //if sounds are the same, just update teh play flags
        if (players.size() == playerSettings.size() && (players.size() <= 0 || players.get(0).soundPos == position)) {
            //just set the play flags so needs to stop sounds
            for (int playerIdx = 0; playerIdx < playerSettings.size(); playerIdx++) {
                if (players.get(playerIdx).play != playerSettings.get(playerIdx).play) {
                    players.get(playerIdx).play = playerSettings.get(playerIdx).play;

                    if (!players.get(playerIdx).play)
                        players.stopUnwantedPlayers();
                }
            }
        }
        else {
            //release current players
            players.release(false);

            //add players and play it
            float softVolumeDelta = (timerAtFadeStart - timer) * fadeStep;
            for (int playerIdx = 0; playerIdx < playerSettings.size(); playerIdx++) {
                int newVolume = (int) (playerSettings.getScaledPlayerVolume(playerIdx) + softVolumeDelta);
                if (newVolume < 0)
                    newVolume = 0;
                players.add(LoopedPlayer.create(MusicService.this, playerSettings.get(playerIdx).soundId, true),
                        newVolume, playerSettings.get(playerIdx).soundPos, playerSettings.get(playerIdx).play);
            }
        }
    }

    private boolean focusLost = false;

    @Override
    public void onAudioFocusChange(int focusChange) {
        //gain focus
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusLost = false;
                players.start();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //lost focus for short time probably gain fast
                focusLost = true;
                players.pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                //lost focus for long: pause, no gain will come to start again
                players.pause();
                break;
        }
    }

    /************************
     * Service Binding
     ************************/
    public class MusicBinder extends Binder {
        MusicService getService() {
            // Return this instance of LocalService so clients can call public methods
            return MusicService.this;
        }
    }

    private void saveClosedFlag() {
        SharedPreferences sharedPref = getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("closedFromService", true);
        // commit writes synchronously and returns only after the write, unlike apply.
        editor.commit();
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has no sound, lights or vibration, so the per-second updates are silent.
            NotificationChannel mChannel = new NotificationChannel("MeditationMusicsChannel", "MusicService",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("");
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        activityIntent = new Intent(this, ImagesActivity.class);
        activityIntent.putExtra("fromNotifi", true);
        activityIntent.putExtra("mPosition", 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activityIntent.putExtra("android.provider.extra.CHANNEL_ID", "MeditationMusicsChannel");
            activityIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        }

        PendingIntent pendingIntentClear = PendingIntent.getActivity(this, pendingRequestCode, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        pendingIntentClear.cancel();

        activityPendingIntent = PendingIntent.getActivity(this, pendingRequestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(this, "MeditationMusicsChannel")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("")
                .setTicker("Loading...")
                .setOngoing(true) // Setting it to true prevents notifications from being swiped away by the user (making it a sticky notification).

                .setContentIntent(activityPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_adaptive);
        } else {
            notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
            notificationBuilder.setSmallIcon(R.drawable.icon_notification);

            //for large icon
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
             notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_adaptive));
            else
             notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_notification))
                    .setColorized(true)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowCancelButton(false))
                    .setColor(ContextCompat.getColor(this, R.color.background_of_notification))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        // The id 31071973 is shared with the notify calls in the ticker and in loadPosition, so
        // all three must stay equal.
        startForeground(31071973, notificationBuilder.build());
    }


    /**
     * This method accepts time in seconds and returns a string in the format hh:mm:ss followed by "s"
     */
    public static String timerToString(int timerInSeconds) {
        int minutes = timerInSeconds / 60;
        int seconds = timerInSeconds % 60;
        int hours = minutes/60;
        minutes = minutes%60;

        return String.format("%02d:%02d:%02ds", hours, minutes, seconds);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied before super, so getString in this service returns the chosen
        // language.
        language = LocaleManager.getLanguage(base);
        super.attachBaseContext(LocaleManager.updateConfig(base, language));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.updateConfig(this, newConfig);
    }

    public void resetSlideshowTimer()
    {
        // Only a slideshow that is running and has a period is restarted.
        if (slideshowTimer != 0 && slideshowTimerDefault != 0)
            slideshowTimer = slideshowTimerDefault;
    }

    /***********************
     * LIFECYCLE METHODS
     * ********************/
    @Override
    public void onCreate() {
        super.onCreate();
        if (ImagesActivity.debug) {
            Toast.makeText(getApplicationContext(), "service onCreate()", Toast.LENGTH_LONG).show();
        }

        players = new GroupedAudioPlayers();
        broadcastIntent = new Intent(BROADCAST_ACTION);

        // The ticker runs once per second for the whole life of the service. The first tick comes
        // 1 s later, after startForegroundNotification below has created notificationBuilder on
        // this same thread.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);

        // Get the system audio focus service
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Focus is requested only once, here, and the result is not checked.
        audioManager.requestAudioFocus(MusicService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Initialize resources
        //get list of music files
        musicFiles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.musics_files)));

        notificationManager = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? getSystemService(NotificationManager.class) : (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        if (ImagesActivity.debug) {
            Toast.makeText(getApplicationContext(), "service onBind()", Toast.LENGTH_LONG).show();
        }

        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        if (ImagesActivity.debug) {
            Toast.makeText(getApplicationContext(), "service onUnbind()", Toast.LENGTH_LONG).show();
        }
        // Returning false means onRebind is never called.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before removeCallbacks, so that a tick already running returns without doing
        // anything.
        destroyed = true;
        handler.removeCallbacks(ticker);
        players.release(fadeOnClose);
        //release the audio gain focus
        audioManager.abandonAudioFocus(this);

        //stop notification
        if (null != notificationManager) {
            notificationManager.cancelAll();
            notificationManager = null;
        }

        if (ImagesActivity.debug) {
            Toast.makeText(getApplicationContext(), "service onDestroy()", Toast.LENGTH_LONG).show();
        }
        playFlags.clear();
    }

    /*****************************
    *      Access binding methods
    ******************************/

    public void setFadingOnClose() { fadeOnClose = true; }

    public void setMaxVolume() {
        players.setVolume(100);
    }

    public void setTimer(int newTimer) {
        timer = newTimer;
        // TIMER_STATE_OFF clears fadeStep, which disables the stop at expiry. Below 60 s the fade
        // starts at once from the current value; from 60 s up fadeStep is cleared too, and the
        // ticker starts the fade when timer reaches 60.
        if (timer == ImagesActivity.TIMER_STATE_OFF || timer >= 60)
            fadeStep = 0;
        else if (timer < 60) {
             if (players != null) {
                 fadeStep = computeFadeStep();
                 timerAtFadeStart = timer;
             }
         }
    }

    public int getTimer() { return timer; }

    public int getTrackDuration() {
        // Reads player 0, so at least one player must exist.
        return players.getTrackDuration(0);
    }

    public int getSecondsToEnd() {
        return players.getSecondsToEnd(0);
    }


    public int getmPosition() {
        return position;
    }

    public int getPhotoId(int position) {
        // getIdentifier returns 0 when no resource has that name, and the slideshow search relies
        // on that.
        return getResources().getIdentifier(musicFiles.get(position), "drawable", getPackageName());
    }

    public int getSoundId(int position) {
        return getResources().getIdentifier(musicFiles.get(position), "raw", getPackageName());
    }

    public void setVolume(int player, int volume)
    {
        // Applies the fade reached so far to the new volume. The step is then recomputed from the
        // new max, so the remaining ticks still end at zero, and the fade start moved so that
        // (timerAtFadeStart - timer) * fadeStep still gives the whole fade reached so far.
        float softVolumeDelta = (timerAtFadeStart - timer) * fadeStep;
        players.setVolume(player, volume + softVolumeDelta);

        if (timer < 60 && fadeStep != 0) {
            fadeStep = computeFadeStep();
            timerAtFadeStart = timer + softVolumeDelta / fadeStep;
        }
    }

    public void restoreDefaultVolumes()
    {
        PlayersGroupSettings settings = new PlayersGroupSettings(MusicService.this);
        settings.loadPlayersSettigns(position);
        // Uses the stored volumes without subtracting any fade in progress.
        for(int playerIdx = 0; playerIdx < settings.size(); playerIdx++)
            players.setVolume(playerIdx, settings.getScaledPlayerVolume(playerIdx));
    }

    public int getSlideshowTimer() {
        return slideshowTimer;
    }


    public void setSlideshowTimer(int slideshowTimer) {
        // The value sets both the current countdown and the period it is reset to.
        this.slideshowTimer = slideshowTimer;
        this.slideshowTimerDefault = slideshowTimer;
    }

    /**********************
     * Service Cred methiods
     * *********************/
    public void start(int position, ArrayList<Integer> flags, long vibrateTime) {

        //save flags received
        playFlags.clear();
        // The list is copied, so later changes to the caller's list have no effect.
        playFlags.addAll(flags);

        //set musicians delay for each sound
        players.setInterruptingTime(vibrateTime);

        //if none player initted load just the first on
        if (0 == players.size()) {
            loadPosition(position);
            // Players are loaded but not started while focus is lost, and start again on
            // AUDIOFOCUS_GAIN.
            if(focusLost) return;
        }
        else {
            //if already playing sounds ignore resume command.
            if (players.get(0).audioPlayer.isPlaying() || focusLost)
                return;
        }
        //to resume ask players return to play
        players.start();
    }

    public void reinit(int position)
    {
        loadPosition(position);
        if(!focusLost)
            players.start();
    }
}
