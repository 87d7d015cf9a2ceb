/*
 * Contract for a collage cell's layout participant: its rectangle can be read or replaced, each
 * edge shifted by a distance, and neighbours registered in several ways.
 */
package droid.quickgrid.lib.collage.element;

import android.graphics.RectF;

public interface LayoutListener
{
	void addNeighbour(LayoutListener listener);

	void attachNeighbour(LayoutListener listener);

	String getName();

	void getLocationRect(RectF rect);

	void moveBottom(float distance);

	void moveLeft(float distance);

	void moveRight(float distance);

	void moveTop(float distance);

	void addNeighbourBefore(LayoutListener listener);

	void addNeighbourAfter(LayoutListener listener);

	void setLocationRect(RectF rect);
}
