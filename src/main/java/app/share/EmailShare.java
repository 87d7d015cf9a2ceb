/*
 * Writes the bitmap with ShareHelper.writeImage, attaches it to an ACTION_SEND mail intent with
 * the app name as subject and the brand hashtag as text, and passes it to ShareHelper.send with no
 * target package.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import droid.quickgrid.quickgridcollage.R;

/**
 * Sends the picture as an e-mail attachment, through the user's choice of mail app.
 */
public class EmailShare {

    public static void shareByEmail(Activity activity, Bitmap bitmap) {
        Uri uri = ShareHelper.writeImage(activity, bitmap, "sharemail");
        // A null or recycled bitmap, or a failed write, ends the share with nothing sent.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, ShareTag.getWatermark(activity));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ShareHelper.send(activity, intent, null);
    }
}
