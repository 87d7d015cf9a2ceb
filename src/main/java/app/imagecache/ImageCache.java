/*
 * Holds two bitmaps in static fields, shared across the whole process.
 */
package app.imagecache;

import android.graphics.Bitmap;

public class ImageCache {
    public static Bitmap firstBitmap;
    public static Bitmap secondBitmap;
}
