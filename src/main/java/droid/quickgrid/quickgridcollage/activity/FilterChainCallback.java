/*
 * Filters the collage's cells one after another for MagzineActivity.applyFilterToCells. That
 * method loads the current cell's original image with this object as the listener. onBitmapLoaded
 * passes the bitmap to FilterProcessor.applyFilter, and the nested result callback puts the output
 * into the cell. It then schedules the same walk at index + 1, reusing the captured activity, cell
 * list and filter.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.graphics.Bitmap;

import droid.quickgrid.lib.collage.element.CollageItemView;
import editor.lib.core.bitmap.BitmapLoadListener;
import editor.lib.core.gpu.callback.FilterResultListener;
import editor.lib.filter.FilterProcessor;
import editor.lib.filter.res.FilterItem;

import java.util.List;

/**
 * One step of applyFilterToCells: filters the loaded bitmap for one cell, swaps it in and records
 * the filter type on the cell. It then posts the next index after 4ms.
 */
class FilterChainCallback implements BitmapLoadListener {
    final MagzineActivity activity;
    final List puzzle;
    final int index;
    final FilterItem filter;
    final CollageItemView item;

    FilterChainCallback(MagzineActivity activity, List puzzle, int index,
                        FilterItem filter, CollageItemView item) {
        this.activity = activity;
        this.puzzle = puzzle;
        this.index = index;
        this.filter = filter;
        this.item = item;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        FilterProcessor.applyFilter(activity,bitmap, filter.getFilterType(),
                new ApplyFilterCallback());
    }

    class ApplyFilterCallback implements FilterResultListener {

        @Override
        public void onFilterResult(final Bitmap bitmap) {
            // The old bitmap is detached from the view before it is recycled, so the view never
            // holds a recycled bitmap. Cells with no bitmap skip the recycle.
            Bitmap lastBitmap = item.getBitmap();
            item.setImageBitmap(null);
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
            }
            item.setImageBitmapWithMatrix(bitmap, item.getDisplayMatrix(), 0.1f, 4.0f);
            // Recorded on the cell so showSinglePicBar can highlight this filter when the cell is
            // next selected.
            item.setGpuFilterType(filter.getFilterType());
            // Going through the activity's handler starts the next cell from a fresh message
            // instead of nesting it inside this callback. applyFilterToCells hides the loading
            // dialog once index + 1 reaches the list size.
            activity.handler.postDelayed(new NextStepRunnable(), 4);
        }

        class NextStepRunnable implements Runnable {
            @Override
            public void run() {
                activity.applyFilterToCells(puzzle, index + 1, filter);
            }
        }
    }

}
