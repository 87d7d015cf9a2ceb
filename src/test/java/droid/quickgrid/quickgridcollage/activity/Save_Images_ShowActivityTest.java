/*
 * Tests the saved-pictures gallery and its single-picture viewer end to end. Setup writes two 8x8
 * PNGs into a quickgrid folder on external storage, and the gallery lists them asynchronously. A
 * click opens the viewer for a result, passing the file path as imageID. The viewer then shares a
 * FileProvider content uri and deletes the file, and RESULT_OK back in the gallery drops that
 * entry. The second test returns RESULT_OK without deleting anything, and the count stays at two,
 * so a result alone removes nothing while the file still exists.
 */
package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

@RunWith(RobolectricTestRunner.class)
public class Save_Images_ShowActivityTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches each authority's roots statically; each test has new storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The folder name must match the path the viewer's share uri is checked against below.
        folder = new File(Environment.getExternalStorageDirectory(), "quickgrid");
        folder.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    /**
     * Polls up to 200 times, 10 ms apart, draining the main looper until an adapter is set. It
     * returns the grid even on timeout, so a slow load shows up as a failed count assertion.
     */
    private GridView loadedGrid(Activity activity) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.gridView1);
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    @Test
    public void listsOpensSharesAndDeletesSavedPictures() throws Exception {
        Save_Images_ShowActivity gallery = Robolectric.buildActivity(Save_Images_ShowActivity.class).setup().get();
        GridView grid = loadedGrid(gallery);
        assertEquals(2, grid.getAdapter().getCount());

        // The order of files in the listing is not fixed, so the test finds the position of a.png
        // instead of assuming it.
        int position = ((String) grid.getAdapter().getItem(0)).endsWith("a.png") ? 0 : 1;
        File picture = new File((String) grid.getAdapter().getItem(position));
        grid.performItemClick(null, position, position);
        ShadowActivity.IntentForResult open = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Image_Activity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), open.intent.getStringExtra("imageID"));
        // The result is later fed back through this same captured intent and request.
        assertEquals(500, open.requestCode);

        // Builds the viewer from the captured intent, just as the system would launch it.
        Image_Activity viewer = Robolectric.buildActivity(Image_Activity.class, open.intent).setup().get();
        viewer.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(CollageQuickApplication.appContext.getPackageName() + ".provider", stream.getAuthority());
        // The share uri is a content uri on the package's .provider authority, and its path ends
        // with the quickgrid folder and the file name.
        assertTrue(stream.getPath().endsWith("/quickgrid/" + picture.getName()));

        viewer.findViewById(R.id.btn_delete).performClick();
        assertFalse(picture.exists());
        // Delete sets RESULT_OK and finishes the viewer.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());

        // Feeds the viewer's result back to the gallery. The list shrinks to one, and the entry
        // left is the other picture.
        shadowOf(gallery).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(((String) grid.getAdapter().getItem(0)).equals(picture.getAbsolutePath()));
    }

    @Test
    public void aFailedDeleteKeepsTheEntry() throws Exception {
        Save_Images_ShowActivity gallery = Robolectric.buildActivity(Save_Images_ShowActivity.class).setup().get();
        GridView grid = loadedGrid(gallery);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(gallery).getNextStartedActivityForResult();
        assertNotNull(open);

        // RESULT_OK arrives while both files still exist, so the count stays at 2.
        shadowOf(gallery).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(2, grid.getAdapter().getCount());
    }
}
