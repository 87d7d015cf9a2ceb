/*
 * Draws an item's shape scaled from frame to target size, or directly.
 */
package droid.quickgrid.lib.collage;

import android.graphics.Canvas;

public interface ShapeDrawer {

	public void drawShape(Canvas canvas, int targetWidth, int targetHeight, int framewidth, int frameheight);
	public void drawContent(Canvas canvas);
}
