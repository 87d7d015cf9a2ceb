package libs.app.base.io.bitmap.save;

import android.net.Uri;

/**
 * Result of ImageSaver.save, reported from the saving thread.
 */
public interface SaveCallback {
    void onSaved(String path, Uri uri);

    void onFailed(Exception e);
}
