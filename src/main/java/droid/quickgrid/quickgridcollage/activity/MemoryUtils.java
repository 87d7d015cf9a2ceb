/*
 * Static sizing and screen helpers computed from the app-wide context. The three cache sizes are
 * computed once when the class loads, so CollageQuickApplication.appContext must already be set by
 * then.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.app.ActivityManager;
import android.content.Context;

import app.core.graphics.util.DensityUtil;

import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

public class MemoryUtils {
    public static int cacheSize;
    /**
     * Both fields get the same value. largeCacheSize and halfCacheSize each call
     * calculateCacheSize again and scale the result by 0.7 and 0.5.
     */
    public static int maxCacheSize = cacheSize = calculateCacheSize();
    public static int largeCacheSize = (int) (calculateCacheSize() * 0.7f);
    public static int halfCacheSize = (int) (calculateCacheSize() * 0.5f);

    // Side length of a square 4-byte-per-pixel bitmap that fits in 7% of the
    // memory class, capped at 2200.
    public static int calculateCacheSize() {
        ActivityManager am = (ActivityManager) CollageQuickApplication.appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // Example: memory class 64 gives 64 × 0.07 / 4 × 1,000,000 = 1,120,000 pixels, whose root
        // truncates to 1058. Class 512 gives about 2993 and is capped.
        double d = memoryClass * 0.07f / 4.0f * 1000000f;
        double dimension = Math.sqrt(d);
        int rsl = (int) dimension;
        if (dimension > 2200)
            rsl = 2200;

        return rsl;
    }

    public static boolean isHighDensity() {
        if (DensityUtil.getDensity(CollageQuickApplication.appContext) > 2)
            return true;
        return false;
    }

    public static boolean isMidDensity() {
        if (DensityUtil.getDensity(CollageQuickApplication.appContext) > 1.5
                && DensityUtil.getDensity(CollageQuickApplication.appContext) <= 2)
            return true;
        return false;
    }

    public static boolean isNarrowScreen() {
        if (DensityUtil.getScreenWidth(CollageQuickApplication.appContext) <= 480)
            return true;
        return false;
    }
}
