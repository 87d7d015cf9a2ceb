/*
 * An ImageView whose drawing step discards any Throwable raised by the standard ImageView drawing,
 * so a failure leaves the frame with whatever was drawn before it instead of propagating.
 * hasBitmap reports whether the current drawable is a BitmapDrawable that holds a non-null bitmap.
 */
package droid.quickgrid.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IgnoreRecycleImageView extends ImageView {

    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public boolean hasBitmap() {
        Drawable drawable = getDrawable();
        // A null drawable also lands here, because instanceof is false for null, as does any
        // drawable type other than BitmapDrawable.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        return ((BitmapDrawable) drawable).getBitmap() != null;
    }

    @Override // android.widget.ImageView, android.view.View
    protected void onDraw(Canvas canvas) {
        // Catching Throwable also swallows Errors, and nothing is logged.
        try {
            super.onDraw(canvas);
        } catch (Throwable th) {
        }
    }

    @Override // android.widget.ImageView
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }
}
