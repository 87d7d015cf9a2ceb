/*
 * Runs CutoutActivity end to end with native graphics. setUp grants storage write permission and
 * writes a 200x150 red PNG to the cache directory. open starts the activity with that uri and an
 * isChange flag, then pumps the main looper until the editor ImageView shows the picture. Each
 * test then works one tab (draw, crop or shape), confirms through confirmAndWait, and checks the
 * result code, the result intent, the PNG saved at .tmpb/cutout.png on external storage, and the
 * static clipPath and cutoutDrawMode fields of CollageQuickApplication.
 */
package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import droid.quickgrid.cutoutlayout.view.CutoutView;
import droid.quickgrid.cutoutlayout.widget.CutoutLayout;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.simplecropview.CropImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutActivityTest {
    /**
     * The tests read the saved cut back from here after confirming.
     */
    private final File cutoutFile = new File(Environment.getExternalStorageDirectory(), ".tmpb/cutout.png");
    private Uri picture;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts; aDeniedPermissionIsAskedAgain overrides it with a
        // denial.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = Uri.fromFile(file);
    }

    private CutoutActivity open(boolean isChange) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutoutActivity.class)
                .putExtra("uri", picture.toString()).putExtra("isChange", isChange);
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        ImageView edit = activity.findViewById(R.id.img_edit);
        // The picture arrives asynchronously, so real time passes with sleep between idles, up to
        // 200 rounds of 10 ms, before the assertion gives up.
        for (int i = 0; i < 200 && edit.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the picture is loaded into the editor", edit.getDrawable());
        // Extra looper time lets delayed main-thread work queued after loading run before the test
        // touches the editor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }

    /** Confirms, and draws the screen as the display does until the result is handed back. */
    private static void confirmAndWait(CutoutActivity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The frame is the decor view's size; confirming only counts as complete once the activity
        // is finishing, checked every 10 ms for up to 300 rounds.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.btn_cutout).performClick();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            screen.draw(frame);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.draw(frame);
        assertTrue("the result is handed back", activity.isFinishing());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time share the current uptime, and dispatchTouchEvent sends the
        // event through the view's normal dispatch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void freehandLoopIsCutOutAndReturnedWithItsPath() throws Exception {
        CutoutActivity activity = open(false);
        CutoutView canvas = activity.findViewById(R.id.cutout_view);
        CutoutLayout layout = activity.findViewById(R.id.layout_cutout);
        // Nothing is ready to cut before a loop is drawn.
        assertFalse(layout.isReady());
        // The four points trace a 100-px square from (100, 100) round to (100, 200); the loop only
        // counts as closed once ACTION_UP arrives.
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 200, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 200, 200);
        touch(canvas, MotionEvent.ACTION_UP, 100, 200);
        assertTrue("a closed loop is ready to cut", layout.isReady());

        confirmAndWait(activity);
        ShadowActivity shadow = shadowOf(activity);
        // A cut with isChange false returns code 1, and the result hands back the source uri
        // unchanged.
        assertEquals(1, shadow.getResultCode());
        assertEquals(picture.toString(), shadow.getResultIntent().getStringExtra("imageUri"));
        // The loop spans x 100 to 200, so the saved cut is expected to be 100 px wide, with 1 px
        // of tolerance.
        assertEquals("the loop's bounds", 100, BitmapFactory.decodeFile(cutoutFile.getPath()).getWidth(), 1);
        assertNotNull(CollageQuickApplication.clipPath);
        assertTrue("draw mode is handed on", CollageQuickApplication.cutoutDrawMode);
    }

    @Test
    public void cropTabCropsTheWholeFrameAndAChangeReturnsSix() throws Exception {
        // Opening with isChange true is what makes the expected result code 6 instead of 1.
        CutoutActivity activity = open(true);
        CropImageView crop = activity.findViewById(R.id.cropImageView);
        activity.findViewById(R.id.btn_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, crop.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_cutout).getVisibility());

        confirmAndWait(activity);
        assertEquals(6, shadowOf(activity).getResultCode());
        assertNull("a crop has no clip path", CollageQuickApplication.clipPath);
        Bitmap saved = BitmapFactory.decodeFile(cutoutFile.getPath());
        // Cropping the whole frame keeps the source's 200x150 size.
        assertEquals(200, saved.getWidth());
        assertEquals(150, saved.getHeight());
    }

    @Test
    public void shapeTabCutsTheChosenShape() throws Exception {
        CutoutActivity activity = open(false);
        activity.findViewById(R.id.btn_shape).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView shapes = activity.findViewById(R.id.shape_list);
        // The list is measured and laid out by hand at 320x80 so that view holders exist for both
        // shapes.
        assertEquals(2, shapes.getAdapter().getItemCount());
        shapes.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        shapes.layout(0, 0, 320, 80);
        shapes.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking a shape makes the layout ready at once, with no touches; the selection marks
        // only move after the looper runs.
        assertTrue(((CutoutLayout) activity.findViewById(R.id.layout_cutout)).isReady());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shapes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_select).getVisibility());
        assertEquals(View.INVISIBLE, shapes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_select).getVisibility());

        confirmAndWait(activity);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertFalse("shape mode is handed on", CollageQuickApplication.cutoutDrawMode);
        assertTrue(cutoutFile.exists());
    }

    @Test
    public void drawRightAfterShapeLeavesNoPanelToSlideIn() throws Exception {
        CutoutActivity activity = open(false);
        activity.findViewById(R.id.btn_shape).performClick();
        // Draw is clicked before the looper runs any of the shape tab's work, and afterwards the
        // shape list is absent from the screen.
        activity.findViewById(R.id.btn_draw).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(activity.findViewById(R.id.shape_list));
    }

    @Test
    public void aDeniedPermissionIsAskedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission denied and a rationale offered, the activity is expected to request
        // it again with request code 10.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Intent intent = new Intent(app, CutoutActivity.class).putExtra("uri", picture.toString());
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void guideShowsOnFirstVisitOnlyAndBackCancels() throws Exception {
        CutoutActivity first = open(false);
        View guide = first.findViewById(R.id.cutout_content);
        // The guide shows on the first open, and a click hides it.
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        CutoutActivity second = open(false);
        // A second activity opened in the same test starts with the guide hidden, so the first
        // dismissal is remembered; back then finishes with code 0.
        assertEquals(View.GONE, second.findViewById(R.id.cutout_content).getVisibility());
        second.findViewById(R.id.btn_cutoutback).performClick();
        assertTrue(second.isFinishing());
        assertEquals(0, shadowOf(second).getResultCode());
    }
}
