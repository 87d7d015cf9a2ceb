/*
 * Image view subclass whose setPosition call places it by a center point.
 */
package droid.quickgrid.lib.collage;

import android.widget.ImageView;

public class AnchorView extends ImageView {
	public void setPosition(final float centerX, final float centerY) {
		throw null;
	}

	protected AnchorView() {
		super(null);
	}
}
