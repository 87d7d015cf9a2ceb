package editor.lib.core.gpu.callback;

import android.graphics.Bitmap;

/**
 * Receives the filtered bitmap, on the main thread.
 */
public interface FilterResultListener {
    void onFilterResult(Bitmap bitmap);
}
