/*
 * Shows one meditation track's picture full screen and drives a bound, started MusicService that
 * plays it. onCreate builds parallel name and file lists plus per-track enabled flags, then moves
 * to the first playable track. onResume binds the service, starting it first if it is not running,
 * and registers a receiver. From then on, service broadcasts move the picture to the next track,
 * update the timer texts, or close the screen, and the arrow buttons move it the other way and
 * reinitialise the service. A sleep timer, a slideshow timer, per-track extra sound rows and a
 * like toggle are layered on that state, and the paused flag tears the service down and rebuilds
 * it. The "set as" chooser leads through permission and write-settings checks into setRingtone,
 * which copies the raw track into MediaStore and then hands it to RingtoneManager or, for a
 * contact, to a contact picker answered in onActivityResult.
 */
package com.ralrelio.meditationmusic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrelio.meditationmusic.util.ServiceUtilities;
import com.ralrelio.meditationmusic.util.Utilities;
import com.medio.catchexception.CatchException;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.wallpaper.LibraryWallpaperBitmaps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * Holds the current track index and mirrors the service's timers, so most UI refreshes read these
 * fields rather than asking the service again.
 */
public class ImagesActivity extends BaseActivity {

	/**
	 * Used for every runtime permission request here; onRequestPermissionsResult judges all
	 * results under it the same way and then continues according to setAsType.
	 */
	public final static int REQUEST_PERMISSION_CODE = 23;
	/**
	 * Returned from the system write-settings screen; onActivityResult retries setRingtone only if
	 * the permission now holds.
	 */
	public final static int WRITE_SETTINGS_PERMISSION_CODE = 24;
	/**
	 * Identifies the contact picker that setRingtone opens for a contact ringtone; its result
	 * carries the picked contact to onActivityResult.
	 */
	public final static int CONTACT_CHOOSER_ACTIVITY_CODE = 73729;
	
	static {
		// Runs once when the class loads, before any layout is inflated, so vector drawables in
		// the layouts can be loaded from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	
	public static boolean debug = false;
	
	/**
	 * Zero marks a timer as off. Any other value in timerValue or slideshowTimerValue is a
	 * duration in seconds taken from the time picker.
	 */
	public static int TIMER_STATE_OFF = 0;
	private int timerValue = TIMER_STATE_OFF;
	private int slideshowTimerValue = TIMER_STATE_OFF;
	/**
	 * Read from shared preferences in onResume. When it is true the screen finishes at once, and
	 * unbindMusicService skips both unregistering and unbinding.
	 */
	private boolean closedFromService = false;
	
	/**
	 * Has one entry per track index. A nonzero entry lets isPlayable accept the track. The list is
	 * filled in onCreate and passed to musicService.start.
	 */
	private final ArrayList<Integer> playerEnabledFlags = new ArrayList<>();
	/**
	 * Track indices the user liked, loaded in onCreate and saved again after every toggle of the
	 * like button.
	 */
	private ArrayList<Integer> likedPositions = null;
	
	private MyImageSwitcher imageSwitcher = null;

	
	/**
	 * When true, the service has been stopped and unbound by the play/pause button. onResume and
	 * onPause then skip binding and unbinding, and the timer toggles are disabled.
	 */
	private boolean paused = false;
	/**
	 * musicNames and musicFiles are parallel lists indexed by position. Each file entry is used as
	 * a resource name, looked up both as a drawable and as a raw sound.
	 */
	private ArrayList<String> musicNames;
	private ArrayList<String> musicFiles;
	
	private ToggleButton timerToggle;
	private ToggleButton slideshowToggle;

	private ImageView timerTopImage;
	private LinearLayout timerBar;
	private LinearLayout slideshowTimerBar;
	private TextView timerTextView;
	private TextView slideshowTimerTextView;
	
	private MusicService musicService;
	private Intent serviceIntent;
	RemoteControlClientCompat remoteClient;
    AudioManager audioManager;
    
    /**
     * The MediaStore entry produced by the last setRingtone. It is kept in the saved instance
     * state so the contact picker's result can still use it if the screen is recreated.
     */
    private Uri newRingtoneUri = null;
    /**
     * Lock-screen artwork decoded in onPause and recycled in the next onResume.
     */
    private Bitmap lastBitmap = null;
	
	/**
	 * Index of the shown track in musicNames and musicFiles. Every navigation path leaves it on an
	 * index that passes isPlayable.
	 */
	private int position = 0;
	
	// 1 ringtone, 2 notification, 3 contact ringtone, 4 alarm, 5 wallpaper
	private int setAsType = 0;
	/**
	 * The chooser dialog whose item started the current set-as action; each action dismisses it
	 * and clears this field when it ends.
	 */
	private DialogInterface setAsDialog = null;
	
	/**
	 * Guards every call on musicService. It is cleared before unbinding, so code after that point
	 * does not use the service even if unbinding throws.
	 */
	private boolean serviceBound = false;
	
	private ServiceConnection musicServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The serviceBound check makes a repeated connection callback a no-op while the screen
			// still counts itself as bound.
			MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
			if (!serviceBound) {
				musicService = binder.getService();
				serviceBound = true;
				// A service position of -1 keeps the screen's own index. Any other value is
				// adopted, so after rebinding the screen shows the track that is actually playing.
				int servicePosition = musicService.getmPosition();
				int previousPosition = position;
				if (servicePosition != -1) position = servicePosition;
				// The picture is redrawn only when the track changed or no zoom animation is
				// running, so an animation already in progress on the same picture is not
				// restarted.
				if ((previousPosition != position) || !imageSwitcher.isZoomingAnimationInProgress()) {
					setActualImage((char)0);
					updateVolumeControls(true);
				}
				// Starts or continues playback with the screen's track, the enabled flags and the
				// base class's audio-interrupt setting.
				musicService.start(position, playerEnabledFlags, mAudioInterruptingTimeMin);
				// The service owns both countdowns, so their values are copied back here and the
				// timer views are redrawn from them.
				timerValue = musicService.getTimer();
				slideshowTimerValue = musicService.getSlideshowTimer();
				updateTimerViews();
				if (debug) Log.d("ImagesActivity", "onServiceConnected");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Drops the reference and redraws the timer views from the cached values, which are
			// left as they were.
			musicService = null;
			serviceBound = false;
			updateTimerViews();
			Log.e("MusicService", "onServiceDisconnected");
		}
	};
	
	/**
	 * From Android Q on this returns true without any check, because setRingtone writes there
	 * through MediaStore rather than through a file path.
	 */
	private boolean hasStoragePermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return true;
		}
		else {
			return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
	}
	
	private boolean hasReadContactsPermission() {
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}
	private boolean hasWriteContactsPermission() {
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}
	
	
	/**
	 * Before Android M no runtime write-settings grant exists, so this returns true.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return (Settings.System.canWrite(mContext));
		else return true;
	}
	
	/**
	 * The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
	 */
	private void requestStoragePermission() {
		ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
	}
	
	/**
	 * Storage write is requested only below Q, the only case where hasStoragePermission actually
	 * checks it. Contacts read and write are requested on every version.
	 */
	private void requestContactsPermissions() {
		ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, REQUEST_PERMISSION_CODE);
		else
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,
					Manifest.permission.WRITE_CONTACTS}, REQUEST_PERMISSION_CODE);
	}
	
	/**
	 * With the permission already held this goes straight to setRingtone. Otherwise, on M and
	 * later, it opens this package's write-settings page and continues in onActivityResult. Before
	 * M canWriteSettings is true, so the first branch always runs there.
	 */
	private void requestWriteSettings() {
		if (canWriteSettings()) setRingtone();
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			intent.setData(Uri.parse("package:" + getPackageName()));
			try {
				startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_CODE);
			} catch (Exception e) {
				CatchException.logException(e);
				toastBottom(getString(R.string.permissionIntentException), (byte) 1);
			}
		}
	}
	
	/**
	 * A service that is not running is started as a foreground service before binding, so it stays
	 * alive after the screen unbinds. The receiver is registered on every call, so each call must
	 * be paired with unbindMusicService.
	 */
	private void bindMusicService() {
		Context applicationContext = getApplicationContext();
		serviceIntent = new Intent(applicationContext, MusicService.class);
		if (ServiceUtilities.MusicServiceRunning(applicationContext)) {
			bindService(serviceIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);
			if (debug) Toast.makeText(getApplicationContext(), "activity bind", Toast.LENGTH_LONG).show();
		}
		else {
			ContextCompat.startForegroundService(applicationContext, serviceIntent);
			bindService(serviceIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);
			if (debug) Toast.makeText(getApplicationContext(), "activity bind i start", Toast.LENGTH_LONG).show();
		}
		// Delivers the service's track-change, timer-text and close broadcasts to
		// onMusicBroadcast.
		registerReceiver(musicBroadcastReceiver, new IntentFilter(MusicService.BROADCAST_ACTION));
	}
	
	/**
	 * Unregistering and unbinding sit in separate try blocks, so a failed unregister still lets
	 * the unbind run. When the service closed the screen, both steps are skipped.
	 */
	private void unbindMusicService() {
		try {
			if (!closedFromService && musicBroadcastReceiver != null)
				unregisterReceiver(musicBroadcastReceiver);
		} catch (Exception e) {
			CatchException.logException(e);
		}
		try {
			if (!closedFromService && serviceBound) {
				// The flag is cleared before the call so nothing here calls the service again,
				// even if unbindService throws.
				serviceBound = false;
				unbindService(musicServiceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CatchException.logException(e);
		}
	}
	
	/**
	 * Returns player 0's volume to the caller under "playerVolume", but only when at least one
	 * player exists; otherwise the result carries an empty bundle.
	 */
	private void finishWithResult() {
		Bundle result = new Bundle();
		if (mVolumeControl != null && mVolumeControl.getPlayersCount() > 0)
			result.putInt("playerVolume", mVolumeControl.getPlayerVolume(0));
		Intent intent = new Intent();
		intent.putExtras(result);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Decodes the track picture at screen size in RGB_565 and pushes it as remote-control artwork.
	 * The client and its media-button broadcast are created and registered only once, then reused.
	 */
	private void updateRemoteArtwork(int position) {
		lastBitmap = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), getPhotoId(position), metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
		if (remoteClient == null) {
			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			remoteClient = new RemoteControlClientCompat(PendingIntent.getBroadcast(mContext, 0, mediaButtonIntent, 0));
			RemoteControlHelper.registerRemoteControlClient(audioManager, remoteClient);
		}
		remoteClient.editMetadata(true).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, lastBitmap).apply();
	}

	@Override
	protected void initUI() {
		super.initUI();
		
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		
		// A new switcher is made on each call to go with the freshly inflated layout.
		imageSwitcher = new MyImageSwitcher(mContext);
		imageSwitcher.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		setMuteButton();
		
		timerToggle = findViewById(R.id.settimer);
		slideshowToggle = findViewById(R.id.slideshow);
		timerTopImage = findViewById(R.id.timerTop);
		timerTextView = findViewById(R.id.timerView);
		timerBar = findViewById(R.id.timerBar);
		// In landscape the timer bar stays hidden while the timer is off. In portrait it stays
		// visible and shows the zero text.
		if (timerBar!=null) {
			if ((timerValue == TIMER_STATE_OFF) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) timerBar.setVisibility(View.INVISIBLE);
		}
		
		slideshowTimerBar = findViewById(R.id.slideshowTimerBar);
		
		slideshowTimerTextView = findViewById(R.id.slideshowTimerView);
		
		findViewById(R.id.buttonNext).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSwitchNext();
			}});
		
		findViewById(R.id.buttonPrevious).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSwitchBack();
			}});
		
		findViewById(R.id.minimize).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the user to the home screen without finishing this screen, so the started
				// service is not stopped and playback goes on.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}});
		
		findViewById(R.id.slideshow).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSlideshowTimer();
			}});
		
		findViewById(R.id.ringtone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRingtoneDialog();
			}});
		
		findViewById(R.id.like).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's selected state mirrors whether the current index is in
				// likedPositions.
				Button likeButton = findViewById(R.id.like);
				if (likeButton.isSelected()) {
					likeButton.setSelected(false);
					// Deletes every copy of the index, so a duplicate entry cannot keep the track
					// liked.
					while(likedPositions.contains(position)) 
						likedPositions.remove(likedPositions.indexOf(position));
				}
				else {
					likeButton.setSelected(true);
					likedPositions.add(position);
				}
				// The whole list is saved after each change, and a vibration confirms the tap.
				LikeList.saveLikeListInSharedPreferences(mContext, likedPositions);
				com.medio.myutilities.Utilities.vibrate(mContext);
			}});
		
		findViewById(R.id.mute).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mVolumeControl.controlSysVolume(0, false, true);
			}});
		
		findViewById(R.id.settimer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleTimer();				
			}});
		
		findViewById(R.id.timerTop).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while paused, matching the timer toggles that updateTimerViews disables
				// in that state.
				if (!paused) toggleTimer();				
			}});
		
		findViewById(R.id.timerView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleTimer();
			}});
		
		AppCompatButton playPauseButton = findViewById(R.id.playpause);
		playPauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing asks the service to fade out, unbinds and stops it, and turns off any
				// running timer so the views read zero. Resuming only binds again, which starts a
				// fresh service through bindMusicService.
				paused = !paused;
				if (paused) {
					// Requested before unbinding, while the service reference is still valid.
					if (serviceBound)
						musicService.setFadingOnClose();
					unbindMusicService();
					if (serviceIntent!=null) stopService(serviceIntent);
					// paused is already true here, so toggleTimer switches the timer off without
					// showing a toast.
					if (timerValue!=TIMER_STATE_OFF) toggleTimer();
					if (slideshowTimerValue!=TIMER_STATE_OFF) toggleSlideshowTimer();
					updateTimerViews();
				}
				else {
					bindMusicService();					
				}
				v.setSelected(paused);
			}});
		
		// The font is loaded from assets on every initUI call and applied only to the timer text.
		Typeface font = Typeface.createFromAsset(getAssets(), "Lato-Black.ttf" );
		TextView view = findViewById(R.id.timerView);
		view.setTypeface(font);
		
		// Restores the button to the saved paused state after recreation or a configuration
		// change.
		playPauseButton.setSelected(paused);
		updateTimerViews();
		createAds();
		updateLikeButton();
	}
	
	/**
	 * Called after every change of position so the like button matches the new track.
	 */
	private void updateLikeButton() {
		AppCompatButton likeButton = findViewById(R.id.like);
		likeButton.setSelected(likedPositions.contains(position));
	}

	/**
	 * When the slideshow timer is off, this only opens the picker; the timer starts only if the
	 * user confirms a nonzero time. When it is on, it is switched off, the service is told if
	 * bound, and the toast is shown only when not paused.
	 */
	private void toggleSlideshowTimer() {
		if (slideshowTimerValue == TIMER_STATE_OFF) showSlideshowTimerPicker();
		else {
			slideshowTimerValue = TIMER_STATE_OFF;
			if (serviceBound)
				musicService.setSlideshowTimer(slideshowTimerValue);
			if (!paused)
				toastBottom(getString(R.string.slideshow_stop), (byte) 3);
		}
		updateTimerViews();
	}
	
	/**
	 * The chosen row maps through SetAsTypes to a type code. Wallpaper needs no permission. A
	 * contact ringtone needs storage and both contact permissions. The other types need storage
	 * and then write settings. The dialog stays open and is kept in setAsDialog so the action can
	 * dismiss it when it ends.
	 */
	private void showRingtoneDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Utilities.getContextThemeWrapper(mContext));
		SetAsTypes setAsTypes = new SetAsTypes(mContext);
		builder.setSingleChoiceItems(new RingListAdapter(mContext, R.layout.ring_list_item, setAsTypes), -1,
	    		new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setAsType = setAsTypes.setAsTypesArray[which].listItemType;
						setAsDialog = dialog;
						if (setAsType == 5)
							setImageAsWallpaper();
						else if (setAsType == 3) {
							if (hasStoragePermission() && hasReadContactsPermission() && hasWriteContactsPermission())
								setRingtone();
							else requestContactsPermissions();
						}
						else if (hasStoragePermission()) requestWriteSettings();
						else requestStoragePermission();							
						}
					});
		// The base class's show and dismiss hooks bracket the dialog. The dismiss listener clears
		// mModelessDialog and refreshes the mute button.
		onModelessDialogShow();
	    mModelessDialog = builder.create();
	    mModelessDialog.setOwnerActivity((Activity) mContext);
		mModelessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	@Override
	    	public void onDismiss (DialogInterface dialog) {
	    		mModelessDialog = null;
	    		setMuteButton();
	    		onModelessDialogDismiss();
	    	}
	    });
		mModelessDialog.show();
	}
	
	/**
	 * When the timer is on, switching it off also calls restoreDefaultVolumes on a bound service.
	 * The toast is skipped while paused.
	 */
	private void toggleTimer() {
		if (timerValue == TIMER_STATE_OFF) showTimerPicker();
		else {
			timerValue = TIMER_STATE_OFF;
			if (serviceBound) {
				musicService.setTimer(timerValue);
				musicService.restoreDefaultVolumes();
			}
			if (!paused) toastBottom(getString(R.string.timerOff), (byte) 3);
		}
		updateTimerViews();
	}
	
	/**
	 * Draws both timers purely from the two cached values. An off timer resets its text to the
	 * zero string, and both toggles are disabled while paused.
	 */
	private void updateTimerViews() {
			if (timerValue == TIMER_STATE_OFF) {
				if (timerToggle!=null) timerToggle.setChecked(false);
				if (timerTopImage!=null) timerTopImage.setBackgroundResource(R.drawable.round_corner_left_bottom_green);
				if (timerBar!=null) {
					// Hidden only in landscape; in portrait the bar stays visible and shows the
					// zero text.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						timerBar.setVisibility(View.INVISIBLE);
				}
				timerTextView.setText(MusicService.timerToString(0));
			}
			else {
				if (timerToggle!=null) timerToggle.setChecked(true);
				if (timerTopImage!=null) timerTopImage.setBackgroundResource(R.drawable.round_corner_left_bottom_red);
				if (timerBar!=null) timerBar.setVisibility(View.VISIBLE);
			}
			if (slideshowTimerValue == TIMER_STATE_OFF) {
				if (slideshowToggle!=null) slideshowToggle.setChecked(false);
				if (slideshowTimerBar!=null) {
					slideshowTimerBar.setVisibility(View.GONE);
				}
				slideshowTimerTextView.setText(MusicService.timerToString(0));
			}
			else {
				if (slideshowToggle!=null) slideshowToggle.setChecked(true);
				if (slideshowTimerBar!=null) slideshowTimerBar.setVisibility(View.VISIBLE);
			}
			if (timerToggle!=null) timerToggle.setEnabled(!paused);
			if (slideshowToggle!=null) slideshowToggle.setEnabled(!paused);
	}
	
	/**
	 * The picker opens at zero hours and zero minutes. A zero result, or a service that is not
	 * bound, leaves the slideshow timer off and changes nothing.
	 */
	private void showSlideshowTimerPicker() {
		MyTimePickerDialog.OnTimeSetListener mTimeSetListener =
	            new MyTimePickerDialog.OnTimeSetListener() {
	                public void onTimeSet(int hour, int minutes) {
	                    if (serviceBound) {
	                    	// Hours and minutes become seconds: 1 hour 30 minutes gives 1*3600 +
	                    	// 30*60 = 5400.
	                    	int timerValue = hour*60*60+minutes*60;
	                    	if (timerValue > 0) {
		                    	// The assignment inside the call stores the value in the field and
		                    	// sends it to the service in one step.
		                    	musicService.setSlideshowTimer(slideshowTimerValue = timerValue);
		                    	toastBottom(getString(R.string.slideshow_start), (byte) 3);
		        				updateTimerViews();
		        				// Shows the starting countdown at once instead of waiting for the
		        				// service's first broadcast.
		        				showSlideshowTimerText(MusicService.timerToString(timerValue));
	                    	}
	                    }
	                }
	            };
	    mModelessDialog = new MyTimePickerDialog(mContext, mTimeSetListener, 0, 0);
		mModelessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	@Override
	    	public void onDismiss (DialogInterface dialog) {
	    		mModelessDialog = null;
	    		setMuteButton();
	    		onModelessDialogDismiss();
	    	}
	    });
		mModelessDialog.setTitle(getString(R.string.setSlideshowTimer));
		mModelessDialog.setOwnerActivity((Activity) mContext);
		onModelessDialogShow();
		mModelessDialog.show();
	}
	
	private void showTimerPicker() {
		MyTimePickerDialog.OnTimeSetListener mTimeSetListener =
	            new MyTimePickerDialog.OnTimeSetListener() {
	                public void onTimeSet(int hour, int minutes) {
	                    if (serviceBound) {
	                    	int timerValue = hour*60*60+minutes*60;
	                    	if (timerValue > 0) {
		                    	// The local timerValue shadows the field, so the field is named
		                    	// through ImagesActivity.this; it is stored and sent to the
		                    	// service together.
		                    	musicService.setTimer(ImagesActivity.this.timerValue = timerValue);
		                    	updateTimerViews();
		                    	showTimerText(MusicService.timerToString(timerValue));
		                    	toastBottom(getString(R.string.timerOn), (byte) 3);
	                    	}
	                    }
	                }
	            };
	    mModelessDialog = new MyTimePickerDialog(mContext, mTimeSetListener, 0, 0);
	    mModelessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	@Override
	    	public void onDismiss (DialogInterface dialog) {
	    		mModelessDialog = null;
	    		setMuteButton();
	    		onModelessDialogDismiss();
	    	}
	    });
		mModelessDialog.setTitle(getString(R.string.setTimer));
		mModelessDialog.setOwnerActivity((Activity) mContext);
		onModelessDialogShow();
		mModelessDialog.show();
	}
	
	/**
	 * Refreshes a single extra-sound row without attaching listeners again. Only ids 1 to 5 are
	 * handled. A row shows when its id is below getPlayersCount, which counts player 0, so a count
	 * of 3 shows rows 1 and 2. A checked toggle means the player is not playing.
	 */
	private void updatePlayerRow(int playerId) {
		if ((playerId>0)&&(playerId<=5)) {
			int viewId = getPlayerViewId(playerId);
			LinearLayout player = findViewById(viewId);
			if (playerId<mVolumeControl.getPlayersCount()) {
				if (player!=null) {
					player.setVisibility(View.VISIBLE);
					ToggleButton tBt = player.findViewById(R.id.add_sound_button);
					if (tBt != null) {
							tBt.setChecked(!mVolumeControl.isPlayerPlaying(playerId));
							int snd_pos = mVolumeControl.getPlayerSndPos(playerId);
							// A sound position of -1 leaves the toggle's background as it was.
							if (snd_pos!=-1)
								tBt.setBackgroundResource(getAdditionalPhotoId(snd_pos, tBt.isChecked()));
					}
					SeekBar sBar = player.findViewById(R.id.add_sound_seekbar);
					if (sBar != null) {
						sBar.setProgress(mVolumeControl.getPlayerVolume(playerId));
					}
				}
			}
			else {
				if (player!=null) player.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The text is set 25 ms later, and only if the slideshow timer is still on at that moment, so
	 * a broadcast arriving as the timer is switched off does not overwrite the reset zero text.
	 */
	private void showSlideshowTimerText(final String text) {
		    	if ((slideshowTimerTextView!=null)&&(slideshowTimerValue!=TIMER_STATE_OFF))
		    		slideshowTimerTextView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (slideshowTimerValue!=TIMER_STATE_OFF)
								slideshowTimerTextView.setText(text);
						}
					}, 25);
	}
	
	/**
	 * Same delayed, re-checked update as for the slideshow text, applied to the sleep-timer text.
	 */
	private void showTimerText(final String text) {
		if ((timerTextView!=null)&&(timerValue!=TIMER_STATE_OFF))
			timerTextView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (timerValue!=TIMER_STATE_OFF)
						timerTextView.setText(text);
				}
			}, 25);
	}
	
	private  BroadcastReceiver musicBroadcastReceiver =  new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			onMusicBroadcast(intent);
		}
	};
	
	/**
	 * Reads the track index, both timer texts and the next and close flags. Close unbinds and
	 * finishes the screen. Next adopts the service's index and slides the picture forward. Both
	 * timer texts are passed on in every case.
	 */
	private void onMusicBroadcast(Intent intent) {
		int position = intent.getIntExtra("mPos", 0);
		final String slideshowTimerText = intent.getStringExtra("slideshowTimer");
		final String timerText = intent.getStringExtra("timer");
		boolean next = intent.getBooleanExtra("next", false);
		if (intent.getBooleanExtra("close", false)) {
			if (serviceBound) {
				serviceBound = false;
				unbindService(musicServiceConnection);
			}
			finishWithResult();
		}
		if (next) {
			ImagesActivity.this.position = position;
			setActualImage((char)1);
			updateLikeButton();
			updateVolumeControls(true);
		}
		showTimerText(timerText);
		showSlideshowTimerText(slideshowTimerText);
	}
	
	/**
	 * Maps rows 1 to 5 to their layout ids; any other id returns 0.
	 */
	private int getPlayerViewId(int playerId) {
		switch (playerId) {
		case 1:
			return R.id.add_sound_1;
		case 2:
			return R.id.add_sound_2;
		case 3:
			return R.id.add_sound_3;
		case 4:
			return R.id.add_sound_4;
		case 5:
			return R.id.add_sound_5;
		}
		return 0;
	}

	
	/**
	 * Flips the player in mVolumeControl, then reinitialises a bound service on the same track so
	 * it picks up the change, and finally redraws that row.
	 */
	public void changePlayerState(int playerId) {
		mVolumeControl.changePlayerState(playerId);
		if (serviceBound&&(musicService!=null))
			musicService.reinit(position);
		updatePlayerRow(playerId);
	}
	
	/**
	 * Looks up the track's file name as a drawable resource. It returns 0 when none exists, which
	 * makes isPlayable reject the track.
	 */
	public int getPhotoId(int position) {
		return this.getResources().getIdentifier(musicFiles.get(position), "drawable", getPackageName());
	}
	
	/**
	 * Looks up the same file name as a raw resource; setRingtone builds its resource URI from the
	 * same name.
	 */
	public int getSoundId(int position) {
		return this.getResources().getIdentifier(musicFiles.get(position), "raw", getPackageName());
	}
	

	/**
	 * With reinit true, mVolumeControl is rebuilt for the current track, which navigation needs.
	 * With false, it is only refreshed, which is enough after restoring state or a configuration
	 * change. Listeners are attached again on every call because the same five rows serve every
	 * track.
	 */
	private void updateVolumeControls(boolean reinit) {

		if (reinit) mVolumeControl.reinit(position);
		else mVolumeControl.update(-1);
		
		for (int playerId = 1; playerId <= 5; playerId++) {
			int viewId = getPlayerViewId(playerId);
			LinearLayout player = findViewById(viewId);
			if (playerId<mVolumeControl.getPlayersCount()) {
				if (player!=null) {
					player.setVisibility(View.VISIBLE);
					ToggleButton tBt = player.findViewById(R.id.add_sound_button);
					if (tBt != null) {
						// The loop variable is copied into a final local so the anonymous
						// listeners can capture it.
						final int finalPlayerId = playerId;
							tBt.setChecked(!mVolumeControl.isPlayerPlaying(playerId));
							int snd_pos = mVolumeControl.getPlayerSndPos(playerId);
							tBt.setBackgroundResource(getAdditionalPhotoId(snd_pos, tBt.isChecked()));
							tBt.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									changePlayerState(finalPlayerId);
									int snd_pos = mVolumeControl.getPlayerSndPos(finalPlayerId);
									if (snd_pos!=-1)
										v.setBackgroundResource(getAdditionalPhotoId(snd_pos, ((ToggleButton)v).isChecked()));
									// The button's background is updated from its new checked
									// state before the volume control is told about the change.
									mVolumeControl.update(finalPlayerId);
								}
							});
					}
					SeekBar sBar = player.findViewById(R.id.add_sound_seekbar);
					if (sBar != null) {
						// Fixes the bar's range at 0 to 100 for the player volume values.
						sBar.setMax(100);
						sBar.setProgress(mVolumeControl.getPlayerVolume(playerId));
						final int finalPlayerId = playerId;
						sBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								mVolumeControl.setPlayerVolume(finalPlayerId, seekBar.getProgress());
								mVolumeControl.storeAdditionalPlayerVolume(finalPlayerId);
								mVolumeControl.update(finalPlayerId);
							}
							
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {							
							}
							
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								if (fromUser) {
									mVolumeControl.setPlayerVolume(finalPlayerId, progress);
									applyPlayerVolume(finalPlayerId);
									mVolumeControl.update(finalPlayerId);
								}
							}
						});
					}
				}
			}
			else {
				if (player!=null) player.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Used only below Q, to find a writable folder named dirName for a tone file. It tries, in
	 * order: the primary storage root, the public directory, the root of each app files directory,
	 * each entry under /storage, mount points parsed from the mount command, and finally
	 * environment variables and a fixed path list. It returns the first writable one, or null.
	 * Each probe may create the folder it tests.
	 */
	public static File getBestAvailableFilesDir(Context context, String dirName) {
                String sdcards = Environment.getExternalStorageDirectory().getPath();
                if(!sdcards.endsWith("/"))
                        sdcards += "/";
                File dir = null;
                dir = new File(sdcards + dirName);
                if(isWritableDirectory(dir))
                        return dir;
                dir = Environment.getExternalStoragePublicDirectory(dirName);
                if(isWritableDirectory(dir))
                        return dir;
                File [] dirs = ContextCompat.getExternalFilesDirs(context, null);
                if(dirs != null)
                        for(File d : dirs) {
                                if(d == null)
                                        continue;
                                // The path is cut before "/Android", so
                                // "/storage/emulated/0/Android/data/…/files" with "Ringtones"
                                // becomes "/storage/emulated/0/Ringtones".
                                String path = d.getPath().split("/Android")[0] + "/" + dirName;
                                dir = new File(path);
                                if(isWritableDirectory(dir))
                                        return dir;
                        }
                File sdcardsdir = new File("/storage/");
                File sd[] = sdcardsdir.listFiles();
                if(sd != null)
                        for(File s : sd) {
                                if(s == null)
                                        continue;
                                dir = new File(s.getAbsolutePath() + "/" + dirName);
                                if(isWritableDirectory(dir))
                                        return dir;
                        }
                String output = "";
                try {
                        String[] command = {"mount"}; 
                        ProcessBuilder procBuilder = new ProcessBuilder(command);
                        procBuilder.redirectErrorStream(true);
                        Process process = procBuilder.start();
                        // Waits for the command to exit, then reads the combined output and error
                        // stream in 1024-byte chunks into one string. Any failure leaves the
                        // string empty and skips the parsing.
                        process.waitFor();
                        InputStream in = process.getInputStream();
                        byte[] re = new byte[1024];
                        output = "";
                        int read;
                        while((read = in.read(re)) != -1)
                                output = output + new String(re, 0, read);
                        in.close();
                } catch(Exception e) {
                        e.printStackTrace();
                }
                if(!output.trim().isEmpty()) {
                        String[] mountLines = output.split("\n");
                        for(String mountLine: mountLines) {
                                // First pass: on lines that name a vold block device, each token
                                // starting with "/" that is not the device itself is a mount
                                // point. Below M, a token is accepted only if it contains "ext" or
                                // "sdcard".
                                if(mountLine.toLowerCase().contains("/dev/block/vold")) {
                                        String[] mountLineParts = mountLine.split(" ");
                                        for(String mountLinePart: mountLineParts) {
                                                if(mountLinePart.startsWith("/") && !mountLinePart.toLowerCase(Locale.US).contains("vold")) {
                                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                                if (mountLinePart.toLowerCase().contains("ext") || mountLinePart.toLowerCase().contains("sdcard")) {
                                                                        File f = new File(mountLinePart + "/" + dirName);
                                                                        if(isWritableDirectory(f))
                                                                                return f;
                                                                }
                                                        }
                                                        else {
                                                                // volume mount points are named like "1234-ABCD"
                                                                if(mountLinePart.toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                                                                        File f = new File(mountLinePart + "/" + dirName);
                                                                        if(isWritableDirectory(f))
                                                                                return f;
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }   
                        // Second pass: any non-asec line that mentions vold, a common filesystem
                        // type and "rw" contributes its path tokens.
                        for(String mountLine: mountLines) {
                                if(!mountLine.toLowerCase(Locale.US).contains("asec"))
                                        if(mountLine.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")){
                                                String [] parts = mountLine.split(" ");
                                                for(String part:parts) {
                                                        if(part.startsWith("/"))
                                                                if(!part.toLowerCase(Locale.US).contains("vold")){
                                                                        File f = new File(part + "/" + dirName);
                                                                        if(isWritableDirectory(f))
                                                                                return f;
                                                                }
                                                }
                                        }
                        }
                }
                // When neither variable is set, the last candidate becomes "" + "/" + dirName,
                // which is a folder directly under the root.
                sdcards = System.getenv("SECONDARY_STORAGE");
                if(sdcards == null || sdcards.length() == 0) {
                        sdcards = System.getenv("EXTERNAL_SDCARD_STORAGE"); 
                        if (sdcards==null) sdcards = "";
                }
                String [] fallbackDirs = {"/HWUserData", "/LocalDisk", "/FAT", "/mnt/emmc", "/mnt/ext_card", "/mnt/extern_sd", "/mnt/extsd", "/mnt/ext_sd",
                                "/mnt/ext_sdcard", "/mnt/external", "/mnt/external1", "/mnt/external_sd", "/mnt/external_sdcard", "/mnt/externalSdCard",
                                "/mnt/extsdcard", "/mnt/extSdCard", "/mnt/flash", "/mnt/media", "/mnt/media_rw/sdcard1", "/mnt/nand", "/mnt/sdcard",
                                "/mnt/sdcard/_ExternalSD", "/mnt/sdcard/ext_sd", "/mnt/sdcard/extStorages/SdCard",
                                "/mnt/sdcard/external_sd", "/mnt/sdcard/external_sdcard", "/mnt/sdcard/SD_CARD", "/mnt/sdcard/sdcard1", "/mnt/sdcard/sdcard2",
                                "/mnt/sdcard/tflash", "/mnt/sdcard/removable_sdcard", "/mnt/sdcard-ext", "/mnt/sdcard2", "/removable/microsd", "/Removable/MicroSD",
                                "/Removable/SD", "/sdcard/sd", "/storage/sdcard0", "/storage/sdcard0/external_sdcard", "/storage/sdcard1", "/storage/extsdcard",
                                "/storage/extSdCard", "/storage/external_SD", "/storage/ext_sd", "/storage/removable/sdcard1", "/storage/usbcard1", "/data/sdext",
                                "/data/sdext2", "/data/sdext3", "/data/sdext3", "/media/external", "/media/external/audio/media", sdcards};
                for(String d : fallbackDirs) { 
                        dir = new File(d + "/" + dirName);
                        if(isWritableDirectory(dir))
                                return dir;
                }
        return null;
	}
	
	/**
	 * Creates the folder if it is missing. The non-short-circuit & evaluates all three checks, and
	 * the result is true only when the folder exists or was made, is a directory, and is writable.
	 */
	private static boolean isWritableDirectory(File dir) {
		File checkedDir = new File(dir.getAbsolutePath());
		return (!checkedDir.exists() ? checkedDir.mkdir() : true) & checkedDir.isDirectory() & checkedDir.canWrite();
	}
	
	/**
	 * A track is playable when it has both a picture and a sound resource, its enabled flag is
	 * nonzero, and its name is not "--". position must be within the range of playerEnabledFlags.
	 */
	private boolean isPlayable(int position) {
		return (getPhotoId(position)!=0)&&(getSoundId(position)!=0)&&(playerEnabledFlags.get(position) != 0)&&(!musicNames.get(position).contentEquals("--"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (debug) Toast.makeText(getApplicationContext(), "activity onCreate()", Toast.LENGTH_LONG).show();
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);       
        setContentView(R.layout.activity_images);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		com.medio.myutilities.Utilities.setStatusbarTransparent(this);

		// A recreated screen takes back its position, sleep timer, pause state and set-as
		// progress. A new one takes its starting track from the "mPosition" extra.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position");
			timerValue = savedInstanceState.getInt("timer");
			paused = savedInstanceState.getBoolean("pause_state", false);
			setAsType = savedInstanceState.getInt("setAsType", 0);
			String savedNewRingtoneUri = savedInstanceState.getString("newRingtonUri", null);
			if (savedNewRingtoneUri!=null) newRingtoneUri = Uri.parse(savedNewRingtoneUri);
		} else {
			Intent intent = getIntent();
			position = intent.getIntExtra("mPosition", 0);
		}

		Resources res = getResources();
		Bundle extras = getIntent().getExtras();
		// A type extra of 99 enables only liked tracks. Below 99, the flags come from the
		// all_musics array, with 0 as the default for missing items.
		byte type = 0;
		if (extras != null)
			type = extras.getByte("type");
		musicNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.musics)));
		musicFiles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.musics_files)));
		likedPositions = LikeList.loadLikeListFromSharedPreferences(mContext);
		TypedArray enableTypedArray = null;
		if (type != 99)
			enableTypedArray = res.obtainTypedArray(R.array.all_musics);
		else {
			playerEnabledFlags.clear();
			for (int i=0; i<musicNames.size(); i++) playerEnabledFlags.add(likedPositions.contains(i)?1:0);
		}
		if ((enableTypedArray!=null)&&(type<99)) {
			playerEnabledFlags.clear();
			for (int i=0; i<enableTypedArray.length(); i++) playerEnabledFlags.add(enableTypedArray.getInt(i, 0));
			enableTypedArray.recycle();
		}
		// Moves forward with wraparound until a playable index is found. With 10 tracks and index
		// 9 not playable, the next try is (9+1) % 10 = 0. The loop ends only if at least one track
		// is playable.
		while (!isPlayable(position)) {
			position = (position + 1) % musicNames.size();
		}
        
        // The extra-sound rows are built for the chosen track before initUI. The listener then
        // forwards volume changes made inside mVolumeControl to the service and redraws the
        // affected row.
        updateVolumeControls(true);
        
        mVolumeControl.setImagesActivity(this);
        mVolumeControl.setOnPlayerVolumeChangeListener(new PlayerVolumeListener() {		
			@Override
			public void onPlayerVolumeChangeListener(int playerId) {
				applyPlayerVolume(playerId);
				updatePlayerRow(playerId);
			}
		});

		initUI();
                
    	if (debug) Log.d("ImagesActivity", "onCreate");
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from write settings retries setRingtone only if the permission is now held.
		// Returning from the contact picker with OK reads the picked contact's lookup key,
		// resolves the contact, and stores newRingtoneUri as its custom ringtone.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case WRITE_SETTINGS_PERMISSION_CODE:
				if (canWriteSettings()) setRingtone();
				else {
					toastBottom(R.string.permissionNotGranted, (byte) 3);
				}
							break;
			case CONTACT_CHOOSER_ACTIVITY_CODE:
				if (resultCode == Activity.RESULT_OK) {
					try {
						if (newRingtoneUri!=null) {
					        Uri contactData = data.getData();
					        String[] projection = {ContactsContract.Data.LOOKUP_KEY};
					        Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
					        cursor.moveToFirst();
					         
					        // Each failure toast carries its own numeric suffix to tell the
					        // failure points apart. The cursor is closed on both branches.
					        if (cursor.getCount() > 0) {
					            String lookupKey = cursor.getString(0);
					            cursor.close();
					            
					            Uri personUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
					            Uri lookupContactUri = ContactsContract.Contacts.lookupContact(getContentResolver(), personUri);
					        	    if (lookupContactUri != null) {
					        	        ContentValues values = new ContentValues(1);
					        	        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newRingtoneUri.toString());
					        	        getContentResolver().update(lookupContactUri, values, null, null);
					        	        toastBottom(R.string.success, (byte) 2);
					        	    }
					        	    else {
					        	    	toastBottom(getString(R.string.ringtoneSetErrorOccurred)+" 6", (byte) 1);
					        	    	CatchException.log("ImagesActivity::onActivityResult Error code: 6");
					        	    }
					        	 }
					        	 else {
					        		 cursor.close();
					        		 toastBottom(getString(R.string.ringtoneSetErrorOccurred)+" 7", (byte) 1);
					        	     CatchException.log("ImagesActivity::onActivityResult Error code: 7");
					        	 }							
						}
						else {
							toastBottom(getString(R.string.ringtoneSetErrorOccurred)+" 8", (byte) 1);
							CatchException.log("ImagesActivity::onActivityResult Error code: 8");
						}
					}
					catch (Exception e) {
							if (com.medio.myutilities.Utilities.isDebugable(mContext)) e.getMessage();
							CatchException.logException(e);
							toastBottom(getString(R.string.ringtoneSetErrorOccurred)+" 4", (byte) 1);
					}
					// Dismisses the chooser after either outcome; when setRingtone has already
					// dismissed it, the field is null and this is skipped.
					if (setAsDialog!=null) {
						setAsDialog.dismiss();
						setAsDialog = null;
					}
				}
				break;
		}     
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (debug) Toast.makeText(getApplicationContext(), "activity onDestroy()", Toast.LENGTH_LONG).show();
		
		if (serviceIntent!=null) stopService(serviceIntent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		imageSwitcher.releaseImages();
		setContentView(R.layout.activity_images);
		initUI();
		updateVolumeControls(false);
		setActualImage((char)0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (serviceIntent!=null) stopService(serviceIntent);
			finishWithResult();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		updateRemoteArtwork(position);
		
		if (!paused) unbindMusicService();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
		switch (requestCode) {
		case REQUEST_PERMISSION_CODE: {
			boolean noPermissionsIssues = true;
			for (int result : grantResults) {
				if (result !=PackageManager.PERMISSION_GRANTED) {
					noPermissionsIssues = false;
					break;
				}
			}
			if (noPermissionsIssues) {
				if (setAsType == 3)
            		setRingtone();
            	else
            		requestWriteSettings();
			} else {
				toastBottom(R.string.permissionNotGranted, (byte) 3);
			}
			break;
		}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		updateVolumeControls(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (lastBitmap!=null) {
			lastBitmap.recycle();
			lastBitmap = null;
		}
		
		SharedPreferences sharedPreferences = getSharedPreferences(MainActivity.PREFERENCES_NAME, Activity.MODE_PRIVATE);
		closedFromService = sharedPreferences.getBoolean("closedFromService", false);
		
		if (closedFromService) finishWithResult();
		else {
		
			if (debug) Toast.makeText(getApplicationContext(), "activity onResume()", Toast.LENGTH_LONG).show();
		       
			if (!paused) bindMusicService();
			updateTimerViews();
		}
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
		outState.putInt("timer", timerValue);
		outState.putBoolean("pause_state", paused);
		outState.putInt("setAsType", setAsType);
		if (newRingtoneUri!=null) outState.putString("newRingtonUri", newRingtoneUri.toString());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (serviceIntent!=null) stopService(serviceIntent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setActualImage((char)0);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (debug) Toast.makeText(getApplicationContext(), "activity onStop()", Toast.LENGTH_LONG).show();
		imageSwitcher.releaseImages();
	}
		
	/**
	 * Sends the player's scaled volume to a bound service. A change to player 0 also re-sends the
	 * scaled volume of every playing extra player.
	 */
	private void applyPlayerVolume(int playerId) {
		if (serviceBound) musicService.setVolume(playerId, mVolumeControl.getScaledPlayerVolume(playerId));
		if (playerId == 0)
			for (int i = 1; i < mVolumeControl.getPlayersCount(); i++)
					if (serviceBound&&mVolumeControl.isPlayerPlaying(i))
						musicService.setVolume(i, mVolumeControl.getScaledPlayerVolume(i));
	}
	
	/**
	 * Steps forward with wraparound until a track is playable, slides the picture forward, and
	 * refreshes the like button and rows. It then reinitialises a bound service and resets its
	 * slideshow countdown.
	 */
	public void onSwitchNext() {
		do {
			    position = (position + 1) % musicNames.size();
			    if (isPlayable(position)) break;
		} while (true);
		setActualImage((char)1);
		updateLikeButton();
		updateVolumeControls(true);
		if (serviceBound) {
			musicService.reinit(position);
			musicService.resetSlideshowTimer();
		}
	}
	
	public void onSwitchBack() {
		do {
			    // From index 0 this wraps to the last track; otherwise it steps down by one. With
			    // 10 tracks, 0 goes to 9 and 5 goes to 4.
			    if (position == 0) position = musicNames.size() - 1;
			    else position = (position - 1) % musicNames.size();
			    if (isPlayable(position)) break;
		} while (true);
		// Direction 2 marks a backward change, matching the 1 used for forward steps.
		setActualImage((char)2);
		updateLikeButton();
		updateVolumeControls(true);
		if (serviceBound) {
			musicService.reinit(position);
			musicService.resetSlideshowTimer();
		}
	}
	
	/**
	 * Decodes the current picture for the wallpaper size in ARGB_8888, scales it with the
	 * library's "autofit" mode, prepares it, and sets it. The result is then recycled and the
	 * chooser dismissed. An IOException from setBitmap is only printed, with no toast.
	 */
	public void setImageAsWallpaper() {
		WallpaperManager wpManager = WallpaperManager.getInstance(mContext);
		int desiredWidth = wpManager.getDesiredMinimumWidth();
		int desiredHeight = wpManager.getDesiredMinimumHeight();
		// Unequal sizes, such as 2160x1920, lead to suggesting the screen size and reading the
		// sizes again. Non-positive sizes then fall back to the screen metrics.
		if (desiredWidth!=desiredHeight ) {
			wpManager.setWallpaperOffsetSteps(1, 1);
			wpManager.suggestDesiredDimensions(metrics.widthPixels, metrics.heightPixels);
			desiredWidth = wpManager.getDesiredMinimumWidth();
			desiredHeight = wpManager.getDesiredMinimumHeight();
		}
		if ((desiredWidth<=0)||(desiredHeight<=0)) {
			desiredWidth = metrics.widthPixels;
			desiredHeight = metrics.heightPixels;
		}
		Bitmap wallpaperBitmap = null;
    	// After the fallback above, the second branch is reached only when the screen metrics
    	// themselves are not positive.
    	if ((desiredWidth>0)&&(desiredHeight>0))
    		wallpaperBitmap = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(),  getPhotoId(position), desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
    	else wallpaperBitmap = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(),  getPhotoId(position), metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        LibraryWallpaperBitmaps bitmapLoader = new LibraryWallpaperBitmaps();
        
		if (wallpaperBitmap!=null&&!wallpaperBitmap.isRecycled()) {
			wallpaperBitmap = bitmapLoader.scaleBitmap(wallpaperBitmap, "autofit", wpManager, metrics, desiredWidth, desiredHeight);
			wallpaperBitmap = bitmapLoader.prepareBitmap(wallpaperBitmap, wpManager, desiredWidth, desiredHeight);
			if (wallpaperBitmap!=null&&!wallpaperBitmap.isRecycled())
				try {
					wpManager.setBitmap(wallpaperBitmap);
					toastBottom(R.string.success, (byte) 2);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		if (wallpaperBitmap!=null&&!wallpaperBitmap.isRecycled())
			wallpaperBitmap.recycle();
		if (setAsDialog!=null) {
			setAsDialog.dismiss();
			setAsDialog = null;
		}
	}
	
	/**
	 * Copies the current raw track into MediaStore and then applies it according to setAsType. The
	 * title becomes the app name, a colon and the track name. Types 3 and 0 keep the ringtones
	 * directory. Each failure shows a toast with its own numeric suffix and returns early.
	 */
	protected void setRingtone() {
		
		String title = getString(R.string.app_name)+": "+musicNames.get(position);
		
		String type = Environment.DIRECTORY_RINGTONES;
		switch (setAsType) {
			case 4:
				type = Environment.DIRECTORY_ALARMS;
				break;
			case 1:
				type = Environment.DIRECTORY_RINGTONES;
				break;
			case 2:
				type = Environment.DIRECTORY_NOTIFICATIONS;
				break;
			case 3:
				break;
			default:
				break;
		}
        
		newRingtoneUri = null;
		
		Uri mTargetUri = null;
		String MIME_PREFIX = "audio/";
		String filePath = musicFiles.get(position);
		Uri soundResourceUri = Uri.parse("android.resource://"+this.getPackageName()+"/raw/"+filePath);
		String requestedFileExtension = "ogg";
		ContentResolver mContentResolver = getContentResolver();
		AssetFileDescriptor afdescr = null;
		try {
			// An unreadable raw resource ends the action with suffix 5 before any MediaStore work.
			afdescr = mContentResolver.openAssetFileDescriptor(soundResourceUri, "r");
		} catch (FileNotFoundException e2) {
            if (com.medio.myutilities.Utilities.isDebugable(mContext)) e2.getMessage();
            CatchException.logException(e2);
            toastBottom(getString(R.string.ringtoneSetErrorOccurred)+" 5", (byte) 1);
            return;
		}

	    ContentValues values = new ContentValues();
	    // A type outside 1 to 4 marks the entry as ringtone, notification and alarm together.
	    switch (setAsType) {
        case 4:
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            break;
        case 1:
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            break;
        case 2:
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            break;
        case 3:
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            break;
        default:
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            break;
    	}

			// On Q and later, an existing entry for this file under the type's relative path is
			// rewritten in place. Otherwise a new entry is inserted, and newRingtoneUri is set on
			// both paths.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				Uri audiocollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
				long mediaId = findMediaId(audiocollection, filePath, mContentResolver, type);
				if (mediaId != -1) {
					if (afdescr != null) {
						File tempSoundFile = createTempSoundFile(afdescr, title);
						if (tempSoundFile!=null) {
							long mediaLength = tempSoundFile.length();
							try {
								// The entry is marked pending while its bytes are replaced. After
								// the write, values is cleared and holds only IS_PENDING 0, so the
								// update below clears the pending mark. If no tagged copy could be
								// made, values still holds the type flags, and the update applies
								// those instead.
								values.put(MediaStore.MediaColumns.IS_PENDING, 1);
								mContentResolver.update(newRingtoneUri = ContentUris.withAppendedId(audiocollection, mediaId), values, null, null);
								try (OutputStream stream = getContentResolver().openOutputStream(newRingtoneUri)) {
									// The whole tagged file is read into one array sized by its
									// length and written in a single call.
									int size = (int) mediaLength;
									byte[] soundBytes = new byte[size];
									try {
								        FileInputStream inputStream  = new FileInputStream(tempSoundFile.getPath());
								        BufferedInputStream buf = new BufferedInputStream(inputStream);
										buf.read(soundBytes, 0, soundBytes.length);
										buf.close();
										stream.write(soundBytes);
										stream.close();
										stream.flush();
									} catch (IOException e) {
										CatchException.logException(e);
										toastBottom(R.string.ringtoneSetInsufficientMemory, (byte) 1);
										tempSoundFile.delete();
										return;
									}
								} catch (Exception e1) {
									CatchException.logException(e1);
								}
								values.clear();
								values.put(MediaStore.MediaColumns.IS_PENDING, 0);
							} catch (Exception e) {
								CatchException.logException(e);
							}
							tempSoundFile.delete();
						}
					}
							try {
								mContentResolver.update(newRingtoneUri = ContentUris.withAppendedId(audiocollection, mediaId), values, null, null);
							}
							catch (Exception e1) {
									CatchException.logException(e1);
							}
				}
				else {
					if (afdescr == null) {
						toastBottom(getString(R.string.ringtoneSetErrorOccurred)+" 2", (byte) 1);
						return;
					}
					File tempSoundFile = createTempSoundFile(afdescr, title);
					long mediaLength; if (tempSoundFile!=null) mediaLength = tempSoundFile.length(); else mediaLength = afdescr.getLength();
						try {
							values.put(MediaStore.MediaColumns.DISPLAY_NAME, filePath+"."+requestedFileExtension);
							values.put(MediaStore.MediaColumns.RELATIVE_PATH, type);
							values.put(MediaStore.MediaColumns.SIZE, mediaLength);
                        	values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_PREFIX+requestedFileExtension);
                        	values.put(MediaStore.Audio.Media.ARTIST, getAppPackageName());
                            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
							newRingtoneUri = mContentResolver.insert(audiocollection, values);
								try (OutputStream stream = getContentResolver().openOutputStream(newRingtoneUri)) {
										int size = (int) mediaLength;
										byte[] soundBytes = new byte[size];
										try {
											BufferedInputStream buf;
											if (tempSoundFile!=null) {
										        FileInputStream inputStream  = new FileInputStream(tempSoundFile.getPath());
										        buf = new BufferedInputStream(inputStream);
											}
											else buf = new BufferedInputStream(afdescr.createInputStream());
											buf.read(soundBytes, 0, soundBytes.length);
											buf.close();
											stream.write(soundBytes);
											stream.close();
											stream.flush();
										} catch (IOException e) {
											CatchException.logException(e);
											toastBottom(R.string.ringtoneSetInsufficientMemory, (byte) 1);
											if (tempSoundFile!=null) {
												tempSoundFile.delete();
												tempSoundFile = null;
											}
											return;
										}
								} catch (Exception e1) {
									CatchException.logException(e1);
									toastBottom(R.string.permissionNotGranted, (byte) 1);
									if (tempSoundFile!=null) {
										tempSoundFile.delete();
										tempSoundFile = null;
									}
									return;
								}
						}
						catch (Exception e) {
								CatchException.logException(e);
						}
						if (tempSoundFile!=null) {
							tempSoundFile.delete();
							tempSoundFile = null;
						}
				}
			}
			else {
		// Below Q, the tone file is written into a folder found by getBestAvailableFilesDir and
		// registered through its absolute path.
		File outFile = getBestAvailableFilesDir(mContext, type);
		if (outFile == null) {
			toastBottom(getString(R.string.ringtoneSetErrorOccurred)+" 1", (byte) 1);
			return;
		}
				    File out = new File(outFile, filePath + "." + requestedFileExtension);
						// An existing file of the same name is reused as is; otherwise the
						// resource is copied in 1024-byte chunks.
						if (!out.exists() && afdescr != null) { 
					        try {
					            byte[] buff = new byte[1024];
					            try (FileInputStream in = afdescr.createInputStream();
					                 FileOutputStream outStream = new FileOutputStream(out)) {
			                    int read = in.read(buff);
			                    while (read != -1) {
			                    	outStream.write(buff, 0, read);
			                        read=in.read(buff);
			                    }
					            }
					        } catch (IOException e) {
					            if (com.medio.myutilities.Utilities.isDebugable(mContext)) e.getMessage();
					            CatchException.logException(e);
					            toastBottom(R.string.ringtoneSetInsufficientMemory, (byte) 1);
					            return;
					        }                  
						}
						
				        if (afdescr == null) {
							toastBottom(getString(R.string.ringtoneSetErrorOccurred)+" 2", (byte) 1);
							return;
						}
					    mTargetUri = MediaStore.Audio.Media.getContentUriForPath(out.getAbsolutePath());
					    long mediaId = findMediaId(mTargetUri, out.getAbsolutePath(), mContentResolver, type);
					    try {
					    	// A path with no entry yet is inserted with full metadata. An existing
					    	// entry only gets its title and type flags updated.
					    	if (mediaId == -1) {
					    		values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
					    		values.put(MediaStore.MediaColumns.TITLE, title);
					    		values.put(MediaStore.MediaColumns.SIZE, out.length());
					    		values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_PREFIX+requestedFileExtension);
					    		values.put(MediaStore.Audio.Media.ARTIST, getAppPackageName());
					    		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
					    		newRingtoneUri = mContentResolver.insert(mTargetUri, values);
					    	}
					    	else {
					    		values.put(MediaStore.MediaColumns.TITLE, title);
					    		mContentResolver.update(newRingtoneUri = ContentUris.withAppendedId(mTargetUri, mediaId), values, null, null);
					    	}
					    } catch (Exception e) {
					    	CatchException.logException(e);
					    }
			}
		// Covers every path that produced no entry, including swallowed insert or update failures.
		if (newRingtoneUri == null) {
			toastBottom(getString(R.string.ringtoneSetErrorOccurred)+" 3", (byte) 1);
			return;
		}
		try {
			// Types 1, 2 and 4 become the system default through RingtoneManager, which needs the
			// write-settings permission. Type 3 opens the contact picker, and onActivityResult
			// finishes it. A failure here is reported as a missing permission.
			switch (setAsType) {
			case 1:
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newRingtoneUri);
				toastBottom(R.string.success, (byte) 2);
				break;
			case 2:
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newRingtoneUri);
				toastBottom(R.string.success, (byte) 2);
				break;
			case 3:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				startActivityForResult(intent, CONTACT_CHOOSER_ACTIVITY_CODE);
				break;
			case 4:
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, newRingtoneUri);
				toastBottom(R.string.success, (byte) 2);
				break;
			}
		} catch (Exception e) {
			CatchException.logException(e);
			toastBottom(R.string.permissionNotGranted, (byte) 3);
		}
		// For type 3 this dismisses the chooser before the picker returns, so onActivityResult
		// later finds the field null.
		if (setAsDialog!=null) {
			setAsDialog.dismiss();
			setAsDialog = null;
		}
	}
	
	private long findMediaId(Uri audiocollection, String filePath, ContentResolver mContentResolver, String type) {
		long mediaId = -1;
		Cursor cursor = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				String [] projection = new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
				cursor = mContentResolver.query(audiocollection, projection,
		    			MediaStore.MediaColumns.RELATIVE_PATH+" LIKE ?", new String[]{ type+"/" }, null);
		        if(cursor != null && cursor.getCount() > 0 ) {       	
					cursor.moveToFirst();
					while (true) {
						String fileName = cursor.getString(cursor.getColumnIndex(projection[1]));
						if (fileName != null && fileName.endsWith("/" + filePath + ".ogg")) {
							mediaId = cursor.getLong(cursor.getColumnIndex(projection[0]));
							break;
						}
						if (!cursor.moveToNext()) break;
					}
				}
			}
			else {
				String [] projection = new String[] {MediaStore.Audio.Media._ID};
				cursor = mContentResolver.query(audiocollection, projection,
		    			MediaStore.Audio.Media.DATA+" LIKE ?", new String[]{ filePath }, null);
		        if(cursor != null && cursor.getCount() > 0 ) {       	
					cursor.moveToFirst();
					mediaId = cursor.getLong(cursor.getColumnIndex(projection[0]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (cursor != null) {
		        cursor.close();
		    }
		}
		return mediaId;
	}
	
	private File createTempSoundFile(AssetFileDescriptor afdescr, String title) {
			// Picks a two-digit random name in the app files folder: nextInt giving 7 yields
			// "tmpsound07.ogg".
			String tempSoundFileName = getFilesDir()+File.separator+(String.format(Locale.ENGLISH,"tmpsound%02d.ogg", new Random().nextInt(100)));
			int lastIndexSep = tempSoundFileName.lastIndexOf(File.separator);
			// openFileOutput accepts only a bare file name, so the part after the last separator
			// is used; it names the same file as the full path.
			String fileName = tempSoundFileName.substring(lastIndexSep+1);
			FileOutputStream stream = null;
			try {
				stream = openFileOutput(fileName, Context.MODE_PRIVATE);
				int size = (int) afdescr.getLength();
				// The resource is copied in a single read into an array of the descriptor's
				// length.
				byte[] soundBytes = new byte[size];
				try {
					BufferedInputStream buf;
					buf = new BufferedInputStream(afdescr.createInputStream());
					buf.read(soundBytes, 0, soundBytes.length);
					buf.close();
					stream.write(soundBytes);
				} catch (IOException e) {
					CatchException.logException(e);
				}
			} catch (Exception e1) {
				CatchException.logException(e1);
			} finally {
		        if (stream != null) { try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		            try {
						stream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
			}
			try {
				File tempSoundFile = new File(tempSoundFileName);
				// The library is switched to Android mode before the file is read. Then the TITLE
				// tag is set and committed in place. Any tagging failure returns null, and the
				// callers then use the raw resource bytes.
				TagOptionSingleton.getInstance().setAndroid(true);
				AudioFile f = AudioFileIO.read(tempSoundFile);
			    f.getTag().setField(FieldKey.TITLE, title);
			    f.commit();
			    return tempSoundFile;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (CannotReadException | TagException | ReadOnlyFileException | InvalidAudioFrameException | CannotWriteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	}

	private String getAppPackageName() {
		return getPackageName();
	}
	
	/**
	 * Decodes the track picture at screen size in ARGB_8888, wraps it in a RecyclingBitmapDrawable
	 * and hands it to the switcher. The direction codes used here are 0 for a redraw, 1 after
	 * moving forward and 2 after moving back.
	 */
	public void setActualImage(char direction) {
		
        RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(this.getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, this.getResources(), getPhotoId(position), metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
        imageSwitcher.setActualImage(drawable, direction);
	}
}
