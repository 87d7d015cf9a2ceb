/*
 * Single-method callback that hands over a Bitmap once one is available.
 */
package app.model.image;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onBitmapReady(Bitmap b);
}
