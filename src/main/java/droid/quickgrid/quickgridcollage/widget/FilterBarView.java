/*
 * A horizontal strip of filter previews. The constructor's bitmap is cropped to a 125-pixel center
 * square. That square becomes the source image of every FilterItem in the shared FilterRepository,
 * and a FilterAdapter shows them in a horizontal RecyclerView. A tap reports the repository item
 * at the tapped position to FilterSelectListener. selectItem maps a GpuFilterType back to a
 * position to highlight it, and release recycles the cropped copy and releases the adapter.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.image.ImageItem;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.filter.res.FilterItem;
import app.background.FilterRepository;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.widget.adapter.FilterAdapter;

public class FilterBarView extends FrameLayout {
    private FilterAdapter adapter;
    private Bitmap bitmap;
    private LinearLayoutManager layoutManager;
    private FilterSelectListener listener;
    private RecyclerView recyclerView;

    public interface FilterSelectListener {
        /**
         * From this bar, accessKey is always null and itemCountInCategory is the repository's
         * total count.
         */
        void onFilterSelected(ImageItem imageItem, String accessKey, int itemCountInCategory, int position);
    }

    class FilterItemClickListener implements AdapterView.OnItemClickListener {
        FilterItemClickListener() {
        }

        /**
         * The tapped position i is used directly as the repository index, so the adapter must list
         * items in repository order.
         */
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (FilterBarView.this.listener != null) {
                FilterRepository repository = FilterRepository.getInstance(FilterBarView.this.getContext());
                FilterBarView.this.listener.onFilterSelected(repository.getItem(i), null, repository.getCount(), i);
            }
        }
    }

    /**
     * The caller keeps the bitmap: initViews replaces it with a cropped copy, which release()
     * recycles.
     */
    public FilterBarView(Context context, Bitmap blurBitmap) {
        super(context);
        this.bitmap = blurBitmap;
        initViews();
    }

    /**
     * Recycles only the copy this view made; the caller's original bitmap is untouched. A second
     * call skips the recycle because bitmap is then null.
     */
    public void release() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = null;
        if (this.adapter != null) {
            this.adapter.release();
        }
    }

    public void initViews() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_filter_bar, this, true);
        FilterRepository repository = FilterRepository.getInstance(getContext());
        // The crop returns a new bitmap, or null. Every filter item then gets the same bitmap
        // reference.
        this.bitmap = cropCenterSquare(this.bitmap, 125);
        // The repository is the shared instance returned by getInstance, so every FilterItem it
        // holds now points at this bar's copy.
        for (int i = 0; i < repository.getCount(); i++) {
            ((FilterItem) repository.getItem(i)).setSrcBitmap(this.bitmap);
        }
        this.adapter = new FilterAdapter(getContext());
        this.adapter.setItemClickListener(new FilterItemClickListener());
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    public void selectItem(GpuFilterType item) {
        FilterRepository repository = FilterRepository.getInstance(getContext());
        if (this.adapter != null) {
            this.adapter.updateSelection(repository.indexOf(item));
        }
    }

    // Scales the bitmap so that its short side equals size, then crops the centered size x size square
    private Bitmap cropCenterSquare(Bitmap src, int size) {
        // No source, or a size of zero or less, gives null; initViews then sets a null source on
        // every item.
        if (src == null || size <= 0) {
            return null;
        }
        int widthOrg = src.getWidth();
        int heightOrg = src.getHeight();
        // If either side is already at most size, a copy of the source is returned, not square.
        // The caller keeps and recycles the source.
        if (widthOrg <= size || heightOrg <= size) {
            return src.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Example with size 125: a 500x300 source gives longSide 125*500/300 = 208 by integer
        // division. It is scaled to 208x125 and cropped at x = (208-125)/2 = 41, y = 0.
        // Multiplying before dividing keeps the fraction from being lost.
        int longSide = size * (widthOrg > heightOrg ? widthOrg : heightOrg);
        int shortSide = widthOrg < heightOrg ? widthOrg : heightOrg;
        longSide /= shortSide;
        int scaledWidth = widthOrg > heightOrg ? longSide : size;
        int scaledHeight = widthOrg > heightOrg ? size : longSide;
        try {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
            Bitmap result = Bitmap.createBitmap(scaledBitmap, (scaledWidth - size) / 2, (scaledHeight - size) / 2, size, size);
            scaledBitmap.recycle();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public FilterSelectListener getListener() {
        return this.listener;
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }
}
