/*
 * Fills a portrait bitmap by repeating an asset tile in both directions, then recycles the tile
 * and returns the filled bitmap.
 */
package app.background;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import app.core.graphics.bitmap.BitmapLoader;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;

public class TallTiledBackground extends BaseBackground {

	@Override
	public Bitmap decodeBitmap() {
		// Narrow screens get 600 by 750 and others 800 by 1000, since 800*5/4 = 1000.
		int width = (MemoryUtils.isNarrowScreen()) ? 600 : 800 ;
		Bitmap tile = BitmapLoader.loadAsset(getResources(), assetName2);
		// Height is 5/4 of the width
		Bitmap result = Bitmap.createBitmap(width, width * 5 / 4, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// A missing or recycled tile leaves the paint without a shader, so the canvas is filled
		// with the plain paint instead.
		if (tile != null && !tile.isRecycled())
			paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		paint.setAntiAlias(true);
		new Canvas(result).drawPaint(paint);
		// The shader is detached before the tile is recycled; the drawn pixels already live in the
		// result.
		paint.setShader(null);
		if (tile != null && !tile.isRecycled())
			tile.recycle();
		return result;
	}

}
