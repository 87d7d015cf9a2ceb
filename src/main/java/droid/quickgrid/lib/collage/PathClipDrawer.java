/*
 * Clips one collage item's image to an arbitrary shape. drawShape renders at picture size and
 * branches on the item type. A BezierLayout gets a path built from its points, straight or with
 * curved corners. A ClipPathLayout gets its own draw path, scaled and shifted. In each case the
 * path is filled as a mask and the image is composited into it with SRC_IN. drawContent draws on
 * screen using clipPath, set by the constructor or setPath, then the dim and mask-colour overlays.
 */
package droid.quickgrid.lib.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import java.util.List;

import droid.quickgrid.lib.collage.element.BezierLayout;
import droid.quickgrid.lib.collage.element.ClipPathLayout;
import droid.quickgrid.lib.collage.element.CollageItemView;
import media.core.widget.image.zoom.drawable.MaskImageDrawable;

public class PathClipDrawer implements ShapeDrawer {
    private CollageItemView layout;

    /**
     * Used only by drawContent. If it is null no mask is drawn, so the SRC_IN bitmap draw leaves
     * nothing visible.
     */
    private Path clipPath;

    public PathClipDrawer(CollageItemView layout, Path clipPath) {
        this.layout = layout;
        this.clipPath = clipPath;
    }

    @Override
    public void drawShape(Canvas canvas, int pictureWidth, int pictureHeight, int layoutWidth, int layoutHeight) {
        // BezierLayout is tested first. Any other layout type draws nothing here.
        if (layout instanceof BezierLayout) {
            drawBezierShape(canvas, pictureWidth, pictureHeight, layoutWidth, layoutHeight);
        } else if (layout instanceof ClipPathLayout) {
            drawPathShape(canvas, pictureWidth, pictureHeight, layoutWidth, layoutHeight);
        }
    }

    private void drawBezierShape(Canvas canvas, int pictureWidth, int pictureHeight, int layoutWidth, int layoutHeight) {
        BezierLayout bezierLayout = (BezierLayout) layout;
        RectF layoutRect = new RectF();
        bezierLayout.getPaddedRect(layoutRect);
        ScreenScale.getInstance();

        // Like OutlineDrawer, a missing drawable or an unusable bitmap returns before any layer is
        // saved.
        MaskImageDrawable imageDrawable = (MaskImageDrawable) bezierLayout.getDrawable();
        if (imageDrawable == null) {
            return;
        }
        Bitmap imageBitmap = imageDrawable.getBitmap();
        if (imageBitmap == null || imageBitmap.isRecycled()) {
            return;
        }
        Matrix imageMatrix = bezierLayout.getImageViewMatrix();
        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);

        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Path path = new Path();
        boolean first = true;
        // A non-zero round value builds curved corners from the bezier point list. Zero joins the
        // vertex list with straight lines.
        float round = bezierLayout.getLayoutRound();
        if (round != 0) {
            // Points come in triples: segment start, control point, segment end
            List<PointF> points = bezierLayout.getBezierPointList();
            // The list size must be a multiple of three; otherwise get(i + 1) or get(i + 2) throws
            // IndexOutOfBoundsException.
            for (int i = 0; i < points.size(); i += 3) {
                float x1 = ScreenScale.scaleCoord(points.get(i).x, pictureWidth, layoutWidth);
                // The y coordinates are converted with the width pair too, so both axes share one
                // scale.
                float y1 = ScreenScale.scaleCoord(points.get(i).y, pictureWidth, layoutWidth);
                if (first) {
                    path.moveTo(x1, y1);
                    first = false;
                }
                // On the first triple this line has zero length. Later it joins the previous
                // curve's end to the next segment's start with a straight line.
                path.lineTo(x1, y1);
                float controlX = ScreenScale.scaleCoord(points.get(i + 1).x, pictureWidth, layoutWidth);
                float controlY = ScreenScale.scaleCoord(points.get(i + 1).y, pictureWidth, layoutWidth);
                float x2 = ScreenScale.scaleCoord(points.get(i + 2).x, pictureWidth, layoutWidth);
                float y2 = ScreenScale.scaleCoord(points.get(i + 2).y, pictureWidth, layoutWidth);
                path.quadTo(controlX, controlY, x2, y2);
            }
        } else {
            // Each vertex is scaled, and they are linked in list order. An empty list leaves an
            // empty path, so nothing is drawn.
            for (PointF p : bezierLayout.getVertexPointList()) {
                float x1 = ScreenScale.scaleCoord(p.x, pictureWidth, layoutWidth);
                float y1 = ScreenScale.scaleCoord(p.y, pictureWidth, layoutWidth);
                if (first) {
                    path.moveTo(x1, y1);
                    first = false;
                }
                // Logs every scaled vertex with the item name, on each export.
                Log.i("MyData", "name " + bezierLayout.getName() + " x " + x1 + " y " + y1);
                path.lineTo(x1, y1);
            }
        }
        // Closing the path adds the last edge, back to the first point.
        path.close();
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The ratio is width over width. The layout offset is added before scaling, so a left of
        // 40 at ratio 1.5 lands at x 60.
        float ratio = (float) pictureWidth / (float) layoutWidth;
        matrix.postTranslate(layoutRect.left, layoutRect.top);
        matrix.postScale(ratio, ratio);
        canvas.drawBitmap(imageBitmap, matrix, paint);

        canvas.restoreToCount(saved);
    }

    private void drawPathShape(Canvas canvas, int pictureWidth, int pictureHeight, int layoutWidth, int layoutHeight) {
        ClipPathLayout pathLayout = (ClipPathLayout) layout;
        RectF layoutRect = new RectF();
        pathLayout.getPaddedRect(layoutRect);
        ScreenScale.getInstance();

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
        matrix.set(imageMatrix);

        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // The Path copy constructor lets the transform below leave the layout's own path
        // unchanged.
        Path path = new Path(pathLayout.getDrawPath());
        float ratio = (float) pictureWidth / (float) layoutWidth;
        Matrix pathMatrix = new Matrix();
        pathMatrix.setScale(ratio, ratio);
        RectF rectF = new RectF();
        pathLayout.getPaddedRect(rectF);
        // The path is scaled by ratio, then moved to the item's padded top-left, converted with
        // the width pair for both axes.
        pathMatrix.postTranslate(ScreenScale.scaleCoord(rectF.left, pictureWidth, layoutWidth), ScreenScale.scaleCoord(rectF.top, pictureWidth,
                layoutWidth));
        path.transform(pathMatrix);
        path.close();

        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        matrix.postTranslate(layoutRect.left, layoutRect.top);
        matrix.postScale(ratio, ratio);
        // The image lands only where the filled path left coverage in the layer.
        canvas.drawBitmap(imageBitmap, matrix, paint);

        canvas.restoreToCount(saved);
    }

    @Override
    public void drawContent(Canvas canvas) {

        // The layer covers only the item's width and height from the origin; anything drawn
        // outside it is dropped.
        int saved = canvas.saveLayer(0, 0, layout.getWidth(), layout.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(100);
        paint.setAntiAlias(true);
        // The mask is the whole fill of the path; no band is cut along its edge here.
        if (clipPath != null) {
            canvas.drawPath(clipPath, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = layout.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, layout.getImageMatrix(), paint);
        }
        paint.setXfermode(null);
        canvas.restoreToCount(saved);
        if (layout.isAvoid()) {
            // The dim follows the clip path only for the two path-based item types when a path
            // exists. Otherwise the whole canvas is dimmed.
            if ((layout instanceof BezierLayout || layout instanceof ClipPathLayout) && clipPath != null) {
                Paint dimPaint = new Paint();
                dimPaint.setStyle(Paint.Style.FILL);
                dimPaint.setColor(Color.parseColor("#99000000"));
                canvas.drawPath(clipPath, dimPaint);
            } else {
                canvas.drawColor(Color.parseColor("#99000000"));
            }

        }
        if (layout.isMaskColor()) {
            canvas.drawColor(layout.getMaskColor());
        }
    }


    /**
     * Swaps the mask used by later drawContent calls. drawShape is not affected.
     */
    public void setPath(Path path) {
        this.clipPath = path;
    }
}
