/*
 * Wraps SharedPreferences access in static helpers. Each helper opens the named preferences file
 * in private mode, reads or writes one value or a whole map, and persists writes before returning.
 * This class caches nothing between calls.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("NewApi")
public class PrefUtil {

	public static String getString(Context context, String fileName,
			String keyName) {
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);

		// Returns null when the key is absent.
		return (pref.getString(keyName, null));
	}

	public static Map<String, ?> getAll(Context context, String fileName) {
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);

		return (pref.getAll());
	}

	public static int getInt(Context context, String fileName, String keyName) {
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);

		// Returns 0 when the key is absent, so a stored 0 and a missing key look the same.
		return (pref.getInt(keyName, 0));
	}

	public static void putInt(Context context, String fileName, String keyName,
			int keyValue) {
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(keyName, keyValue);

		// apply queues the write to disk in the background, while commit writes synchronously and
		// returns once the value is stored.
		edit.apply();
		edit.commit();

	}

	public static void putString(Context context, String fileName,
			String keyName, String keyValue) {
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(keyName, keyValue);

		edit.apply();
		edit.commit();

	}
	
	public static void putBoolean(Context context, String fileName,
			String keyName, boolean keyValue) {
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(keyName, keyValue);

		edit.apply();
		edit.commit();

	}

	public static void putAll(Context context, String fileName, HashMap<String, String> map) {
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// All entries go into one editor, so they are stored together by a single apply and
		// commit; an existing key is overwritten with the map's value.
		Iterator<?> iter = map.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
					.next();
			String keyName = entry.getKey();
			String keyValue = entry.getValue();
			edit.putString(keyName, keyValue);
		}

		edit.apply();
		edit.commit();

	}
	
}
