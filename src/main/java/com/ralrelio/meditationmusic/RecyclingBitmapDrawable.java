/*
 * Bitmap drawable that recycles its bitmap once no cache and no view holds it. setIsCached and
 * setIsDisplayed each change one of two reference counts, then check whether the bitmap can be
 * released.
 */
package com.ralrelio.meditationmusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int cacheRefCount = 0;
    private int displayRefCount = 0;
    private boolean hasBeenDisplayed;
    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    private synchronized void recycleIfUnused() {
        // A bitmap that was never displayed is kept even when both counts are zero, and a bitmap
        // already recycled is not recycled again.
        if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && isBitmapValid()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapValid() {
        final Bitmap bitmap = getBitmap();
        return (bitmap != null && !bitmap.isRecycled());
    }

    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        recycleIfUnused();
    }

    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        recycleIfUnused();
    }
}
