/*
 * Frees the bitmap shown by an ImageView, detaching the drawable from the view first so the view
 * never draws a recycled bitmap. Returns false and does nothing for a null view or a drawable that
 * is not a BitmapDrawable.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapRecycler{

    public static boolean recycleImageView(ImageView imageView){
        if( imageView == null ) {
            return false;
        }

        Drawable drawable = imageView.getDrawable();

        if(!(drawable instanceof BitmapDrawable)){
            return false;
        }

        imageView.setImageBitmap(null);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        bitmapDrawable.setCallback(null);
        Bitmap bitmap = bitmapDrawable.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return true;

    }
}
