/*
 * Image item that also carries a color int alongside its image.
 */
package app.background;

import app.model.image.ImageItem;

public class BorderItem extends ImageItem {
	private int color;
	public int getColor() {
	    return color;
    }
	public void setColor(int color) {
	    this.color = color;
    }
}
