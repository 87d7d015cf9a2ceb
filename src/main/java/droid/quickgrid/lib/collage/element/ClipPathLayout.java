/*
 * Builds the clip outline for one collage cell from its PathMask items and keeps it in step with
 * the cell's geometry. Every move, location change, padding change or radius change calls
 * updatePath, which rebuilds the single shared path with the padded area's top-left corner as its
 * origin. Each mask is placed by its gravity: edge masks are stretched along their side and take
 * space from the remaining rectangle, while CENTER and NO_GRAVITY masks stand alone. The
 * PathClipDrawer receives that same Path object, so it draws every rebuild without being handed a
 * new path. isPointInside tests touches against the same shape.
 */
package droid.quickgrid.lib.collage.element;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import droid.quickgrid.lib.collage.PathClipDrawer;
import droid.quickgrid.lib.collage.ScreenScale;

public class ClipPathLayout extends CollageItemView {

    /**
     * Corner radius as a fraction of a width: it is multiplied by paddedRect.width() or
     * mapBounds.width(), so 0.05 on a 400-wide area gives 20. Zero turns rounding off.
     */
    protected float roundRadius;

    /**
     * Reset and refilled in place and never reassigned, so the drawer built around it always draws
     * the latest outline.
     */
    protected Path path = new Path();
    /**
     * Masks are kept in the order they are added. addItem does not rebuild the path, so a new mask
     * takes effect only at the next updatePath.
     */
    protected List<PathMask> items = new ArrayList<>();

    private PathClipDrawer drawer = new PathClipDrawer(this, path);

    public ClipPathLayout(Context context) {
        super(context);
        setLayoutDraw(drawer);
    }

    @Override
    public void moveTop(float value) {
        super.moveTop(value);
        // The super call runs first so paddedRect already holds the new edge when the path is
        // rebuilt. The other move methods follow the same order.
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

        // The cheap rectangle test rejects most outside touches before any Region is built.
        if (!rect.contains(x, y)) {
            return false;
        }
        // The path is in local coordinates, so the touch point is moved into that space before
        // testing.
        x = x - rect.left;
        y = y - rect.top;
        path.computeBounds(mapRect, true);
        // The region is clipped to the path's own bounds. Region.setPath keeps only the parts of
        // the path that fall inside that clip.
        r.setPath(path, new Region((int) mapRect.left, (int) mapRect.top,
                (int) mapRect.right, (int) mapRect.bottom));
        // The coordinates are truncated to ints, so a touch at 10.9 is tested as pixel 10.
        return r.contains((int) x, (int) y);
    }

    @Override
    public void moveBottom(float value) {
        super.moveBottom(value);
        updatePath();
    }

    public Path getDrawPath() {
        return path;
    }

    @Override
    public void moveRight(float value) {
        super.moveRight(value);
        updatePath();
    }

    public void addItem(PathMask item) {
        items.add(item);
    }

    public void updatePath() {
        RectF foreBounds = new RectF();
        // foreBounds is paddedRect moved to the origin. For example, (50,30,450,330) becomes
        // (0,0,400,300).
        foreBounds.set(paddedRect);
        foreBounds.left -= paddedRect.left;
        foreBounds.top -= paddedRect.top;
        foreBounds.right -= paddedRect.left;
        foreBounds.bottom -= paddedRect.top;

        // This is our bounds rectangle
        RectF mapBounds = new RectF(foreBounds);

        // All masks are added into one path, so the old content must go first or the shapes would
        // pile up on each rebuild.
        path.reset();
        for (PathMask item : items) {
            Path pathMask = item.getPath();
            int gravity = item.getType();

            // Works on a copy so the mask's own path is not scaled or moved.
            Path rawPath = new Path(pathMask);
            Matrix transform = null;
            RectF mapRect = new RectF();

            // These are the bounds of the unscaled mask. The CENTER branch uses them as they are.
            rawPath.computeBounds(mapRect, false);
            // BOTTOM stretches the mask to the full width and drops it to the bottom edge.
            // Example: a 400x300 area and a 100x50 mask give scale 4 and a 400x200 mask, so
            // offsetY is 100 and mapBounds.bottom shrinks from 300 to 100.
            if (gravity == Gravity.BOTTOM) {
                float scale = foreBounds.width() / mapRect.width();
                transform = new Matrix();
                transform.setScale(scale, scale);
                rawPath.transform(transform);

                rawPath.computeBounds(mapRect, false);
                float offsetY = foreBounds.height() - mapRect.height();
                mapBounds.bottom -= mapRect.height();
                transform = new Matrix();
                transform.setTranslate(0.0f, offsetY);
                rawPath.transform(transform);
                path.addPath(rawPath);

            } else if (gravity == Gravity.TOP) {
                float scale = foreBounds.width() / mapRect.width();
                transform = new Matrix();
                transform.setScale(scale, scale);
                rawPath.transform(transform);

                rawPath.computeBounds(mapRect, false);
                // TOP keeps the scaled mask at the origin, so the zero translation leaves it in
                // place. The free rectangle then starts below it.
                mapBounds.top += mapRect.height();
                transform = new Matrix();
                transform.setTranslate(0.0f, 0.0f);
                rawPath.transform(transform);
                path.addPath(rawPath);

            } else if (gravity == Gravity.RIGHT) {
                // RIGHT scales to the full height and pushes the mask against the right edge. The
                // free rectangle loses its width.
                float scale = foreBounds.height() / mapRect.height();
                transform = new Matrix();
                transform.setScale(scale, scale);
                rawPath.transform(transform);
                rawPath.computeBounds(mapRect, false);

                float right = foreBounds.width() - mapRect.width();
                mapBounds.right -= mapRect.width();
                transform = new Matrix();
                transform.setTranslate(right, 0.0f);
                rawPath.transform(transform);
                path.addPath(rawPath);

            } else if (gravity == Gravity.LEFT) {
                // LEFT scales to the full height and stays at x = 0. The free rectangle starts to
                // its right.
                float scale = foreBounds.height() / mapRect.height();
                transform = new Matrix();
                transform.setScale(scale, scale);
                rawPath.transform(transform);

                rawPath.computeBounds(mapRect, false);
                mapBounds.left += mapRect.width();
                transform = new Matrix();
                transform.setTranslate(0.0f, 0.0f);
                rawPath.transform(transform);
                path.addPath(rawPath);
            } else if (gravity == Gravity.NO_GRAVITY) {

                ScreenScale screenScale = ScreenScale.getInstance();
                // The clip square's side is whatever ScreenScale maps 1000 to. Anything in the
                // shifted mask beyond that square is dropped.
                float width = screenScale.scaleValue(1000f);
                float height = width;
                getPaddingLayout();
                // shift the mask back by the layout padding
                transform = new Matrix();
                // The mask is shifted up and left by the layout padding before clipping.
                transform.postTranslate(-getPaddingLayout(), -getPaddingLayout());

                rawPath.transform(transform);
                rawPath.computeBounds(mapRect, false);

                Path bitmapPath = new Path();
                if (roundRadius != 0) {
                    float xx = paddedRect.width() * roundRadius;
                    bitmapPath.addRoundRect(paddedRect, xx, xx, Path.Direction.CCW);
                } else {
                    bitmapPath.addRect(paddedRect, Path.Direction.CCW);
                }

                Rect rectClip = new Rect(0, 0, (int) width, (int) height);
                Region regionA = new Region(rectClip);
                Region regionBitmap = new Region(rectClip);

                regionA.setPath(rawPath, new Region(rectClip));
                regionBitmap.setPath(bitmapPath, new Region(rectClip));
                // The clip here uses the square rectClip, not regionBitmap.
                regionA.op(rectClip, Region.Op.INTERSECT);
                RegionIterator iterator = new RegionIterator(regionA);

                // rebuild the clipped region as a path of rectangles
                Rect r = new Rect();
                Path resultPath = new Path();
                // RegionIterator yields the region as non-overlapping rectangles, so resultPath
                // covers the same pixels as the clipped region.
                while (iterator.next(r)) {
                    resultPath.addRect(new RectF(r), Path.Direction.CCW);
                }
                transform = new Matrix();
                // Moves the rebuilt shape by the padded area's offset, as the other branches'
                // local coordinates require.
                transform.setTranslate(-paddedRect.left, -paddedRect.top);
                resultPath.transform(transform);
                path.addPath(resultPath);
            } else if (gravity == Gravity.CENTER) {
                float scale = 1f;

                transform = new Matrix();
                // Compares aspect ratios by cross-multiplying instead of dividing. Example: a
                // 400x300 area and a 100x100 mask give 40000 < 30000, which is false. The mask is
                // fitted to height with scale 3, becomes 300 wide, and is centred with middleWidth
                // (400 - 300) / 2 = 50.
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

                Path bitmapPath = new Path();
                // With a radius, the fitted mask is clipped to the rounded padded area and rebuilt
                // from rectangles. Without a radius it is added as is.
                if (roundRadius != 0) {
                    float x = paddedRect.width() * roundRadius;
                    RectF rectForRound = new RectF(paddedRect);
                    rectForRound.left -= paddedRect.left;
                    rectForRound.top -= paddedRect.top;
                    rectForRound.right -= paddedRect.left;
                    rectForRound.bottom -= paddedRect.top;
                    bitmapPath.addRoundRect(rectForRound, x, x, Path.Direction.CCW);
                    // The clip square uses the larger side so the region covers the whole fitted
                    // mask in either direction.
                    float bound = Math.max(paddedRect.width(), paddedRect.height());
                    float width = bound;
                    float height = width;
                    Rect rectClip = new Rect(0, 0, (int) width, (int) height);
                    Region regionA = new Region(rectClip);
                    Region regionBitmap = new Region(rectClip);

                    regionA.setPath(rawPath, new Region(rectClip));
                    regionBitmap.setPath(bitmapPath, new Region(rectClip));
                    // Keeps only the part of the fitted mask that lies inside the rounded local
                    // rectangle.
                    regionA.op(regionBitmap, Region.Op.INTERSECT);
                    RegionIterator iterator = new RegionIterator(regionA);
                    Rect r = new Rect();
                    Path resultPath = new Path();
                    while (iterator.next(r)) {
                        resultPath.addRect(new RectF(r), Path.Direction.CCW);
                    }
                    path.addPath(resultPath);
                } else {
                    path.addPath(rawPath);
                }

            }
        }
        // With a radius and exactly one mask, the free rectangle is added with only its two
        // corners away from the mask rounded. The edge that meets the mask stays square, so the
        // two shapes join without a gap.
        if (roundRadius != 0 && items.size() == 1) {

            int gravity = items.get(0).getType();
            // The radius comes from the free rectangle's width. For example, a width of 200 and
            // roundRadius 0.1 give 20.
            float x2 = mapBounds.width() * roundRadius;
            if (gravity == Gravity.BOTTOM) {
                // addRoundRect takes radii for the top-left, top-right, bottom-right and
                // bottom-left corners. So BOTTOM rounds only the top two corners and TOP only the
                // bottom two.
                path.addRoundRect(mapBounds, new float[]{x2, x2, x2, x2, 0, 0, 0, 0}, Path.Direction.CCW);
            } else if (gravity == Gravity.TOP) {
                path.addRoundRect(mapBounds, new float[]{0, 0, 0, 0, x2, x2, x2, x2}, Path.Direction.CCW);
            } else if (gravity == Gravity.RIGHT) {
                // RIGHT rounds the top-left and bottom-left corners. LEFT rounds the other two.
                path.addRoundRect(mapBounds, new float[]{x2, x2, 0, 0, 0, 0, x2, x2}, Path.Direction.CCW);
            } else if (gravity == Gravity.LEFT) {
                path.addRoundRect(mapBounds, new float[]{0, 0, x2, x2, x2, x2, 0, 0}, Path.Direction.CCW);
            }
        } else {
            // A single CENTER or NO_GRAVITY mask stands alone, so no free rectangle is added. With
            // no masks at all, this adds the whole local area.
            if (!(items.size() == 1 && (items.get(0).getType() == Gravity.CENTER ||
                    items.get(0).getType() == Gravity.NO_GRAVITY)))
                path.addRect(mapBounds, Path.Direction.CCW);
        }

        path.close();

    }


    public void setLayoutRound(float radius) {
        this.roundRadius = radius;
        // Rebuilds the path and then invalidates, because only a redraw shows the new corners.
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
        updatePath();
        // Padding changes the size of the padded area, so the path is rebuilt and a new layout
        // pass is requested.
        requestLayout();
    }

}
