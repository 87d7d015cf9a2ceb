/*
 * Exercises BgSelectLayout's scrapbook panel, built from one red 600x480 photo. It picks a colour
 * from the colour list, asks for a photo source, and picks the blurred version of the photo. All
 * three listeners append to one list, so an event's index shows which step produced it: 0 is the
 * colour, 1 the source, 2 the blurred photo. The test ends by checking that releasing the adapters
 * recycles the thumbnails shown.
 */
package droid.quickgrid.quickgridcollage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.background.BaseBackground;
import app.background.PhotoBackground;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BgSelectLayoutTest {
    private final Context context = (CollageQuickApplication) RuntimeEnvironment.getApplication();

    @Test
    public void scrapPanelPicksColourPhotoSourceAndBlurredPhoto() throws Exception {
        // At 600x480 the photo is large enough that decoding samples it down, as the comment
        // further below describes.
        Bitmap photo = Bitmap.createBitmap(600, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Uri uri = Uri.fromFile(file);

        BgSelectLayout panel = new BgSelectLayout(context, Arrays.asList(uri));
        final List<Object> events = new ArrayList<>();
        panel.setBgItemClickListener(events::add);
        panel.setScrapBgImageListener(events::add);
        // The blur listener gets the row's view, and the row's tag carries the PhotoBackground
        // that is reported.
        panel.setBlurOnItemClickListener((view, position) -> events.add(view.getTag()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(panel);
        idle();
        RecyclerView list = panel.findViewById(R.id.recycler_view);

        panel.findViewById(R.id.btn_color_bg).performClick();
        idle();
        // The colour list holds 36 swatches; position 2 decodes to the blue #4285f4 checked below.
        assertEquals(36, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Bitmap blue = ((BaseBackground) events.get(0)).decodeBitmap();
        assertEquals(Color.parseColor("#4285f4"), blue.getPixel(0, 0));

        // Returns to the type buttons so that the photo and blur buttons can be reached again.
        panel.resetToTypeLayout();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.bg_select_type_ll).getVisibility());
        panel.findViewById(R.id.btn_photo_bg).performClick();
        // The photo button reports a ScrapSource value, not a background.
        assertEquals(BgSelectLayout.ScrapSource.PHOTO, events.get(1));

        panel.findViewById(R.id.btn_blur_bg).performClick();
        idle();
        View b1 = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("B1", ((TextView) b1.findViewById(R.id.bg_itme_name)).getText().toString());
        b1.performClick();
        PhotoBackground blurred = (PhotoBackground) events.get(2);
        assertEquals(uri, blurred.getImageUri());
        // Sampled by 6 to 100x80, fitted into 300x300, blurred: red stays red in the middle.
        Bitmap background = blurred.decodeBitmap();
        // 100x80 scaled by 3 to fit within 300 gives 300x240.
        assertEquals(300, background.getWidth());
        assertEquals(240, background.getHeight());
        // (150,120) is the exact centre of the 300x240 result.
        assertEquals(Color.RED, background.getPixel(150, 120));

        // Several buttons are released twice; that must stay harmless.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) b1.findViewById(R.id.bg_icon_image)).getDrawable()).getBitmap();
        // The thumbnail read from the first blur row must be recycled by releaseAdapters.
        panel.releaseAdapters();
        assertTrue(thumb.isRecycled());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
