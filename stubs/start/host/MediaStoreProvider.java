/*
 * Host stand-in for the device's MediaStore (authority "media"), for runs and tests under
 * Robolectric, which has none. It copies a folder of pictures (with its sub-folders) into the
 * device's external storage under Pictures/ and serves them as image rows of a small SQLite table:
 * each query's projection, selection and sort order are applied for real, insert adds a row whose
 * file is created on the first write (as a camera does), delete removes the row and its file, and
 * every open gives a fresh stream of the row's file.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;
    private final List<File> pictures = new ArrayList<>();

    /** Copies the pictures of a folder onto the device and registers the provider for them. */
    public static MediaStoreProvider install(File folder) throws IOException {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder.getName());
        provider.copy(folder, target);
        return provider;
    }

    /**
     * The copies the device holds, sub-folders included, in the order copied: a folder's entries
     * by name, a sub-folder's pictures where its name falls.
     */
    public List<File> pictures() {
        return pictures;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " date_added INTEGER, datetaken INTEGER, _size INTEGER, mime_type TEXT, orientation INTEGER DEFAULT 0)");
        return true;
    }

    private void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            File copy = new File(to, file.getName());
            if (file.isDirectory()) {
                copy(file, copy);
            } else if (mimeType(file) != null) {
                copy.getParentFile().mkdirs();
                Files.copy(file.toPath(), copy.toPath());
                pictures.add(copy);
                ContentValues values = new ContentValues();
                values.put("_data", copy.getAbsolutePath());
                values.put("date_added", file.lastModified() / 1000);
                values.put("datetaken", file.lastModified());
                insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    static String mimeType(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".webp")) {
            return "image/webp";
        }
        return name.endsWith(".gif") ? "image/gif" : null;
    }

    /** content://media/external/images/media[/id] and content://media/external/file[/id] hold the same rows. */
    private static String where(Uri uri, String selection) {
        if (!uri.getLastPathSegment().matches("\\d+")) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        if (!id.matches("\\d+")) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
        args.add(id);
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("files", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis();
        if (!row.containsKey("date_added")) {
            row.put("date_added", now / 1000);
        }
        long id = db.insert("files", null, row);
        if (!row.containsKey("_data")) {
            // A new picture (the camera's) gets its file in DCIM/Camera, written when it is opened.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            row.put("_data", new File(dir, "Camera/IMG_" + id + ".jpg").getAbsolutePath());
        }
        File file = new File(row.getAsString("_data"));
        row.put("_display_name", file.getName());
        row.put("_size", file.length());
        if (!row.containsKey("mime_type")) {
            row.put("mime_type", mimeType(file));
        }
        db.update("files", row, "_id = ?", new String[]{String.valueOf(id)});
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor cursor = query(uri, new String[]{"_id", "_data"}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(1)).delete();
                count += db.delete("files", "_id = ?", new String[]{cursor.getString(0)});
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("files", values, where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            file = new File(cursor.getString(0));
        }
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        } else if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
