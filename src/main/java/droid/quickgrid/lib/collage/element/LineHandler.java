package droid.quickgrid.lib.collage.element;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes the outline of a BezierLayout as a movable line travels. When the line's intercept
 * (on x, or on y with limitOnY) is above or below limit, or while a padding is set, the matching
 * action adds its add-lines to the layout's line list, each right after its previous line, or
 * removes them. reset() puts the add-lines back as they were before the first action.
 */
public class LineHandler {

    private BezierLayout layout;
    private LayoutLine line;
    private int limit;
    private boolean limitOnY;
    private HandlerAction greaterThanAction;
    private HandlerAction lessThanAction;
    private HandlerAction paddingChangeAction;
    private List<LayoutLine> addLines = new ArrayList<>();
    private float padding;
    /**
     * The add-lines that were in the layout's list before this handler first changed it.
     */
    private List<LayoutLine> initialLines;

    public LineHandler() {
    }

    public void setLayout(BezierLayout layout) {
        this.layout = layout;
    }

    public void setLine(LayoutLine line) {
        this.line = line;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLimitOnY(boolean limitOnY) {
        this.limitOnY = limitOnY;
    }

    public void setGreaterThanAction(HandlerAction action) {
        greaterThanAction = action;
    }

    public void setLessThanAction(HandlerAction action) {
        lessThanAction = action;
    }

    public void setPaddingChangeAction(HandlerAction action) {
        paddingChangeAction = action;
    }

    public void setAddLines(List<LayoutLine> addLines) {
        this.addLines = addLines;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    /**
     * Applies the action for the line's current side of limit, then the padding action while a
     * padding is set, and rebuilds the layout's path if its line list changed.
     */
    public void update() {
        boolean changed = false;
        if (line != null) {
            float position = limitOnY ? line.getYIntercept() : line.getXIntercept();
            changed = apply(position > limit ? greaterThanAction : lessThanAction);
        }
        if (padding != 0) {
            changed |= apply(paddingChangeAction);
        }
        if (changed) {
            layout.updatePath();
        }
    }

    public void reset() {
        if (initialLines == null) {
            return;
        }
        List<LayoutLine> lines = layout.getLineList();
        for (LayoutLine addLine : addLines) {
            if (initialLines.contains(addLine)) {
                insert(lines, addLine);
            } else {
                lines.remove(addLine);
            }
        }
    }

    private boolean apply(HandlerAction action) {
        if (action == null) {
            return false;
        }
        List<LayoutLine> lines = layout.getLineList();
        if (initialLines == null) {
            initialLines = new ArrayList<>();
            for (LayoutLine addLine : addLines) {
                if (lines.contains(addLine)) {
                    initialLines.add(addLine);
                }
            }
        }
        boolean changed = false;
        for (LayoutLine addLine : addLines) {
            if (action == HandlerAction.ADD) {
                changed |= insert(lines, addLine);
            } else {
                changed |= lines.remove(addLine);
            }
        }
        return changed;
    }

    /**
     * Puts addLine right after its previous line; does nothing when it is already in the list or
     * its previous line is not.
     */
    private boolean insert(List<LayoutLine> lines, LayoutLine addLine) {
        int previous = lines.indexOf(addLine.getPreviousLine());
        if (lines.contains(addLine) || previous == -1) {
            return false;
        }
        lines.add(previous + 1, addLine);
        return true;
    }

    public enum HandlerAction {
        ADD, DEL
    }
}
