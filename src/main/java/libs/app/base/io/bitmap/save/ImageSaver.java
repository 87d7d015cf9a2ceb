package libs.app.base.io.bitmap.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import app.brand.AppBrand;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a bitmap to a new file on a worker thread, tells the media scanner about it and reports
 * the path and a file Uri. APPDIR is external storage + the brand folder ("quickgrid"), the
 * folder the saved-images screen lists.
 */
public class ImageSaver {

    public static void save(final Context context, final Bitmap bitmap, final SaveLocation location,
                            final Bitmap.CompressFormat format, final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // APPDIR is the only location.
                    File dir = new File(Environment.getExternalStorageDirectory(),
                            AppBrand.getBrandName(context.getPackageName()));
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String extension = format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png";
                    File file = new File(dir, AppBrand.getBrandName(context.getPackageName())
                            + "_" + System.currentTimeMillis() + extension);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(format, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                    callback.onSaved(file.getAbsolutePath(), Uri.fromFile(file));
                } catch (Exception e) {
                    callback.onFailed(e);
                }
            }
        }).start();
    }
}
