/*
 * Draws one bitmap onto a canvas through a public matrix that callers set before each draw, as
 * TransformableLayer does. With clipPath set, it fills an inset rectangle in fillColor and draws
 * the bitmap over it unchanged. Otherwise it draws a copy recolored by a repeating mask pattern, a
 * copy recolored by a solid tint, or the bitmap itself. setBitmap stores the bitmap, scaling down
 * and recycling any that reaches the size limit. getWidth and getHeight report either that
 * bitmap's size or the fixed size.
 */
package app.image.base;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class Layer {

	public float baseHeight;
	public float baseWidth;
	/**
	 * The four insets grow the outline rectangle outward on each side; for example a leftInset of
	 * 5 starts it at x = -5.
	 */
	public float bottomInset;
	public boolean enabled;
	public int fillColor;
	/**
	 * Used in place of the bitmap's size by getWidth and getHeight when useFixedSize is set.
	 */
	public int fixedHeight;
	public int fixedWidth;
	public float leftInset;
	public float rightInset;
	public float topInset;
	/**
	 * When true, draw takes the outline path and setBitmap keeps bitmaps unscaled.
	 */
	private boolean clipPath;
	protected Bitmap bitmap;
	protected int alpha;
	/**
	 * A tint of 0 draws the bitmap without recoloring; any other value turns it into a solid
	 * silhouette of that color.
	 */
	private int tint;
	protected Paint paint;
	protected boolean useFixedSize;
	/**
	 * Placement of the bitmap on the canvas; TransformableLayer.drawLayer replaces it before each
	 * draw.
	 */
	public Matrix matrix = new Matrix();
	private boolean outlineVisible;
	protected int maxWidth;
	protected int maxHeight;
	/**
	 * When set and not recycled, draw tiles its pattern over the bitmap's opaque pixels.
	 */
	private Bitmap mask;

	/**
	 * The shared paint enables dithering, filtering and anti-aliasing for the final drawBitmap
	 * calls; both size limits come from the single size argument.
	 */
	public Layer(int size) {
		this.paint = new Paint();
		this.alpha = 255;
		this.tint = 0;
		this.enabled = true;
		this.clipPath = false;
		this.useFixedSize = false;
		this.outlineVisible = true;
		this.paint.setDither(true);
		this.paint.setFilterBitmap(true);
		this.paint.setAntiAlias(true);
		this.maxWidth = size;
		this.maxHeight = size;
	}

	public void draw(Canvas canvas) {

		Bitmap bitmap;

		if (clipPath) {
			// A draw filter that clears no bits and sets the anti-alias and filter bits forces
			// smooth drawing for everything later drawn on this canvas.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			// The outline is the base rectangle grown by the insets, mapped by the same matrix as
			// the bitmap so the two move together.
			final Path path = new Path();
			path.moveTo(0.0F - leftInset, 0.0F - topInset);
			path.lineTo(baseWidth + rightInset, 0.0F - topInset);
			path.lineTo(baseWidth + rightInset, baseHeight + bottomInset);
			path.lineTo(0.0F - leftInset, baseHeight + bottomInset);
			path.close();
			path.transform(matrix);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);

			if (outlineVisible) {
				canvas.drawPath(path, paint);
			}
			// Locking the bitmap serializes drawing with other code that locks the same object,
			// such as the BitmapStorage save methods.
			synchronized (this.bitmap) {

				if (this.bitmap != null && !this.bitmap.isRecycled()) {
					canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
				}
			}

			// Returning here skips masking and tinting, so clip-path layers are never recolored.
			return;
		}

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// Fill the image area with the repeated mask bitmap
		if ((this.mask != null)
				&& (!this.mask.isRecycled())) {

				// Create a bitmap to draw the mask on.
				final Bitmap maskedbitmap = Bitmap.createBitmap(
						this.bitmap.getWidth(), this.bitmap.getHeight(),
						Bitmap.Config.ARGB_8888);

				final Rect rect = new Rect(0, 0, this.bitmap.getWidth(),
						this.bitmap.getHeight());

				// Create a canvas draw on the new bitmap.
				final android.graphics.Canvas temp_canvas = new android.graphics.Canvas(
						maskedbitmap);

				temp_canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

				final Paint temp_paint = new Paint();
				temp_paint.setAntiAlias(true);

				// Fill the bitmap with the default paint.
				temp_canvas.drawPaint(temp_paint);

				// SRC_IN keeps each source pixel scaled by the destination alpha: the bitmap drawn
				// over the opaque black fill comes out as itself, and the later pattern draw keeps
				// the pattern only where the bitmap has alpha.
				temp_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				// Draw the bitmap of the image using the paint.
				temp_canvas
						.drawBitmap(this.bitmap, rect, rect, temp_paint);

				// Paint the mask pattern over the image pixels.
				if (this.mask != null) {
					try {
						// The shader repeats the mask in both directions; for example a 10x10 mask
						// over a 100x100 bitmap is tiled ten times each way.
						temp_paint.setShader(new BitmapShader(
								this.mask,
								Shader.TileMode.REPEAT,
								Shader.TileMode.REPEAT));

						temp_canvas.translate(0, 0);

						final RectF rectf = new RectF(0, 0, this.bitmap.getWidth(),
								this.bitmap.getHeight());

						temp_canvas.drawRect(rectf, temp_paint);

					} catch (Exception e) {
						e.printStackTrace();

					}
				}
				// The masked copy is used only for this draw; this.bitmap stays unchanged.
				bitmap = maskedbitmap;

		} else if (this.tint == 0) {
			// Without a mask or tint the stored bitmap is drawn directly, and nothing is drawn
			// when there is none.
			bitmap = this.bitmap;
			if (bitmap == null) {
				return;
			}
		} else {
			// Follows the same two SRC_IN steps as the mask branch but fills with the tint color,
			// giving the bitmap's shape in one solid color.
			final Bitmap tintedBitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            try {

                final Rect rect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                // Canvas to draw the tinted Bitmap
                final android.graphics.Canvas temp_canvas = new android.graphics.Canvas(tintedBitmap);
                temp_canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                final Paint temp_paint = new Paint();
                temp_paint.setAntiAlias(true);
                // Fill the bitmap with the default paint.
                temp_canvas.drawPaint(temp_paint);
                // Set the Transfer mode to be used for the next draw.
                temp_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // Draw the bitmap of the image using the paint.
                temp_canvas.drawBitmap(this.bitmap, rect, rect, temp_paint);
                // Color the tint.
                temp_paint.setColor(tint);
                temp_canvas.translate(0, 0);
                final RectF rectf = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                temp_canvas.drawRect(rectf, temp_paint);

            }catch (Exception e) {e.printStackTrace();}
            // If a step above throws, the partly drawn copy is still used.
            bitmap = tintedBitmap;
		}

		 canvas.drawBitmap(bitmap, this.matrix, this.paint);

	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public int getHeight() {

		// A fixed height wins over the bitmap's height; with neither, the result is 0.
		int out = 0;

		if (this.bitmap != null) {
			out = this.bitmap.getHeight();
		}
		if (this.useFixedSize) {
			out = fixedHeight;
		}
		return out;
	}

	public boolean isClipPath() {
		return clipPath;
	}

	public int getWidth() {

		int out = 0;

		if (this.bitmap != null) {
			out = this.bitmap.getWidth();

		}

		// Same rule as getHeight: fixedWidth overrides the bitmap's width.
		if (useFixedSize) {
			out = fixedWidth;
		}
		return out;
	}

	public boolean isFixedSize() {
		return useFixedSize;
	}

	public void setBitmap(Bitmap bitmap) {
		// Null or recycled bitmaps are ignored, and the current bitmap stays.
		if ((bitmap != null) && (!bitmap.isRecycled())) {
			// scale down bitmaps that exceed the size limit
			if ((clipPath) || (bitmap.getWidth() < maxWidth && bitmap
					.getHeight() < maxHeight)) {
				// A bitmap is kept as given in clip-path mode or when both sides are under the
				// limit.
				this.bitmap = bitmap;
			} else {
				// The larger of the two ratios gives one factor that fits both sides within the
				// limit and keeps the aspect ratio. For example, with a limit of 1000 a 2000x1000
				// bitmap gives rates 2 and 1, so it becomes 1000x500.
				final float widthRate = (float) bitmap.getWidth()
						/ (float) maxWidth;
				final float heightRate = (float) bitmap.getHeight()
						/ (float) maxHeight;
				final float scalingRate = (widthRate > heightRate ? widthRate
						: heightRate);
				final int destination_width = (int) (bitmap.getWidth() / scalingRate);
				final int destination_height = (int) (bitmap.getHeight() / scalingRate);
				// Results that round to zero are dropped, and the previous bitmap is kept.
				if (destination_height <= 0 || destination_width <= 0)
					return;
				final Bitmap out = Bitmap.createScaledBitmap(bitmap,
						destination_width, destination_height, false);
				// Once replaced, the caller's bitmap is recycled and must not be used afterwards.
				// It is kept when createScaledBitmap hands back the same object.
				if (bitmap != out)
					bitmap.recycle();
				this.bitmap = out;

			}
		}

	}

	public void setOutlineVisible(boolean outlineVisible) {
		this.outlineVisible = outlineVisible;
	}

}
