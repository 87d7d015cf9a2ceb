/*
 * Gives ShapeRenderer a rounded-rectangle fill over its bounds, using one radius for both corner
 * axes.
 */
package app.common.graphics.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Shadow of a rounded rectangle filling the bounds. */
public class RectShapeRenderer extends ShapeRenderer {
    /**
     * Zero until set, which draws square corners.
     */
    private float cornerRadius;

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }
}
