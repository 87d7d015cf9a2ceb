package app.core.sticker.data.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.model.image.ResourceImage;

/**
 * One sticker. The image is the asset named by assetName (ASSERT), or the file at that absolute
 * path (CACHE, for DIY stickers); the icon pair is sourceType and assetName2.
 */
public class SimpleSticker extends ResourceImage {

    public SimpleSticker() {
    }

    /**
     * Decodes the full sticker image anew on each call; the caller owns the bitmap.
     */
    public Bitmap getBitmap() {
        if (source == ImageSource.CACHE) {
            return BitmapFactory.decodeFile(assetName);
        }
        return loadBitmap();
    }
}
