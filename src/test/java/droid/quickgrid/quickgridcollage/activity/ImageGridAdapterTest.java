/*
 * Checks that the saved-pictures grid adapter decodes an image from its file path and shows it at
 * a fixed thumbnail size. A 400x300 PNG is written to the cache directory. The first cell is then
 * built with a fresh FrameLayout as its parent, and the bitmap in its grid_item ImageView must be
 * 128 by 128. Neither the source size nor its 4:3 aspect ratio carries over to the thumbnail.
 */
package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import droid.quickgrid.quickgridcollage.R;

@RunWith(RobolectricTestRunner.class)
public class ImageGridAdapterTest {

    @Test
    public void savedImagesShowAsThumbnails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File saved = new File(app.getCacheDir(), "saved.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", saved);
        ImageGridAdapter adapter = new ImageGridAdapter(app, new ArrayList<>(Arrays.asList(saved.getPath())));

        View cell = adapter.getView(0, null, new FrameLayout(app));

        Bitmap shown = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.grid_item)).getDrawable()).getBitmap();
        assertEquals(128, shown.getWidth());
        assertEquals(128, shown.getHeight());
    }
}
