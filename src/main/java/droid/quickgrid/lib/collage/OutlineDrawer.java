/*
 * Clips one collage item's image to its outline path and cuts a band along that outline, at two
 * scales. drawShape handles only PathLayout items and renders at picture size. It scales the
 * item's draw path by the picture-to-layout width ratio, fills it as a mask, and composites the
 * image into it with SRC_IN. It then erases a stroke of twice strokeWidth along the edge.
 * drawContent does the same on screen with the constructor's path and the shared paint field, then
 * adds the optional dim and mask-colour overlays. setStrokeScale changes the band width used by
 * both.
 */
package droid.quickgrid.lib.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.PathLayout;
import media.core.widget.image.zoom.drawable.MaskImageDrawable;

public class OutlineDrawer implements ShapeDrawer {
    private Path path;
    private Paint paint;
    private CollageItemView layout;
    /**
     * Band width in pixels. drawContent uses it as is, and drawShape draws its stroke at double
     * this width.
     */
    private float strokeWidth = 6;

    public OutlineDrawer(CollageItemView layout, Path path) {
        this.path = path;
        this.layout = layout;
        initPaint();
    }

    @Override
    public void drawShape(Canvas canvas, int imageWidth, int imageHeight, int layoutWidth, int layoutHeight) {
        // Items that are not PathLayout instances draw nothing in the export pass.
        if (layout instanceof PathLayout) {
            PathLayout pathLayout = (PathLayout) layout;
            RectF layoutRect = new RectF();
            pathLayout.getPaddedRect(layoutRect);
            ScreenScale.getInstance();

            // The cast assumes a MaskImageDrawable. A null drawable, or a missing or recycled
            // bitmap, returns before saveLayer, so no restore is owed.
            MaskImageDrawable imageDrawable = (MaskImageDrawable) pathLayout.getDrawable();
            if (imageDrawable == null) {
                return;
            }
            Bitmap imageBitmap = imageDrawable.getBitmap();
            if (imageBitmap == null || imageBitmap.isRecycled()) {
                return;
            }
            Matrix imageMatrix = pathLayout.getImageViewMatrix();
            Matrix matrix = new Matrix();
            // The translate and scale below go onto this copy, so the item's own matrix stays as
            // it was.
            matrix.set(imageMatrix);

            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            // An offscreen layer keeps the SRC_IN and DST_OUT steps compositing against this mask
            // only, not against what is already on the canvas.
            int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

            Path path = new Path(pathLayout.getDrawPath());
            // One ratio, taken from the widths, scales both axes. A 2000 px wide picture of a 1000
            // px wide layout gives 2.
            float ratio = (float) imageWidth / (float) layoutWidth;
            Matrix pathMatrix = new Matrix();
            pathMatrix.setScale(ratio, ratio);
            RectF rectF = new RectF();
            pathLayout.getPaddedRect(rectF);
            // The path is scaled first and then shifted by the padded rect's left and top,
            // converted with the width pair for both axes.
            pathMatrix.postTranslate(ScreenScale.scaleCoord(rectF.left, imageWidth, layoutWidth), ScreenScale.scaleCoord(rectF.top, imageWidth,
                    layoutWidth));
            path.transform(pathMatrix);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            // The blue colour is never seen: only the fill's coverage matters to the SRC_IN bitmap
            // draw that follows.
            canvas.drawPath(path, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The translate comes before the scale, so the layout offset is scaled too. With left
            // 50 and ratio 2, the image starts at x 100.
            matrix.postTranslate(layoutRect.left, layoutRect.top);
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(imageBitmap, matrix, paint);

            // Cut the outline out of the drawn image
            paint.setStyle(Paint.Style.STROKE);
            // A stroke is centred on the path, so only half of it falls inside the fill. Doubling
            // keeps a full strokeWidth inside: 6 becomes a 12 px stroke, 6 px of it inside.
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawPath(path, paint);

            // Restoring merges the masked, cut image back onto the target canvas.
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        // The draw filter stays set on the canvas after this method returns and affects later
        // draws on it.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        paint.setStyle(Paint.Style.FILL);
        // The white fill of the unscaled path is the mask, in view coordinates.
        canvas.drawPath(path, paint);
        // DST_OUT erases a band centred on the edge, so strokeWidth / 2 of it eats into the shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);

        // The shared paint now keeps bitmap pixels only where the mask survived.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setStyle(Paint.Style.FILL);
        Bitmap bitmap = layout.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, layout.getImageMatrix(), paint);
        }
        // The paint field is reused on the next call, so its transfer mode is cleared here. Style
        // and width are reset at the start of each call anyway.
        paint.setXfermode(null);
        canvas.restoreToCount(saved);
        // These overlays come after the restore, so they draw straight onto the canvas. For a
        // PathLayout with a path only the shape is dimmed; otherwise the whole canvas is.
        if (layout.isAvoid()) {
            if (layout instanceof PathLayout && path != null) {
                Paint dimPaint = new Paint();
                dimPaint.setStyle(Paint.Style.FILL);
                dimPaint.setColor(Color.parseColor("#99000000"));
                canvas.drawPath(path, dimPaint);
            } else {
                canvas.drawColor(Color.parseColor("#99000000"));
            }
        }
        // The mask colour is drawn over the whole canvas with the default source-over mode.
        if (layout.isMaskColor()) {
            canvas.drawColor(layout.getMaskColor());
        }
    }

    /**
     * Replaces the shared paint, which is white and has anti-aliasing and bitmap filtering on.
     */
    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
    }

    public void setStrokeScale(float scale) {
        // The width is twice the scale: a scale of 3 gives 6, the same as the default.
        strokeWidth = scale * 2;
    }
}
