/*
 * Filters the selected cell when SelectedFilterListener picks a new filter. The activity loads the
 * cell's original image with this listener, and onBitmapLoaded passes it to
 * FilterProcessor.applyFilter. The result callback swaps the output into the cell, records the
 * filter type and ends the loading dialog the listener showed.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.graphics.Bitmap;

import droid.quickgrid.lib.collage.element.CollageItemView;
import editor.lib.core.bitmap.BitmapLoadListener;
import editor.lib.core.gpu.callback.FilterResultListener;
import editor.lib.filter.FilterProcessor;
import editor.lib.filter.res.FilterItem;

class SingleFilterCallback implements BitmapLoadListener {
    final MagzineActivity activity;
    final CollageItemView item;
    final FilterItem filter;

    SingleFilterCallback(MagzineActivity activity, CollageItemView item,
                         FilterItem filter) {
        this.activity = activity;
        this.item = item;
        this.filter = filter;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        FilterProcessor.applyFilter(activity,bitmap, filter.getFilterType(),
                new ApplyFilterCallback());
    }

    class ApplyFilterCallback implements FilterResultListener {

        @Override
        public void onFilterResult(final Bitmap bitmap) {
            Bitmap lastBitmap = item.getBitmap();
            // The old bitmap is cleared from the view before it is recycled, so the view never
            // draws a recycled bitmap.
            item.setImageBitmap(null);
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
            }

            item.setImageBitmapWithMatrix(bitmap, item.getDisplayMatrix(), 0.1f, 4.0f);

            // Stored so showSinglePicBar can highlight this filter the next time the cell is
            // selected.
            item.setGpuFilterType(filter.getFilterType());

            activity.hideLoading();
        }

    }

}
