/*
 * Sets process-wide state when the application starts: the shared context, the memory-tier flags,
 * the Gotham typeface and the font list used by InstaTextView. Other classes read these static
 * fields directly, so they hold their values only after onCreate has run.
 */
package droid.quickgrid.quickgridcollage.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Path;
import android.graphics.Typeface;

import libs.app.base.text.font.res.FontCatalog;

import droid.quickgrid.lib.instatextview.textview.InstaTextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CollageQuickApplication extends Application {
    public static boolean isLowRamDevice = false;
    public static boolean isMidRamDevice = false;
    public static boolean isHighRamDevice = false;
    public static boolean cutoutDrawMode = false;
    public static Path clipPath;


    /**
     * Shared, mutable clip list; ClipHistoryView shows it and ShareActivity writes it to
     * preferences.
     */
    public static List<String> clipHistory = new ArrayList<String>();
    public static Typeface gothamFont;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since MemoryUtils reads it when its class loads.
        appContext = getApplicationContext();
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager.getMemoryClass() <= 32)
            isLowRamDevice = true;
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        if (activityManager.getMemoryClass() > 32
                && activityManager.getMemoryClass() <= 64) {
            isMidRamDevice = true;
        }
        // Tiers by memory class in megabytes: 32 or less is low, 33 to 64 is mid and above 64 is
        // high, so exactly one flag ends up true.
        isHighRamDevice = activityManager.getMemoryClass() <= 64 ? false : true;
        try {
            // If the asset cannot be loaded, the trace is printed and gothamFont stays null.
            gothamFont = Typeface.createFromAsset(getAssets(),
                    "fonts/Gotham.otf");
            Typeface.createFromAsset(getAssets(),
                    "fonts/Gotham-Medium.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Typeface> tfs = new LinkedList<Typeface>();
        FontCatalog catalog = new FontCatalog();
        // Converts every catalog entry to a Typeface, in catalog order.
        for (int i = 0, count = catalog.count(); i < count; ++i) {
            tfs.add(catalog.get(i).toTypeface(getApplicationContext()));
        }
        InstaTextView.setTfList(tfs);
        new IntentFilter(Intent.ACTION_TIME_TICK);

    }
}
