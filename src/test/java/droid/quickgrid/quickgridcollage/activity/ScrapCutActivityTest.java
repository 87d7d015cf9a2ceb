/*
 * Robolectric tests for the scrap-cut screen. A helper writes a blank 300x200 PNG into the app
 * cache and starts the activity with that file's URI and a ratio name. It then pumps the main
 * looper until the crop view can return a cropped bitmap. Each test clicks one toolbar button and
 * checks three things: what reached the static ImageCache.secondBitmap, the result code, and
 * whether the activity finishes.
 */
package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import javax.imageio.ImageIO;

import app.imagecache.ImageCache;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.simplecropview.CropImageView;

@RunWith(RobolectricTestRunner.class)
public class ScrapCutActivityTest {

    /**
     * The cropped bitmap is only available after later work has run. So the loop polls up to 200
     * times at 20 ms (about 4 s), and each round idles the paused main looper so queued callbacks
     * can run. The closing assertNotNull makes a timeout fail here instead of inside the calling
     * test.
     */
    private static ScrapCutActivity open(String ratio) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        // The blank picture gives the crop view a real file to load; its 300x200 size is what the
        // ratio is cut from.
        ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrapCutActivity.class)
                .putExtra("uri", Uri.fromFile(file).toString()).putExtra("ratio", ratio);
        ScrapCutActivity activity = Robolectric.buildActivity(ScrapCutActivity.class, intent).setup().get();
        CropImageView crop = (CropImageView) activity.findViewById(R.id.cropImageView);
        for (int i = 0; i < 200 && crop.getCroppedBitmap() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(crop.getCroppedBitmap());
        return activity;
    }

    @Test
    public void doneHandsTheCropBackWithResultTwo() throws Exception {
        // The static field survives between tests, so it is cleared first to stop an earlier
        // test's bitmap from satisfying the later check.
        ImageCache.secondBitmap = null;
        ScrapCutActivity activity = open("FOURTOFIVE");
        activity.findViewById(R.id.btn_sticker_right).performClick();
        // The frame keeps the scrap's 4:5 shape.
        assertEquals(ImageCache.secondBitmap.getWidth() * 5f, ImageCache.secondBitmap.getHeight() * 4f, 5f);
        // The crop travels through ImageCache rather than a result Intent; the activity itself
        // only reports the code 2.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesWithoutACrop() throws Exception {
        // Reset so that the assertNull at the end shows the back button stored nothing.
        ImageCache.secondBitmap = null;
        ScrapCutActivity activity = open("ONETOONE");
        activity.findViewById(R.id.gallery_back).performClick();
        assertTrue(activity.isFinishing());
        // Robolectric reports RESULT_CANCELED whenever no other result was set, so this holds
        // whether or not back calls setResult.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(ImageCache.secondBitmap);
    }
}
