package droid.quickgrid.lib.collage.element;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal draggable divider, the mirror of GroupItem. Top children are the items above the
 * line, whose bottom edge moves with it; bottom children are the items below, whose top edge
 * moves. Vertical moves carry the children along.
 */
public class HorizontalLine implements LayoutListener {

    private RectF bounds = new RectF();

    private List<LayoutListener> topChildren = new ArrayList<>();

    private List<LayoutListener> bottomChildren = new ArrayList<>();

    private String name;

    public HorizontalLine() {
        super();
    }

    public void setItemName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setLocationRect(RectF rect) {
        bounds.set(rect);
    }

    @Override
    public void getLocationRect(RectF r) {
        r.set(bounds);
    }

    public boolean hitTest(float x, float y) {
        return bounds.contains(x, y);
    }

    /**
     * The line moves up by |value|. Child lines are shifted whole; other children get the signed
     * value on the edge that lies on this line.
     */
    @Override
    public void moveTop(float value) {
        bounds.top -= Math.abs(value);
        bounds.bottom -= Math.abs(value);
        moveChildren(-Math.abs(value), value);
    }

    @Override
    public void moveBottom(float value) {
        bounds.top += Math.abs(value);
        bounds.bottom += Math.abs(value);
        moveChildren(Math.abs(value), value);
    }

    private void moveChildren(float shift, float value) {
        for (LayoutListener item : topChildren) {
            if (item instanceof HorizontalLine) {
                ((HorizontalLine) item).bounds.offset(0, shift);
            } else {
                item.moveBottom(value);
            }
        }
        for (LayoutListener item : bottomChildren) {
            if (item instanceof HorizontalLine) {
                ((HorizontalLine) item).bounds.offset(0, shift);
            } else {
                item.moveTop(value);
            }
        }
    }

    /**
     * Horizontal moves come from a vertical divider this line ends on, and change only that end.
     */
    @Override
    public void moveLeft(float value) {
        bounds.left += value;
    }

    @Override
    public void moveRight(float value) {
        bounds.right += value;
    }

    public List<LayoutListener> getTopChildren() {
        return topChildren;
    }

    public List<LayoutListener> getBottomChildren() {
        return bottomChildren;
    }

    @Override
    public void addNeighbourBefore(LayoutListener listener) {
        // Appends to the top list. Null is skipped, and duplicates are kept.
        if (listener != null) {
            topChildren.add(listener);
        }
    }

    @Override
    public void addNeighbourAfter(LayoutListener listener) {
        // Appends to the bottom list.
        if (listener != null) {
            bottomChildren.add(listener);
        }
    }

    @Override
    public void addNeighbour(LayoutListener listener) {

    }

    @Override
    public void attachNeighbour(LayoutListener listener) {

    }
}
