// Stand-in for the maker's wallpaper library: scales a picture to the wallpaper's desired size
// and crops or centres it to exactly that size.
package com.medio.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class LibraryWallpaperBitmaps {

    /**
     * "autofit" keeps the aspect ratio and scales the picture until it covers width x height, so
     * one side fits and the other reaches past it (prepareBitmap cuts that off). The app uses no
     * other mode; autofit needs only the size, which the caller has taken from wpManager or metrics.
     * The source is recycled when a new bitmap replaces it.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, String mode, WallpaperManager wpManager, DisplayMetrics metrics, int width, int height) {
        if (!"autofit".equals(mode)) throw new IllegalArgumentException("Unknown scaling mode: " + mode);
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Rounding must not leave the covering side a pixel short.
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    /**
     * Returns a width x height bitmap with the picture centred on it: what reaches past the edges
     * is cut off, and a smaller picture gets black margins. The source is recycled when a new
     * bitmap replaces it.
     */
    public Bitmap prepareBitmap(Bitmap bitmap, WallpaperManager wpManager, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) return bitmap;
        Bitmap prepared = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(prepared);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f, null);
        bitmap.recycle();
        return prepared;
    }
}
