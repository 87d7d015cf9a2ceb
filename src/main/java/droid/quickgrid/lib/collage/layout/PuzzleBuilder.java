/*
 * Declares the steps for assembling a collage layout: background, images, pieces, span pieces,
 * base and movable lines, and vertical and horizontal lines with their neighbour links.
 */
package droid.quickgrid.lib.collage.layout;

import android.graphics.Rect;

import droid.quickgrid.lib.collage.ItemConfig;
import droid.quickgrid.lib.collage.ShapeOptions;

import java.util.List;

public interface PuzzleBuilder {

    void addImage(String name, Rect locationRect, String filename);

    void addBackground(ShapeOptions shapeOptions);

    void addVerticalLine(String name, Rect locationRect);

    void linkNeighbors(String name, List<String> left, List<String> right);

    void addHorizontalLine(String name, Rect locationRect);

    void linkOverlaps(String name, List<String> top, List<String> bottom);

    void addPiece(String name, Rect locationRect, ItemConfig item);

    /**
     * In JsonPuzzleBuilder, this third argument is read as a line name and looked up among the
     * movable lines.
     */
    void addSpanPiece(String name, Rect locationRect, String filename);

    void addBaseLine(String name, Rect line);

    void addMovableLine(String name, Rect locationRect, boolean isY, float top, float bottom);
}
