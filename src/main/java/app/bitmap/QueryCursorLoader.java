package app.bitmap;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;
import androidx.loader.content.AsyncTaskLoader;

/**
 * Cursor loader whose query can be cancelled mid-flight and which reloads when the cursor's
 * content changes.
 */
public class QueryCursorLoader extends AsyncTaskLoader<Cursor> {
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;
    CancellationSignal cancellationSignal;
    Cursor cursor;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public QueryCursorLoader(final Context context, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder){
        super( context );
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /**
     * Runs on a worker thread, loading in our data.
     */
    @Override public Cursor loadInBackground() {
        // The signal is created under the lock, so cancelLoadInBackground sees either no signal or
        // a live one.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                return null;
            }
            cancellationSignal = new CancellationSignal();
        }
        Cursor cursor = null;
        try {
            cursor = ContentResolverCompat.query(getContext().getContentResolver(),
                    uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
            if (cursor != null) {
                // Ensure the cursor window is filled
                cursor.getCount();
                // The observer marks the content changed, which makes the loader reload.
                cursor.registerContentObserver(observer);
            }
        } catch (RuntimeException ex) {
            // Non-null only if the query returned and a later step threw; it is closed here
            // because a null result is returned.
            if( cursor != null ) {
                cursor.close();
            }
            cursor = null;
        } catch (Throwable th) {
            th.printStackTrace();
            cursor = null;
        } finally {
            // Cleared so that a cancel arriving after the query has finished does nothing.
            synchronized (QueryCursorLoader.this) {
                cancellationSignal = null;
            }
        }

        return cursor;
    }

    /**
     * Runs on the UI thread, called from cancelLoad().
     */
    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    /**
     *  Runs on the UI thread, called when a load has completed.
     **/
    @Override
    public void deliverResult(final Cursor cursor) {
        // After a reset nobody takes the cursor, so it is closed here.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is delivered, so consumers never hold a
        // closed cursor during the swap.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

}
