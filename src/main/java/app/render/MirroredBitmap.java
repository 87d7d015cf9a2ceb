package app.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.image.base.Layer;

public class MirroredBitmap extends Layer {
    private boolean mirrored;

    public MirroredBitmap(int size) {
        super(size);
    }

    /**
     * Replaces the bitmap with a mirrored copy. The copy is made before the source is recycled
     * because createBitmap reads from it. A null or recycled bitmap is left as is.
     */
    public void flipHorizontal() {
        Bitmap bitmap = this.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.postScale(-1.0f, 1.0f);
            Bitmap bitmap2 = this.bitmap;
            Bitmap createBitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), this.bitmap.getHeight(), matrix, true);
            this.bitmap.recycle();
            this.bitmap = createBitmap2;
        }
    }

    /**
     * Same as flipHorizontal but about the horizontal axis. Neither flip changes the mirrored
     * flag.
     */
    public void flipVertical() {
        Bitmap bitmap = this.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.postScale(1.0f, -1.0f);
            Bitmap bitmap2 = this.bitmap;
            Bitmap createBitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), this.bitmap.getHeight(), matrix, true);
            this.bitmap.recycle();
            this.bitmap = createBitmap2;
        }
    }

    public boolean getMirrored() {
        return this.mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }
}
