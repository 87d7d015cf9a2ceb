/*
 * Groups layout listeners that sit on either side of a divider and moves them together when the
 * divider is dragged. Horizontal moves translate the group's own bounds and pass the same move on:
 * child groups are shifted directly, and other listeners receive moveRight or moveLeft. hitTest
 * widens the grab area with bands around the facing edges of neighbouring ClipPathLayout cells.
 * Equality and hashing depend only on the name.
 */
package droid.quickgrid.lib.collage.element;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupItem implements LayoutListener {

    private RectF bounds = new RectF();

    /**
     * Filled by addNeighbourBefore. Non-group members get moveRight on every horizontal move.
     */
    private List<LayoutListener> rightChildren = new ArrayList<>();

    /**
     * Filled by addNeighbourAfter. Non-group members get moveLeft on every horizontal move.
     */
    private List<LayoutListener> leftChildren = new ArrayList<>();

    private String name;

    public GroupItem() {
        super();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setLocationRect(RectF rect) {

        bounds.set(rect);
    }

    @Override
    public void moveTop(float value) {
        // Moves only the top edge, by the signed value, so the group is resized rather than moved.
        // moveBottom does the same for the bottom edge.
        bounds.top += value;
    }

    /**
     * A touch hits if it falls in the group's own bounds or in any edge band.
     */
    public boolean hitTest(float x, float y) {
        boolean result = false;
        ArrayList<RectF> hitRects = new ArrayList<RectF>();
        hitRects.add(this.bounds);
        for (LayoutListener listener : rightChildren) {
            if (listener instanceof ClipPathLayout) {
                RectF lineBounds = new RectF();
                listener.getLocationRect(lineBounds);
                float edgeX = lineBounds.right;
                lineBounds = new RectF();
                // Each band is the group's width, centred on the cell edge, and spans the group's
                // vertical extent. For example, a 20-wide group and an edge at x = 300 give a band
                // from 290 to 310.
                lineBounds.left = edgeX - this.bounds.width() / 2f;
                lineBounds.right = edgeX + this.bounds.width() / 2f;
                lineBounds.top = this.bounds.top;
                lineBounds.bottom = this.bounds.bottom;
                hitRects.add(lineBounds);
            }
        }
        for (LayoutListener listener : leftChildren) {
            if (listener instanceof ClipPathLayout) {
                RectF lineBounds = new RectF();
                listener.getLocationRect(lineBounds);
                float edgeX = lineBounds.left;
                lineBounds = new RectF();
                lineBounds.left = edgeX - this.bounds.width() / 2f;
                lineBounds.right = edgeX + this.bounds.width() / 2f;
                lineBounds.top = this.bounds.top;
                lineBounds.bottom = this.bounds.bottom;
                hitRects.add(lineBounds);
            }
        }
        for (RectF rect : hitRects) {
            // The assignment inside the condition stores each result, so the loop ends at the
            // first hit and result is false when nothing matches.
            if (result = rect.contains(x, y)) {
                break;
            }
        }

        return result;
    }

    @Override
    public void moveLeft(float value) {
        // Takes the absolute value, so the direction comes from the method and not from the sign
        // of the argument. Both edges shift, so the width is kept.
        bounds.left -= Math.abs(value);
        bounds.right -= Math.abs(value);

        for (LayoutListener group : rightChildren) {
            // A child group's bounds are shifted directly. Its own children are not moved by this
            // call.
            if (group instanceof GroupItem) {
                ((GroupItem) group).bounds.left -= Math.abs(value);
                ((GroupItem) group).bounds.right -= Math.abs(value);
            } else {
                // The value is passed on unchanged, with its sign, so the listener applies its own
                // rule to it.
                group.moveRight(value);
            }
        }

        for (LayoutListener group : leftChildren) {
            if (group instanceof GroupItem) {
                ((GroupItem) group).bounds.left -= Math.abs(value);
                ((GroupItem) group).bounds.right -= Math.abs(value);
            } else {
                group.moveLeft(value);
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void attachNeighbour(LayoutListener listener) {

    }

    @Override
    public void addNeighbour(LayoutListener listener) {

    }

    @Override
    public void addNeighbourBefore(LayoutListener listener) {
        if (listener != null) {
            // Null is ignored. Duplicates are allowed and would be moved once for each entry.
            rightChildren.add(listener);
        }
    }

    @Override
    public void getLocationRect(RectF r) {
        r.set(bounds);
    }

    @Override
    public void moveRight(float value) {
        bounds.left += Math.abs(value);
        bounds.right += Math.abs(value);

        for (LayoutListener group : rightChildren) {
            if (group instanceof GroupItem) {
                ((GroupItem) group).bounds.left += Math.abs(value);
                ((GroupItem) group).bounds.right += Math.abs(value);
            } else {
                group.moveRight(value);
            }
        }

        for (LayoutListener group : leftChildren) {
            if (group instanceof GroupItem) {
                ((GroupItem) group).bounds.left += Math.abs(value);
                ((GroupItem) group).bounds.right += Math.abs(value);
            } else {
                group.moveLeft(value);
            }
        }
    }

    public List<LayoutListener> getRightChildren() {
        return rightChildren;
    }

    @Override
    public void addNeighbourAfter(LayoutListener listener) {
        if (listener != null) {
            leftChildren.add(listener);
        }
    }

    @Override
    public void moveBottom(float value) {
        bounds.bottom += value;
    }

    public List<LayoutListener> getLeftChildren() {
        return leftChildren;
    }


    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Comparing by content lets a lookup find a group through any listener that reports the
        // same name.
        if (o instanceof LayoutListener) {
            // Names are compared by content. Two null names count as
            // equal. Anything that is not a LayoutListener falls back to identity.
            result = TextUtils.equals(this.name, ((LayoutListener) o).getName());
        } else {
            result = this == o;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals between groups: equal names give equal hashes, and a null name hashes to
        // 0 like TextUtils' null-equals-null rule.
        return name == null ? 0 : name.hashCode();
    }


}
