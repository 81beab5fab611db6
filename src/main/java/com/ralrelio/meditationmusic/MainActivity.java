/*
 * Runs the app's home screen, which shows the main buttons, the menu, the gallery, the reminder,
 * the licence and the quit dialogs, and hands off to ImagesActivity. Ad behaviour follows Firebase
 * Remote Config flags. They are read in initRemoteConfig and forwarded to ImagesActivity by
 * startImagesActivity. The liked-music list is reloaded from shared preferences on every resume
 * and replaced when the gallery closes, and the like button's background reflects whether that
 * list has any valid entry. Background bitmaps are loaded in onStart and released in onStop. A
 * rotation animation on one button runs between onResume and onPause. Rating state and a quit
 * counter persist in one preferences file and decide how the quit dialog looks.
 */
package com.ralrelio.meditationmusic;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ralrelio.meditationmusic.util.ServiceUtilities;
import com.ralrelio.meditationmusic.util.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Suppresses deprecation warnings for calls such as Resources.getDrawable(int) and
 * PackageInfo.versionCode used below.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {

    /**
     * Name of the private preferences file holding the "rated", "runCnt" and "closedFromService"
     * keys read and written in this class.
     */
    public static final String PREFERENCES_NAME = "MMpreferences";

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Passed both to the startup language check in onCreate and to the language picker in the
     * menu.
     */
    public final Languages mLanguages = new Languages();

    /**
     * In-memory copy of the persisted "rated" flag; showQuitDialog refreshes it from preferences
     * before using it.
     */
    private boolean rated = false;
    /**
     * Indices into the music resource arrays; the same list object is handed to Gallery, and
     * updateLikeList replaces its contents in place.
     */
    private ArrayList<Integer> likedPositions = new ArrayList<>();
    /**
     * System country filled in onCreate and only used in the feedback e-mail subject.
     */
    private String countryCode = "";

    /**
     * The running rotation, kept so it can be ended before a new one starts or when the activity
     * pauses; null when stopped.
     */
    private AnimatorSet rotationAnimator = null;
    private AppCompatImageButton animatedButton = null;
    /**
     * Readable arguments for setRotating.
     */
    public static final boolean START = true;
    public static final boolean STOP = false;

    /**
     * Request code passed with the ImagesActivity intent.
     */
    public static final int IMAGES_ACTIVITY = 1;

    /**
     * Kept while the gallery is open so startImagesAndHideGallery can dismiss it.
     */
    AlertDialog galleryDialog = null;
    FirebaseRemoteConfig remoteConfig = null;
    /**
     * Non-null only while the reminder dialog is showing, so initUI can refresh it after a
     * configuration change.
     */
    ReminderDialog reminderDialog = null;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setRotating(boolean setStart) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animatedButton != null) {
            if (setStart) {
                if (rotationAnimator != null)
                    rotationAnimator.end();
                // A fresh set is inflated on every start because the target view may have been
                // replaced by a configuration change.
                rotationAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.rotate360);
                rotationAnimator.setTarget(animatedButton);
                rotationAnimator.start();
            } else {
                if (rotationAnimator != null) {
                    rotationAnimator.end();
                    rotationAnimator = null;
                }
            }
        }
    }

    public void clearCloseState() {
        // The flag is cleared with commit(), which writes synchronously, on each onResume.
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("closedFromService", false);
        editor.commit();
    }

    /**
     * Clears before adding so the list matches newList exactly; the caller may clear newList
     * afterwards because the elements were copied.
     */
    private void updateLikeList(ArrayList<Integer> newList) {
        likedPositions.clear();
        likedPositions.addAll(newList);
        updateLikeButton();
    }

    /**
     * Returns true as soon as one liked position passes the check. Example: likes [5, 40] with 30
     * music entries where entry 5 is "--" gives false, so the off background is shown. Only the
     * background changes; the button itself stays visible either way.
     */
    private boolean updateLikeButton() {
        TypedArray musicList = getResources().obtainTypedArray(R.array.musics);
        int mode = View.INVISIBLE;
        boolean res = false;
        for (int i = 0; i < likedPositions.size(); i++) {
            int pos = likedPositions.get(i);
            // a liked position counts only if it points to a real music entry
            if (pos < musicList.length() && !musicList.getString(pos).contentEquals("--")) {
                mode = View.VISIBLE;
                res = true;
                break;
            }
        }
        // The TypedArray must be recycled once the loop has finished reading it.
        musicList.recycle();
        AppCompatImageView button = findViewById(R.id.button_like);
        button.setBackgroundResource(mode == View.VISIBLE ? R.drawable.button_main_bkg : R.drawable.button_main_bkg_off);
        return res;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Type 99 opens the liked list; the check is run again here so a click on an empty
                // list shows a toast instead of an empty screen.
                case R.id.button_like:
                    if (updateLikeButton())
                        startImagesActivity(99, 0);
                    else
                        toastBottom(R.string.like_list_empty, (byte) 3);
                    break;
                case R.id.button_zwierzeta:
                    startImagesActivity(0, 0);
                    break;
                case R.id.button_menu:
                    showMenuDialog();
                    break;
                case R.id.button_share:
                    shareApp();
                    break;
                case R.id.button_gallery:
                    showGalleryDialog();
                    break;
                case R.id.button_reminder:
                    showReminderDialog();
                    break;

                default:
                    break;
            }
        }
    };

    private void showQuitFlow() {
        // The interstitial is shown only when ads are not removed, the remote flag allows a quit
        // ad and one is already loaded; otherwise the quit dialog opens at once.
        if (!mRemoveAds && mShowQuitInterstitial && mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // After the ad closes, the next interstitial is requested, the app locale is
                    // reapplied with mLang, and only then is the quit dialog built.
                    loadInterstitial();
                    LocaleManager.updateConfig(mContext, mLang);
                    showQuitDialog();
                }
            });
            mInterstitial.show();
        }
        else
            showQuitDialog();
    }

    private void showMenuDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Utilities.getContextThemeWrapper(mContext));
        final ListMenu menu = new ListMenu(mContext);

        // Passing -1 preselects no item. The handler keys each choice by the drawable id of the
        // item's icon, not by its position, so the menu's order can change without changing what
        // each item does.
        builder.setSingleChoiceItems(new MenuListAdapter(mContext, R.layout.menu_list_item, menu), -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (menu.menuListArray.get(item).listItemImage) {
                    case R.drawable.ic_button_menu_clock_reminder:
                        showReminderDialog();
                        break;
                    case R.drawable.ic_button_menu_message:
                        // If the package lookup fails, the subject is still built with an empty
                        // version name and version code 0.
                        String versionName = "";
                        int versionCode = 0;
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionName = pInfo.versionName;
                            versionCode = pInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        Intent Email = new Intent(Intent.ACTION_VIEW);
                        // The subject comes from the sendErrorTitle format filled with app name,
                        // version name and code, country code, OS release, manufacturer and model,
                        // and the recipient is the sendErrorEmail string.
                        Email.setData(Uri.parse("mailto:?subject="
                                + String.format(getString(R.string.sendErrorTitle),
                                                getString(R.string.app_name),
                                                versionName,
                                                versionCode,
                                                countryCode,
                                                Build.VERSION.RELEASE,
                                                Build.MANUFACTURER,
                                                Build.MODEL)
                                + "&body=&to=" + getString(R.string.sendErrorEmail)));
                        try {
                            startActivity(Email);
                        }
                        catch (ActivityNotFoundException e) {
                            toastBottom(R.string.emailClientNotInstalledTxt, (byte) 1);
                        }

                        break;
                    case R.drawable.ic_button_menu_share:
                        shareApp();
                        break;
                    case R.drawable.ic_button_menu_licences:
                        showLicenceInfo();
                        break;
                    case R.drawable.ic_button_menu_more_apps:
                        showOtherAppDialog();
                        break;
                    case R.drawable.ic_button_menu_like:
                        // The app is marked as rated before the store opens, even if the store
                        // intent then fails.
                        markAsRated();
                        openStoreListing(getPackageName());
                        break;
                    case R.drawable.ic_button_menu_termofuse:
                        Utilities.showTermsOfUseDialog((Activity) mContext);
                        break;
                    case R.drawable.ic_button_menu_language:
                        Utilities.showLanguageDialog(mContext, mLanguages);
                        break;
                    case R.drawable.button_menu_battery_opt:
                        // The battery optimisation settings screen exists only on API 23 and up;
                        // on older devices this choice simply closes the menu.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                            else {
                                toastBottom(getString(R.string.otherIntentException), (byte) 1);
                            }
                        }

                        break;

                    default:
                        break;
                }
                // Every choice, including unknown ones, dismisses the menu, which then runs the
                // dismiss listener below.
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setMuteButton();
            }
        });

        alertDialog.setOwnerActivity((Activity) mContext);
        alertDialog.show();
    }

    private void showReminderDialog() {
        // The field is set before show so initUI can reach the open dialog, and the dismiss
        // listener sets it back to null.
        reminderDialog = new ReminderDialog(mContext);
        reminderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                reminderDialog = null;
                setMuteButton();
            }
        });
        reminderDialog.setOwnerActivity((Activity) mContext);
        reminderDialog.show();
    }

    private void openStoreListing(String packageName) {
        // Tries the playAppStore prefix first, then the playAppUri prefix, each only if some
        // activity resolves it; if neither resolves, or starting fails, a toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playAppStore) + packageName));
        try {
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playAppUri) + packageName));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                else
                    toastBottom(getString(R.string.otherIntentException), (byte) 1);
            }
        }
        catch (Exception e) {
            CatchException.logException(e);
            toastBottom(getString(R.string.otherIntentException), (byte) 1);
        }
    }

    private void markAsRated() {
        // Both the field and the stored key change, so showQuitDialog stops offering the rating
        // prompt from now on.
        rated = true;
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rated", rated);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After the terms screen returns, ad personalisation is switched; remote config is set
            // up only when ads are not removed. The result code is not checked.
            case TermsAndPolicyAcceptance.REQUEST_CODE:
                switchAdsPersonalization();
                if (!mRemoveAds)
                    initRemoteConfig();
                break;

            default:
                break;
        }
    }

    void initRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Fetches may run on every call in a debuggable build (interval 0); otherwise a fetch
            // is made at most once per 10800 seconds, which is three hours.
            long cacheExpiration = com.medio.myutilities.Utilities.isDebugable(mContext) ? 0 : 10800;
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(cacheExpiration)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // The flags are read once at once from whatever values are active now, so they have
            // values even if the fetch below never completes.
            mShowTransitionInterstitial = remoteConfig.getBoolean("transition_interstitial_enable");
            mShowQuitInterstitial = remoteConfig.getBoolean("quit_interstitial_enable");
            mShowBannerAds = remoteConfig.getBoolean("lower_banner_enable");
            mChangeSmartBannerToBanner = remoteConfig.getBoolean("change_smart_banner_to_banner");
            mChangeSmartBannerToNativeBanner = remoteConfig.getBoolean("change_smart_banner_to_native_banner");
            mShowAdaptiveBanner = remoteConfig.getBoolean("show_adaptive_banner");
            mBannerIdChoice = remoteConfig.getLong("lower_banner_id_choice");
            mInterstitialIdChoice = remoteConfig.getLong("interstitial_id_choice");

            // Both listeners are tied to this activity; after a successful fetch the flags are
            // read again, and createAds runs on success, on failure, and in the catch block, so
            // ads are set up on every exit path.
            remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();
                        mShowTransitionInterstitial = remoteConfig.getBoolean("transition_interstitial_enable");
                        mShowQuitInterstitial = remoteConfig.getBoolean("quit_interstitial_enable");
                        mShowBannerAds = remoteConfig.getBoolean("lower_banner_enable");
                        mChangeSmartBannerToBanner = remoteConfig.getBoolean("change_smart_banner_to_banner");
                        mChangeSmartBannerToNativeBanner = remoteConfig.getBoolean("change_smart_banner_to_native_banner");
                        mShowAdaptiveBanner = remoteConfig.getBoolean("show_adaptive_banner");
                        mBannerIdChoice = remoteConfig.getLong("lower_banner_id_choice");
                        mInterstitialIdChoice = remoteConfig.getLong("interstitial_id_choice");
                        createAds();
                    }
                }
            })
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    createAds();
                }
            });
        }
        catch (Exception e) {
            CatchException.logException(e);
            createAds();
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Fills metrics, which onStart, onConfigurationChanged and showGalleryDialog use to size
        // bitmaps and the gallery.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // This view is the target of the rotation animation that setRotating starts.
        animatedButton = findViewById(R.id.button_zwierzeta_bkg1);

        // All six buttons share one listener, which dispatches on the view id.
        AppCompatImageView button = findViewById(R.id.button_zwierzeta);
        button.setOnClickListener(buttonClickListener);
        button = findViewById(R.id.button_menu);
        button.setOnClickListener(buttonClickListener);
        button = findViewById(R.id.button_like);
        button.setOnClickListener(buttonClickListener);
        button = findViewById(R.id.button_gallery);
        button.setOnClickListener(buttonClickListener);
        button = findViewById(R.id.button_share);
        button.setOnClickListener(buttonClickListener);
        button = findViewById(R.id.button_reminder);
        button.setOnClickListener(buttonClickListener);

        // Rebinds an open reminder dialog to the new layout after a configuration change.
        if (reminderDialog != null)
            reminderDialog.updateView(null);
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The rotation is stopped before the layout is replaced, because its target view is about
        // to be discarded.
        setRotating(STOP);

		// Old drawables are dropped before setContentView inflates new views, then the layout,
		// listeners, like button, mute button and both images are rebuilt.
		releaseImages();
		setContentView(R.layout.activity_main);
        initUI();
        updateLikeButton();
		setMuteButton();
		// The background is decoded at the screen size held in metrics, which initUI has just
		// refreshed for the new orientation.
		int resid = getResources().getIdentifier("nature_sounds", "drawable", getPackageName());
		((CustomImageView) findViewById(R.id.bkg)).setImageDrawable(
				new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(
						this, getResources(), resid, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)));

        loadImages();

        // Restarts the rotation on the newly found animatedButton.
        setRotating(START);

    }

    protected void loadImages() {
        // Sets the title image; releaseImages clears it again.
        RecyclingImageView bkg = findViewById(R.id.title);
        bkg.setImageDrawable(getResources().getDrawable(R.drawable.title));
    }

    protected void releaseImages() {
        // Clearing both image views drops their bitmaps while the screen is stopped or being
        // rebuilt.
        CustomImageView bkg = findViewById(R.id.bkg);
        bkg.setImageDrawable(null);
        RecyclingImageView title = findViewById(R.id.title);
        title.setImageDrawable(null);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        // The menu key opens the custom menu dialog; returning false keeps the system options menu
        // from being shown.
        showMenuDialog();
		return false;
	}

	@Override
	public void onBackPressed() {
        // Back never finishes the activity directly; it goes through the ad and quit dialog flow.
        showQuitFlow();
	}

    public void shareApp() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The shared text is the app name, a blank line, then the playAppUri prefix followed by
        // the package name.
        share.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.app_name) + "\n\n" + getString(R.string.playAppUri) +
                getPackageName());
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getString(R.string.shareUsing)));
    }

    public void showGalleryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Utilities.getContextThemeWrapper(mContext));
        View layout = ((Activity) mContext).getLayoutInflater().inflate(R.layout.gallery_dlg, null);
        builder.setView(layout);
        builder.setTitle(R.string.app_name);
        // Only on API 17 is the title replaced by a hand-built TextView with padding, size and
        // colour; other versions use the plain title.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
          TextView title = new TextView(Utilities.getContextThemeWrapper(mContext));
          title.setText(R.string.app_name);
          title.setGravity(Gravity.LEFT);
          title.setPadding(15, 15, 15, 15);
          title.setTextSize(20);
          title.setTextColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_light));
          builder.setCustomTitle(title);
        }
        galleryDialog = builder.create();
        // The base is the screen width in portrait and the height in landscape, then 90% or 95% of
        // it is used. Example: a 1080-pixel portrait width gives 972; a landscape screen 1080
        // pixels high gives 1026.
        double base = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                metrics.widthPixels : metrics.heightPixels);
		double width =  base * (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                0.90 : 0.95);
        int basePixels = (int)width;
        // The gallery shares likedPositions; on dismiss its own like list replaces the activity's
        // list before the gallery is destroyed.
        final Gallery gallery = new Gallery(mContext, layout, likedPositions);
        loadGallery(gallery, basePixels);
        galleryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateLikeList(gallery.getLikeList());
                setMuteButton();
                gallery.destroy();
            }
        });
        galleryDialog.setOwnerActivity((Activity) mContext);
        galleryDialog.show();
        // The computed width is applied after show(), and the height wraps the content.
        galleryDialog.getWindow().setLayout(basePixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void loadGallery(Gallery gallery, int basePixels) {
        TypedArray array;
        // musics_files, musics and all_musics are parallel arrays in which one index identifies a
        // music entry in each.
        ArrayList<String> musics = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.musics_files)));
        ArrayList<String> desc = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.musics)));
        ArrayList<Integer> categories = new ArrayList<>();
        array = getResources().obtainTypedArray(R.array.all_musics);
        if (array != null) {
            categories.clear();
            for (int i = 0; i < array.length(); i++) {
                // A missing or non-integer category entry reads as 0, which hides that entry from
                // the gallery.
                int type = array.getInt(i, 0);
                categories.add(type);
            }
            array.recycle();
        }

        for (int i = 0; i < musics.size(); i++) {
            // Entries with category 0, and any index that has no description, are skipped; the
            // index i itself is passed as the entry's position.
            if (categories.get(i) == 0)
                continue;
            if (!(i < desc.size()))
                continue;

            // Thumbnails are found by name as "thumb_" plus the music file name; getIdentifier
            // returns 0 when no such drawable exists.
            int resid = getResources().getIdentifier("thumb_" + musics.get(i), "drawable", getPackageName());
            gallery.add(resid, desc.get(i), i, basePixels);
        }

        categories.clear();
        musics.clear();
        desc.clear();
    }

    public void startImagesActivity(int type, int position) {
        Intent intent = new Intent(getApplicationContext(), ImagesActivity.class);
        // The type is narrowed to a byte; the callers shown pass 0 for normal browsing and 99 for
        // the liked list.
        intent.putExtra("type", (byte) type);
        intent.putExtra("mPosition", position);
        // Interstitials are always switched off for ImagesActivity, while the banner flags and id
        // choices from remote config are forwarded as they are.
        intent.putExtra("showTransInterstitial", false);
        intent.putExtra("showQuitInterstitial", false);
        intent.putExtra("showBannerAds", mShowBannerAds);
        intent.putExtra("changeSmartBannerToBanner", mChangeSmartBannerToBanner);
        intent.putExtra("changeSmartBannerToNativeBanner", mChangeSmartBannerToNativeBanner);
        intent.putExtra("showAdaptiveBanner", mShowAdaptiveBanner);
        intent.putExtra("bannerIdChoice", mBannerIdChoice);
        intent.putExtra("interstitialIdChoice", mInterstitialIdChoice);
        // Starting goes through the interstitial helper with IMAGES_ACTIVITY as the request code.
        showInterstitialAndStartActivity(intent, IMAGES_ACTIVITY);
    }

    public void startImagesAndHideGallery(int position) {
        startImagesActivity(0, position);
        if (galleryDialog != null) {
            // Dismissing here also runs the gallery's dismiss listener, so likes are saved back
            // before the reference is dropped.
            galleryDialog.dismiss();
            galleryDialog = null;
        }
    }

    public void showLicenceInfo() {
        final Dialog licenceDialog = new Dialog(Utilities.getContextThemeWrapper(mContext), R.style.quitDialogTheme);
        View layout = ((Activity) mContext).getLayoutInflater().inflate(R.layout.licence_info_dlg, null);
        String licenceInfo;
        licenceDialog.setContentView(layout);

        // sound_tytul, sound_wykonawca, sound_strona, sound_licencja and sound_licencja_link are
        // parallel arrays read by the same index, with sound_tytul's length as the count.
        ArrayList<String> sound_tytul = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sound_tytul)));
        ArrayList<String> sound_wykonawca = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sound_wykonawca)));
        ArrayList<String> sound_strona = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sound_strona)));
        ArrayList<String> sound_licencja = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sound_licencja)));
        ArrayList<String> sound_licencja_link = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sound_licencja_link)));

        licenceInfo = "";
        for (int i = 0; i < sound_tytul.size(); i++) {
            // Each entry is four lines, and entries are separated by a blank line except after the
            // last. Example: two entries give four lines, an empty line, then four more lines.
            licenceInfo = licenceInfo + sound_tytul.get(i) + " by " + sound_wykonawca.get(i) + "\n";
            licenceInfo = licenceInfo + sound_strona.get(i) + "\n";
            licenceInfo = licenceInfo + sound_licencja.get(i) + "\n";
            licenceInfo = licenceInfo + sound_licencja_link.get(i) + "\n";
            if (i < sound_tytul.size() - 1)
                licenceInfo = licenceInfo + "\n";
        }
        sound_tytul.clear();
        sound_wykonawca.clear();
        sound_strona.clear();
        sound_licencja.clear();
        sound_licencja_link.clear();

        TextView info = licenceDialog.findViewById(R.id.licence_txt1);
        // Formatting with "%s" and a fixed locale passes the text through unchanged.
        info.setText(String.format(Locale.ENGLISH, "%s", licenceInfo));
        info = licenceDialog.findViewById(R.id.licence_txt2);
        info.setText(String.format(Locale.ENGLISH, "%s", getString(R.string.add_sounds_licences)));

        Button licenceCloseButton = licenceDialog.findViewById(R.id.licenceOK);
        // if button is clicked, close the custom dialog
        licenceCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenceDialog.dismiss();
            }
        });

        // The licence dialog is tracked as the modeless dialog; onModelessDialogShow runs before
        // show, and on dismiss the reference is cleared before onModelessDialogDismiss runs.
        mModelessDialog = licenceDialog;
        mModelessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mModelessDialog = null;
                setMuteButton();
                onModelessDialogDismiss();
            }
        });

        // Touches outside the dialog are ignored, so it closes only through its button or Back.
        mModelessDialog.setCanceledOnTouchOutside(false);
        mModelessDialog.setOwnerActivity((Activity) mContext);
        onModelessDialogShow();
        mModelessDialog.show();
    }

    public void showOtherAppDialog() {
        // Same two-step fallback as openStoreListing, using the otherAppStore and otherAppUri
        // strings.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherAppStore)));
        try {
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherAppUri)));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                else
                    toastBottom(getString(R.string.otherIntentException), (byte) 1);
            }
        }
        catch (Exception e) {
            CatchException.logException(e);
            toastBottom(getString(R.string.otherIntentException), (byte) 1);
        }
    }

    public void showQuitDialog() {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The stored value wins, and the in-memory flag is only the default when nothing is stored
        // yet.
        rated = prefs.getBoolean("rated", rated);
        // runCnt starts at 1 and grows by one each time the user confirms quitting. Example: on
        // the first quit it is 1, so the rating prompt is hidden; after one confirmed quit it is
        // 2, so the next quit dialog offers rating.
        int runCnt = prefs.getInt("runCnt", 1);
        final Dialog quitDialog = new Dialog(Utilities.getContextThemeWrapper(mContext), R.style.quitDialogTheme);
        View layout = ((Activity) mContext).getLayoutInflater().inflate(R.layout.quit_dlg, null);

        quitDialog.setContentView(layout);
        // Once rated or before the second confirmed quit, the rating text and image are hidden and
        // the remaining text is padded.
        if (rated || runCnt < 2) {
            layout.findViewById(R.id.quit_dlg_text1).setVisibility(View.GONE);
            layout.findViewById(R.id.quit_dlg_image).setVisibility(View.GONE);
            TextView dlg_text2 = layout.findViewById(R.id.quit_dlg_text2);
            dlg_text2.setPadding(20, 20, 20, 20);
        }

        Button button = layout.findViewById(R.id.quitDlgButtonYes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The count is saved before the activity finishes, so it is kept only when the
                // user actually quits.
                editor.putInt("runCnt", runCnt + 1);
                editor.apply();
                quitDialog.dismiss();
                finish();
            }
        });
        button = layout.findViewById(R.id.quitDlgButtonNo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.cancel();
            }
        });
        button = layout.findViewById(R.id.quitDlgButtonRate);
        // The same condition decides the third button: while rating is still due, it and the image
        // open the store; otherwise it is relabelled and opens the other-apps listing.
        if (!rated && runCnt >= 2) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markAsRated();
                    openStoreListing(getPackageName());
                }
            }
            );
            layout.findViewById(R.id.quit_dlg_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markAsRated();
                    openStoreListing(getPackageName());
                }
            }
            );
        }
    	else {
            button.setText(R.string.otherAppsTitle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOtherAppDialog();
                }
            });
    	}

        // The icon always opens the other-apps listing, whatever the rating state.
        layout.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherAppDialog();
            }
        });

        quitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setMuteButton();
            }
        });

        // The quit dialog closes only through its buttons or Back, not by touching outside.
        quitDialog.setCanceledOnTouchOutside(false);
        quitDialog.setOwnerActivity((Activity) mContext);
        try {
            // Showing on a finishing activity is skipped, and any exception from show is logged
            // instead of crashing.
            if (!((Activity) mContext).isFinishing())
                quitDialog.show();
        }
        catch (Exception e) {
            CatchException.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
        // The list is emptied when the activity is destroyed; it is shared with Gallery, so any
        // gallery still holding it sees it empty.
        likedPositions.clear();
    }
	
	@Override
	protected void onStop() {
        super.onStop();
		// Paired with onStart, so the large bitmaps are held only while the screen is visible.
		releaseImages();
	}
	
	@Override
	protected void onStart() {
        super.onStart();
		// Relies on metrics already filled by initUI in onCreate or onConfigurationChanged.
		int resid = getResources().getIdentifier("nature_sounds", "drawable", getPackageName());
		((CustomImageView) findViewById(R.id.bkg)).setImageDrawable(
				new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(
						mContext, getResources(), resid, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)));
        loadImages();
		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        // Each resume clears the close flag, restarts the rotation and stops a running
        // MusicService.
        clearCloseState();
        setRotating(START);
        if (ServiceUtilities.MusicServiceRunning(this))
            stopService(new Intent(this, MusicService.class));
        // The like list is reloaded from preferences so changes made in other screens show on the
        // like button.
        ArrayList<Integer> newList = LikeList.loadLikeListFromSharedPreferences(mContext);
        updateLikeList(newList);
        newList.clear();
		setMuteButton();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the start in onResume, so the animation never runs while the activity is paused.
        setRotating(STOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher MAIN intent that lands on a task that already has a root is finished at once,
        // so a second copy is not stacked on the existing task.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // The title feature has to be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        com.medio.myutilities.Utilities.setStatusbarTransparent(this);

        /*Check if language is available in application else set default one*/
        com.medio.myutilities.Utilities.LocaleHolder localeHolder = 
                com.medio.myutilities.Utilities.checkAndPrepareLanguage(mContext, mLanguages, mLang, mCountry);
        // The language check may replace the requested language and country, and the checked
        // values are stored back before the layout is inflated.
        mLang = localeHolder.lang;
        mCountry = localeHolder.country;
        setContentView(R.layout.activity_main);
        MobileAds.initialize(getApplicationContext());
        countryCode = LocaleManager.getSystemCountry(mContext);
        initUI();
        // Remote config starts here only when the terms are already accepted and ads are not
        // removed; otherwise onActivityResult starts it once the terms screen returns.
        if (TermsAndPolicyAcceptance.CheckTermsAccepted(this) && !mRemoveAds) {
            initRemoteConfig();
		}
    }

}
