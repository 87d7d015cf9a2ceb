/*
 * Returns the free space on external storage in kilobytes, or 0 when it is not mounted. It uses
 * the long-valued StatFs getters on API 18 and later and the int ones before that.
 */
package app.storage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class StorageInfo {

	@TargetApi(18)
	private static long availableKbApi18(StatFs stats) {
		long sdAvailBlocks = stats.getAvailableBlocksLong();
		long blockSize = stats.getBlockSizeLong();

		// For example, 1000 free blocks of 4096 bytes give 4096000 bytes, which is 4000 KB.
		return (sdAvailBlocks * blockSize) / (1024);
	}

	private static long availableKbLegacy(StatFs stats) {
		long availBlocks = stats.getAvailableBlocks();
		long blockSize = stats.getBlockSize();

		// The int results are widened to long before multiplying, so the product does not overflow
		// on large volumes.
		return (availBlocks * blockSize) / (1024);
	}

	public static long getAvailableKb() {
		final String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
			return 0;

		StatFs stats = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return availableKbApi18(stats);
		else
			return availableKbLegacy(stats);
	}

}
