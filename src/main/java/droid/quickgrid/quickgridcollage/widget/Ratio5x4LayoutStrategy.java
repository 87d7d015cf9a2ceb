/*
 * Sizes the collage area to a 5:4 landscape box from the available width. The container needs
 * RelativeLayout params and the inner frame FrameLayout params, or the casts throw.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import droid.quickgrid.lib.collage.CollageView;

public class Ratio5x4LayoutStrategy implements LayoutStrategy {
    @Override
    public void apply(View container, int availWidth, CollageView collageView, View conteneur) {
        RelativeLayout.LayoutParams paramsContainer = (RelativeLayout.LayoutParams) container.getLayoutParams();

        // An availWidth of 1080 gives a height of 864; 1083 gives 866.4, truncated to 866.
        paramsContainer.height = (int) ((4f * availWidth) / 5f); // W x H == 5 x 4

        paramsContainer.width = availWidth;

        collageView.scaleVertical(paramsContainer.height / (collageView.getHeight() + collageView.getPaddingLayout() * 2.0f));
        collageView.scaleHorizontal(paramsContainer.width / (collageView.getWidth() + collageView.getPaddingLayout() * 2.0f));

        FrameLayout.LayoutParams paramsConteneur = (FrameLayout.LayoutParams) conteneur.getLayoutParams();
        paramsConteneur.height = paramsContainer.height;
        paramsConteneur.width = paramsContainer.width;

        // Only the inner frame is asked to lay out again; the container's new size is written into
        // its params object.
        conteneur.requestLayout();
    }
}
