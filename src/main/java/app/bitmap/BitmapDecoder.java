/*
 * Decodes an image URI into an RGB_565 bitmap, downsampled by BitmapLoader.calculateInSampleSize
 * toward a square target size. It then rotates the bitmap by the orientation found for the URI.
 * Orientation comes from EXIF for file URIs; for content URIs it comes from BitmapLoader's query,
 * falling back to EXIF read through a resolved file path. A failure while finding orientation
 * leaves the image unrotated, and any failure while decoding returns null.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import app.core.graphics.bitmap.BitmapLoader;

import java.io.InputStream;

public class BitmapDecoder {


    public static Bitmap decode(Context context, Uri uri, int size){
        String scheme = uri.getScheme();
        // -1 means the orientation is unknown; both -1 and 0 skip the rotation step below.
        int rotation = -1;

        if( scheme != null ) {
            if (scheme.equalsIgnoreCase("file")) {
                try {
                    ExifInterface exif = new ExifInterface(uri.getPath());
                    int val = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    rotation = (int) BitmapLoader.getRotationDegrees(val);
                } catch (Exception ex) {

                }
            } else if (scheme.equalsIgnoreCase("content")) {
                try{
                    rotation = BitmapLoader.queryOrientation(context,uri);
                } catch(Exception e){

                    try {
                        // 获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
                        ExifInterface exifInterface = new ExifInterface(BitmapLoader.getFilePath(context,uri));
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        rotation = (int)BitmapLoader.getRotationDegrees(orientation);
                    } catch ( Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        try {
            // Reading the bounds consumes the first stream, so a second stream is opened for the
            // actual decode.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = BitmapLoader.readBounds(in);
            in.close();
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = decodeSampled(in, options, size, size);
            in.close();
            // A null bitmap from decodeSampled makes getWidth throw here, and the catch turns that
            // into a null result.
            if( rotation != -1 && rotation != 0 ){
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation, bitmap.getWidth(), bitmap.getHeight());
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                // createBitmap can return the source itself when nothing changes; recycling it
                // then would destroy the returned result.
                if (rotated != bitmap) {
                    if(!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeSampled(InputStream is, BitmapFactory.Options options,
                                        int width, int height) {
        options.inJustDecodeBounds = true;
        options.inSampleSize = BitmapLoader.calculateInSampleSize(options, width,
                height);
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel, so a 1000x800 result takes about 1.6 MB instead of 3.2
        // MB with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(is, null, options);
    }
}
