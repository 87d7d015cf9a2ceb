package app.common.graphics.shadow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Shadow of an outlined path cell (OutlineDrawer), whose edge carries a transparent band of the
 * stroke width. getBitmap renders that shape into a bitmap of the set size for the export, where
 * the band is scaled as the drawer scales it.
 */
public class SpecialShapeRenderer extends PathShapeRenderer {
    private int width;
    private int height;
    private float strokeWidth;

    public SpecialShapeRenderer(Context context) {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * The path filled in black with a band of strokeWidth × strokeScale cut along its edge.
     */
    public Bitmap getBitmap(float strokeScale) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (path == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * strokeScale);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
