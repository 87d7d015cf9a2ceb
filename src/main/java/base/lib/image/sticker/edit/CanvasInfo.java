package base.lib.image.sticker.edit;

import android.graphics.Canvas;

/**
 * Size and offset of the sticker canvas. The maximum size equals the size, so an export is drawn
 * at scale 1. It draws nothing, so exported sticker layers stay transparent.
 */
public class CanvasInfo {
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;

    public CanvasInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMaxWidth() {
        return width;
    }

    public int getMaxHeight() {
        return height;
    }

    public void draw(Canvas canvas) {
    }
}
