/*
 * Backs a gallery grid from a media Cursor, with one square thumbnail per row. newView inflates a
 * cell sized to a quarter of the screen width and stores a MediaHolder in its tag. bindView reads
 * the row's image or video Uri according to uriType, shows a placeholder, and asks the shared
 * BitmapCache for the bitmap, applying it only if the holder still stands for that Uri. Holders
 * are collected so releaseViews can recycle their bitmaps. As an AbsListView.RecyclerListener it
 * is told when cells move to the scrap heap.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import app.bitmap.BitmapCache;

import app.core.graphics.bitmap.BitmapLoader;
import app.core.graphics.util.DensityUtil;
import app.media.MediaItem;
import app.media.MediaSelectListener;
import app.media.uri.CursorUris;

import editor.lib.core.bitmap.BitmapLoadListener;

import droid.quickgrid.mediapicker.widget.PickerImageView;
import droid.quickgrid.quickgridcollage.R;

import java.util.ArrayList;
import java.util.List;

public class MediaCursorAdapter
        extends CursorAdapter
        implements AbsListView.RecyclerListener {
    Context context;
    private int itemSize = 0;
    private int mode = 0;
    private List<MediaHolder> holders;
    private List<MediaItem> items;
    private List<PickerImageView> imageViews = new ArrayList<>();
    private BitmapCache imageLoader;
    private AbsListView.LayoutParams gridParams;
    private RelativeLayout.LayoutParams itemParams;
    private int uriType;

    public MediaCursorAdapter(Context context, Cursor cursor, int flags, int uriType, int mode, MediaSelectListener listener) {
        this(context, cursor, flags, null, uriType, mode, listener);
    }

    public MediaCursorAdapter(Context context, Cursor cursor, int flags, List<MediaItem> itemList, int uriType, int mode, MediaSelectListener listener) {
        super(context, cursor, flags);
        new Handler();
        this.uriType = uriType;
        // For example, a 1080px-wide screen gives 270px squares; integer division drops any
        // remainder.
        int size = DensityUtil.getScreenWidth(context) / 4;
        // itemParams is only resized by setItemSize, while gridParams, sized the same here, is the
        // object set on every cell.
        this.itemParams = new RelativeLayout.LayoutParams(size, size);
        this.mode = mode;
        this.gridParams = new AbsListView.LayoutParams(size, size);
        this.imageLoader = BitmapCache.getInstance();
        this.holders = new ArrayList<>();
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final MediaHolder holder = (MediaHolder) view.getTag();
        // uriType 1 selects getImageUri; any other value uses getVideoUri.
        Uri uri = 1 == this.uriType ? CursorUris.getImageUri(cursor) : CursorUris.getVideoUri(cursor);
        // With the cache enabled the view just drops its bitmap; otherwise the bitmap is recycled
        // outright.
        if (this.imageLoader.isEnabled()) {
            holder.image.setImageBitmap(null);
        } else {
            BitmapLoader.recycle(holder.image);
        }
        // The placeholder stays until a load for this Uri delivers a bitmap.
        holder.image.setImageResource(R.drawable.shape_gallery_default);
        // A new load starts only when the cell now shows a different Uri or has no bitmap.
        if (!uri.equals(holder.uri) || !holder.image.hasBitmap()) {
            holder.uri = uri;
            if (this.imageLoader.loadBitmap(context, uri, new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // The holder may have been rebound to another Uri by the time the load ends,
                    // and then the result is ignored; a null or recycled result shows the failure
                    // image.
                    if (holder.uri != null && holder.uri.equals(uri)) {
                        if (bitmap == null || bitmap.isRecycled()) {
                            holder.image.setImageResource(R.drawable.img_pic_fail);
                        } else {
                            holder.image.setImageBitmap(bitmap);
                        }
                    }
                }
            })) {
                // When loadBitmap returns true, every visible cell is rebound.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        MediaHolder holder = new MediaHolder();
        View imageView = View.inflate(this.context, R.layout.item_gallery_media, null);
        // The padding is in pixels, not dp.
        imageView.setPadding(4, 4, 4, 4);
        holder.image = (PickerImageView) imageView.findViewById(R.id.thumbnail);
        holder.selectedLayout = (FrameLayout) imageView.findViewById(R.id.layout_selected);
        TextView selectedText = (TextView) imageView.findViewById(R.id.num_selected);
        // The image and the selection overlay share this one params object.
        RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.image.setLayoutParams(fillParams);
        holder.selectedLayout.setLayoutParams(fillParams);
        // Every cell gets the same gridParams object, so all cells share one size.
        imageView.setLayoutParams(this.gridParams);
        imageView.setTag(holder);
        this.holders.add(holder);
        return imageView;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Recycles each known holder's bitmap and then forgets them; cells still alive keep their
     * holders in their tags.
     */
    public void releaseViews() {
        this.imageViews.clear();
        for (MediaHolder mediaHolder : this.holders) {
            BitmapLoader.recycle(mediaHolder.image);
        }
        this.holders.clear();
    }

    /**
     * Acts only on a change: it resizes the shared itemParams in place and rebinds the grid; for
     * example, setting 200 twice rebinds once.
     */
    public void setItemSize(int size) {
        if (size != this.itemSize) {
            this.itemSize = size;
            this.itemParams.height = size;
            this.itemParams.width = size;
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the list and rebinds the grid.
     */
    public void setItems(List<MediaItem> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * No rebind happens here, so the new type applies as cells next go through bindView.
     */
    public void setUriType(int type) {
        this.uriType = type;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        PickerImageView imageView = (PickerImageView) view.findViewById(R.id.thumbnail);
        this.imageViews.remove(imageView);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * uri is the last Uri requested for this cell, which the load callback compares against before
     * applying a bitmap.
     */
    public class MediaHolder {
        PickerImageView image;
        FrameLayout selectedLayout;
        Uri uri;
    }
}
