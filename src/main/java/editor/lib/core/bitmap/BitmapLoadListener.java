package editor.lib.core.bitmap;

import android.graphics.Bitmap;

/** Receives a bitmap that was decoded off the UI thread, on the main thread. */
public interface BitmapLoadListener {
    void onBitmapLoaded(Bitmap bitmap);
}
