/*
 * Draws a collage cell clipped to a circle, both on screen (drawContent) and at picture resolution
 * for export (drawShape). Each pass fills a circle in an offscreen layer, then draws the cell's
 * bitmap with SRC_IN, so only pixels inside the circle survive when the layer is merged.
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

import media.core.widget.image.zoom.drawable.MaskImageDrawable;
import droid.quickgrid.lib.collage.element.CollageItemView;

public class ClipRenderer implements ShapeDrawer {
    private CollageItemView view;

    public ClipRenderer(CollageItemView v) {
        view = v;
    }


    @Override
    public void drawShape(android.graphics.Canvas canvas, int pictureWidth, int pictureHeight, int layoutWidth, int layoutHeight) {
        // The cell's padded rectangle in layout pixels, later scaled up to picture pixels.
        RectF cellPixelRect = new RectF();
        view.getPaddedRect(cellPixelRect);

        ScreenScale screenScale = ScreenScale.getInstance();
        // scaleCoord multiplies each edge by pictureWidth/layoutWidth.
        RectF scaledRect = new RectF(
                screenScale.scaleCoord(cellPixelRect.left, pictureWidth, layoutWidth),
                screenScale.scaleCoord(cellPixelRect.top, pictureHeight, layoutHeight),
                screenScale.scaleCoord(cellPixelRect.right, pictureWidth, layoutWidth),
                screenScale.scaleCoord(cellPixelRect.bottom, pictureHeight, layoutHeight));

        //截取遮罩
        MaskImageDrawable imageDrawable = (MaskImageDrawable) view.getDrawable();

        // Nothing is drawn when the cell has no drawable, or its bitmap is missing or recycled.
        if (imageDrawable == null)
            return;

        Bitmap imageBitmap = imageDrawable.getBitmap();

        if (imageBitmap== null || imageBitmap.isRecycled())
            return;

        Matrix matrix = view.getImageViewMatrix();
        // A copy is changed so the view's own image matrix stays untouched.
        Matrix copy = new Matrix();
        copy.set(matrix);

        Paint pn = new Paint();
        pn.setColor(Color.BLUE);
        pn.setStyle(Paint.Style.FILL);

        int layerID = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        //绘制mask
        float x = scaledRect.width() / 2 + (scaledRect.left);
        float y = scaledRect.height() / 2 + (scaledRect.top);
        // The circle is inscribed in the scaled cell: a 400x300 cell gives radius 150, centered in
        // the cell.
        float radius = (scaledRect.width() > scaledRect.height() ?
                scaledRect.height() : scaledRect.width()) / 2;
        canvas.drawCircle(x, y, radius, pn);

        //取两层绘制交集。显示上层
        pn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // One factor, taken from the widths, scales both axes. With a 2000-wide picture over a
        // 1000-wide layout, s is 2, and a cell at left 100 is drawn at 200.
        float s = (float) pictureWidth / layoutWidth;
        copy.postTranslate(cellPixelRect.left, cellPixelRect.top);
        copy.postScale(s, s);
        canvas.drawBitmap(imageBitmap, copy, pn);

        canvas.restoreToCount(layerID);
    }

    @Override
    public void drawContent(Canvas canvas) {

        int layerID = canvas.saveLayer(0, 0, view.getWidth(), view.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        Paint pn = new Paint();
        pn.setColor(Color.WHITE);
        pn.setStyle(Paint.Style.FILL);

        //绘制mask
        float x = view.getWidth() / 2;
        float y = view.getHeight() / 2;
        float radius = (view.getWidth() > view.getHeight() ?
                view.getHeight() : view.getWidth()) / 2;
        canvas.drawCircle(x, y, radius, pn);

        //取两层绘制交集。显示上层
        pn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = view.getBitmap();
        if (bitmap != null && !bitmap.isRecycled() && canvas != null) {
            canvas.drawBitmap(bitmap, view.getImageMatrix(), pn);
        }
        pn.setXfermode(null);

        // The overlays below are drawn after the layer is merged, so they are not limited to the
        // circle.
        canvas.restoreToCount(layerID);


        //整体涂抹颜色
        if (view.isAvoid()) {
            canvas.drawColor(Color.parseColor("#99000000"));
        }

        // Both overlays can apply together, with the mask color drawn over the translucent black.
        if (view.isMaskColor()) {
            canvas.drawColor(view.getMaskColor());
        }
    }
}
