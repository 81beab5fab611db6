package com.ralrelio.meditationmusic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.medio.locale.LocaleManager;

/**
 * What both screens share: the chosen language, the screen metrics, the ad flags and the
 * interstitial, the volume control, toasts and the modeless dialog.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext = null;
    protected final DisplayMetrics metrics = new DisplayMetrics();
    protected String mLang = "";
    protected String mCountry = "";
    protected Dialog mModelessDialog = null;
    protected VolumeControl mVolumeControl = null;
    /** Pause in milliseconds between the loops of the extra sounds; 0 loops them without a gap. */
    protected long mAudioInterruptingTimeMin = 0;

    // Ads are never removed here: there is no purchase that could remove them.
    protected boolean mRemoveAds = false;
    protected boolean mPersonalizedAds = false;
    protected boolean mShowTransitionInterstitial = false;
    protected boolean mShowQuitInterstitial = false;
    protected boolean mShowBannerAds = false;
    protected boolean mChangeSmartBannerToBanner = false;
    protected boolean mChangeSmartBannerToNativeBanner = false;
    protected boolean mShowAdaptiveBanner = false;
    protected long mBannerIdChoice = 0;
    protected long mInterstitialIdChoice = 0;
    protected InterstitialAd mInterstitial = null;

    @Override
    protected void attachBaseContext(Context base) {
        // As in MusicService: the kept language is applied before super, so every string of
        // this screen comes in it.
        mLang = LocaleManager.getLanguage(base);
        super.attachBaseContext(LocaleManager.updateConfig(base, mLang));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mVolumeControl = new VolumeControl(this);
        mPersonalizedAds = TermsAndPolicyAcceptance.isAccepted(this);

        // The flags MainActivity puts for the screens it starts.
        Intent intent = getIntent();
        mShowTransitionInterstitial = intent.getBooleanExtra("showTransInterstitial", mShowTransitionInterstitial);
        mShowQuitInterstitial = intent.getBooleanExtra("showQuitInterstitial", mShowQuitInterstitial);
        mShowBannerAds = intent.getBooleanExtra("showBannerAds", mShowBannerAds);
        mChangeSmartBannerToBanner = intent.getBooleanExtra("changeSmartBannerToBanner", mChangeSmartBannerToBanner);
        mChangeSmartBannerToNativeBanner = intent.getBooleanExtra("changeSmartBannerToNativeBanner", mChangeSmartBannerToNativeBanner);
        mShowAdaptiveBanner = intent.getBooleanExtra("showAdaptiveBanner", mShowAdaptiveBanner);
        mBannerIdChoice = intent.getLongExtra("bannerIdChoice", mBannerIdChoice);
        mInterstitialIdChoice = intent.getLongExtra("interstitialIdChoice", mInterstitialIdChoice);
    }

    @Override
    protected void onDestroy() {
        // A dialog left open would leak the destroyed screen's window.
        if (mModelessDialog != null && mModelessDialog.isShowing())
            mModelessDialog.dismiss();
        super.onDestroy();
    }

    protected void initUI() {
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /** Builds the interstitial once; later calls keep the one there is. */
    protected void createAds() {
        if (mRemoveAds || mInterstitial != null) return;
        mInterstitial = new InterstitialAd(mContext);
        mInterstitial.setAdUnitId(mInterstitialIdChoice == 0 ? "interstitial-a" : "interstitial-b");
        loadInterstitial();
    }

    protected void loadInterstitial() {
        if (mInterstitial != null)
            mInterstitial.loadAd(new AdRequest.Builder().setNonPersonalizedAds(!mPersonalizedAds).build());
    }

    /** Follows the terms' acceptance: ads requested from now on are personalized only after it. */
    protected void switchAdsPersonalization() {
        mPersonalizedAds = TermsAndPolicyAcceptance.isAccepted(this);
        loadInterstitial();
    }

    /**
     * Starts the screen for a result, behind the transition interstitial when it is on and an ad
     * is loaded: then the screen starts once the ad is closed, and the next ad is loaded.
     */
    protected void showInterstitialAndStartActivity(final Intent intent, final int requestCode) {
        if (!mRemoveAds && mShowTransitionInterstitial && mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial();
                    startActivityForResult(intent, requestCode);
                }
            });
            mInterstitial.show();
        }
        else
            startActivityForResult(intent, requestCode);
    }

    public void toastBottom(int resId, byte kind) {
        toastBottom(getString(resId), kind);
    }

    /** kind: 1 an error, which stays longer, 2 a success, 3 a notice. */
    public void toastBottom(String text, byte kind) {
        Toast toast = Toast.makeText(getApplicationContext(), text, kind == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (48 * metrics.density));
        toast.show();
    }

    /** The mute button shows whether the music stream is muted; screens without it are left alone. */
    public void setMuteButton() {
        View mute = findViewById(R.id.mute);
        if (mute == null) return;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mute.setSelected(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        else
            mute.setSelected(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
    }

    /** The picture of an extra sound: "<file>_off" while it is switched off, "<file>_on" while it plays. */
    public int getAdditionalPhotoId(int soundPos, boolean checked) {
        String file = getResources().getStringArray(R.array.additional_sound_files)[soundPos];
        return getResources().getIdentifier(file + (checked ? "_off" : "_on"), "drawable", getPackageName());
    }

    /** The orientation is held while a modeless dialog is shown, so it keeps the size it was built for. */
    protected void onModelessDialogShow() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    protected void onModelessDialogDismiss() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
