/*
 * Background that is a solid fill of one color, with no image source.
 */
package app.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ColorBackground extends BaseBackground {

	/**
	 * If setColor is never called, this stays 0, which draws as fully transparent.
	 */
	protected int color;

	@Override
	public Bitmap loadBitmap() {
		// A tiny solid bitmap is enough for a flat color; decodeBitmap uses 20x20 instead.
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		return bitmap;
	}

	@Override
	public Bitmap decodeBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		return bitmap;
	}

	public void setColor(int color) {
		this.color = color;
	}

}
