/*
 * Tests TransformPanel hit-testing and touch handling on one selected sticker. setUp places a
 * 100x100 layer at (100,100)-(200,200) through its post matrix, selects it and turns editing on;
 * each test then works in screen coordinates that the sticker matrix maps to the layer's corners.
 * The delete button sits at the top-left corner, the action button at the top-right and the
 * transform handle at the bottom-right, and none of them answers unless the panel is editing,
 * visible and has a selection.
 */
package base.lib.image.sticker.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.image.base.Layer;
import app.image.base.TransformableLayer;

@RunWith(RobolectricTestRunner.class)
public class TransformPanelTest {
    private TransformPanel panel;
    private TransformableLayer sticker;

    /** A 100x100 sticker at (100, 100)-(200, 200), selected in an editing panel. */
    @Before
    public void setUp() {
        // The panel is built and then initialized; both calls take the application context.
        panel = new TransformPanel(RuntimeEnvironment.getApplication());
        panel.initialize(RuntimeEnvironment.getApplication());
        Layer layer = new Layer(1000);
        layer.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sticker = new TransformableLayer(layer);
        Matrix move = new Matrix();
        move.setTranslate(100, 100);
        // A translate post matrix moves the layer's local (0,0) to (100,100), so the corners land
        // at (100,100), (200,100), (100,200) and (200,200).
        sticker.appendPostMatrix(move);
        panel.select(sticker);
        // The editing field is set directly; while it is false no button responds.
        panel.editing = true;
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time, event time and meta state are all 0; the tests do not rely on timing.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void buttonsSitOnTheCornersOnlyWhileShown() {
        assertTrue(panel.isOnDeleteButton(100, 100));
        assertTrue(panel.isOnActionButton(200, 100));
        assertTrue(panel.isOnTransformHandle(200, 200));
        // The sticker's centre lies on no button, and the top-left corner is not the handle.
        assertFalse(panel.isOnDeleteButton(150, 150));
        assertFalse(panel.isOnTransformHandle(100, 100));

        panel.editing = false;
        assertFalse(panel.isOnDeleteButton(100, 100));
        panel.editing = true;

        // Hiding the panel turns the buttons off; selecting the sticker again makes the panel
        // visible.
        panel.setPanelVisible(false);
        assertFalse(panel.isOnDeleteButton(100, 100));
        panel.select(sticker);
        assertTrue(panel.getPanelVisible());

        // With no selection nothing is hit.
        panel.select(null);
        assertFalse(panel.isOnDeleteButton(100, 100));
    }

    @Test
    public void dragMovesAndHandleScalesAndRotatesAboutTheCentre() {
        // A press inside the sticker body is consumed and starts a drag; moving by (10,20) shifts
        // the local origin from (100,100) to (110,120).
        assertTrue(panel.handleTouch(event(MotionEvent.ACTION_DOWN, 150, 150)));
        panel.handleTouch(event(MotionEvent.ACTION_MOVE, 160, 170));
        assertTrue(panel.handleTouch(event(MotionEvent.ACTION_UP, 160, 170)));
        float[] corner = {0, 0};
        sticker.buildMatrix().mapPoints(corner);
        assertEquals(110, corner[0], 0.01);
        assertEquals(120, corner[1], 0.01);

        // Centre (160, 170): dragging the handle from (210, 220) to (260, 270) doubles the size,
        // then to (60, 270) turns it a quarter clockwise; the corner follows the finger.
        assertTrue(panel.handleTouch(event(MotionEvent.ACTION_DOWN, 210, 220)));
        // From the centre (160,170), the vector (50,50) becomes (100,100), a scale of 2, and then
        // (-100,100), the same length turned 90 degrees.
        panel.handleTouch(event(MotionEvent.ACTION_MOVE, 260, 270));
        panel.handleTouch(event(MotionEvent.ACTION_MOVE, 60, 270));
        panel.handleTouch(event(MotionEvent.ACTION_UP, 60, 270));
        // Local (100,100) is the bottom-right handle corner; after the drag, scale and turn it
        // must sit under the finger at (60,270).
        float[] handle = {100, 100};
        sticker.buildMatrix().mapPoints(handle);
        assertEquals(60, handle[0], 0.01);
        assertEquals(270, handle[1], 0.01);

        // A press away from the sticker and its buttons is not consumed.
        assertFalse(panel.handleTouch(event(MotionEvent.ACTION_DOWN, 5, 5)));
    }
}
