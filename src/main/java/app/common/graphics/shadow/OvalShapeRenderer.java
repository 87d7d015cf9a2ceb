package app.common.graphics.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Shadow of the oval inscribed in the bounds. */
public class OvalShapeRenderer extends ShapeRenderer {

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        canvas.drawOval(bounds, paint);
    }
}
