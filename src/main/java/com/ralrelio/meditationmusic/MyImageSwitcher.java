package com.ralrelio.meditationmusic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows the player's picture in the two full-screen image views of the activity's layout: a new
 * picture moves in over the old one from the side the direction says while it slowly zooms.
 */
public class MyImageSwitcher {

    private static final long SLIDE_MILLIS = 500;
    private static final long ZOOM_MILLIS = 10000;
    private static final float ZOOM_SCALE = 1.1f;

    // The front view shows the current picture; the back view, below it, keeps the old one
    // while the new one moves in.
    private final ImageView mFront;
    private final ImageView mBack;
    private AnimatorSet mAnimation = null;

    public MyImageSwitcher(Context context) {
        // ImagesActivity never adds the switcher to a view: it works on the views of its layout.
        Activity activity = (Activity) context;
        mBack = activity.findViewById(R.id.image_switcher_1);
        mFront = activity.findViewById(R.id.image_switcher_2);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mFront.setScaleType(scaleType);
        mBack.setScaleType(scaleType);
    }

    /** direction: 0 in place, 1 forward (moves in from the right), 2 back (from the left). */
    public void setActualImage(Drawable drawable, char direction) {
        if (mAnimation != null) mAnimation.cancel();
        if (direction != 0) {
            // The back view takes the old picture first, so the image views (RecyclingImageView)
            // never see it unused and recycle it.
            mBack.setImageDrawable(mFront.getDrawable());
            mBack.setScaleX(mFront.getScaleX());
            mBack.setScaleY(mFront.getScaleY());
        }
        mFront.setImageDrawable(drawable);
        int width = mFront.getWidth();
        mFront.setTranslationX(direction == 1 ? width : direction == 2 ? -width : 0);
        ObjectAnimator slide = ObjectAnimator.ofFloat(mFront, "translationX", 0);
        slide.setDuration(direction == 0 ? 0 : SLIDE_MILLIS);
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once covered, the old picture is freed.
                mBack.setImageDrawable(null);
            }
        });
        ObjectAnimator zoom = ObjectAnimator.ofPropertyValuesHolder(mFront,
                PropertyValuesHolder.ofFloat("scaleX", 1, ZOOM_SCALE), PropertyValuesHolder.ofFloat("scaleY", 1, ZOOM_SCALE));
        zoom.setDuration(ZOOM_MILLIS);
        mAnimation = new AnimatorSet();
        mAnimation.playTogether(slide, zoom);
        mAnimation.start();
    }

    public boolean isZoomingAnimationInProgress() {
        return mAnimation != null && mAnimation.isRunning();
    }

    public void releaseImages() {
        if (mAnimation != null) mAnimation.cancel();
        mFront.setImageDrawable(null);
        mBack.setImageDrawable(null);
    }
}
