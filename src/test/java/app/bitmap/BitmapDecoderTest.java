/*
 * Tests decoding of single gallery images and batch loading of several, using pictures that
 * GalleryPictures installs in the media content provider. The first test decodes one URI at a
 * target size, then changes the row's orientation and finally deletes it, all through the content
 * resolver. The second test passes three URIs to BatchLoader and waits for the end callback before
 * it checks the order of callbacks and results.
 */
package app.bitmap;

import static droid.quickgrid.quickgridcollage.activity.GalleryPictures.uriOf;
import static droid.quickgrid.quickgridcollage.activity.GalleryPictures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.bitmap.batch.MultiBitmapLoader;
import droid.quickgrid.quickgridcollage.activity.GalleryPictures;

@RunWith(RobolectricTestRunner.class)
public class BitmapDecoderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void decodeSamplesTowardTheSizeAndAppliesTheMediaStoreRotation() throws Exception {
        GalleryPictures.install(200, 100, "Camera/a.png");
        Uri uri = uriOf("Camera/a.png");

        // A 200x100 picture asked for 50 comes back as 100x50: it is sampled down until its short
        // side reaches 50, keeping the aspect ratio.
        Bitmap plain = BitmapDecoder.decode(context, uri, 50);
        assertEquals(100, plain.getWidth());
        assertEquals(50, plain.getHeight());

        ContentValues rotated = new ContentValues();
        // With 90 written to the row's orientation column, the decoder rotates the result, so
        // 100x50 becomes 50x100.
        rotated.put("orientation", 90);
        context.getContentResolver().update(uri, rotated, null, null);
        Bitmap turned = BitmapDecoder.decode(context, uri, 50);
        assertEquals(50, turned.getWidth());
        assertEquals(100, turned.getHeight());

        // Once the row is deleted, decode returns null instead of throwing.
        context.getContentResolver().delete(uri, null, null);
        assertNull(BitmapDecoder.decode(context, uri, 50));
    }

    @Test
    public void batchLoadGivesOneBitmapPerUriInOrderOnTheMainThread() throws Exception {
        GalleryPictures.install("Camera/a.png", "Camera/b.png", "Camera/gone.png");
        Uri gone = uriOf("Camera/gone.png");
        // Deleting this row leaves the middle URI of the batch unreadable.
        context.getContentResolver().delete(gone, null, null);
        final List<String> calls = new ArrayList<>();
        final List<Bitmap> result = new ArrayList<>();

        // The input order is b, gone, a. The results keep that order, with null in the slot of the
        // deleted picture, so each result lines up with its input position.
        BatchLoader.load(context, Arrays.asList(uriOf("Camera/b.png"), gone, uriOf("Camera/a.png")), 50,
                new MultiBitmapLoader.Callback() {
                    @Override
                    public void onLoadStart() {
                        calls.add("start");
                    }

                    @Override
                    public void onLoaded(List<Bitmap> bitmaps) {
                        // onLoaded must arrive on the main looper even though decoding happens
                        // elsewhere.
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        calls.add("loaded");
                        result.addAll(bitmaps);
                    }

                    @Override
                    public void onLoadEnd() {
                        calls.add("end");
                    }
                });
        // load returns before its work is done, so the test polls until the end callback has run.
        waitFor(() -> calls.contains("end"));

        assertEquals(Arrays.asList("start", "loaded", "end"), calls);
        assertEquals(3, result.size());
        // Both readable pictures come back 50 wide, so the target size applies to each entry of
        // the batch.
        assertEquals(50, result.get(0).getWidth());
        assertNull(result.get(1));
        assertEquals(50, result.get(2).getWidth());
    }
}
