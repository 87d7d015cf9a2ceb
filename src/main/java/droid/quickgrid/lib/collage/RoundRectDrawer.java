/*
 * Draws one collage item's image clipped to a rounded rectangle, both at picture size and on
 * screen. drawShape maps the item's padded rect into picture coordinates, with x and y scaled by
 * separate width and height pairs. It fills that rect with rounded corners and composites the
 * image into it with SRC_IN. drawContent fills the whole view the same way, then adds the optional
 * dim and mask-colour overlays. The corner radius in both comes from cornerScale times
 * cornerRatio, passed through ScreenScale.scaleValue.
 */
package droid.quickgrid.lib.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import droid.quickgrid.lib.collage.element.CollageItemView;
import media.core.widget.image.zoom.drawable.MaskImageDrawable;

public class RoundRectDrawer implements ShapeDrawer {
    private CollageItemView layout;
    /**
     * A rect reused by both draw methods; it is overwritten on each call.
     */
    private RectF bounds;

    /**
     * Zero gives square corners, because the radius input is cornerScale times this ratio.
     */
    private float cornerRatio = 0f;
    private float cornerScale = ScreenScale.designWidth;

    public RoundRectDrawer(CollageItemView layout) {
        this.layout = layout;
        bounds = new RectF();
    }

    @Override
    public void drawShape(Canvas canvas, int pictureWidth, int pictureHeight, int layoutWidth, int layoutHeight) {
        RectF rectF = new RectF();
        layout.getPaddedRect(rectF);
        ScreenScale screenScale = ScreenScale.getInstance();

        // Unlike the path drawers, this rect scales y with the height pair and x with the width
        // pair.
        RectF scale = new RectF(ScreenScale.scaleCoord(rectF.left, pictureWidth, layoutWidth),
                ScreenScale.scaleCoord(rectF.top, pictureHeight, layoutHeight),
                ScreenScale.scaleCoord(rectF.right, pictureWidth, layoutWidth),
                ScreenScale.scaleCoord(rectF.bottom, pictureHeight, layoutHeight));
        MaskImageDrawable imageDrawable = (MaskImageDrawable) layout.getDrawable();
        if (imageDrawable == null) {
            return;
        }

        Bitmap imageBitmap = imageDrawable.getBitmap();
        if (imageBitmap == null || imageBitmap.isRecycled()) {
            return;
        }

        Matrix imageMatrix = layout.getImageViewMatrix();
        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        bounds.set(scale);

        // The export pass uses the two-argument scaleValue with the larger canvas side. With
        // cornerScale 720 and cornerRatio 0.05, the value passed in is 36.
        float cx = screenScale.scaleValue(cornerScale * cornerRatio, Math.max(canvas.getWidth(), canvas.getHeight()));
        canvas.drawRoundRect(bounds, cx, cx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float ratio = (float) pictureWidth / (float) layoutWidth;
        // The image offset is scaled by the width ratio on both axes, after the translate.
        matrix.postTranslate(rectF.left, rectF.top);
        matrix.postScale(ratio, ratio);
        canvas.drawBitmap(imageBitmap, matrix, paint);

        canvas.restoreToCount(saved);
    }

    @Override
    public void drawContent(Canvas canvas) {
        int saved = canvas.saveLayer(0, 0, layout.getWidth(), layout.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // On screen the rounded rect fills the whole view, from its own origin.
        bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        // Uses the one-argument scaleValue, unlike drawShape.
        float cx = ScreenScale.getInstance().scaleValue(cornerScale * cornerRatio);
        canvas.drawRoundRect(bounds, cx, cx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = layout.getBitmap();
        if (bitmap != null && !bitmap.isRecycled() && canvas != null) {
            canvas.drawBitmap(bitmap, layout.getImageMatrix(), paint);
        }
        paint.setXfermode(null);
        canvas.restoreToCount(saved);
        // The dim covers the whole canvas, including the corners outside the rounded shape.
        if (layout.isAvoid()) {
            canvas.drawColor(Color.parseColor("#99000000"));
        }
        if (layout.isMaskColor()) {
            canvas.drawColor(layout.getMaskColor());
        }
    }

    /**
     * Takes effect on the next draw call; nothing is redrawn here.
     */
    public void setCornerRatio(float cornerRatio) {
        this.cornerRatio = cornerRatio;
    }

    /**
     * Replaces the ScreenScale.designWidth default in the radius product.
     */
    public void setCornerScale(float cornerScale) {
        this.cornerScale = cornerScale;
    }
}
