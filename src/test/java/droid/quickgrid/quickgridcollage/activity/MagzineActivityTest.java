/*
 * Opens the magazine editor with two generated blue PNGs and walks through one editing session.
 * The collage must hold as many cells as the chosen layout. The filter button opens and closes a
 * secondary menu with one child. Back closes an open sticker panel before it finishes the
 * activity. Share starts the share screen and leaves a bitmap in the static ImageCache slot.
 * Pictures are passed as file uri strings in the "uris" extra, and settle gives background loading
 * time to post back to the main looper.
 */
package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.imagecache.ImageCache;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.share.ShareActivity;
import droid.quickgrid.quickgridcollage.view.CollageOperationView;

@RunWith(RobolectricTestRunner.class)
public class MagzineActivityTest {
    /**
     * Sends a back key-down straight to onKeyDown. The return value is ignored; its effects are
     * read from the views and from isFinishing.
     */
    private static void back(MagzineActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Writes count solid blue 60x40 PNGs, named p0.png, p1.png and so on, into the cache
     * directory. Returns their file uris as strings. A second call reuses the same names and
     * overwrites the files.
     */
    private ArrayList<String> pictures(int count) throws Exception {
        ArrayList<String> uris = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            File file = new File(CollageQuickApplication.appContext.getCacheDir(), "p" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            uris.add(Uri.fromFile(file).toString());
        }
        return uris;
    }

    /**
     * Runs 50 rounds of a 10 ms sleep followed by draining the main looper, about half a second in
     * all, with no condition to meet. It never fails by itself, so a slow load only shows up in
     * the assertions that follow.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void buildsTheChosenMagazineAndSharesIt() throws Exception {
        // Catalog entry 13 is the first two-picture magazine.
        Intent intent = new Intent(CollageQuickApplication.appContext, MagzineActivity.class)
                .putStringArrayListExtra("uris", pictures(2)).putExtra("magzine_id", 13);
        MagzineActivity activity = Robolectric.buildActivity(MagzineActivity.class, intent).setup().get();
        settle();
        CollageOperationView collage = activity.findViewById(R.id.collage_operation);
        // Two cells match both the two-picture layout and the two pictures passed in.
        assertEquals(2, collage.getPuzzle().getCells().size());

        // The default screen is short, so the filter bar opens and closes on the filter button.
        ViewGroup secondaryMenu = activity.findViewById(R.id.secondary_menu);
        activity.findViewById(R.id.btn_filter).performClick();
        assertEquals(View.VISIBLE, secondaryMenu.getVisibility());
        assertEquals(1, secondaryMenu.getChildCount());
        activity.findViewById(R.id.btn_filter).performClick();
        assertEquals(View.INVISIBLE, secondaryMenu.getVisibility());

        // Back first closes the sticker panel.
        ViewGroup content = activity.findViewById(R.id.content_layout);
        activity.findViewById(R.id.btn_sticker).performClick();
        // The sticker panel is added as the only child of content_layout, and back removes it
        // again.
        assertEquals(1, content.getChildCount());
        back(activity);
        assertEquals(0, content.getChildCount());

        activity.findViewById(R.id.btn_share).performClick();
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Share leaves the rendered picture in the static firstBitmap. The slot is cleared so the
        // bitmap does not carry over into other tests in the same JVM.
        assertNotNull(ImageCache.firstBitmap);
        ImageCache.firstBitmap = null;

        back(activity);
        // With no panel left open, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
