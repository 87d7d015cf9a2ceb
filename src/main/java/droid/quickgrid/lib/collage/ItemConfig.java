/*
 * Holds one collage item's settings: point arrays as JSONArray, horizontal, vertical, locked,
 * hidden and selected flags, spacing, image and mask paths, a label and a shape type. Most setters
 * return this so calls can be chained, but setPoints, setImagePath and setExtraPoints return void
 * and end a chain. No value is checked on the way in.
 */
package droid.quickgrid.lib.collage;

import org.json.JSONArray;

public class ItemConfig {


    /**
     * The array reference is stored and returned as given, so edits made through either the
     * caller's reference or the getter show up in both.
     */
    private JSONArray points;
    private boolean horizontal = false;
    private boolean vertical = false;
    private boolean locked = false;

    /**
     * Starts at -1 until setSpacing is called, while every boolean flag starts false.
     */
    private int spacing = -1;
    private boolean hidden = false;
    private String imagePath;
    private String maskPath;
    private JSONArray extraPoints;
    private String label;
    private String shapeType;
    private boolean selected = false;

    public JSONArray getPoints() {
        return points;
    }

    public int getSpacing() {
        return spacing;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public JSONArray getExtraPoints() {
        return extraPoints;
    }

    public String getLabel() {
        return label;
    }

    public String getShapeType() {
        return shapeType;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isVertical() {
        return vertical;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setPoints(JSONArray points) {
        this.points = points;
    }

    public ItemConfig setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        return this;
    }

    public ItemConfig setVertical(boolean vertical) {
        this.vertical = vertical;
        return this;
    }

    public ItemConfig setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public ItemConfig setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public ItemConfig setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public ItemConfig setMaskPath(String maskPath) {
        this.maskPath = maskPath;
        return this;
    }

    public void setExtraPoints(JSONArray extraPoints) {
        this.extraPoints = extraPoints;
    }

    public ItemConfig setLabel(String label) {
        this.label = label;
        return this;
    }

    public ItemConfig setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public ItemConfig setShapeType(String shapeType) {
        this.shapeType = shapeType;
        return this;
    }
}
