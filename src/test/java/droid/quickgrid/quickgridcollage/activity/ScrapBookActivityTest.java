package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.image.base.Layer;
import app.imagecache.ImageCache;
import app.render.ShapedImage;
import app.sticker.StickerView;
import app.storage.BitmapStorage;
import app.ui.dialog.ExitDialog;
import droid.quickgrid.lib.instatextview.textview.InstaTextView;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.share.ShareActivity;
import droid.quickgrid.quickgridcollage.widget.ScrapBottomBar;
import droid.quickgrid.quickgridcollage.widget.ScrapEditBar;
import droid.quickgrid.quickgridcollage.widget.ScrapGroupBar;
import droid.quickgrid.quickgridcollage.widget.ScrapPicBar;
import droid.quickgrid.quickgridcollage.widget.ScrapScaleBar;
import droid.quickgrid.scrapbook.widget.ScrapView;

@RunWith(RobolectricTestRunner.class)
public class ScrapBookActivityTest {
    private ScrapBookActivity activity;
    private ScrapView scrapView;

    /**
     * Writes a blank 300x200 PNG under the given name in the cache directory and returns its file
     * uri. Reusing a name overwrites the file.
     */
    private static Uri photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /**
     * Opens the scrapbook as the gallery does and waits until n photos are on it. The photos are
     * decoded before the screen is first laid out, as small pictures are.
     */
    private void open(int n) throws Exception {
        ArrayList<String> uris = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            final File file = new File(photo("p" + i + ".png").getPath());
            // Each content uri gets a supplier that opens a new FileInputStream on every call, so
            // the activity can read a photo more than once. A missing file surfaces as a
            // RuntimeException.
            Uri uri = Uri.parse("content://scrap.test/p" + i);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            uris.add(uri.toString());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrapBookActivity.class)
                .putStringArrayListExtra("uris", uris).putExtra("image_number", n);
        // Only create runs here. Start, resume and visible wait until decoding has posted back to
        // the main looper.
        ActivityController<ScrapBookActivity> controller = Robolectric.buildActivity(ScrapBookActivity.class, intent).create();
        // Waits up to 250 rounds of 20 ms for the main looper to stop being idle, meaning
        // background decoding has posted back. It then drains the looper before the remaining
        // lifecycle steps, so the photos are in place before the first layout. If nothing is
        // posted in time, the test simply carries on.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.start().postCreate(null).resume().visible().get();
        scrapView = (ScrapView) activity.findViewById(R.id.view_scrap);
        waitForStickers(n);
    }

    /**
     * Polls the sticker count for up to 200 rounds of 20 ms, draining the main looper each round.
     * It then asserts exactly n, so extra stickers also fail the test.
     */
    private void waitForStickers(int n) throws Exception {
        for (int i = 0; i < 200 && scrapView.getStickerCount() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, scrapView.getStickerCount());
    }

    /**
     * Bars and panels are swapped in as the first child of their container. Returns that child, or
     * null when the container is empty.
     */
    private View child(int containerId) {
        return ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
    }

    /**
     * Clicks the view, then advances 400 ms of virtual time so any work posted or delayed by the
     * click has run before the assertions.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Sends back and lets 400 ms pass. Returns onKeyDown's answer, which is false when back closes
     * the edit bar.
     */
    private boolean back() {
        boolean result = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return result;
    }

    @Test
    public void opensWithOnePhotoPerUriAndShowsTheGuideOnce() throws Exception {
        open(3);
        for (int i = 0; i < 3; i++) {
            // Stickers keep the order of the uris. Each layer is a ShapedImage that holds its
            // content uri and a decoded width.
            ShapedImage image = (ShapedImage) scrapView.getSurfaceView().getStickers().get(i).getLayer();
            assertEquals(Uri.parse("content://scrap.test/p" + i), image.getImageUri());
            assertTrue(image.getWidth() > 0);
        }
        View guide = activity.findViewById(R.id.scrapbook_content);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Tapping the guide hides it. The second open shows it stays gone, so the dismissal is
        // remembered across activity instances.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        open(2);
        assertEquals(View.GONE, activity.findViewById(R.id.scrapbook_content).getVisibility());
    }

    @Test
    public void editModeScalesTheScrapAndBackKeyClosesStepByStep() throws Exception {
        open(2);
        click(R.id.btn_scrap_edit);
        assertTrue(child(R.id.scrap_bottom_bar) instanceof ScrapEditBar);
        assertTrue(child(R.id.secondary_menu) instanceof ScrapScaleBar);

        click(R.id.btn_scale11_img);
        // The 1:1 button makes the scrap view square.
        assertEquals(scrapView.getWidth(), scrapView.getHeight());

        click(R.id.btn_scrap_shadow);
        assertFalse(scrapView.getScrapStickerShadow());

        // The first back leaves edit mode without a dialog. The second back, from the main bar,
        // shows ExitDialog.
        assertFalse(back());
        assertTrue(child(R.id.scrap_bottom_bar) instanceof ScrapBottomBar);
        assertNull(ShadowDialog.getLatestDialog());
        back();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
    }

    @Test
    public void secondClickOnAPhotoOpensSinglePictureTools() throws Exception {
        open(2);
        // One direct onLayerClicked call on the first photo is enough to switch the bottom bar to
        // the picture tools.
        scrapView.onLayerClicked(scrapView.getSurfaceView().getStickers().get(0).getLayer());
        assertTrue(child(R.id.scrap_bottom_bar) instanceof ScrapPicBar);
        click(R.id.btn_up_pic);
        // After the up button, the second sticker is still a photo layer.
        assertTrue(scrapView.getSurfaceView().getStickers().get(1).getLayer() instanceof ShapedImage);
        back();
        assertTrue(child(R.id.scrap_bottom_bar) instanceof ScrapBottomBar);
    }

    @Test
    public void stickerPanelAndTextEditorOpenFromTheGroupBar() throws Exception {
        open(2);
        click(R.id.btn_scrap_group);
        click(R.id.btn_scrap_sticker);
        // The sticker panel is placed in the bottom container, and back empties that container
        // again.
        assertTrue(child(R.id.bottom) instanceof StickerView);
        back();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bottom)).getChildCount());

        click(R.id.btn_scrap_group);
        click(R.id.btn_scrap_font);
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.root_layout);
        // The text editor is added as root_layout's last child, and the drawing surface is hidden
        // while it is open.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof InstaTextView);
        assertEquals(View.INVISIBLE, scrapView.getSurfaceView().getVisibility());
    }

    @Test
    public void saveHandsTheCaptureToShare() throws Exception {
        open(2);
        click(R.id.btn_scrap_save);
        // Save renders the scrapbook into ImageCache.firstBitmap at width
        // MemoryUtils.maxCacheSize, then starts the share screen.
        assertEquals(MemoryUtils.maxCacheSize, ImageCache.firstBitmap.getWidth());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void groupBarAddsPickedPhotoAndCutout() throws Exception {
        open(2);
        click(R.id.btn_scrap_group);
        assertTrue(child(R.id.scrap_group_bar) instanceof ScrapGroupBar);
        // The group bar's picture button starts a system pick with request code 4, and its result
        // adds a third sticker.
        click(R.id.btn_scrap_pic);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(4, pick.requestCode);
        activity.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(photo("picked.png")));
        waitForStickers(3);

        // A request-5 result adds no sticker by itself. Instead it starts the cutout screen with
        // request 1 and isChange set to false.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(photo("cut.png")));
        ShadowActivity.IntentForResult cut = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CutoutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(1, cut.requestCode);
        assertFalse(cut.intent.getBooleanExtra("isChange", true));

        // The cutout output is read from cutout.png in BitmapStorage. Result code 1 for request 1
        // adds it as a fourth sticker and deletes the file.
        BitmapStorage.saveCompressedBitmap("cutout.png", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        activity.onActivityResult(1, 1, new Intent().putExtra("imageUri", "file:///cut.png"));
        assertEquals(4, scrapView.getStickerCount());
        assertFalse(new File(BitmapStorage.getStorageDir(), "cutout.png").exists());
    }

    @Test
    public void pictureBarCutoutReplacesTheSelectedPicture() throws Exception {
        open(2);
        // The photo added last is the selected one.
        Layer selected = scrapView.getSurfaceView().getStickers().get(1).getLayer();
        // Clicking the selected photo opens the picture bar. Its cut button starts the cutout with
        // request 6, isChange set to true and that photo's uri.
        scrapView.onLayerClicked(selected);
        click(R.id.btn_cut);
        ShadowActivity.IntentForResult cut = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, cut.requestCode);
        assertTrue(cut.intent.getBooleanExtra("isChange", false));
        assertEquals("content://scrap.test/p1", cut.intent.getStringExtra("uri"));

        BitmapStorage.saveCompressedBitmap("cutout.png", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        // Result code 6 for request 6 swaps the selected layer for the cutout: the count stays at
        // 2 and the old layer is gone.
        activity.onActivityResult(6, 6, new Intent().putExtra("imageUri", "content://scrap.test/p1"));
        assertEquals(2, scrapView.getStickerCount());
        for (int i = 0; i < 2; i++) {
            assertFalse(selected == scrapView.getSurfaceView().getStickers().get(i).getLayer());
        }
    }

    @Test
    public void croppedPhotoBecomesTheBackground() throws Exception {
        open(2);
        // Request code 1 also receives the cutout result. Here it comes with RESULT_OK and a data
        // uri, and the crop screen opens with ratio FILL.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo("bg.png")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScrapCutActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("FILL", crop.intent.getStringExtra("ratio"));

        Bitmap cropped = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        // The crop screen hands its bitmap back through ImageCache.secondBitmap. Result code 2
        // puts that exact instance into bg_scrap and clears the static.
        ImageCache.secondBitmap = cropped;
        activity.onActivityResult(crop.requestCode, 2, new Intent());
        ImageView bg = (ImageView) scrapView.findViewById(R.id.bg_scrap);
        assertSame(cropped, ((BitmapDrawable) bg.getDrawable()).getBitmap());
        assertNull(ImageCache.secondBitmap);
    }

    /** A shake is a change of 20 or more per 100 ms between samples 100 ms apart; then 1 s rest. */
    @Test
    public void shakeSwitchesTheBackgroundOncePerSecond() throws Exception {
        // The accelerometer is added before open, so it already exists when the activity looks for
        // sensors.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        open(2);
        Bitmap before = ((BitmapDrawable) ((ImageView) scrapView.findViewById(R.id.bg_scrap)).getDrawable()).getBitmap();
        // Samples alternate x between 0 and 30 and are spaced by a 110 ms sleep, so each step
        // changes by 30 in just over 100 ms. That is about 27 per 100 ms, at or above the limit of
        // 20. Four samples give three such changes, but the one-second rest lets only one switch
        // through, hence one toast.
        for (int i = 0; i < 4; i++) {
            float x = i % 2 == 0 ? 0 : 30;
            shadowSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 0}).build());
            Thread.sleep(110);
        }
        // Drains the main looper so anything posted by the sensor listener runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Background switched by shaking", ShadowToast.getTextOfLatestToast());
        // The background now shows a different bitmap instance.
        assertFalse(before == ((BitmapDrawable) ((ImageView) scrapView.findViewById(R.id.bg_scrap)).getDrawable()).getBitmap());
    }
}
