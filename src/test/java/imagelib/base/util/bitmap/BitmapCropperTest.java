package imagelib.base.util.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCropperTest {

    /** BlurAdapter recycles the source right after the crop and then blurs the crop in place. */
    @Test
    public void cropKeepsTheCentreInANewMutableBitmap() {
        assertNull(BitmapCropper.crop(null, 10, 10));

        // A wide strip: red | green | blue thirds. A square crop must show only the green middle.
        Bitmap src = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.GREEN);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                src.setPixel(x, y, Color.RED);
                src.setPixel(x + 40, y, Color.BLUE);
            }
        }
        Bitmap crop = BitmapCropper.crop(src, 10, 10);
        assertNotSame(src, crop);
        assertTrue(crop.isMutable());
        assertEquals(10, crop.getWidth());
        assertEquals(10, crop.getHeight());
        assertEquals(Color.GREEN, crop.getPixel(1, 5));
        assertEquals(Color.GREEN, crop.getPixel(8, 5));
        assertEquals(60, src.getWidth());
    }
}
