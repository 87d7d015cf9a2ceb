package imagelib.base.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Centre crop into a bitmap of a fixed size.
 */
public class BitmapCropper {

    /**
     * Scales the source so it covers width x height and cuts out the centre. The result is a new
     * mutable bitmap of exactly width x height; the source is left as it is. Null gives null.
     */
    public static Bitmap crop(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        int cropW = Math.round(width / scale);
        int cropH = Math.round(height / scale);
        int left = (src.getWidth() - cropW) / 2;
        int top = (src.getHeight() - cropH) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(src, new Rect(left, top, left + cropW, top + cropH),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
