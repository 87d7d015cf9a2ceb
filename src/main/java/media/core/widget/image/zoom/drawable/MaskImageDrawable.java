package media.core.widget.image.zoom.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable a ZoomableLayout shows. The collage drawers read the source bitmap back through
 * getBitmap() when they render a cell.
 */
public class MaskImageDrawable extends BitmapDrawable {

    public MaskImageDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
