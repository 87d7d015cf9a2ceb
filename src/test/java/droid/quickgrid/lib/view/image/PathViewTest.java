/*
 * Checks how PathView draws after stop, using native graphics. A 200x100 view is started and
 * stopped, the main looper is given 400 ms, and the view is drawn into a bitmap whose pixels are
 * sampled.
 */
package droid.quickgrid.lib.view.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathViewTest {

    @Test
    public void stopFillsACircleCentredInAWideView() {
        PathView view = new PathView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);

        view.start();
        view.stop();
        // Advances the looper clock so that work posted by start and stop runs before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Bitmap shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));

        // Points 40 px either side of the centre (100, 50) are filled while x = 10 is 90 px away
        // and stays transparent, so the circle's size is bounded by the 100 px height rather than
        // the 200 px width.
        assertEquals(Color.parseColor("#1DE9B6"), shot.getPixel(140, 50));
        assertEquals(Color.parseColor("#1DE9B6"), shot.getPixel(60, 50));
        assertEquals(Color.TRANSPARENT, shot.getPixel(10, 50));
    }
}
