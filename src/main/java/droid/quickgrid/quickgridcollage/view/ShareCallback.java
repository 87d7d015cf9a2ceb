package droid.quickgrid.quickgridcollage.view;

import app.common.base.draw.text.TextDrawer;

/**
 * Hands the chosen TextDrawer to the listener as the share target.
 */
public interface ShareCallback {

    void onShareTarget(TextDrawer imageView);
}
