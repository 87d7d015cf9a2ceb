/*
 * Reports whether an app with the given package name is installed by asking the PackageManager for
 * its info; a null name gives false.
 */
package app.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageChecker {

	public static Boolean isPackageInstalled(Context c, String targetPackage) {

		// check installed package
		if (targetPackage == null) {
			return false;
		}
		PackageManager pm;
		pm = c.getPackageManager();
		PackageInfo info = null;
		try {
			// Flags of 0 ask for basic info only; an unknown name throws NameNotFoundException,
			// which leaves info null and gives false.
			info = pm.getPackageInfo(targetPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (info == null) {
			// not installed
			return false;
		} else {
			return true;
		}
	}

}
