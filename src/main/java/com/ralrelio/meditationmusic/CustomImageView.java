package com.ralrelio.meditationmusic;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-screen background: a recycling image view that always fills the screen, cropping the
 * picture's edges rather than leaving bars.
 */
public class CustomImageView extends RecyclingImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
