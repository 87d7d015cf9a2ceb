/*
 * Builds content URIs for MediaStore rows by appending the row's _ID to the images or videos
 * content URI. The cursor must sit on a row that includes _ID, which PROJECTION supplies.
 */
package app.media.uri;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

public class CursorUris {
    public static final String[] PROJECTION = {BaseColumns._ID};

    public static Uri getUri(Cursor cursor, Uri contentUri) {
        int index = cursor.getColumnIndex(BaseColumns._ID);
        // For an _ID of 42, this yields the content URI followed by /42.
        return Uri.withAppendedPath(contentUri, cursor.getString(index));
    }

    public static Uri getImageUri(Cursor cursor) {

        return getUri(cursor, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    }

    public static Uri getVideoUri(Cursor cursor) {
        return getUri(cursor, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

    }
}
