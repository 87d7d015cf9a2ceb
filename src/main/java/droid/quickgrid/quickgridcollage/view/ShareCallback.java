package droid.quickgrid.quickgridcollage.view;

import base.lib.core.text.draw.TextDrawer;

/**
 * Hands the tapped text sticker's TextDrawer to the listener, which reopens the text editor on it.
 */
public interface ShareCallback {

    void onEditTextSticker(TextDrawer drawer);
}
