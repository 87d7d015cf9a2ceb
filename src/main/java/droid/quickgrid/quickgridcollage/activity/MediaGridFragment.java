/*
 * Shows device images from MediaStore in a grid, newest first, listing either every image or only
 * the files directly inside one folder. onCreate reads the options, media type and selection from
 * the restore bundle or the arguments. onStart starts the cursor loader, and onLoadFinished passes
 * the cursor to bindCursor, which creates or updates the adapter and restores the saved scroll
 * position. The savedState bundle carries that scroll position across view teardown and instance
 * saves. LayoutSizer sets the column count once the grid has a width, and a tap sends a one-item
 * list to the host and then notifies the pick listener.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.bitmap.BitmapCache;
import app.bitmap.QueryCursorLoader;

import app.media.MediaItem;
import app.media.MediaListCallback;
import app.media.MediaSelectListener;
import app.media.uri.CursorUris;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.widget.adapter.MediaCursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of MediaStore images, newest first, optionally limited to one folder. A tap delivers one
 * MediaItem to the host's MediaListCallback.
 */
public class MediaGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener{
    /**
     * Static counter shared by every instance; each onCreate increments it and takes the new value
     * as loaderId, so the third fragment created gets id 3.
     */
    static private int fragmentCount = 0;
    private Context context;
    private MediaListCallback hostListener;
    private MediaSelectListener mediaOptions;

    private int mediaType;
    private boolean firstLoad = true;
    private int loaderId = 0;
    private MediaCursorAdapter mediaAdapter;
    private GridView gridView;
    private int photoSize;
    private int spacing;
    /**
     * Holds grid scroll state and the options between onDestroyView or onSaveInstanceState and the
     * next bindCursor; onCreate replaces it with the incoming bundle when restoring.
     */
    private Bundle savedState = new Bundle();
    private List<MediaItem> selectedList;
    private String folderPath;
    private OnItemPickedListener pickListener;
    private int columns;

    /**
     * A folder of "all" leaves the folder key out of the arguments, so onCreate reads folderPath
     * as null and queryImages lists every image; the listener and column count are set on this
     * instance's fields, outside the arguments bundle.
     */
    public static MediaGridFragment newInstance(MediaSelectListener options,String folderPath,int phoneColumns, OnItemPickedListener listener) {
        Bundle args = new Bundle();
        args.putParcelable("extra_media_options", options);
        if(!"all".equals(folderPath))
        args.putString("bundle_select_folder",folderPath);
        MediaGridFragment frag = new MediaGridFragment();
        frag.pickListener = listener;
        frag.setArguments(args);

        frag.columns=phoneColumns;

        return frag;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        bindCursor(cursor);
    }

    /**
     * The selection goes under the where key that onCreateLoader reads; restart true re-runs the
     * query through restartLoader, while false lets initLoader reuse a loader already running
     * under loaderId.
     */
    private void startFilteredQuery(Uri uri, String[] project, String selection, boolean restart) {
        Bundle args = new Bundle();
        args.putStringArray("loader_extra_project", project);
        args.putString("loader_extra_uri", uri.toString());
        args.putString("loader_extra_loader_where", selection);

        LoaderManager loaderManager = getLoaderManager();
        if (restart) {
            loaderManager.restartLoader(loaderId, args, this);
        } else {
            loaderManager.initLoader(loaderId, args, this);
        }
    }

    /**
     * No where key is set, so onCreateLoader passes a null selection and every row of the uri is
     * queried; this path always uses loader id 0.
     */
    private void startQuery(Uri uri, String[] project, boolean restart) {
        Bundle args = new Bundle();
        args.putStringArray("loader_extra_project", project);
        args.putString("loader_extra_uri", uri.toString());

        LoaderManager loaderManager = getLoaderManager();
        if (restart) {
            loaderManager.restartLoader(0, args, this);
        } else {
            loaderManager.initLoader(0, args, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gridView != null) {
            savedState.putParcelable("grid_state", gridView.onSaveInstanceState());
        }
        savedState.putParcelable("extra_media_options", mediaOptions);
        savedState.putInt("media_type", mediaType);
        // The cast requires selectedList to be an ArrayList or null, otherwise it throws
        // ClassCastException.
        savedState.putParcelableArrayList("media_selected_list", (ArrayList) selectedList);
        outState.putAll(savedState);
    }

    @Override
    public void onStart() {
        // The first start calls initLoader, and later starts call restartLoader so the query runs
        // again each time the fragment comes back.
        queryImages(!firstLoad);
        firstLoad = false;
        super.onStart();
    }

    private void queryImages(boolean restart) {
        if (folderPath != null) {
            // Doubling single quotes keeps a folder name containing an apostrophe from ending the
            // SQL string literal early.
            String escapedPath = folderPath.replace("'", "''");
            // LIKE 'path/%' matches everything under the folder and NOT LIKE 'path/%/%' drops
            // anything in a subfolder, so for /sdcard/DCIM the file /sdcard/DCIM/x.jpg matches but
            // /sdcard/DCIM/Camera/y.jpg does not.
            startFilteredQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "_data"}, MediaStore.Images.Media.DATA + " LIKE '" + escapedPath + "/%'" +
                            " AND " + MediaStore.Images.Media.DATA + " NOT LIKE '" + escapedPath + "/%/%'", restart);
        } else {
            startQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    CursorUris.PROJECTION, restart);
        }
    }

    @Override
    public void onStop() {
        // Views are released on stop only while the bitmap cache is disabled; otherwise the
        // adapter's views are left as they are.
        if (!BitmapCache.getInstance().isEnabled()) {
            releaseImages();
        }
        super.onStop();
    }

    public void releaseImages() {
        if (mediaAdapter != null) {
            mediaAdapter.releaseViews();
        }
    }

    private void showGrid() {
        gridView.setVisibility(View.VISIBLE);
    }

    private void hideGrid() {
        gridView.setVisibility(View.GONE);
    }

    private void bindCursor(Cursor cursor) {

        // A null or empty result only hides the grid, so the adapter keeps whatever cursor it held
        // before.
        if (cursor == null || cursor.getCount() <= 0) {
            hideGrid();
            return;
        }
        showGrid();
        // The first result builds the adapter from mediaType, columns and mediaOptions; later
        // results update the type and swap in the new cursor.
        if (mediaAdapter == null) {
            mediaAdapter = new MediaCursorAdapter(context, cursor, 0,
                    mediaType, columns, mediaOptions);
        } else {
            mediaAdapter.setUriType(mediaType);
            mediaAdapter.swapCursor(cursor);
        }

        // The adapter is attached only once, and it also serves as the grid's recycler listener.
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(mediaAdapter);
            gridView.setRecyclerListener(mediaAdapter);
        }

        if (selectedList != null) {
            mediaAdapter.setItems(selectedList);
        }
        // The saved scroll position is applied only after the data is bound, so the grid has items
        // to scroll to.
        Parcelable gridState = savedState.getParcelable("grid_state");
        if (gridState != null) {
            gridView.onRestoreInstanceState(gridState);
        }
        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        context = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MediaListCallback, or this cast throws
        // ClassCastException.
        hostListener = (MediaListCallback) activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String where = args.getString("loader_extra_loader_where");
        return new QueryCursorLoader(
                context,
                Uri.parse(args.getString("loader_extra_uri")),
                args.getStringArray("loader_extra_project"),
                where,
                null,
                "date_added DESC"
        );
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mediaAdapter != null) {
            // Clears the adapter's cursor when the loader resets.
            mediaAdapter.swapCursor(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderId = ++fragmentCount;
        if (savedInstanceState != null) {
            mediaOptions = savedInstanceState.getParcelable("extra_media_options");
            mediaType = savedInstanceState.getInt("media_type");
            selectedList = savedInstanceState.getParcelableArrayList("media_selected_list");
            // The restore bundle becomes savedState, so a grid_state saved before recreation is
            // applied in the next bindCursor.
            savedState = savedInstanceState;
        } else {
            mediaOptions = getArguments().getParcelable("extra_media_options");
            if (mediaOptions != null) {
                // Type 1 makes onItemClick build image URIs, and any other value builds video
                // URIs; a non-empty selection overrides this with the first selected item's type.
                mediaType = mediaOptions.isImageType()?
                        1 : 2;
                selectedList = mediaOptions.getMediaItems();
            }
            if (selectedList != null && selectedList.size() > 0) {
                mediaType = selectedList.get(0).getType();
            }
        }
        // folderPath always comes from the arguments, even on restore, because onSaveInstanceState
        // does not store it.
        folderPath = getArguments().getString("bundle_select_folder");
        photoSize = getResources().getDimensionPixelSize(R.dimen.picker_photo_size);
        // With spacing 0, LayoutSizer's column count is simply grid width divided by photoSize.
        spacing = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        initGrid(rootView);
        return rootView;
    }

    private void initGrid(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);
        // LayoutSizer runs after each layout pass, so the sizing waits until the grid has a
        // measured width.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizer());
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(loaderId);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (gridView != null) {
            try {
                // The scroll position is saved before the view is dropped so bindCursor can
                // restore it on a new view; a StaleDataException from the grid is printed and that
                // state is skipped.
                savedState.putParcelable("grid_state", gridView.onSaveInstanceState());
            } catch (StaleDataException e) {
                e.printStackTrace();
            }
            gridView = null;
        }
    }

    /**
     * Acts only while the adapter's mode is 0; once setMode receives a positive column count,
     * later layout passes do nothing. Integer division happens before floor, so for a width of
     * 1080 and photoSize 300 there are 3 columns, each 360 wide.
     */
    class LayoutSizer implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (gridView == null) {
                return;
            }
            if (mediaAdapter != null && mediaAdapter.getMode() == 0) {
                int columns = (int) Math.floor(
                        gridView.getWidth() / (photoSize + spacing));
                if (columns > 0) {
                    int columSize = gridView.getWidth() / columns - spacing;
                    mediaAdapter.setMode(columns);
                    mediaAdapter.setItemSize(columSize);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only Cursor items are handled; the URI is read from the cursor row that getItem returns.
        Object clicked = parent.getAdapter().getItem(position);
        if (clicked instanceof Cursor) {
            Cursor cursor = (Cursor) clicked;
            Uri uri = mediaType == 1?
                    CursorUris.getImageUri(cursor) : CursorUris.getVideoUri(cursor);
            MediaItem item = new MediaItem(mediaType, uri);

            List<MediaItem> items = new ArrayList<>();
            items.add(item);
            hostListener.onMediaListLoaded(items);
            // The same list is emptied right after the callback, so the host must copy any items
            // it wants to keep.
            items.clear();

            if (pickListener != null) {
                pickListener.onItemPicked();
            }
        }
    }

    public interface OnItemPickedListener {
        void onItemPicked();
    }

}
