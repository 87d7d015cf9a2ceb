/*
 * Sizes the collage area to a 3:4 portrait box from the available height. The container must carry
 * RelativeLayout params and the inner frame FrameLayout params, or the casts throw.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import droid.quickgrid.lib.collage.CollageView;

public class Ratio3x4LayoutStrategy implements LayoutStrategy {
    @Override
    public void apply(View container, int availHeight, CollageView collageView, View conteneur) {
        RelativeLayout.LayoutParams paramsContainer = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Truncated to int: an availHeight of 1000 gives a width of 750.
        paramsContainer.width = (int) ((3f * availHeight) / 4f); // W x H == 3 x 4
        paramsContainer.height = availHeight;
        // Each factor is the target size over the collage's current size plus padding on both
        // sides, e.g. 1000 / (800 + 2*10) ≈ 1.22.
        collageView.scaleVertical(availHeight / (collageView.getHeight() + collageView.getPaddingLayout() * 2.0f));
        collageView.scaleHorizontal(paramsContainer.width / (collageView.getWidth() + collageView.getPaddingLayout() * 2.0f));
        FrameLayout.LayoutParams paramsConteneur = (FrameLayout.LayoutParams) conteneur.getLayoutParams();
        paramsConteneur.width = paramsContainer.width;
        paramsConteneur.height = paramsContainer.height;
        conteneur.requestLayout();
    }
}
