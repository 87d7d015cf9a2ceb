/*
 * Mutable holder for one shape's display options: index, name, label, fill, border, clip, scale
 * and hidden flags. Most setters return this so calls can be chained. setName and setLabel return
 * void, so they end a chain. The smooth and snap values are accepted but not stored.
 */
package droid.quickgrid.lib.collage;

public class ShapeOptions {

    /**
     * Defaults to 0 until setIndex is called.
     */
    private int index = 0;
    private String name;
    private String label;
    private boolean filled;
    private boolean bordered;
    private boolean clipped;
    /**
     * Defaults to 1, so an unset scale leaves sizes unchanged.
     */
    private float scale = 1.f;
    private boolean hidden;

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public float getScale() {
        return scale;
    }

    public boolean isBordered() {
        return bordered;
    }

    public boolean isFilled() {
        return filled;
    }

    public boolean isClipped() {
        return clipped;
    }

    public ShapeOptions setBordered(boolean bordered) {
        this.bordered = bordered;
        return this;
    }

    public ShapeOptions setIndex(int index) {
        this.index = index;
        return this;
    }

    public ShapeOptions setSmooth(boolean smooth) {
        // The value is ignored
        return this;
    }

    /**
     * Returns void, unlike most setters, so it cannot be chained.
     */
    public void setName(String name) {
        this.name = name;
    }

    public ShapeOptions setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public ShapeOptions setClipped(boolean clipped) {
        this.clipped = clipped;
        return this;
    }

    public ShapeOptions setSnap(boolean snap) {
        // The value is ignored
        return this;
    }

    /**
     * Returns void as well, so it too cannot be chained.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public ShapeOptions setScale(float scale) {
        this.scale = scale;
        return this;
    }

    /**
     * Stored as given; only isHidden reads it.
     */
    public ShapeOptions setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }
}
