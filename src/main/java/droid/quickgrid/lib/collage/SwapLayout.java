package droid.quickgrid.lib.collage;

import android.content.Context;

import droid.quickgrid.lib.collage.element.CollageItemView;

/**
 * The floating copy of a long-pressed cell that is dragged onto another cell. It remembers the
 * cell it was copied from.
 */
public class SwapLayout extends CollageItemView {

    private CollageItemView imageLayout;

    public SwapLayout(Context context) {
        super(context);
    }

    public void setImageLayout(CollageItemView imageLayout) {
        this.imageLayout = imageLayout;
    }

    public CollageItemView getImageLayout() {
        return imageLayout;
    }
}
