/*
 * Converts between dp and px using the display density, and reads the screen size from the same
 * metrics; the dp sizes are derived from the pixel sizes through px2dip.
 */
package app.core.graphics.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen metrics and dp/px arithmetic from the display's DisplayMetrics.
 */
public class DensityUtil {
    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest value for positive input: 10dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // Rounds the same way in reverse: 1080px at density 2.625 is about 411.4, which gives 411.
        return (int) (px / getDensity(context) + 0.5f);
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenDpi(Context context) {
        return metrics(context).densityDpi;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidth(context));
    }

    public static int getScreenHeightDp(Context context) {
        return px2dip(context, getScreenHeight(context));
    }

    /** A navigation bar takes room when the display's real size is larger than the app's. */
    public static boolean hasNavigationBar(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        Point app = new Point();
        // getRealSize counts the system decorations and getSize leaves them out, so a difference
        // on either axis counts as a bar.
        display.getRealSize(real);
        display.getSize(app);
        return real.x > app.x || real.y > app.y;
    }

    /** Ads are stand-ins that never show, so no banner takes room. */
    public static boolean hasAdBanner(Context context) {
        return false;
    }
}
