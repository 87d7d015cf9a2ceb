/*
 * A LayoutListener that only holds a rectangle. The move methods shift a single edge, get and set
 * copy the rectangle in and out, and the neighbour methods do nothing.
 */
package droid.quickgrid.lib.collage;

import android.graphics.RectF;

import droid.quickgrid.lib.collage.element.LayoutListener;

public class ClipRect implements LayoutListener {

    private RectF rect;

    public ClipRect() {
        rect = new RectF();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void getLocationRect(RectF rect) {
        // Copies into the caller's rect so the held rectangle can't be changed through it.
        rect.set(this.rect);
    }

    @Override
    public void setLocationRect(RectF rect) {
        this.rect.set(rect);

    }

    /**
     * Shifts only the top edge, so the height changes by -h: moveTop(10) on a rect 100 high leaves
     * 90.
     */
    @Override
    public void moveTop(float h) {
        rect.top += h;
    }

    public float getRectHeight() {
        return rect.height();
    }

    @Override
    public void moveRight(float h) {
        rect.right += h;
    }

    @Override
    public void moveLeft(float h) {
        rect.left += h;
    }

    public float getRectWidth() {
        return rect.width();
    }

    @Override
    public void moveBottom(float h) {
        rect.bottom += h;
    }


    @Override
    public void addNeighbourAfter(LayoutListener l) {

    }

    @Override
    public void attachNeighbour(LayoutListener l) {

    }

    @Override
    public void addNeighbour(LayoutListener l) {

    }

    @Override
    public void addNeighbourBefore(LayoutListener l) {

    }
}
