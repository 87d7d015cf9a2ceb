/*
 * Drives the home screen's tiles through Robolectric and checks which screen each one starts, and
 * with which extras. A tile click starts a transition before the next screen opens, so the tap
 * helper clicks, lets the main looper run for 700 ms of virtual time, and then reads the next
 * started intent. One test grants the storage write permission before building the activity. The
 * other leaves the permission ungranted and expects the tile to raise only the permission request,
 * with the overlay still hidden.
 */
package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Clicks the tile, then advances the main looper by 700 ms so the delayed start can run.
     * Returns the next intent the activity started, or null if it started none.
     */
    private Intent tap(HomeActivity home, int tileId) {
        home.findViewById(tileId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreensAfterTheTransition() {
        // The grant is made on the application context before the activity is built, so each tile
        // goes straight to its screen instead of asking for the permission.
        shadowOf((Application) CollageQuickApplication.appContext)
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Intent collage = tap(home, R.id.btn_home_collage);
        assertEquals(GalleryActivity.class.getName(), collage.getComponent().getClassName());
        // The gallery is told its mode through start_activity_key: 1 for the collage tile here and
        // 4 for the scrapbook tile below. The scrapbook tile also caps the selection at 15
        // pictures.
        assertEquals(1, collage.getIntExtra("start_activity_key", 0));
        // After the 700 ms the transition overlay is still visible, and the tile's background
        // colour is compared with a fixed value.
        View overlay = home.findViewById(R.id.transition_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(0xFFE22A89, ((ColorDrawable) home.findViewById(R.id.item_bg_per).getBackground()).getColor());
        // Keys are swallowed while the transition runs.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        Intent scrapbook = tap(home, R.id.btn_home_scrapbook);
        assertEquals(GalleryActivity.class.getName(), scrapbook.getComponent().getClassName());
        assertEquals(4, scrapbook.getIntExtra("start_activity_key", 0));
        assertEquals(15, scrapbook.getIntExtra("max_select_pic_key", 0));

        // Every tap runs on the same activity, and each read takes one started intent off the
        // queue, so the assertions follow the tap order.
        assertEquals(SelectMagzineActivity.class.getName(),
                tap(home, R.id.btn_home_template).getComponent().getClassName());
        assertEquals(Save_Images_ShowActivity.class.getName(),
                tap(home, R.id.btn_home_mymovie).getComponent().getClassName());

        // The settings button needs no looper idling before its intent is read, so it starts its
        // screen without the transition delay.
        home.findViewById(R.id.btn_set).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionATileOnlyAsksForIt() {
        // No permission is granted in this test, so the tile click must turn into a permission
        // request.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The only screen started is the system's permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tap(home, R.id.btn_home_collage).getAction());
        // Null here shows that the gallery was never started, even after the 700 ms idle.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.transition_layout).getVisibility());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}
