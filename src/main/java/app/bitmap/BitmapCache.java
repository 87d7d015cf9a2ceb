/*
 * Turns image URIs into bitmaps on a new thread per request and delivers each result through a
 * Handler. Decoded bitmaps are kept in a shared map keyed by the URI string. The single instance
 * sets its limits from MemoryUtils.calculateCacheSize: above 1440 it allows 256 entries, below 900
 * it turns caching off and decodes on every call, and otherwise it allows 128. Both load methods
 * share the same lookup, overflow clear and decode-then-store path, and differ only in decode
 * size.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import editor.lib.core.bitmap.BitmapLoadListener;
import app.core.graphics.util.DensityUtil;

import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class BitmapCache {
    private static BitmapCache instance;
    /**
     * Target decode size for loadBitmap is a sixth of the screen width, so a 1080 px wide screen
     * gives 180.
     */
    private int cacheSize = computeCacheSize();
    /**
     * Created with the constructing thread's Looper, so the first getInstance call must come from
     * a thread that has one, and listeners run on that thread.
     */
    private Handler handler = new Handler();
    private boolean enabled = true;
    /**
     * The map has no size bound of its own; the load methods clear all of it once it holds more
     * than maxEntries.
     */
    private final LinkedHashMap<String, Bitmap> cache = new LinkedHashMap();
    private int maxEntries = 128;

    private int computeCacheSize() {
        return DensityUtil.getScreenWidth(CollageQuickApplication.appContext) / 6;
    }

    private BitmapCache() {
        Log.d("tag", "size:" + this.cacheSize);
        if (MemoryUtils.calculateCacheSize() > 1440) {
            this.maxEntries = 256;
        } else {
            if (MemoryUtils.calculateCacheSize() < 900) {
                this.enabled = false;
            }
        }

    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Recycles every cached bitmap before emptying the map, so any bitmap handed out earlier can
     * no longer be drawn.
     */
    public void clear() {
        synchronized(this.cache) {
            Iterator<Bitmap> iterator = this.cache.values().iterator();

            while(iterator.hasNext()) {
                Bitmap bitmap = iterator.next();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            this.cache.clear();
        }
    }

    /**
     * Returns true only when the cache had grown past maxEntries; it is then cleared, and nothing
     * is loaded or delivered for this call. Otherwise it returns false, and the listener is later
     * called on the handler thread with either the cached bitmap or a freshly decoded one, which
     * may be null.
     */
    public synchronized boolean loadBitmap(final Context context, final Uri uri, final BitmapLoadListener listener) {
        Thread bitmapTask = null;
        if (!this.enabled) {
            bitmapTask = new Thread() {
                public void run() {
                    final Bitmap bitmap = BitmapDecoder.decode(context, uri, cacheSize);

                    handler.post(new Runnable() {
                        public void run() {
                            listener.onBitmapLoaded(bitmap);
                        }
                    });
                }
            };
        } else {
            Bitmap b;
            synchronized(this.cache) {
                // The check runs before lookup, so with 128 allowed, storing a 129th bitmap makes
                // the next call drop the whole cache.
                if (this.cache.size() > this.maxEntries) {
                    this.clear();

                    return true;
                }

                b = this.cache.get(uri.toString());
            }
            // A null or recycled entry counts as a miss and is decoded again, replacing it in the
            // map.
            if (b != null && !b.isRecycled()) {
                this.handler.post(new Runnable() {
                    public void run() {
                        listener.onBitmapLoaded(b);
                    }
                });
                return false;
            } else {
                bitmapTask = new Thread() {
                    public void run() {
                        final Bitmap bitmap = BitmapDecoder.decode(context, uri, cacheSize);
                        synchronized(cache) {
                            cache.put(uri.toString(), bitmap);
                        }

                        handler.post(new Runnable() {
                            public void run() {
                                listener.onBitmapLoaded(bitmap);
                            }
                        });
                    }
                };
            }
        }

        bitmapTask.start();
        return false;
    }

    /**
     * Works like loadBitmap with width as the decode size, but the key is still only the URI, so a
     * hit returns whatever size was stored first for that URI.
     */
    public synchronized boolean loadBitmapSized(final Context context, final Uri uri, final BitmapLoadListener listener, final int width) {
        Thread bitmapTask = null;
        if (!this.enabled) {
            bitmapTask = new Thread() {
                public void run() {
                    Bitmap bitmap = BitmapDecoder.decode(context, uri, width);
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onBitmapLoaded(bitmap);
                        }
                    });
                }
            };
        } else {
            Bitmap b;
            synchronized(this.cache) {
                if (this.cache.size() > this.maxEntries) {
                    this.clear();

                    return true;
                }

                b = this.cache.get(uri.toString());
            }
            if (b != null && !b.isRecycled()) {
                this.handler.post(new Runnable() {
                    public void run() {
                        listener.onBitmapLoaded(b);
                    }
                });
                return false;
            } else {
                bitmapTask = new Thread() {
                    public void run() {
                        Bitmap bitmap = BitmapDecoder.decode(context, uri, width);
                        synchronized(cache) {
                            cache.put(uri.toString(), bitmap);
                        }

                        handler.post(new Runnable() {
                            public void run() {
                                listener.onBitmapLoaded(bitmap);
                            }
                        });
                    }
                };
            }
        }

        bitmapTask.start();
        return false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
