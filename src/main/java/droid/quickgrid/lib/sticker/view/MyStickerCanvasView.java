/*
 * A sticker canvas view that builds its own TransformPanel when createTransformPanel is called and
 * keeps that instance so callers can fetch it later.
 */
package droid.quickgrid.lib.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

import base.lib.image.sticker.edit.TransformPanel;

public class MyStickerCanvasView extends StickerCanvasView {
	private TransformPanel transformPanel;

	public MyStickerCanvasView(Context c, AttributeSet atts) {
		super(c, atts);
	}

	@Override
	public TransformPanel createTransformPanel() {
		transformPanel = new TransformPanel(getContext());
		transformPanel.initialize(getContext());
		
		return transformPanel;
	}

	/**
	 * Returns null until createTransformPanel has run at least once; after that, the panel from
	 * the most recent call.
	 */
	public TransformPanel getImageTransformPanel() {
		return transformPanel;
	}


}
