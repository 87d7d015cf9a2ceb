package droid.quickgrid.quickgridcollage.view;

import base.lib.core.text.draw.TextDrawer;

/**
 * Hands the chosen TextDrawer to the listener as the share target.
 */
public interface ShareCallback {

    void onShareTarget(TextDrawer imageView);
}
