package app.share;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Shares the picture with any app the user picks.
 */
public class GenericShare {

    public static void shareGeneric(Activity activity, Bitmap bitmap) {
        ShareHelper.shareImage(activity, null, "share", ShareTag.getWatermark(activity), bitmap);
    }
}
