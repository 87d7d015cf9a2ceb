/*
 * Sizes the collage area to a 4:3 landscape box from the available width. The container needs
 * RelativeLayout params and the inner frame FrameLayout params, or the casts throw.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import droid.quickgrid.lib.collage.CollageView;

public class Ratio4x3LayoutStrategy implements LayoutStrategy {
    @Override
    public void apply(View container, int availWidth, CollageView collageView, View conteneur) {
        RelativeLayout.LayoutParams paramsContainer = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // An availWidth of 1080 gives a height of 810; 1081 gives 3243/4 = 810.75, truncated to
        // 810.
        paramsContainer.height = (int) ((3f * availWidth) / 4f); // W x H == 4 x 3
        paramsContainer.width = availWidth;
        // Uses the truncated height, so the vertical factor matches the box actually set, e.g. 810
        // / (700 + 2*5).
        collageView.scaleVertical(paramsContainer.height / (collageView.getHeight() + collageView.getPaddingLayout() * 2.0f));
        collageView.scaleHorizontal(paramsContainer.width / (collageView.getWidth() + collageView.getPaddingLayout() * 2.0f));
        FrameLayout.LayoutParams paramsConteneur = (FrameLayout.LayoutParams) conteneur.getLayoutParams();
        paramsConteneur.height = paramsContainer.height;
        paramsConteneur.width = paramsContainer.width;
        conteneur.requestLayout();
    }
}
