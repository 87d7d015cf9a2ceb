/*
 * Maps a package name to a brand label: "quickgrid" for the quickgrid package, "examplebrand" for
 * any other.
 */
package app.brand;

public class AppBrand {

    public static String getBrandName(String pkg) {
        if (pkg.equals("droid.quickgrid.quickgridcollage")) {
            return "quickgrid";
        } else {
            return "examplebrand";
        }

    }
}
