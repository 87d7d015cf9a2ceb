package app.imageeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackBlurTest {

    @Test
    public void blurSpreadsAnEdgeInPlaceOrOnACopy() {
        assertNull(StackBlur.blur(null, 18, true));

        // Left half black, right half white: the blur must leave grey around the edge and keep
        // the far ends close to their colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        Bitmap blurred = StackBlur.blur(bitmap, 5, true);
        assertSame(bitmap, blurred);
        int edge = Color.red(blurred.getPixel(20, 5));
        assertTrue(edge > 60 && edge < 200);
        assertEquals(0, Color.red(blurred.getPixel(0, 5)));
        assertEquals(255, Color.red(blurred.getPixel(39, 5)));
        assertEquals(255, Color.alpha(blurred.getPixel(20, 5)));

        // An immutable source, or canReuse false, is left alone; the result is a mutable copy.
        Bitmap still = Bitmap.createBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        Bitmap copy = StackBlur.blur(still, 11, true);
        assertNotSame(still, copy);
        assertTrue(copy.isMutable());
        Bitmap other = StackBlur.blur(bitmap, 11, false);
        assertNotSame(bitmap, other);
        assertEquals(40, other.getWidth());
        assertEquals(10, other.getHeight());
    }
}
