package droid.quickgrid.lib.collage.element;

import android.graphics.RectF;

/**
 * Edge moves, location changes and neighbour changes that a collage cell passes on to a linked
 * listener.
 */
public interface LayoutListener
{
	void addNeighbour(LayoutListener paramLayoutListener);

	void attachNeighbour(LayoutListener paramLayoutListener);

	String getName();

	void getLocationRect(RectF paramRectF);

	void moveBottom(float paramFloat);

	void moveLeft(float paramFloat);

	void moveRight(float paramFloat);

	void moveTop(float paramFloat);

	void addNeighbourBefore(LayoutListener paramLayoutListener);

	void addNeighbourAfter(LayoutListener paramLayoutListener);

	void setLocationRect(RectF paramRectF);
}
