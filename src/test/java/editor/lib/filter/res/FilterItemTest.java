/*
 * Checks FilterItem's thumbnail preview. The item gets a context, a filter type and a shared
 * source bitmap, and setCallback then delivers a filtered copy through the main looper. Two binds
 * before the looper runs must filter only once, and a later bind hands back the same preview at
 * once. reset, or a recycled source, must deliver nothing.
 */
package editor.lib.filter.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model.image.BitmapCallback;
import editor.lib.core.gpu.filter.GpuFilterType;

@RunWith(RobolectricTestRunner.class)
public class FilterItemTest {

    private final List<Bitmap> shown = new ArrayList<>();
    /**
     * Records every delivered bitmap in order, so indexes 0 and 1 are the first and second
     * deliveries.
     */
    private final BitmapCallback holder = new BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap b) {
            shown.add(b);
        }
    };

    private static FilterItem item(GpuFilterType type) {
        FilterItem item = new FilterItem();
        item.setContext(RuntimeEnvironment.getApplication());
        item.setFilterType(type);
        return item;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FilterAdapter binds every row with setCallback; the preview is the shared thumbnail filtered, made once. */
    @Test
    public void previewIsTheFilteredSourceMadeOnceAndRebound() {
        Bitmap src = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // A flat grey source, so any change made by TONE_BLUE shows at the centre pixel.
        src.eraseColor(0xff808080);
        FilterItem item = item(GpuFilterType.TONE_BLUE);
        item.setSrcBitmap(src);

        item.setCallback(holder);
        // The second bind comes before the looper runs, so it must not start a second filtering.
        item.setCallback(holder);
        idle();
        assertEquals("two quick binds filter once", 1, shown.size());
        Bitmap preview = shown.get(0);
        assertNotSame(src, preview);
        assertTrue(preview.getPixel(2, 2) != 0xff808080);

        // No idle follows, so the cached preview must reach the holder inline during this call.
        item.setCallback(holder);
        assertSame("a later bind reuses the preview", preview, shown.get(1));
        assertFalse(src.isRecycled());
    }

    @Test
    public void resetOrARecycledSourceDeliversNothing() {
        Bitmap src = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        FilterItem item = item(GpuFilterType.NOFILTER);
        item.setSrcBitmap(src);
        item.setCallback(holder);
        // reset runs while the first delivery is still queued on the looper.
        item.reset();
        idle();
        assertTrue("reset before delivery drops the pending preview", shown.isEmpty());

        item.setCallback(holder);
        idle();
        assertTrue("no source after reset", shown.isEmpty());

        // Recycling the bitmap and then setting it again checks that a recycled source is refused.
        src.recycle();
        item.setSrcBitmap(src);
        item.setCallback(holder);
        idle();
        assertTrue(shown.isEmpty());
    }
}
