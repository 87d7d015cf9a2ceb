/*
 * Saves bitmaps as PNG, JPEG or raw pixel files, and loads and deletes them, in a hidden .tmpb
 * folder under external storage; saveBitmap is the exception and writes to the path it is given.
 * Each save locks the bitmap while compressing or copying, matching the lock Layer.draw takes. The
 * saves that return a path give the full path, or null on failure.
 */
package app.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class BitmapStorage {

	public static String getStorageDir() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/.tmpb/");
		// mkdir creates only the final folder, and its result is not checked.
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir.getAbsolutePath();
	}

	public static Bitmap loadBitmap(String fileName) {
		String filePath = getStorageDir() + "/" + fileName;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false decodes at the stored pixel size without density scaling; a missing or
		// undecodable file gives null.
		options.inScaled = false;

		return BitmapFactory.decodeFile(filePath, options);
	}

	public static void saveBitmap(String fileName, Bitmap bitmap) {
		try {
			synchronized (bitmap) {
				// Unlike the other saves, fileName is used as the whole path rather than placed in
				// the storage folder.
				FileOutputStream out = new FileOutputStream(fileName);
				try {
					// PNG is lossless, so the quality argument has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
					out.flush();
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String saveJpegBitmap(String filename, Bitmap bitmap) {
		try {
			synchronized (bitmap) {
				String path = getStorageDir();
				path += "/" + filename;
				FileOutputStream out = new FileOutputStream(path);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				return path;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String saveCompressedBitmap(String fileName, Bitmap bitmap) {
		try {
			synchronized (bitmap) {
				String path = getStorageDir();
				path += "/" + fileName;
				FileOutputStream out = new FileOutputStream(path);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 20, out);
					out.flush();
				} finally {
					out.close();
				}

				return path;
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static String saveRawBitmap(String fileName, Bitmap bitmap) {
		if (bitmap != null) {
			try {

				synchronized (bitmap) {
					// Allows four bytes per pixel, so a 100x50 bitmap gives a 20000-byte buffer of
					// pixel data with no header.
					ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap
							.getWidth() * bitmap.getHeight() * 4);
					bitmap.copyPixelsToBuffer(byteBuffer);
					String path = getStorageDir();
					path += "/" + fileName;

					FileOutputStream out = new FileOutputStream(path);
					try {
						out.write(byteBuffer.array());
					} finally {
						out.close();
					}

					byte[] bytes;

					// The pixel size is stored next to the raw data
					String size_path = getStorageDir();
					// The raw file carries no size, so a sidecar named fileName plus .bmpsize
					// stores it as text such as "100:50".
					size_path += "/" + fileName + ".bmpsize";

					String s_size = bitmap.getWidth() + ":"
							+ bitmap.getHeight();

					bytes = s_size.getBytes();
					out = new FileOutputStream(size_path);
					try {
						out.write(bytes);
					} finally {
						out.close();
					}

					return path;
				}

			} catch (Exception e) {
				return null;
			}

		}
		return null;
	}

	public static void deleteBitmap(String fileName) {
		// Only the named file is removed; a .bmpsize sidecar written by saveRawBitmap stays.
		File deleteFile = new File(getStorageDir() + "/" + fileName);

		if (deleteFile.exists()) {
			deleteFile.delete();
		}
	}

}
