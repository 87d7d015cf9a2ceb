/*
 * Builds a blurred background from a photo URI. It decodes the photo at reduced size, scales it to
 * a fixed square and applies StackBlur with radius 18. loadBitmap gives a 200-pixel result,
 * decodeBitmap a 300-pixel one.
 */
package app.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import lib.android.base.bitmap.BitmapUtils;
import app.imageeffect.StackBlur;

import java.io.InputStream;

public class PhotoBackground extends BaseBackground {
	private Uri imageUri;
	
	@Override
	public Bitmap loadBitmap() {
		Bitmap bitmap = decodeSampled(getImageUri());
		// Scaling before blurring keeps the blur cost bounded by 200x200 pixels, whatever the
		// photo size.
		bitmap = BitmapUtils.scale(bitmap, 200, 200);
		bitmap = StackBlur.blur(bitmap, 18, true);
		return bitmap;
	}
	
	@Override
	public Bitmap decodeBitmap() {
		Bitmap bitmap = decodeSampled(getImageUri());
		bitmap = BitmapUtils.scale(bitmap, 300, 300);
		bitmap = StackBlur.blur(bitmap, 18, true);
		return bitmap;
	}
	
	/**
	 * Opens the URI through the context's content resolver and decodes it with a sample size of 6
	 * to cut memory. Any exception, including a missing stream, is printed and gives null.
	 */
	public Bitmap decodeSampled(Uri source) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inSampleSize = 6;
			options.inJustDecodeBounds = false;
			InputStream is = context.getContentResolver().openInputStream(source);
			Bitmap bitmap = BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), options);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
	
}
