package droid.quickgrid.quickgridcollage.activity;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import host.MediaStoreProvider;

/** A small photo library for the gallery tests, served by the MediaStore stand-in of stubs/start/host. */
public class GalleryPictures {

    /**
     * Writes noise PNGs (over 100 000 bytes, so loadFolders lists their folders) named
     * "folder/name"; the later a picture comes in the list, the newer it is. Then installs the
     * MediaStore stand-in over them.
     */
    public static void install(String... paths) throws Exception {
        install(200, 200, paths);
    }

    public static void install(int width, int height, String... paths) throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "library" + System.nanoTime());
        Random random = new Random(1);
        long time = 1_600_000_000_000L;
        for (String path : paths) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            ImageIO.write(image, "png", file);
            time += 60_000;
            file.setLastModified(time);
        }
        MediaStoreProvider.install(root);
    }

    /** The MediaStore uri of the picture whose path ends so. */
    public static Uri uriOf(String pathEnd) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(1).endsWith("/" + pathEnd)) {
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
                }
            }
        }
        return null;
    }

    public static List<Uri> urisOf(String... pathEnds) {
        List<Uri> uris = new ArrayList<>();
        for (String p : pathEnds) {
            uris.add(uriOf(p));
        }
        return uris;
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
