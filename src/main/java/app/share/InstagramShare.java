package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.brand.SocialPackages;

/**
 * Shares to Instagram. With square set, the picture is first centred on a white square, the
 * shape of an Instagram post.
 */
public class InstagramShare {

    public static void share(Activity activity, Bitmap bitmap, boolean square) {
        Bitmap picture = bitmap;
        if (square && bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != bitmap.getHeight()) {
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            picture = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f, null);
        }
        ShareHelper.shareImage(activity, SocialPackages.instagramPackage, "shareins",
                ShareTag.getWatermark(activity), picture);
        if (picture != bitmap) {
            picture.recycle();
        }
    }
}
