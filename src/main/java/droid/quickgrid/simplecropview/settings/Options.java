/*
 * Holds one global on/off flag that any code can read or set.
 */
package droid.quickgrid.simplecropview.settings;

public class Options {

    /**
     * Static, so one value is shared by every caller; starts false.
     */
    public static boolean enabled;
}
