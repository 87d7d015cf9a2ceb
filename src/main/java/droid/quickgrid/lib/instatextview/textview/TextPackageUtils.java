package droid.quickgrid.lib.instatextview.textview;

import app.brand.AppBrand;

/**
 * Sample text of the font list.
 */
public class TextPackageUtils {

    /**
     * The app's brand name, capitalised ("Quickgrid" for this app), shown in every font row.
     */
    public static String getSampleText(String packageName) {
        String brand = AppBrand.getBrandName(packageName);
        return brand.substring(0, 1).toUpperCase() + brand.substring(1);
    }
}
