package editor.lib.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import editor.lib.core.gpu.callback.FilterResultListener;
import editor.lib.core.gpu.filter.GpuFilterFactory;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.core.gpu.filter.group.GpuFilterGroup;

/**
 * Runs filters on bitmaps on the CPU. The result is always a new ARGB_8888 bitmap of the input's
 * size; the input is neither changed nor recycled. The listener is called once, on the main
 * thread.
 */
public class FilterProcessor {

    public static void applyFilter(Context context, Bitmap bitmap, GpuFilterType type,
                                   FilterResultListener listener) {
        applyFilterGroup(bitmap, GpuFilterFactory.createFilter(context, type), listener);
    }

    public static void applyFilterGroup(Bitmap bitmap, GpuFilterGroup group,
                                        final FilterResultListener listener) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        group.apply(pixels);
        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFilterResult(result);
            }
        });
    }
}
