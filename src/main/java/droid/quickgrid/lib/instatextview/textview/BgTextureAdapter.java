package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;

/**
 * The same TextureManager tiles, for the background texture gallery.
 */
public class BgTextureAdapter extends TextTextureAdapter {

    public BgTextureAdapter(Context context) {
        super(context);
    }
}
