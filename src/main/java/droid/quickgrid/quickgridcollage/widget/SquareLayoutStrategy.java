/*
 * Makes the container and the inner frame availWidth on each side and scales the collage view to
 * fit on both axes. The container needs RelativeLayout params and the inner frame FrameLayout
 * params.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import droid.quickgrid.lib.collage.CollageView;

public class SquareLayoutStrategy implements LayoutStrategy {
    @Override
    public void apply(View container, int availWidth, CollageView collageView, View conteneur) {
        RelativeLayout.LayoutParams paramsContainer = (RelativeLayout.LayoutParams) container.getLayoutParams();
        paramsContainer.width = availWidth; // Width and height of container are the same
        paramsContainer.height = availWidth;
        // Each axis uses its own current size: a collage 900 high with padding 50 gets 1000 / (900
        // + 100) = 1.0 for an availWidth of 1000.
        collageView.scaleVertical(availWidth / (collageView.getHeight() + collageView.getPaddingLayout() * 2.0f));
        collageView.scaleHorizontal(paramsContainer.width / (collageView.getWidth() + collageView.getPaddingLayout() * 2.0f));
        FrameLayout.LayoutParams paramsConteneur = (FrameLayout.LayoutParams) conteneur.getLayoutParams();
        paramsConteneur.width = availWidth;
        paramsConteneur.height = availWidth;
        conteneur.requestLayout();
    }
}
