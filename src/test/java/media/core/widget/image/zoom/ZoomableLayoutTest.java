/*
 * Checks ZoomableLayout on a 200x100 view that shows a 100x100 bitmap. shown maps the bitmap's
 * bounds through getImageViewMatrix, and assertShown compares the result with screen coordinates
 * to within 0.01. The tests cover the initial centre crop, pans that stop at the edges, one-finger
 * drags, timed and immediate zooms held between 1 and 4, a horizontal mirror, and tap and
 * long-press listeners. setUp gives each test a fresh view, but the bitmap field is also new per
 * test instance.
 */
package media.core.widget.image.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.core.widget.image.zoom.drawable.MaskImageDrawable;

@RunWith(RobolectricTestRunner.class)
public class ZoomableLayoutTest {
    private ZoomableLayout view;
    private Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        view = new ZoomableLayout(RuntimeEnvironment.getApplication(), null);
        // A 200x100 view and a square bitmap force a centre crop. Scaling by 2 fills the width,
        // giving a 200x200 image whose top is at -50.
        view.layout(0, 0, 200, 100);
        // The zoom test expects getScale to stay between 1 and 4, matching these last two
        // arguments.
        view.setImageBitmapWithMatrix(bitmap, null, 1f, 4f);
    }

    private RectF shown() {
        RectF r = new RectF(0, 0, 100, 100);
        view.getImageViewMatrix().mapRect(r);
        return r;
    }

    private void assertShown(float l, float t, float r, float b) {
        RectF s = shown();
        float[] got = {s.left, s.top, s.right, s.bottom};
        float[] want = {l, t, r, b};
        for (int i = 0; i < 4; i++) {
            assertEquals(s.toString(), want[i], got[i], 0.01f);
        }
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void bitmapIsCentreCroppedAndPansWithinItsBounds() {
        assertTrue(view.getDrawable() instanceof MaskImageDrawable);
        assertShown(0, -50, 200, 150);
        // Horizontally the image exactly fills the view, so the 30 is dropped. Vertically the top
        // moves from -50 to -30.
        view.moveBy(30, 20);
        assertShown(0, -30, 200, 170);
        // The pan is clamped so the image top cannot go below the view top. That leaves 0..200
        // instead of 480..680.
        view.moveBy(0, 500);
        assertShown(0, 0, 200, 200);
        // A drag with one finger pans the same way.
        touch(MotionEvent.ACTION_DOWN, 100, 80);
        // The finger moves up 40 pixels in two moves. Only the direction is checked.
        touch(MotionEvent.ACTION_MOVE, 100, 60);
        touch(MotionEvent.ACTION_MOVE, 100, 40);
        touch(MotionEvent.ACTION_UP, 100, 40);
        assertTrue(shown().top < 0);
    }

    @Test
    public void zoomStaysInRangeAndMirrorKeepsScalePositive() {
        // The looper runs for 500 ms so the timed scale can finish. At scale 2 the image is
        // 400x400 about the view centre (100, 50), so it spans -100..300 and -150..250.
        view.scaleTo(2f, 100f);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(2f, view.getScale(), 0.001f);
        assertShown(-100, -150, 300, 250);
        // A request for 9 must end at the top of the range, 4.
        view.scaleTo(9f, 0f);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(4f, view.getScale(), 0.001f);
        // No looper time passes, so zoomTo must apply at once. The request for 0.2 is raised to 1.
        view.zoomTo(0.2f);
        assertEquals(1f, view.getScale(), 0.001f);

        view.postScale(-1, 1);
        // After the mirror, getScale must still report 1 and not -1, while the matrix keeps the
        // -1.
        view.zoomTo(view.getScale());
        assertEquals(1f, view.getScale(), 0.001f);
        float[] v = new float[9];
        view.getDisplayMatrix().getValues(v);
        assertEquals(-1f, v[Matrix.MSCALE_X], 0.001f);
        // mapRect returns a sorted rectangle, so the mirrored image shows the same bounds as
        // before.
        assertShown(0, -50, 200, 150);

        // The display matrix carries over to a new bitmap.
        Matrix kept = view.getDisplayMatrix();
        view.setImageBitmapWithMatrix(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), kept, 1f, 4f);
        // Matrix equality compares the nine values, so the kept matrix must survive the bitmap
        // swap unchanged.
        assertEquals(kept, view.getDisplayMatrix());
    }

    @Test
    public void tapAndLongPressReachTheirListeners() {
        // One-element arrays let the listener bodies change counts that the test reads later.
        final int[] taps = new int[1];
        final int[] longs = new int[1];
        view.setSingleTapListener(new ZoomableLayout.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                taps[0]++;
            }
        });
        view.setOnLongClickListener(v -> {
            longs[0]++;
            return true;
        });
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The tap count is checked without running the looper, so the tap must be reported during
        // the up event.
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(1, taps[0]);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // Two seconds is well past the long-press timeout, so the long click fires before the
        // finger lifts, and the lift must not count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(1, longs[0]);
        assertEquals(1, taps[0]);
    }
}
