package app.common.graphics.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** Shadow of an arbitrary path that is already in canvas coordinates. */
public class PathShapeRenderer extends ShapeRenderer {
    protected Path path;

    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        if (path != null) {
            canvas.drawPath(path, paint);
        }
    }
}
