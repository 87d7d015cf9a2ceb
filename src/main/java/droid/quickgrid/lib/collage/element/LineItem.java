/*
 * Represents a divider line between collage cells. It exposes a thin path for drawing and a touch
 * test based on the distance to the line. setLocationRect must come before any move call, because
 * it creates the centre point that the moves shift. setLine must come before hitTest or any move.
 * Each move nudges that centre, asks the LayoutLine to extend through it, rolls the centre back if
 * the line refuses, and then rebuilds the path.
 */
package droid.quickgrid.lib.collage.element;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.core.graphics.util.DensityUtil;
import droid.quickgrid.lib.collage.ScreenScale;

public class LineItem implements LayoutListener {

    private RectF bounds = new RectF();

    private LayoutLine line;

    private Path path = new Path();

    private List<BezierLayout> handles = new ArrayList<>();

    /**
     * Replaced in the constructor by 20dp in pixels, so touch tolerance stays the same across
     * screen densities.
     */
    private int hitDistance = 60;

    /**
     * Created in setLocationRect as the rectangle's midpoint. The move methods read it without a
     * null check.
     */
    private PointF center;

    /**
     * The drawn path is shifted by minus this amount, and hitTest adds it back to the touch, so
     * both use the same coordinates.
     */
    private float touchPadding;

    public LineItem(Context context) {
        this.hitDistance = DensityUtil.dpToPx(context, 20.0f);
    }

    private void updatePath() {
        path.reset();
        if (line != null) {
            // Draws the segment between the line's two extreme points, shifted by the touch
            // padding.
            path.moveTo(line.getSExtremePoint().x - touchPadding, line.getSExtremePoint().y - touchPadding);
            path.lineTo(line.getEExtremePoint().x - touchPadding, line.getEExtremePoint().y - touchPadding);
        }
        path.close();
    }

    public void setName(String name) {

    }

    @Override
    public void moveTop(float value) {
        // The centre moves up by the absolute value. If extendTo rejects the new point, the change
        // is undone, so a refused move leaves the centre as it was.
        center.y -= Math.abs(value);
        if (!line.extendTo(center)) {
            center.y += Math.abs(value);
        }
        updatePath();
    }

    public boolean hitTest(float x, float y) {
        // Undoes the path's padding shift so the touch is compared with the unshifted line.
        x += touchPadding;
        y += touchPadding;
        ScreenScale screenScale = ScreenScale.getInstance();
        float minX, minY, maxX, maxY;
        minX = 0;
        maxX = screenScale.scaleValue(1000f);
        minY = 0;
        maxY = screenScale.scaleValue(1000f);
        // A line whose ends round to the same x is treated as vertical. Its x range then stays at
        // 0 to the scaled 1000, and only the distance test limits x. The y check below does the
        // same for horizontal lines.
        if (Math.round(line.getSExtremePoint().x) != Math.round(line.getEExtremePoint().x)) {
            minX = Math.min(line.getSExtremePoint().x, line.getEExtremePoint().x);
            maxX = Math.max(line.getSExtremePoint().x, line.getEExtremePoint().x);
        }
        if (Math.round(line.getSExtremePoint().y) != Math.round(line.getEExtremePoint().y)) {
            minY = Math.min(line.getSExtremePoint().y, line.getEExtremePoint().y);
            maxY = Math.max(line.getSExtremePoint().y, line.getEExtremePoint().y);
        }
        // default value
        boolean hit = false;

        // only points inside the line's bounding area are tested against its distance
        if (minX <= x && x <= maxX && minY <= y && y <= maxY) {

            // Uses the point-to-line distance |Ax + By + C| / sqrt(A² + B²). For example, with A =
            // 1, B = 0 and C = -100 (the line x = 100), a touch at x = 110 is 10 away and hits
            // when hitDistance is above 10.
            double distance = Math.abs(line.coefA * x + line.coefB * y + line.coefC);
            distance /= Math.sqrt(line.coefA * line.coefA + line.coefB * line.coefB);

            hit = distance < hitDistance;
        }

        return hit;
    }

    @Override
    public void moveLeft(float value) {
        center.x -= Math.abs(value);
        if (!line.extendTo(center)) {
            center.x += Math.abs(value);
        }
        updatePath();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void attachNeighbour(LayoutListener listener) {

    }

    @Override
    public void addNeighbour(LayoutListener listener) {

    }

    @Override
    public void addNeighbourBefore(LayoutListener listener) {

        if (listener instanceof BezierLayout) {
            handles.add((BezierLayout) listener);
        }

    }

    public LayoutLine getLine() {
        return line;
    }

    public void setLine(LayoutLine line) {
        this.line = line;
        this.updatePath();
    }

    @Override
    public void getLocationRect(RectF r) {
        r.set(bounds);
    }

    @Override
    public void moveRight(float value) {

        center.x += Math.abs(value);
        if (!line.extendTo(center)) {
            center.x -= Math.abs(value);
        }
        updatePath();
    }

    @Override
    public void addNeighbourAfter(LayoutListener listener) {

    }

    @Override
    public void moveBottom(float value) {
        center.y += Math.abs(value);
        if (!line.extendTo(center)) {
            center.y -= Math.abs(value);
        }
        updatePath();
    }


    public void setTouchPadding(float padding) {
        this.touchPadding = padding;
    }

    @Override
    public void setLocationRect(RectF rect) {
        bounds.set(rect);
        float dx = Math.abs(rect.left - rect.right);
        float dy = Math.abs(rect.top - rect.bottom);
        int angle = Math.round((float) (Math.asin((dy) / (Math.sqrt(dx * dx + dy * dy))) / Math.PI * 180));
        // Resets the centre to the middle of the new rectangle, which discards any offset that
        // earlier moves built up.
        center = new PointF(rect.left + rect.width() / 2f, rect.top + rect.height() / 2f);
    }
}
