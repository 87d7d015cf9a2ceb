package app.model.bitmap.batch;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.bitmap.BitmapDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a list of uris on one worker thread and hands the bitmaps back on the main thread, one
 * per uri in uri order (null where a decode failed).
 */
public class MultiBitmapLoader {
    private final Context context;
    private final List<Uri> uris;
    private final int outputSize;
    private Callback callback;

    public interface Callback {
        default void onLoadStart() {
        }

        void onLoaded(List<Bitmap> bitmaps);

        default void onLoadEnd() {
        }

        default void onError() {
        }
    }

    public MultiBitmapLoader(Context context, List<Uri> uris, int outputSize) {
        this.context = context;
        this.uris = uris;
        this.outputSize = outputSize;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * onLoadStart, onLoaded and onLoadEnd all run on the main thread, in that order.
     */
    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<Uri> sources = new ArrayList<Uri>(uris);
        handler.post(new Runnable() {
            public void run() {
                callback.onLoadStart();
            }
        });
        new Thread() {
            public void run() {
                final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                for (Uri uri : sources) {
                    bitmaps.add(BitmapDecoder.decode(context, uri, outputSize));
                }
                handler.post(new Runnable() {
                    public void run() {
                        callback.onLoaded(bitmaps);
                        callback.onLoadEnd();
                    }
                });
            }
        }.start();
    }
}
