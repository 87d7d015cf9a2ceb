/*
 * Robolectric tests of CollageView on a 500x500 collage built from the three-cell template: r1
 * fills the left half, r2 and r3 are stacked on the right, with divider v1 at x=250 and h1 at
 * y=250. Touches go through dispatchTouchEvent and the main looper is idled after each one, so
 * posted layout and animation work runs before the asserts. Two listeners record each
 * selection-frame visibility change and count divider moves. The tests cover tap selection,
 * divider dragging with a minimum cell size, horizontal stretching, the hint panel, long-press
 * photo swapping (direct and with reload), the selected-cell tools and rendering into an output
 * bitmap.
 */
package droid.quickgrid.lib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.layout.LayoutData;
import droid.quickgrid.lib.collage.layout.PuzzleJsonParserTest;
import editor.lib.core.gpu.filter.GpuFilterType;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp")
public class CollageViewTest {
    private Activity activity;
    private CollageView view;
    private LayoutData data;
    /**
     * The three cells taken from the parsed layout, in template order: left, top-right and
     * bottom-right.
     */
    private CollageItemView r1, r2, r3;
    /**
     * Holds every visibility value the selection listener reports, in order.
     */
    private final List<Boolean> selections = new ArrayList<>();
    /**
     * Counts the calls to the move listener.
     */
    private int moves;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // build sets the screen scale so that the 1000 design units map to 500 px.
        data = PuzzleJsonParserTest.build(activity, PuzzleJsonParserTest.THREE);
        r1 = data.getCells().get(0);
        r2 = data.getCells().get(1);
        r3 = data.getCells().get(2);
        view = new CollageView(activity, null);
        RelativeLayout root = new RelativeLayout(activity);
        // The view's 500x500 size matches the collage that build lays out.
        root.addView(view, new RelativeLayout.LayoutParams(500, 500));
        activity.setContentView(root);
        view.setLayoutPuzzle(data);
        view.setSelectedEditListener(visible -> selections.add(visible));
        view.setOnMoveListener(() -> moves++);
        // The layout pass runs here, so the cells have their sizes before any test reads them.
        idle();
    }

    private void idle() {
        // Runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    /**
     * A drag makes a single move step, so each divider move is judged as one jump.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private static RectF rect(CollageItemView cell) {
        RectF r = new RectF();
        cell.getLocationRect(r);
        return r;
    }

    private static Bitmap solid(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void showsTheCellsAndTapTogglesTheSelection() {
        assertEquals(5, view.getChildCount()); // three cells, selection frame, hint panel
        assertEquals(250, r1.getWidth());
        // (100,100) lies inside r1; a second tap on the same cell hides the frame again, so the
        // listener reports true and then false.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertSame(r1, view.getSelectedLayout().getSelectedImageLayout());
        assertEquals(View.VISIBLE, view.getSelectedLayout().getVisibility());
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.INVISIBLE, view.getSelectedLayout().getVisibility());
        assertEquals(List.of(true, false), selections);
    }

    @Test
    public void draggingDividersResizesTheCellsOnBothSides() {
        // The press at x=250 lands in v1's grab band of 232 to 268; moving it to 280 widens r1 and
        // moves the left edges of r2 and r3, and h1, bound on v1's right side, with it.
        drag(250, 400, 280, 400);
        assertEquals(new RectF(0, 0, 280, 500), rect(r1));
        assertEquals(new RectF(280, 0, 500, 250), rect(r2));
        assertEquals(new RectF(280, 250, 500, 500), rect(r3));
        assertTrue(moves > 0);
        // The horizontal divider followed the vertical one at its left end.
        drag(290, 250, 290, 300);
        assertEquals(new RectF(280, 0, 500, 300), rect(r2));
        assertEquals(new RectF(280, 300, 500, 500), rect(r3));
        // A move that would leave a cell narrower than the minimum size is refused as a whole.
        drag(280, 50, 20, 50);
        assertEquals(new RectF(0, 0, 280, 500), rect(r1));
        assertEquals(new RectF(280, 0, 500, 300), rect(r2));
        // After idling, the child views' own layout shows the moved edge.
        idle();
        assertEquals(280, r2.getLeft());
        // The minimum is 50 of the 1000 design units, 25 px here, so a 40 px cell is allowed.
        drag(280, 50, 460, 50);
        assertEquals(new RectF(460, 0, 500, 300), rect(r2));
    }

    @Test
    public void stretchingScalesCellsAndDividers() {
        // A factor of 0.8 shrinks the 500 px width to 400, so r1 becomes 0 to 200 and r3 becomes
        // 200 to 400, and the view's layout width follows.
        view.scaleHorizontal(0.8f);
        assertEquals(new RectF(0, 0, 200, 500), rect(r1));
        assertEquals(new RectF(200, 250, 400, 500), rect(r3));
        RectF divider = new RectF();
        data.getBindings().get(0).getLocationRect(divider);
        // The divider's grab band stays 36 px wide, centred on the new x of 200.
        assertEquals(new RectF(182, 0, 218, 500), divider);
        assertEquals(400, view.getLayoutParams().width);
    }

    @Test
    public void hintPanelMarksTheEdgesOnDividers() {
        // The Rect holds flags in its left, top, right and bottom fields: 1 marks an edge that
        // lies on a divider.
        HintControlView hint = new HintControlView(activity, data);
        hint.setImageLayout(r2);
        assertEquals(new Rect(1, 0, 0, 1), hint.getShowOrientation()); // left, and bottom above h1
        hint.setImageLayout(r3);
        assertEquals(new Rect(1, 1, 0, 0), hint.getShowOrientation()); // left, and top below h1
        hint.setImageLayout(r1);
        assertEquals(new Rect(0, 0, 1, 0), hint.getShowOrientation());
    }

    @Test
    public void longPressAndDragSwapsTwoPhotos() {
        Bitmap red = solid(Color.RED, 100, 100), blue = solid(Color.BLUE, 100, 100);
        r1.setImageBitmap(red);
        r2.setImageBitmap(blue);
        // Equal image sizes make the swap exchange the bitmaps directly.
        r1.setImageSize(1000);
        r2.setImageSize(1000);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Holding for one second fires the long press, which creates swapLayout and marks the
        // other cells, r3 among them, as avoided.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(view.swapLayout);
        assertTrue(r3.isAvoid());
        // Over r2 at (400,100), r2 stops being avoided and becomes the drop target.
        touch(MotionEvent.ACTION_MOVE, 400, 100);
        assertFalse(r2.isAvoid());
        assertTrue(r3.isAvoid());
        touch(MotionEvent.ACTION_UP, 400, 100);
        // The same bitmap instances trade places; after the drop swapLayout is gone, no cell is
        // avoided and the child count is back to five, so the swap view has been removed.
        assertSame(blue, r1.getBitmap());
        assertSame(red, r2.getBitmap());
        assertNull(view.swapLayout);
        assertFalse(r3.isAvoid());
        assertEquals(5, view.getChildCount());
    }

    @Test
    public void swapOfUnlikeSizesReloadsAndFiltersWithoutRecyclingTheResult() throws Exception {
        // Both cells carry a source URI pointing to a temporary PNG; the sizes differ (1000 and
        // 200), so this swap reloads the images from their URIs.
        r1.setOriImageUri(png(Color.RED));
        r2.setOriImageUri(png(Color.BLUE));
        r1.setImageBitmap(solid(Color.RED, 100, 100));
        r2.setImageBitmap(solid(Color.BLUE, 100, 100));
        r1.setImageSize(1000);
        r2.setImageSize(200);
        r1.setGpuFilterType(GpuFilterType.TONE_WARM);
        // The release over r2 is sent with no move before it.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, 400, 100);
        // Polls for up to 250 rounds of 20 ms, about 5 s, idling each round so that results posted
        // back to the main thread are applied.
        for (int i = 0; i < 250 && view.swapLayout != null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNull(view.swapLayout);
        // The filter travels with the photo, so r2 takes TONE_WARM and r1 is left with no filter.
        assertEquals(GpuFilterType.TONE_WARM, r2.getGpuFilterType());
        assertEquals(GpuFilterType.NOFILTER, r1.getGpuFilterType());
        assertFalse(r2.getBitmap().isRecycled());
        assertFalse(r1.getBitmap().isRecycled());
    }

    private Uri png(int color) throws Exception {
        // Writes a 40x40 solid PNG to a temporary file and returns its file URI.
        File f = File.createTempFile("cell", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            solid(color, 40, 40).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    public void selectedCellTools() {
        // A 200x100 bitmap in r1, which the tap then selects.
        r1.setImageBitmap(solid(Color.RED, 200, 100));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);

        // A padding of 10 on every side turns r1's 250x500 into (10,10,240,490), a 230x480 area.
        view.setAllpadding(10);
        RectF padded = new RectF();
        r1.getPaddedRect(padded);
        assertEquals(new RectF(10, 10, 240, 490), padded);

        // A rounding of 0.2 gives the cells a RoundRectDrawer; each updateLayoutDraw switches the
        // selected cell between ClipRenderer and RoundRectDrawer, while r3, not selected, stays
        // rounded.
        view.setLayoutRound(0.2f);
        assertTrue(r3.getLayoutDraw() instanceof RoundRectDrawer);
        view.updateLayoutDraw();
        assertTrue(r1.getLayoutDraw() instanceof ClipRenderer);
        view.updateLayoutDraw();
        assertTrue(r1.getLayoutDraw() instanceof RoundRectDrawer);

        // The rotation turns the bitmap a quarter, so 200x100 becomes 100x200.
        view.rotateSelected();
        assertEquals(100, r1.getBitmap().getWidth());
        assertEquals(200, r1.getBitmap().getHeight());
        idle();

        view.zoomInSelected();
        // Each zoom animates, so the clock is moved on 300 ms; one zoom in gives 1.15, and two
        // zooms out stop at the cover zoom of 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1.15f, r1.getScale(), 0.001f);
        view.zoomOutSelected();
        view.zoomOutSelected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, r1.getScale(), 0.001f); // never below the cover zoom

        // Cell 230x480, bitmap 100x200 centre-cropped to 240x480: 5 px to spare on each side.
        float[] v = new float[9];
        view.nudgeSelected(CollageView.Direction.RIGHT);
        r1.getImageViewMatrix().getValues(v);
        // The image moves 2.3 px right from its centred offset of -5, still within the 5 px it has
        // to spare.
        assertEquals(-5f + 2.3f, v[Matrix.MTRANS_X], 0.01f);
        view.nudgeSelected(CollageView.Direction.TOP);
        r1.getImageViewMatrix().getValues(v);
        // The image height fits exactly, so a nudge upward has no room and the offset stays 0.
        assertEquals(0f, v[Matrix.MTRANS_Y], 0.01f);

        // Each flip makes its axis scale negative in the display matrix and leaves the zoom at 1.
        view.flipSelectedHorizontal();
        r1.getDisplayMatrix().getValues(v);
        assertTrue(v[Matrix.MSCALE_X] < 0);
        view.flipSelectedVertical();
        r1.getDisplayMatrix().getValues(v);
        assertTrue(v[Matrix.MSCALE_Y] < 0);
        assertEquals(1f, r1.getScale(), 0.001f);

        // A half-transparent colour turns the mask colour on, and opaque white turns it off.
        view.setSelectedLayoutColor(0x8000FF00);
        assertTrue(r1.isMaskColor());
        view.setSelectedLayoutColor(0xFFFFFFFF);
        assertFalse(r1.isMaskColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rendersEveryCellIntoTheOutputBitmap() {
        r1.setImageBitmap(solid(Color.RED, 50, 100));
        r2.setImageBitmap(solid(Color.GREEN, 50, 50));
        r3.setImageBitmap(solid(Color.BLUE, 50, 50));
        idle();
        Bitmap out = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // The collage is drawn at 1000x1000, twice the view's size, so the cell centres fall at
        // (250,500), (750,250) and (750,750).
        view.drawCollage(new Canvas(out), 1000, 1000);
        assertEquals(Color.RED, out.getPixel(250, 500));
        assertEquals(Color.GREEN, out.getPixel(750, 250));
        assertEquals(Color.BLUE, out.getPixel(750, 750));
    }
}
