/*
 * Tests ScrapView, the scrapbook canvas of transformable stickers, on a 320x400 view with a small
 * background bitmap. It covers placing a photo from scrap coordinates, rotation snapping and
 * 90-degree turns, and the layer order buttons. It also covers corner rounding, border and shadow
 * flags, and the double-click rule. Rotation is read after capture(), because drawing is when a
 * photo takes its current rotation. Private layer flags are read by reflection.
 */
package droid.quickgrid.scrapbook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.image.base.Layer;
import app.image.base.TransformableLayer;
import app.render.MirroredBitmap;
import app.render.ShapedImage;
import app.ui.overlay.TextOverlay;
import base.lib.core.text.draw.TextDrawer;

@RunWith(RobolectricTestRunner.class)
public class ScrapViewTest {
    private ScrapView scrapView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        scrapView = new ScrapView(activity, null);
        // Measured and laid out at exactly 320x400, so that sticker positions have a known frame.
        scrapView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scrapView.layout(0, 0, 320, 400);
        // 32x40 has the view's 320x400 proportions at one tenth of the size.
        scrapView.setBgBitmap(Bitmap.createBitmap(32, 40, Bitmap.Config.ARGB_8888));
    }

    /**
     * A 200x100 photo; its centre (100,50) and shorter side of 100 feed the position and radius
     * checks.
     */
    private static Bitmap photo() {
        return Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    }

    private TransformableLayer sticker(int index) {
        return scrapView.getSurfaceView().getStickers().get(index);
    }

    /**
     * getDeclaredField searches only the runtime class itself, so the named field must be declared
     * there and not in a superclass.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Draws the stickers, which is when a photo takes its current rotation. */
    private Bitmap capture() {
        return scrapView.captureBitmap(160, 200);
    }

    /**
     * A scrap location is in thousandths of the screen (320x470 px, less 50 dp in height) and the
     * photo's longer side becomes view height / scale; the result is captured at the asked size.
     */
    @Test
    public void placesPhotoAtItsScrapLocationAndCapturesIt() throws Exception {
        Bitmap source = photo();
        Uri uri = Uri.parse("file:///photo.png");
        // 500 thousandths of 320 is 160 and of 420 (470 less 50) is 210: the centre asserted
        // below.
        scrapView.addBitmapSticker(source, 500, 500, 10, 2, 0, null, false, uri);

        assertEquals(1, scrapView.getStickerCount());
        // The view recycles the source bitmap it was given, so callers must not reuse it.
        assertTrue(source.isRecycled());
        ShapedImage image = (ShapedImage) sticker(0).getLayer();
        assertSame(uri, image.getImageUri());
        float[] centre = {100, 50};
        // Mapping the photo's own centre through the sticker matrix gives its on-screen centre.
        sticker(0).buildMatrix().mapPoints(centre);
        assertEquals(160f, centre[0], 0.01f);
        assertEquals(210f, centre[1], 0.01f);

        Bitmap result = capture();
        assertEquals(160, result.getWidth());
        assertEquals(200, result.getHeight());
        // A rotation of 10 is passed in; after drawing, the sticker reports -10.
        assertEquals(-10f, scrapView.getStickerDegree(), 0.01f);
        assertSame(uri, scrapView.getCurrentStickerUri());
    }

    @Test
    public void rotationSnapsOntoAxes() {
        // 88 is 2 degrees from the -90 axis, under the 3-degree limit, so onTransformFinished
        // snaps it.
        scrapView.addBitmapSticker(photo(), 500, 500, 88, 2, 0, null, false, null);
        capture();
        scrapView.onTransformFinished();
        capture();
        assertEquals(-90f, scrapView.getStickerDegree(), 0.01f);

        // 3 degrees or more away from an axis is left alone.
        scrapView.addBitmapSticker(photo(), 500, 500, 40, 2, 0, null, false, null);
        capture();
        scrapView.onTransformFinished();
        capture();
        assertEquals(-40f, scrapView.getStickerDegree(), 0.01f);

        // Rotate 90 first turns back to the nearest axis, then adds 90.
        scrapView.rotateSticker90();
        capture();
        // -40 is closest to 0, so the turn first returns to 0 and then adds 90, giving -90.
        assertEquals(-90f, scrapView.getStickerDegree(), 0.01f);

        // 80 is 10 degrees from the axis, so no snap happens; the rotate then goes back to -90 and
        // adds 90 more.
        scrapView.addBitmapSticker(photo(), 500, 500, 80, 2, 0, null, false, null);
        capture();
        scrapView.rotateSticker90();
        capture();
        // 180 and -180 are the same angle, so only the magnitude is checked.
        assertEquals(180f, Math.abs(scrapView.getStickerDegree()), 0.01f);
    }

    @Test
    public void aRemovedTextIsNotPutBackByTheOrderButtons() {
        scrapView.addBitmapSticker(photo(), 500, 500, 0, 2, 0, null, false, null);
        // The text overlay is rendered before it is added, so it has content to draw.
        TextOverlay text = new TextOverlay(new TextDrawer(scrapView.getContext(), "Hi"), 320);
        text.renderOverlay();
        // The text is added straight to the surface with identity matrices; onStickerAdded then
        // tells the surface a sticker was added, as addBitmapSticker's path would.
        scrapView.getSurfaceView().addSticker(text, new Matrix(), new Matrix(), new Matrix());
        scrapView.getSurfaceView().onStickerAdded();
        scrapView.setPanelVisible(true);
        scrapView.onRemoveClicked();
        scrapView.bringToFront();
        // After the text is removed, bringToFront must leave only the photo.
        assertEquals(1, scrapView.getStickerCount());
    }

    @Test
    public void orderRoundBorderAndShadowApplyToPhotos() throws Exception {
        scrapView.addBitmapSticker(photo(), 300, 300, 0, 2, 0, null, false, null);
        scrapView.addBitmapSticker(photo(), 0, 0, 30, 3, 1, null, false, null);
        Bitmap stickerArt = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A picture sticker is wrapped as a MirroredBitmap layer, not a ShapedImage.
        scrapView.addPictureSticker(stickerArt, 0, 0);
        assertEquals(3, scrapView.getStickerCount());
        assertTrue(sticker(2).getLayer() instanceof MirroredBitmap);

        // tapMode 1 at (0, 0) centres the photo on the view, unrotated.
        float[] centre = {100, 50};
        sticker(1).buildMatrix().mapPoints(centre);
        assertEquals(160f, centre[0], 0.01f);
        assertEquals(200f, centre[1], 0.01f);

        // The last added sticker is the selected one; it moves down and up one place.
        TransformableLayer selected = sticker(2);
        scrapView.sendBackward();
        assertSame(selected, sticker(1));
        scrapView.bringToFront();
        // The second call finds the sticker already on top and changes nothing.
        scrapView.bringToFront();
        assertSame(selected, sticker(2));

        // Corner radius = shorter side x value / 200.
        scrapView.setScrapStickerRound(100);
        // The shorter side is 100, and 100 x 100 / 200 = 50, both on the view and in the photo
        // layer's field.
        assertEquals(50f, scrapView.getRadius(), 0.01f);
        assertEquals(50f, (Float) field(sticker(0).getLayer(), "cornerRadius"), 0.01f);

        scrapView.setAddBorder(false);
        // Turning the border off clears the photo layer's drawShadow flag.
        assertFalse((Boolean) field(sticker(0).getLayer(), "drawShadow"));
        scrapView.setBorderColor(Color.RED);
        // Setting a border colour turns drawShadow back on and stores the colour as
        // backgroundColor.
        assertTrue((Boolean) field(sticker(1).getLayer(), "drawShadow"));
        assertEquals(Color.RED, field(sticker(1).getLayer(), "backgroundColor"));

        assertTrue(scrapView.getScrapStickerShadow());
        scrapView.applyShadow(false);
        assertFalse(scrapView.getScrapStickerShadow());
        // Capture must still succeed with the shadow off.
        assertNotNull(capture());
    }

    /**
     * The first click on a photo and a second click on the same one open single-picture mode; a
     * click on another layer only reports the change.
     */
    @Test
    public void secondClickOnTheSameLayerIsADoubleClick() {
        final List<String> events = new ArrayList<String>();
        scrapView.setOnDoubleClickListener(new ScrapView.StickerListener() {
            public void onDoubleClick() {
                events.add("double");
            }

            public void onStickerChanged(Layer layer) {
                events.add("changed");
            }

            public void onTextStickerTapped() {
            }

            public void onNothingSelected() {
                events.add("nothing");
            }
        });
        scrapView.addBitmapSticker(photo(), 300, 300, 0, 2, 0, null, false, null);
        scrapView.addBitmapSticker(photo(), 700, 700, 0, 2, 0, null, false, null);
        // Adding the photos fires events of its own; these are cleared so that only the clicks are
        // counted.
        events.clear();
        Layer a = sticker(0).getLayer();
        Layer b = sticker(1).getLayer();

        scrapView.onLayerClicked(a);
        scrapView.onLayerClicked(b);
        scrapView.onLayerClicked(b);
        // Clicking a (first click) gives double; the first click on b gives changed; the second
        // click on b gives double again.
        assertEquals("[double, changed, double]", events.toString());
        assertTrue(scrapView.isImageSelected());

        scrapView.deselectAll();
        scrapView.onSelectionCleared();
        // Clearing the selection adds "nothing" as the fourth event.
        assertEquals("nothing", events.get(3));
    }
}
