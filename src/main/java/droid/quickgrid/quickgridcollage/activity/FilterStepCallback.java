/*
 * Carries one step of the whole-collage strength walk in MagzineActivity.applyFilterChain. The
 * activity loads cell index's original image with this listener, and onBitmapLoaded runs the
 * prepared filter group on it. The nested callback swaps the result into the cell and schedules
 * applyFilterChain for index + 1 with the same position, list, mode and type. The walk ends when
 * applyFilterChain finds the index past the list and hides the loading dialog.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.graphics.Bitmap;

import droid.quickgrid.lib.collage.element.CollageItemView;
import editor.lib.core.bitmap.BitmapLoadListener;
import editor.lib.core.gpu.callback.FilterResultListener;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.core.gpu.filter.group.GpuFilterGroup;
import editor.lib.filter.FilterProcessor;

import java.util.List;

class FilterStepCallback implements BitmapLoadListener {
    final MagzineActivity activity;
    final int position;
    final List puzzle;
    final int index;
    final boolean fromList;
    final GpuFilterType type;
    final CollageItemView item;
    final GpuFilterGroup chain;

    FilterStepCallback(MagzineActivity activity, int position, List puzzle,
                       int index, boolean fromList, GpuFilterType type,
                       CollageItemView item, GpuFilterGroup chain) {
        this.activity = activity;
        this.position = position;
        this.puzzle = puzzle;
        this.index = index;
        this.fromList = fromList;
        this.type = type;
        this.item = item;
        this.chain = chain;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        // chain already carries the mix computed from position, so this step only applies it.
        FilterProcessor.applyFilterGroup(bitmap, chain,
                new ApplyChainCallback());
    }

    class ApplyChainCallback implements FilterResultListener {

        @Override
        public void onFilterResult(final Bitmap bitmap) {
            // Detaching before recycling keeps the view from drawing a recycled bitmap. Unlike the
            // other two filter callbacks, this one leaves the cell's recorded filter type
            // unchanged.
            Bitmap lastBitmap = item.getBitmap();
            item.setImageBitmap(null);
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
            }
            item.setImageBitmapWithMatrix(bitmap, item.getDisplayMatrix(), 1.0f, 4.0f);

            activity.handler.postDelayed(new NextStepRunnable(), 4);
        }

        class NextStepRunnable implements Runnable {
            @Override
            public void run() {
                // The next call builds a new group from type and position, so no group object is
                // shared between steps.
                activity.applyFilterChain(position, puzzle, index + 1,
                        fromList, type);
            }
        }

    }

}
