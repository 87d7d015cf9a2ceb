/*
 * Drives GalleryActivity over a three-picture library installed by GalleryPictures. open starts it
 * with a start_activity_key mode and an optional cap, then waits until the "all" tab's GridView
 * has an adapter. Tests tap grid positions, read the count label and press next, then inspect the
 * launched intent or the returned result. The modes used are 1 for the template collage, 2 for the
 * magazine, 3 for a single pick and 4 for the scrapbook. controller, gallery and allTab are
 * reassigned on every open, so a test that opens twice works on the second activity afterwards.
 */
package droid.quickgrid.quickgridcollage.activity;

import static droid.quickgrid.quickgridcollage.activity.GalleryPictures.uriOf;
import static droid.quickgrid.quickgridcollage.activity.GalleryPictures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import droid.quickgrid.quickgridcollage.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private ActivityController<GalleryActivity> controller;
    private GalleryActivity gallery;
    private GridView allTab;

    /** Opens the gallery as its callers do, on a library of three pictures (c is the newest). */
    private void open(int mode, int max) throws Exception {
        GalleryPictures.install("DCIM/a.png", "Trips/b.png", "DCIM/c.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        intent.putExtra("start_activity_key", mode);
        // The cap is only passed when positive, so max 0 leaves the gallery's own default.
        if (max > 0) {
            intent.putExtra("max_select_pic_key", max);
        }
        // Magazine mode also needs a template id; the 3 passed here comes back as magzine_id.
        if (mode == 2) {
            intent.putExtra("select_id_key", 3);
        }
        controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        gallery = controller.get();
        // The "all" tab is the fragment with a view whose arguments lack bundle_select_folder,
        // since each folder tab carries that key.
        waitFor(() -> {
            for (Fragment tab : gallery.getSupportFragmentManager().getFragments()) {
                if (tab.getView() != null && !tab.getArguments().containsKey("bundle_select_folder")) {
                    allTab = tab.getView().findViewById(R.id.grid);
                }
            }
            return allTab != null && allTab.getAdapter() != null;
        });
    }

    private void tap(int position) {
        // Grid positions run newest first: 0 is c, 1 is b, 2 is a, as the uri lists below show.
        allTab.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String count() {
        return ((TextView) gallery.findViewById(R.id.gallery_num)).getText().toString();
    }

    private void next() {
        gallery.findViewById(R.id.gallery_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsPerFolderAndCollageTapsFillTheStripForTheTemplateEditor() throws Exception {
        open(1, 0);
        PagerAdapter tabs = ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter();
        // One "all" tab plus one per folder, in the order DCIM then Trips.
        assertEquals(3, tabs.getCount());
        assertEquals(Arrays.asList("all", "DCIM", "Trips"),
                Arrays.asList(tabs.getPageTitle(0), tabs.getPageTitle(1), tabs.getPageTitle(2)));
        View nextButton = gallery.findViewById(R.id.gallery_next);
        // Next stays hidden until something is selected.
        assertEquals(View.GONE, nextButton.getVisibility());

        tap(0);
        tap(1);
        tap(2);
        assertEquals("3", count());
        assertEquals(View.VISIBLE, nextButton.getVisibility());

        RecyclerView strip = gallery.findViewById(R.id.gallery_recycler_view);
        // The strip is measured and laid out by hand so that its view holders exist.
        strip.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 320, 80);
        // The strip keeps tap order c, b, a, so deleting position 1 drops b and leaves c then a.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_delete).performClick();
        assertEquals("2", count());

        next();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(TemplateCollageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(uriOf("DCIM/c.png").toString(), uriOf("DCIM/a.png").toString()),
                started.getStringArrayListExtra("uris"));
        // In collage mode the gallery stays open after next, unlike in magazine mode.
        assertEquals(2, started.getIntExtra("image_Number", 0));
        assertFalse(gallery.isFinishing());

        // The delete button clears the whole selection and hides next again.
        gallery.findViewById(R.id.gallery_delete).performClick();
        assertEquals("0", count());
        assertEquals(View.GONE, nextButton.getVisibility());
    }

    @Test
    public void magazineStopsAtItsCapAndNextClosesTheGallery() throws Exception {
        open(2, 2);
        tap(0);
        tap(1);
        tap(2);
        assertEquals("2", count());
        // The third tap is refused at the cap of 2 and a toast names the cap between tab
        // characters.
        assertEquals("You can select up to\t2\tphotos", ShadowToast.getTextOfLatestToast());

        next();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MagzineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getStringArrayListExtra("uris").size());
        assertEquals(3, started.getIntExtra("magzine_id", 0));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void scrapbookNeedsTwoPictures() throws Exception {
        open(4, 15);
        tap(0);
        next();
        // With one picture, next starts nothing and only shows a toast.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals("Please select at least two photos...", ShadowToast.getTextOfLatestToast());

        tap(1);
        next();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ScrapBookActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(uriOf("DCIM/c.png").toString(), uriOf("Trips/b.png").toString()),
                started.getStringArrayListExtra("uris"));
        assertEquals(2, started.getIntExtra("image_number", 0));
    }

    @Test
    public void singlePickReturnsTheTappedPicture() throws Exception {
        open(3, 0);
        // A single pick has no bottom bar; the first tap returns the picture and closes the
        // gallery.
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_bottom_bar).getVisibility());

        tap(1);

        ShadowActivity shadow = shadowOf(gallery);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(uriOf("Trips/b.png").toString(), shadow.getResultIntent().getStringExtra("select_single_result_key"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void cameraPictureJoinsTheSelection() throws Exception {
        open(1, 0);
        // Camera permission is granted after opening and before the camera button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");

        gallery.findViewById(R.id.btn_gallery_camera).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", asked.intent.getAction());
        // The output uri names a row that already exists before the capture returns, since the
        // query finds it.
        Uri row = asked.intent.getParcelableExtra("output");
        try (Cursor c = gallery.getContentResolver().query(row, new String[]{"mime_type"}, null, null, null)) {
            assertTrue(c.moveToFirst());
        }
        shadowOf(gallery).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("1", count());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_next).getVisibility());

        gallery.findViewById(R.id.btn_gallery_camera).performClick();
        asked = shadowOf(gallery).getNextStartedActivityForResult();
        Uri cancelled = asked.intent.getParcelableExtra("output");
        // A cancelled capture adds nothing to the selection, and the row made for that attempt no
        // longer exists.
        shadowOf(gallery).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", count());
        try (Cursor c = gallery.getContentResolver().query(cancelled, null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
    }

    @Test
    public void selectionAndPendingCameraPictureSurviveRecreation() throws Exception {
        open(1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        tap(0);
        tap(1);
        gallery.findViewById(R.id.btn_gallery_camera).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(gallery).getNextStartedActivityForResult();

        // After recreation the two taps are restored, and the capture started beforehand still
        // joins the selection when its result arrives, making three.
        gallery = controller.recreate().get();
        assertEquals("2", count());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_next).getVisibility());
        shadowOf(gallery).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("3", count());
    }

    @Test
    public void cameraWithoutPermissionAsksAndADenialClosesTheGallery() throws Exception {
        open(1, 0);
        gallery.findViewById(R.id.btn_gallery_camera).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(gallery).getNextStartedActivityForResult();
        // Without permission, the only started-for-result intent is the request with code 10, and
        // no capture intent follows it.
        assertEquals(10, asked.requestCode);
        assertNull(shadowOf(gallery).getNextStartedActivityForResult());

        // -1 is a denial of the camera permission, and the gallery closes on it.
        gallery.onRequestPermissionsResult(10, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void backLeavesOnlyAfterTheGalleryHasSettled() throws Exception {
        open(1, 0);
        // Back pressed right after opening is ignored; after 1500 ms of looper time the same key
        // finishes the gallery.
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(gallery.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(gallery.isFinishing());

        open(1, 0);
        // The on-screen back button closes a freshly opened gallery at once, with no settling
        // time.
        gallery.findViewById(R.id.gallery_back).performClick();
        assertTrue(gallery.isFinishing());
    }
}
