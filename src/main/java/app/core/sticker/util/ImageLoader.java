package app.core.sticker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads sticker thumbnails off the UI thread and keeps them by path. A path starting with "/" is
 * a file, any other path an asset. Callbacks run on the main thread.
 */
public class ImageLoader {
    private static final int THUMB_SIZE = 256;

    private static ImageLoader instance;

    private final Map<String, Bitmap> cache = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * A cached thumbnail is handed back at once; otherwise it is decoded and handed back later,
     * null when the image cannot be read.
     */
    public void loadImage(Context context, final String path, final ImageLoadCallback callback) {
        Bitmap cached = cache.get(path);
        if (cached != null && !cached.isRecycled()) {
            callback.onImageLoaded(cached);
            return;
        }
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(appContext, path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            cache.put(path, bitmap);
                        }
                        callback.onImageLoaded(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Recycles and drops every cached thumbnail.
     */
    public void clearCache() {
        for (Bitmap bitmap : cache.values()) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        cache.clear();
    }

    /**
     * Reads the bounds first and samples the image down to about THUMB_SIZE.
     */
    private static Bitmap decode(Context context, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(context, path, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE
                    && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return decodeStream(context, path, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeStream(Context context, String path, BitmapFactory.Options options)
            throws IOException {
        if (path.startsWith("/")) {
            return BitmapFactory.decodeFile(path, options);
        }
        InputStream in = context.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);
    }
}
