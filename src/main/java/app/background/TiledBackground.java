/*
 * Fills a square bitmap by repeating an asset tile across it, then recycles the tile and returns
 * the filled bitmap.
 */
package app.background;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import app.core.graphics.bitmap.BitmapLoader;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;

public class TiledBackground extends BaseBackground {

	@Override
	public Bitmap decodeBitmap() {
		// The side is 600 on narrow screens and 800 otherwise, so the result is 600x600 or
		// 800x800.
		int h = MemoryUtils.isNarrowScreen()?600:800;
		Bitmap tile = BitmapLoader.loadAsset(getResources(), assetName2);
		Bitmap result = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// With no usable tile, drawPaint still runs with a shaderless paint.
		if (tile != null && !tile.isRecycled())
			paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		paint.setAntiAlias(true);
		new Canvas(result).drawPaint(paint);
		// Clears the shader before recycling the tile.
		paint.setShader(null);
		if (tile != null && !tile.isRecycled())
			tile.recycle();
		return result;
	}

}
