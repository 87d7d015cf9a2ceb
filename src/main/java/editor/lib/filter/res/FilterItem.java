package editor.lib.filter.res;

import android.graphics.Bitmap;

import app.model.image.BitmapCallback;
import app.model.image.ImageItem;
import editor.lib.core.gpu.callback.FilterResultListener;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.filter.FilterProcessor;

/**
 * One entry of the filter list: its type and a preview, which is the shared source thumbnail
 * filtered with that type. The preview is made once per source and handed to the latest callback.
 */
public class FilterItem extends ImageItem {
    private GpuFilterType filterType;
    private Bitmap srcBitmap;
    private Bitmap previewBitmap;
    private BitmapCallback callback;
    private boolean filtering;

    public void setFilterType(GpuFilterType filterType) {
        this.filterType = filterType;
    }

    public GpuFilterType getFilterType() {
        return filterType;
    }

    /**
     * The bitmap stays owned by the caller. A new source drops the preview of the old one.
     */
    public void setSrcBitmap(Bitmap bitmap) {
        if (bitmap != srcBitmap) {
            previewBitmap = null;
            filtering = false;
        }
        srcBitmap = bitmap;
    }

    /**
     * Hands the preview to the callback, making it first when needed. Nothing is delivered while
     * the source is missing or recycled.
     */
    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
        if (previewBitmap != null) {
            callback.onBitmapReady(previewBitmap);
        } else if (!filtering && srcBitmap != null && !srcBitmap.isRecycled()) {
            filtering = true;
            final Bitmap source = srcBitmap;
            FilterProcessor.applyFilter(context, source, filterType, new FilterResultListener() {
                @Override
                public void onFilterResult(Bitmap bitmap) {
                    if (source != srcBitmap || !filtering) {
                        // Reset or given another source meanwhile: nobody holds this preview.
                        bitmap.recycle();
                        return;
                    }
                    filtering = false;
                    previewBitmap = bitmap;
                    if (FilterItem.this.callback != null) {
                        FilterItem.this.callback.onBitmapReady(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Drops the preview, the source and the callback. The preview is not recycled here: the views
     * that show it release it.
     */
    public void reset() {
        previewBitmap = null;
        srcBitmap = null;
        callback = null;
        filtering = false;
    }

    public boolean isNameVisible() {
        return true;
    }

    public String getName() {
        return getTag();
    }
}
