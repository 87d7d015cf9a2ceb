/*
 * Builds the outline path for a collage cell from its PathMask items and hands that same Path to
 * an OutlineDrawer. Every mask is fitted and centred in the padded area regardless of its gravity.
 * Masks are optionally clipped to a rounded rectangle with Path.op, and then the area's own
 * rectangle is added. Any geometry, padding or radius change rebuilds the path in place, with
 * coordinates relative to the padded area's top-left corner.
 */
package droid.quickgrid.lib.collage.element;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import droid.quickgrid.lib.collage.OutlineDrawer;

import java.util.ArrayList;
import java.util.List;

public class PathLayout extends CollageItemView {

    /**
     * Reset and refilled but never reassigned, so the drawer built in the constructor always sees
     * the current outline.
     */
    private Path path = new Path();
    private float roundRadius;
    protected List<PathMask> items = new ArrayList<>();


    public PathLayout(Context context) {
        super(context);
        setLayoutDraw(new OutlineDrawer(this, path));
    }

    @Override
    public void moveTop(float value) {
        super.moveTop(value);
        updatePath();
    }

    @Override
    public void moveLeft(float value) {
        super.moveLeft(value);
        updatePath();
    }

    @Override
    public boolean isPointInside(float x, float y) {
        Region r = new Region();
        RectF mapRect = new RectF();

        if (path == null) return false;

        // The rectangle check runs first. The touch is then moved into the path's local
        // coordinates and tested against a region clipped to the path's bounds.
        if (!rect.contains(x, y)) return false;

        x = x - rect.left;
        y = y - rect.top;
        path.computeBounds(mapRect, true);
        r.setPath(path, new Region((int) mapRect.left, (int) mapRect.top,
                (int) mapRect.right, (int) mapRect.bottom));
        return r.contains((int) x, (int) y);
    }

    @Override
    public void moveBottom(float value) {
        super.moveBottom(value);
        updatePath();
    }

    @Override
    public void moveRight(float value) {
        super.moveRight(value);
        updatePath();
    }


    public Path getDrawPath() {
        return path;
    }

    public void addItem(PathMask item) {
        items.add(item);
    }

    public void updatePath() {

        RectF foreBounds = new RectF();
        foreBounds.set(paddedRect);
        foreBounds.left -= paddedRect.left;
        foreBounds.top -= paddedRect.top;
        foreBounds.right -= paddedRect.left;
        foreBounds.bottom -= paddedRect.top;
        RectF mapBounds = new RectF(foreBounds);
        path.reset();

        // Unlike ClipPathLayout, gravity is not read here. Every mask goes through the same
        // fit-and-centre step.
        for (PathMask item : items) {
            Path pathMask = item.getPath();
            Path rawPath = new Path(pathMask);
            Matrix transform = null;
            RectF mapRect = new RectF();
            rawPath.computeBounds(mapRect, false);
            float scale = 1f;
            transform = new Matrix();
            // An area relatively narrower than the mask is fitted to its width; otherwise the mask
            // is fitted to the height, as in ClipPathLayout's CENTER case.
            if (paddedRect.width() * mapRect.height() < paddedRect.height() * mapRect.width()) {
                // fit to width, center vertically
                scale = paddedRect.width() / mapRect.width();

                transform.setScale(scale, scale);
                float middleHeight = (paddedRect.height() - mapRect.height() * scale) / 2f;
                transform.postTranslate(0f, middleHeight);
            } else {
                // fit to height, center horizontally
                scale = paddedRect.height() / mapRect.height();
                transform.setScale(scale, scale);
                float middleWidth = (paddedRect.width() - mapRect.width() * scale) / 2f;
                transform.postTranslate(middleWidth, 0f);
            }


            rawPath.transform(transform);
            rawPath.computeBounds(mapRect, false);
            Path roundRectPath = new Path();
            // Path.op exists only from KITKAT, so on older versions the mask is added without
            // rounding even when a radius is set.
            if (roundRadius != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The radius is a fraction of the padded width. For example, 0.05 on a 400-wide
                // area gives 20.
                float x = paddedRect.width() * roundRadius;
                RectF rectParent = new RectF(paddedRect);
                rectParent.left -= paddedRect.left;
                rectParent.top -= paddedRect.top;
                rectParent.right -= paddedRect.left;
                rectParent.bottom -= paddedRect.top;


                roundRectPath.addRoundRect(rectParent, x, x, Path.Direction.CCW);
                Path clippedPath = new Path();
                // Keeps only the part of the fitted mask inside the rounded local rectangle,
                // computed as a true path rather than from region rectangles.
                clippedPath.op(rawPath, roundRectPath, Path.Op.INTERSECT);
                path.addPath(clippedPath);
            } else {
                path.addPath(rawPath);
            }

        }

        // The full local rectangle is always added unless the only mask is a CENTER one. mapBounds
        // is never shrunk here, so it covers the whole padded area.
        if (!(items.size() == 1 && items.get(0).getType() == Gravity.CENTER)) {
            path.addRect(mapBounds, Path.Direction.CCW);
        }
        path.close();


    }

    public void useSoftwareLayer(View view) {
        final int version = Build.VERSION.SDK_INT;
        // Switches the view to a software layer only for versions from HONEYCOMB up to, but not
        // including, KITKAT. Other versions keep their current layer type.
        if (version >= Build.VERSION_CODES.HONEYCOMB && version < Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setLayoutRound(float radius) {
        this.roundRadius = radius;
        updatePath();
        invalidate();
    }

    @Override
    public void setLocationRect(RectF rect) {
        super.setLocationRect(rect);
        updatePath();
    }

    @Override
    public void setPaddingLayout(float padding) {
        super.setPaddingLayout(padding);
        // Padding changes call this each time. It runs before the path is rebuilt and a new layout
        // is requested.
        useSoftwareLayer(this);
        updatePath();
        requestLayout();
    }
}
