/*
 * Sizes the collage area to a 4:5 portrait box from the available height. The container needs
 * RelativeLayout params and the inner frame FrameLayout params, or the casts throw.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import droid.quickgrid.lib.collage.CollageView;

public class Ratio4x5LayoutStrategy implements LayoutStrategy {
    @Override
    public void apply(View container, int availHeight, CollageView collageView, View conteneur) {
        RelativeLayout.LayoutParams paramsContainer = (RelativeLayout.LayoutParams) container.getLayoutParams();

        // An availHeight of 1000 gives a width of 800; 1001 gives 800.8, truncated to 800.
        paramsContainer.width = (int) ((4f * availHeight) / 5f); // W x H == 4 x 5

        paramsContainer.height = availHeight;

        // The vertical factor uses availHeight directly, while the horizontal one uses the
        // truncated width.
        collageView.scaleVertical(availHeight / (collageView.getHeight() + collageView.getPaddingLayout() * 2.0f));
        collageView.scaleHorizontal(paramsContainer.width / (collageView.getWidth() + collageView.getPaddingLayout() * 2.0f));

        FrameLayout.LayoutParams paramsConteneur = (FrameLayout.LayoutParams) conteneur.getLayoutParams();
        paramsConteneur.width = paramsContainer.width;
        paramsConteneur.height = paramsContainer.height;
        conteneur.requestLayout();
    }
}
