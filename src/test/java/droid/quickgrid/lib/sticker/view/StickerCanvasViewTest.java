/*
 * Exercises MyStickerCanvasView under Robolectric. Each test gets a fresh canvas laid out at
 * 300x400, with a Host listener that appends one word per callback to the shared events list. A
 * test adds 100x100 stickers whose corner lands at (50, 50), then sends single-pointer touches and
 * checks four things: the recorded callbacks, the sticker order, the sticker matrices and the
 * current sticker. Host deletes the current sticker itself when a remove is reported, so the
 * deletion checks depend on that listener as much as on the canvas.
 */
package droid.quickgrid.lib.sticker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.image.base.Layer;
import app.image.base.TransformableLayer;
import lib.photo.core.sticker.base.LayerListener;

@RunWith(RobolectricTestRunner.class)
public class StickerCanvasViewTest {
    private MyStickerCanvasView canvas;
    /**
     * Shared by Host and the tests, holding callbacks in the order they fired; tests clear it
     * after adding stickers so only the gesture under test is compared.
     */
    private final List<String> events = new ArrayList<>();

    /** Records the events and deletes on the delete button, as the hosts do. */
    private class Host implements LayerListener {
        public void onStickerTapped() { events.add("tapped"); }
        public void onLayerChanged(Layer layer) { events.add("changed"); }
        public void onLayerClicked(Layer layer) { events.add("clicked"); }
        /**
         * The sticker count dropping to zero in deleteButtonOnlyWhilePanelShows comes from this
         * call, not from the canvas deleting on its own.
         */
        public void onRemoveClicked() {
            events.add("remove");
            canvas.removeCurSticker();
        }
        public void onLayerTouched() { events.add("touched"); }
        public void onSelectionCleared() { events.add("cleared"); }
        public void onLayerSelected(TransformableLayer layer) { events.add("selected"); }
        public void onTransformFinished() { events.add("finished"); }
    }

    /** Set up as CollageOperationView does, then laid out at 300x400. */
    @Before
    public void setUp() {
        canvas = new MyStickerCanvasView(RuntimeEnvironment.getApplication(), null);
        canvas.initCanvas();
        canvas.setStickerCallBack(new Host());
        // The layout size is what getResultBitmap is expected to export, 300x400.
        canvas.layout(0, 0, 300, 400);
    }

    /** A 100x100 sticker placed at (50, 50). */
    private Layer addSticker() {
        Layer layer = new Layer(1000);
        layer.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        Matrix translate = new Matrix();
        translate.postTranslate(50, 50);
        // Only the second matrix carries the (50, 50) shift, and the drag test's numbers confirm
        // that the sticker's local origin maps there: a (+30, +10) drag moves it to (80, 60).
        canvas.addSticker(layer, new Matrix(), translate, new Matrix());
        // The tests expect this pair of calls to leave the new sticker current and report only
        // "selected", with the delete panel showing.
        canvas.onStickerAdded();
        return layer;
    }

    /**
     * Down time and event time are both 0 and meta state is 0; the return value is whether the
     * canvas consumed the event.
     */
    private boolean touch(int action, float x, float y) {
        return canvas.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void addedStickerIsSelectedAndExported() {
        Layer layer = addSticker();
        assertEquals(1, canvas.getStickersCount());
        assertSame(layer, canvas.getCurRemoveSticker());
        assertEquals("[selected]", events.toString());

        Bitmap result = canvas.getResultBitmap();
        assertEquals(300, result.getWidth());
        assertEquals(400, result.getHeight());

        canvas.cancelSelected();
        assertNull(canvas.getCurRemoveSticker());
    }

    @Test
    public void dragOnStickerMovesItAndReportsTheGesture() {
        Layer layer = addSticker();
        events.clear();
        assertTrue(touch(MotionEvent.ACTION_DOWN, 100, 100));
        touch(MotionEvent.ACTION_MOVE, 130, 110);
        touch(MotionEvent.ACTION_UP, 130, 110);
        // The drag from (100, 100) to (130, 110) is (+30, +10), so the corner mapped from (0, 0)
        // goes from (50, 50) to (80, 60).
        assertEquals("[selected, touched, changed, finished]", events.toString());
        float[] corner = {0, 0};
        canvas.getStickers().get(0).buildMatrix().mapPoints(corner);
        assertEquals(80, corner[0], 0.01);
        assertEquals(60, corner[1], 0.01);
        assertSame(layer, canvas.getCurRemoveSticker());
    }

    @Test
    public void touchOffStickersClearsAndFallsThroughUnlessTouchResultIsSet() {
        addSticker();
        events.clear();
        // (250, 350) lies outside the sticker's (50..150, 50..150) square, so the touch is not
        // consumed and the selection is cleared.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 250, 350));
        assertEquals("[cleared]", events.toString());
        assertNull(canvas.getCurRemoveSticker());

        // With touch result set, the same miss is reported as consumed.
        canvas.setTouchResult(true);
        assertTrue(touch(MotionEvent.ACTION_DOWN, 250, 350));
    }

    @Test
    public void tapBringsStickerToFrontUnlessUseIsOff() {
        Layer lower = addSticker();
        Layer upper = addSticker();
        // The second sticker is shifted to cover (100..200, 100..200), so (70, 70) hits only the
        // lower one; after the tap it sits at index 1, where the upper one was.
        canvas.getStickers().get(1).appendPostMatrix(translateBy(50));
        touch(MotionEvent.ACTION_DOWN, 70, 70);
        touch(MotionEvent.ACTION_UP, 70, 70);
        assertSame(lower, canvas.getStickers().get(1).getLayer());

        // Now the upper sticker is at index 0 and is the only one under (180, 180); with use off,
        // tapping it leaves it there.
        canvas.setUse(false);
        touch(MotionEvent.ACTION_DOWN, 180, 180);
        touch(MotionEvent.ACTION_UP, 180, 180);
        assertSame(upper, canvas.getStickers().get(0).getLayer());
    }

    private static Matrix translateBy(float d) {
        Matrix m = new Matrix();
        m.setTranslate(d, d);
        return m;
    }

    @Test
    public void deleteButtonOnlyWhilePanelShows() {
        addSticker();
        // (50, 50) is the sticker's top-left corner; with the panel hidden a tap there reports no
        // remove.
        canvas.setPanelVisible(false);
        events.clear();
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertFalse(events.contains("remove"));
        assertEquals(1, canvas.getStickersCount());

        // Calling this again makes the panel visible, so the same corner touch is consumed,
        // reports only "remove", and Host deletes the sticker.
        canvas.onStickerAdded();
        assertTrue(canvas.getPanelVisible());
        events.clear();
        assertTrue(touch(MotionEvent.ACTION_DOWN, 50, 50));
        assertEquals("[remove]", events.toString());
        assertEquals(0, canvas.getStickersCount());
    }
}
