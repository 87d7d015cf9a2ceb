package app.common.graphics.shadow;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a soft two-layer shadow of a shape inside the given bounds: each layer is the shape moved
 * down by its offset and blurred by its blur. The blur needs a software layer on the target view.
 */
public abstract class ShapeRenderer {
    private static final int TOP_ALPHA = 0x30;
    private static final int BOTTOM_ALPHA = 0x3b;

    protected ShadowParams params;
    protected final RectF bounds = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setParams(ShadowParams params, int left, int top, int right, int bottom) {
        this.params = params;
        bounds.set(left, top, right, bottom);
    }

    public void draw(Canvas canvas) {
        drawLayer(canvas, params.topShadowOffset, params.topShadowBlur, TOP_ALPHA);
        drawLayer(canvas, params.bottomShadowOffset, params.bottomShadowBlur, BOTTOM_ALPHA);
    }

    private void drawLayer(Canvas canvas, float offset, float blur, int alpha) {
        paint.setColor(alpha << 24);
        // BlurMaskFilter rejects a radius of 0.
        paint.setMaskFilter(blur > 0 ? new BlurMaskFilter(blur / 2f, BlurMaskFilter.Blur.NORMAL) : null);
        canvas.save();
        canvas.translate(0, offset);
        drawShape(canvas, paint);
        canvas.restore();
    }

    /** Fills the shape with the given paint. */
    protected abstract void drawShape(Canvas canvas, Paint paint);
}
