/*
 * Facebook goes through ShareHelper.shareImage with the Facebook package and the "sharefb" file
 * name, while mail is handed on to EmailShare.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;

import app.brand.SocialPackages;

/**
 * Shares to Facebook, or by mail.
 */
public class SocialShare {

    public static void shareToFacebook(Activity activity, Bitmap bitmap) {
        ShareHelper.shareImage(activity, SocialPackages.facebookPackage, "sharefb",
                ShareTag.getWatermark(activity), bitmap);
    }

    public static void shareToMail(Activity activity, Bitmap bitmap) {
        EmailShare.shareByEmail(activity, bitmap);
    }
}
