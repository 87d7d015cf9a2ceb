package app.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.pkg.PackageChecker;
import app.storage.BitmapStorage;

import java.io.File;

/**
 * Shares a picture with ACTION_SEND. The picture is written as a JPEG into the app's temporary
 * folder and handed out through the FileProvider whose authority is the package name. The intent
 * goes straight to the target package when it is installed, else through a chooser.
 */
public class ShareHelper {

    public static void shareImage(Activity activity, String pkg, String tag, String watermark, Bitmap bitmap) {
        Uri uri = writeImage(activity, bitmap, tag);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, watermark);
        send(activity, intent, pkg);
    }

    /**
     * Writes the bitmap to .tmpb/&lt;name&gt;.jpg and returns its content Uri, or null when the
     * bitmap cannot be written.
     */
    static Uri writeImage(Activity activity, Bitmap bitmap, String name) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        String path = BitmapStorage.saveJpegBitmap(name + ".jpg", bitmap);
        if (path == null) {
            return null;
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName(), new File(path));
    }

    /**
     * Grants read access to the stream and starts the intent in pkg when that app is installed;
     * otherwise, or when the app does not take it, the user picks from a chooser.
     */
    static void send(Activity activity, Intent intent, String pkg) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (pkg != null && PackageChecker.isPackageInstalled(activity, pkg)) {
            intent.setPackage(pkg);
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                intent.setPackage(null);
            }
        }
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
