package app.core.graphics.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.bitmap.BitmapDecoder;
import app.bitmap.BitmapRecycler;
import editor.lib.core.bitmap.BitmapLoadListener;

import java.io.InputStream;

/**
 * The one bitmap loader: asset/resource decoders, Uri loads off the UI thread (static, or as a
 * one-shot instance), flips, view recycling and the helpers BitmapDecoder builds on.
 */
public class BitmapLoader {
    private Context context;
    private Uri uri;
    private int maxSize;
    private BitmapLoadListener listener;

    public BitmapLoader() {
    }

    /**
     * Decodes an asset into a new bitmap the caller owns; null when the asset is missing.
     */
    public static Bitmap loadAsset(Resources res, String assetPath) {
        return loadAssetBitmap(res, assetPath, 1);
    }

    /**
     * Same as loadAsset, down-sampled by inSampleSize on both sides.
     */
    public static Bitmap loadAssetBitmap(Resources res, String assetPath, int inSampleSize) {
        try {
            InputStream in = res.getAssets().open(assetPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Decodes the uri toward maxSize on a worker thread; the listener gets the bitmap (null on
     * failure) on the main thread.
     */
    public static void load(final Context context, final Uri uri, final int maxSize, final BitmapLoadListener listener) {
        new Thread() {
            public void run() {
                final Bitmap bitmap = BitmapDecoder.decode(context, uri, maxSize);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onBitmapLoaded(bitmap);
                    }
                });
            }
        }.start();
    }

    /**
     * A new bitmap mirrored top to bottom; the source is left as it is.
     */
    public static Bitmap flipVertical(Bitmap bitmap, boolean filter) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }

    /**
     * A new bitmap mirrored left to right; the source is left as it is.
     */
    public static Bitmap flipHorizontal(Bitmap bitmap, boolean filter) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }

    /**
     * Clears the view and recycles the bitmap it showed.
     */
    public static void recycle(ImageView imageView) {
        BitmapRecycler.recycleImageView(imageView);
    }

    public static int getRotationDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The provider's orientation column; throws when the provider has none, so the caller can
     * fall back to EXIF.
     */
    public static int queryOrientation(Context context, Uri uri) throws Exception {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"orientation"}, null, null, null);
        try {
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                throw new Exception("no orientation for " + uri);
            }
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The file path (_data) the provider keeps for the uri; throws when there is none.
     */
    public static String getFilePath(Context context, Uri uri) throws Exception {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                throw new Exception("no file path for " + uri);
            }
            return cursor.getString(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads only the image size from the stream into outWidth/outHeight.
     */
    public static BitmapFactory.Options readBounds(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return options;
    }

    /**
     * The largest power of two that keeps both sides at least as large as requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public void configure(Context context, Uri uri, int maxSize) {
        this.context = context;
        this.uri = uri;
        this.maxSize = maxSize;
    }

    public void setListener(BitmapLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the configured load; the listener is called once on the main thread.
     */
    public void start() {
        load(context, uri, maxSize, listener);
    }
}
