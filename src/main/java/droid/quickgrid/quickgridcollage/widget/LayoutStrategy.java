/*
 * Sizes a container, collage view and inner frame to one aspect ratio.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.view.View;

import droid.quickgrid.lib.collage.CollageView;

public interface LayoutStrategy {
    /**
     * Implementations read the int as a width or a height, depending on the ratio.
     */
    public void apply(View root, int availWidth, CollageView collageView, View collageViewContainer);
}
