/*
 * Tests the picker's photo grid fragment against a generated picture library. The "all" tab must
 * list every picture newest first and load thumbnails once the grid is laid out. A folder tab must
 * list only the pictures directly inside that folder, leaving out subfolders and any sibling
 * folder whose name starts the same way. Host plays the part of the gallery screen. open adds a
 * fresh fragment and waits for its adapter, and listed maps each adapter row's cursor to an image
 * uri so results can be compared with GalleryPictures.urisOf.
 */
package droid.quickgrid.quickgridcollage.activity;

import static droid.quickgrid.quickgridcollage.activity.GalleryPictures.uriOf;
import static droid.quickgrid.quickgridcollage.activity.GalleryPictures.urisOf;
import static droid.quickgrid.quickgridcollage.activity.GalleryPictures.waitFor;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaItem;
import app.media.MediaListCallback;
import app.media.MediaSelectListener;
import app.media.uri.CursorUris;
import droid.quickgrid.mediapicker.widget.PickerImageView;
import droid.quickgrid.quickgridcollage.R;

@RunWith(RobolectricTestRunner.class)
public class MediaGridFragmentTest {

    /** Stands in for GalleryActivity: hosts one grid and keeps what it hands over. */
    public static class Host extends FragmentActivity implements MediaListCallback {
        final List<MediaItem> picked = new ArrayList<>();

        @Override
        public void onMediaListLoaded(List<MediaItem> items) {
            picked.addAll(items);
        }
    }

    private Host host;
    private GridView grid;

    /** The tab GalleryActivity builds for this folder ("all" or a folder path). */
    private void open(String folder) throws Exception {
        // Each call builds a new host, so every test starts with an empty fragment manager.
        host = Robolectric.buildActivity(Host.class).setup().get();
        MediaSelectListener.Builder config = new MediaSelectListener.Builder();
        config.setMultiSelect(true);
        config.setShowCamera(false);
        // Multi-select is on, the camera cell is off and nothing is preselected.
        config.setMediaItems(new ArrayList());
        MediaGridFragment fragment = MediaGridFragment.newInstance(config.build(), folder, 20, null);
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        // The adapter only arrives later from background loading, which is why waitFor follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        grid = fragment.getView().findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
    }

    /**
     * Reads each adapter row as a Cursor and converts it to its image uri, keeping grid order.
     */
    private List<Uri> listed() {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            uris.add(CursorUris.getImageUri((Cursor) grid.getAdapter().getItem(i)));
        }
        return uris;
    }

    /**
     * Looks up the picture's _data path through its MediaStore uri and strips the file name. For
     * example, .../Trips/b.png gives .../Trips, which is the folder value a folder tab expects.
     */
    private static String folderOf(String pathEnd) throws Exception {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uriOf(pathEnd), new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            String data = c.getString(0);
            return data.substring(0, data.lastIndexOf('/'));
        }
    }

    @Test
    public void allTabListsEveryPictureNewestFirstAndShowsThumbnails() throws Exception {
        GalleryPictures.install("Camera/a.png", "Trips/b.png", "Camera/c.png", "Trips/x/d.png");
        open("all");

        // Pictures were installed one minute apart in argument order, so d.png is the newest.
        // d.png sits in Trips/x and still appears in the all tab.
        assertEquals(urisOf("x/d.png", "Camera/c.png", "Trips/b.png", "Camera/a.png"), listed());
        // Measuring and laying out the grid makes it create cell views. The wait then needs four
        // child cells and a bitmap in the last one.
        grid.measure(320, 400);
        grid.layout(0, 0, 320, 400);
        waitFor(() -> grid.getChildCount() == 4
                && ((PickerImageView) grid.getChildAt(3).findViewById(R.id.thumbnail)).hasBitmap());
    }

    @Test
    public void folderTabListsOnlyThatFolder() throws Exception {
        GalleryPictures.install("Camera/a.png", "Trips/b.png", "Camera/c.png", "Trips/x/d.png");
        open(folderOf("Trips/b.png"));

        // Trips/x/d.png is not listed, so the folder tab does not include subfolders.
        assertEquals(urisOf("Trips/b.png"), listed());
    }

    @Test
    public void folderTabLeavesOutASiblingWhoseNameStartsTheSame() throws Exception {
        GalleryPictures.install("Trip/a.png", "Trips/b.png");
        open(folderOf("Trip/a.png"));

        // Trip is a prefix of Trips, and b.png must still not match.
        assertEquals(urisOf("Trip/a.png"), listed());
    }
}
