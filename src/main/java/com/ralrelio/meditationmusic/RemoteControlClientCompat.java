package com.ralrelio.meditationmusic;
import android.app.PendingIntent;
import android.graphics.Bitmap;
// SKELETON
public class RemoteControlClientCompat {
    public class MetadataEditorCompat {
        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) { throw new UnsupportedOperationException("to be written"); }
        public void apply() { throw new UnsupportedOperationException("to be written"); }
    }
    public RemoteControlClientCompat(PendingIntent pendingIntent) { throw new UnsupportedOperationException("to be written"); }
    public MetadataEditorCompat editMetadata(boolean startEmpty) { throw new UnsupportedOperationException("to be written"); }
}
