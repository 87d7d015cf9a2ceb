/*
 * Wraps one LayoutStrategy chosen at construction and passes applyLayout's arguments to it
 * unchanged. The strategy cannot be swapped afterwards.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.view.View;

import droid.quickgrid.lib.collage.CollageView;

public class LayoutStrategyHolder {
    private LayoutStrategy strategy;

    public LayoutStrategyHolder(LayoutStrategy strategy) {
        this.strategy = strategy;
    }

    public void applyLayout(View container, int maxSize, CollageView collageView, View conteneur) {
        strategy.apply(container, maxSize, collageView, conteneur);
    }
}
