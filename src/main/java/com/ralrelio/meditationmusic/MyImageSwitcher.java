package com.ralrelio.meditationmusic;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
// SKELETON
public class MyImageSwitcher {
    public MyImageSwitcher(Context context) { throw new UnsupportedOperationException("to be written"); }
    public void setScaleType(ImageView.ScaleType scaleType) { throw new UnsupportedOperationException("to be written"); }
    public void setActualImage(Drawable drawable, char direction) { throw new UnsupportedOperationException("to be written"); }
    public boolean isZoomingAnimationInProgress() { throw new UnsupportedOperationException("to be written"); }
    public void releaseImages() { throw new UnsupportedOperationException("to be written"); }
}
