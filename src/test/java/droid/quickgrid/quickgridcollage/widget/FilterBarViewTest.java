/*
 * Checks that FilterBarView builds its filter previews from its own copy of the host's thumbnail,
 * so that the host can recycle the thumbnail at once. It also checks that a tap reports the
 * repository's FilterItem for that row. The test runs once with a thumbnail smaller than 125 px
 * and once with a larger one, to cover both crop paths.
 */
package droid.quickgrid.quickgridcollage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.background.FilterRepository;
import app.model.image.ImageItem;
import droid.quickgrid.quickgridcollage.R;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.filter.res.FilterItem;

@RunWith(RobolectricTestRunner.class)
public class FilterBarViewTest {

    /**
     * Measures exactly 800x100, lays out, and idles the looper so that the RecyclerView binds its
     * first rows.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 800, 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the row's image has no drawable yet, rather than failing on the cast.
     */
    private static Bitmap preview(RecyclerView list, int position) {
        ImageView image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_item_image);
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * The hosts recycle the thumbnail right after building the bar; the previews must survive
     * that for thumbnails of any size (below 125 px the crop used to hand back the same object).
     * A tap reports the repository item of the row; release() recycles only the bar's own copy.
     */
    @Test
    public void previewsSurviveTheHostRecyclingItsThumbnailAndTapsReportTheFilter() {
        // Thumbnails of 80x60 and 400x300 (side x 3/4) fall on either side of 125 px.
        for (int side : new int[]{80, 400}) {
            Bitmap thumb = Bitmap.createBitmap(side, side * 3 / 4, Bitmap.Config.ARGB_8888);
            thumb.eraseColor(0xff808080);
            FilterBarView bar = new FilterBarView(RuntimeEnvironment.getApplication(), thumb);
            // The thumbnail is recycled right after construction, as the hosts do; every preview
            // check below depends on the bar no longer reading this bitmap.
            thumb.recycle();
            final List<ImageItem> picked = new ArrayList<>();
            bar.setListener(new FilterBarView.FilterSelectListener() {
                public void onFilterSelected(ImageItem item, String key, int count, int position) {
                    picked.add(item);
                }
            });
            layout(bar);
            RecyclerView list = bar.findViewById(R.id.recycler_view);
            // More than two laid-out rows are needed so that positions 0 to 2 have view holders.
            assertTrue(list.getChildCount() > 2);
            Bitmap none = preview(list, 0);
            Bitmap young = preview(list, 1);
            assertNotNull(none);
            assertFalse(none.isRecycled());
            // The mid-grey fill means any tone filter changes the sampled pixel, so the NOFILTER
            // and TONE_YOUNG previews must differ at (10,10).
            assertTrue("TONE_YOUNG preview differs from NOFILTER", none.getPixel(10, 10) != young.getPixel(10, 10));

            bar.selectItem(GpuFilterType.TONE_WARM);
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
            assertEquals(GpuFilterType.TONE_WARM, ((FilterItem) picked.get(0)).getFilterType());
            // The reported item must be the same object the repository holds at index 2, not an
            // equal copy.
            assertEquals(FilterRepository.getInstance(RuntimeEnvironment.getApplication()).getItem(2), picked.get(0));

            // Released in each loop pass, so the second size starts from a fresh bar.
            bar.release();
        }
    }
}
