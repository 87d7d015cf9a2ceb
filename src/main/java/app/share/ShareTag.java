package app.share;

import android.content.Context;

import app.brand.AppBrand;

/**
 * The text sent along with a shared picture.
 */
public class ShareTag {

    /**
     * The brand hashtag, "#quickgrid" for this package.
     */
    public static String getWatermark(Context context) {
        return "#" + AppBrand.getBrandName(context.getPackageName());
    }
}
