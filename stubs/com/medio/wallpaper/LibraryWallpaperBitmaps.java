package com.medio.wallpaper;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
// SKELETON
public class LibraryWallpaperBitmaps {
    public Bitmap scaleBitmap(Bitmap bitmap, String mode, WallpaperManager wpManager, DisplayMetrics metrics, int width, int height) { throw new UnsupportedOperationException("to be written"); }
    public Bitmap prepareBitmap(Bitmap bitmap, WallpaperManager wpManager, int width, int height) { throw new UnsupportedOperationException("to be written"); }
}
