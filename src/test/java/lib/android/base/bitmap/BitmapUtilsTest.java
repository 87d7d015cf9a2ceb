package lib.android.base.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /** CollageOperationView recycles the input right after scale, so scale must never hand it back. */
    @Test
    public void scaleFitsIntoANewMutableBitmap() {
        assertNull(BitmapUtils.scale(null, 400, 400));

        Bitmap same = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Bitmap scaled = BitmapUtils.scale(same, 400, 400);
        assertNotSame(same, scaled);
        assertTrue(scaled.isMutable());
        same.recycle();
        assertEquals(400, scaled.getWidth());

        // The aspect ratio is kept: 800x400 fits 400x400 as 400x200.
        Bitmap wide = BitmapUtils.scale(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), 400, 400);
        assertEquals(400, wide.getWidth());
        assertEquals(200, wide.getHeight());
    }
}
