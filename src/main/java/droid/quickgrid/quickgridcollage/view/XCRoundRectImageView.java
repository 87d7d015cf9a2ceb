/*
 * Draws an image view's bitmap clipped to a rounded rectangle filling the view once setRound(true)
 * has been called, and otherwise leaves drawing to the parent class. The rounding paints a white
 * rounded rectangle into an offscreen layer and composites the bitmap over it with SRC_IN, so only
 * pixels inside the shape remain. When rounded, the drawable must be a BitmapDrawable.
 */
package droid.quickgrid.quickgridcollage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import droid.quickgrid.lib.view.image.IgnoreRecycleImageView;

public class XCRoundRectImageView
        extends IgnoreRecycleImageView {
    private boolean rounded = false;

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) { //모서리가 둥근 썸네일을 그린다.
        Drawable drawable = getDrawable();
        // No drawable or rounding off: the parent draws normally, honouring its own scaling.
        if ((drawable == null) || (!rounded)) {
            super.onDraw(canvas);
        } else {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();

            // An offscreen layer makes SRC_IN combine only with the rounded rectangle, not with
            // whatever is already on the canvas.
            int sc = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            RectF rect = new RectF();
            rect.set(0.0F, 0.0F, getWidth(), getHeight());

            // Radius grows with width: a 140-pixel-wide view gets 2-pixel corners.
            float radius = getWidth() / 70.0f;
            canvas.drawRoundRect(rect, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if ((b != null) && (!b.isRecycled()) && (canvas != null)) {
                // The whole bitmap is stretched to the view bounds, and drawing is skipped for a
                // recycled bitmap.
                canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), rect, paint);
            }
            paint.setXfermode(null);

            // Restoring composites the masked layer back onto the canvas.
            canvas.restoreToCount(sc);
        }
    }

    public void setRound(boolean isRounded) {
        rounded = isRounded;
    }
}
