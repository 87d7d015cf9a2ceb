/*
 * Drives BackgroundPickerView on a real activity window. The first test covers the catalog
 * category list: selection mark, tap reporting, going back to the type buttons, and bitmap
 * release. The second covers the gallery button and the blur list, which is built asynchronously
 * from the collage's photos, with one row for each distinct photo URI. It also checks the loading
 * callbacks and that the on-disk blur cache is removed on release.
 */
package droid.quickgrid.quickgridcollage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.background.BackgroundCatalog;
import app.background.BackgroundType;
import app.background.BaseBackground;
import app.storage.BitmapStorage;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.layout.LayoutData;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.view.CollageOperationView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundPickerViewTest {
    /**
     * The cast throws ClassCastException at construction if the runner's application is not
     * CollageQuickApplication.
     */
    private final Context context = (CollageQuickApplication) RuntimeEnvironment.getApplication();

    @Test
    public void categoryListPicksACatalogBackgroundAndGoesBack() {
        BackgroundCatalog catalog = BackgroundCatalog.getInstance(context);
        BackgroundPickerView picker = new BackgroundPickerView(context, null);
        final List<BaseBackground> picked = new ArrayList<>();
        picker.setBgItemClickListener(picked::add);
        // Catalog index 2 of the KIMO type is marked as selected before the picker is shown; its
        // row (position 2, labelled "K3") is expected to show the selection mask.
        picker.setSelectRes((BaseBackground) catalog.getBackgroundOf(2, BackgroundType.KIMO));
        // Attaching to an activity lets the RecyclerView lay out its rows; without that,
        // findViewHolderForAdapterPosition would return null.
        show(picker);

        picker.findViewById(R.id.btn_kimo_bg).performClick();
        idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bg_select_layout).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.bg_select_type_ll).getVisibility());
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The KIMO catalog contributes nine rows.
        assertEquals(9, list.getAdapter().getItemCount());
        View k3 = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("K3", ((TextView) k3.findViewById(R.id.bg_itme_name)).getText().toString());
        assertEquals(View.VISIBLE, k3.findViewById(R.id.bg_icon_image_mask).getVisibility());

        // Tapping position 1 must report the background labelled "K2" through the item listener.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("K2", picked.get(0).getLabel());

        picker.showType();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bg_select_type_ll).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.bg_select_layout).getVisibility());

        // After showType the list is only hidden, so its view holders can still be read. The row 0
        // thumbnail is captured here to check that it gets recycled.
        ImageView icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bg_icon_image);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        picker.releaseAll();
        assertTrue(shown.isRecycled());
    }

    @Test
    public void blurButtonListsOneBlurredThumbnailPerDistinctPhoto() throws Exception {
        Uri red = photo("red.png", Color.RED);
        Uri blue = photo("blue.png", Color.BLUE);
        LayoutData collage = new LayoutData();
        // Three cells but only two distinct URIs, since red is used twice, so the blur list is
        // expected to hold two rows, not three.
        collage.addCell(cell(red));
        collage.addCell(cell(red));
        collage.addCell(cell(blue));
        // Unlike the first test, a layout is passed in, and it is the source of the blur
        // thumbnails.
        BackgroundPickerView picker = new BackgroundPickerView(context, collage);
        final List<String> loading = new ArrayList<>();
        picker.setLoadingListener(new CollageOperationView.LoadingListener() {
            @Override
            public void onLoadingFinished() {
                loading.add("finished");
            }

            @Override
            public void onLoadingStarted() {
                loading.add("started");
            }
        });
        final List<Uri> picked = new ArrayList<>();
        picker.setClickBlurListener(picked::add);
        final List<View> galleryClicks = new ArrayList<>();
        picker.setOnGalleryClickListener(galleryClicks::add);
        show(picker);

        // The gallery button only forwards the click to its listener.
        picker.findViewById(R.id.btn_gallery_bg).performClick();
        assertEquals(1, galleryClicks.size());

        picker.findViewById(R.id.btn_blur_bg).performClick();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The blur list fills asynchronously. The loop waits at most 100 x 50 ms = 5 s, idling the
        // main looper each time so that posted results are applied.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        // One more idle flushes anything posted after the rows arrived, such as the finished
        // callback.
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // A single blur load must produce exactly one started and one finished event, in that
        // order.
        assertEquals(Arrays.asList("started", "finished"), loading);
        // Rows follow the order in which each photo first appears in the cells: red first, then
        // blue at position 1, labelled "B2".
        View b2 = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("B2", ((TextView) b2.findViewById(R.id.bg_itme_name)).getText().toString());
        assertNotNull(((ImageView) b2.findViewById(R.id.bg_icon_image)).getDrawable());

        b2.performClick();
        assertEquals(Arrays.asList(blue), picked);

        // Blurred images are cached as files in BitmapStorage's directory; releaseAll must delete
        // them as well as recycle bitmaps.
        File cache = new File(BitmapStorage.getStorageDir(), "bg_image_blur_cache1.jpg");
        assertTrue(cache.exists());
        picker.releaseAll();
        assertFalse(cache.exists());
    }

    /**
     * Writes a solid 40x30 PNG of the given colour into the cache directory and returns its file
     * URI, so that the picker decodes a real image.
     */
    private Uri photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    private CollageItemView cell(Uri uri) {
        CollageItemView cell = new CollageItemView(context);
        cell.setOriImageUri(uri);
        return cell;
    }

    /**
     * Sets the panel as an activity's content and idles so that the first layout pass runs.
     */
    private void show(View panel) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(panel);
        idle();
    }

    /**
     * Runs all tasks queued on the paused main looper, including posted layouts and callbacks.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
