package app.ui.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import app.image.base.Layer;
import base.lib.core.text.draw.TextDrawer;

import droid.quickgrid.quickgridcollage.R;

/**
 * Layer that draws text pre-rendered into its own textBitmap. Width and height come from that bitmap,
 * not from the inherited one.
 */
public class TextOverlay extends Layer {

	private Bitmap textBitmap;
	private TextDrawer content;
	private int textPadding = 50;

	public TextOverlay(TextDrawer content, int size) {
		super(size);
		this.content = content;
		textPadding = (int) content.getContext().getResources().getDimension(R.dimen.show_text_padding);
	}

	@Override
	public void draw(Canvas canvas) {

		// The inherited layer bitmap is drawn first, so the text lands on top of it.
		super.draw(canvas);
		
		if (textBitmap != null) {

			// A copy of the layer's matrix, so the postScale below does not build up over redraws.
			Matrix matrix = new Matrix(this.matrix);

			
			if (bitmap != null) {

				// Ratios between the layer bitmap and the rendered text
				final float temp_sx = (float) bitmap.getWidth()
						/ textBitmap.getWidth();
				final float temp_sy = (float) bitmap.getHeight()
						/ textBitmap.getHeight();

				float init_scaleX = temp_sx;

				// Keeps the smaller of the two ratios so the text fits both dimensions.
				if (temp_sx < temp_sy) {
					init_scaleX = temp_sx;

				} else {
					init_scaleX = temp_sy;
				}

				matrix.postScale(init_scaleX, init_scaleX);
			}

			Paint paint = new Paint();
			paint.setAlpha(alpha);
			paint.setAntiAlias(true);

			if (textBitmap != null) {
				canvas.drawBitmap(textBitmap, matrix, paint);
			}
		}

	}

	@Override
	public int getHeight() {
		if (textBitmap != null) {
			return textBitmap.getHeight();
		}
		return 0;
	}

	@Override
	public int getWidth() {
		if (textBitmap != null) {
			return textBitmap.getWidth();
		}
		return 0;
	}
	
	public TextDrawer getContent() {
		return content;
	}

	/**
	 * The drawer and text bitmap are freed only when content is set. Afterwards getWidth and
	 * getHeight return 0.
	 */
	public void release() {
		if (content != null) {
			content.release();
			
			if (textBitmap != null && !textBitmap.isRecycled()) {
				textBitmap.recycle();
			}
			textBitmap=null;
		}
	}

	/**
	 * Rebuilds textBitmap from the layout bounds plus textPadding on every side. For example, a
	 * 200x40 layout with padding 50 gives a 300x140 bitmap. When either side is zero or less,
	 * nothing is created and the previous textBitmap stays.
	 */
	public void renderOverlay() {

		int w = content.getLayoutBounds().width();
		int h = content.getLayoutBounds().height();

		int textWidth = content.getTextBounds().width();

		int baseW = w + textPadding * 2;
		int baseH = h + textPadding * 2;

		// Center the text inside the padded bitmap
		int x = (baseW - textWidth) / 2;
		int y = (baseH - content.getTextBounds().height()) / 2;

		if (baseW > 0 && baseH > 0) {

			textBitmap = Bitmap.createBitmap(baseW, baseH, Bitmap.Config.ARGB_4444);

			if (textBitmap != null) {
				Canvas canvas = new Canvas(textBitmap);

				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

				content.drawText(canvas, x, y);

			}
		}

	}

}
