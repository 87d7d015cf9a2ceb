/*
 * Keeps a layer bitmap that can be flipped in place, along with a mirrored flag that callers set
 * and read. Neither flip method reads or changes that flag.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.image.base.Layer;

public class MirroredBitmap extends Layer {
    private boolean mirrored;

    public MirroredBitmap(int size) {
        super(size);
    }

    public void flipHorizontal() {
        // Does nothing when there is no bitmap or it is already recycled, so calling this before a
        // bitmap is set is harmless.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            Matrix flip = new Matrix();
            flip.postScale(-1.0f, 1.0f);
            // With the non-identity flip matrix, createBitmap returns a new bitmap of the same
            // size. The old one is recycled only after this copy exists.
            Bitmap flipped = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), flip, true);
            this.bitmap.recycle();
            this.bitmap = flipped;
        }
    }

    public void flipVertical() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            Matrix flip = new Matrix();
            flip.postScale(1.0f, -1.0f);
            Bitmap flipped = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), flip, true);
            this.bitmap.recycle();
            this.bitmap = flipped;
        }
    }

    public boolean getMirrored() {
        return this.mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }
}
