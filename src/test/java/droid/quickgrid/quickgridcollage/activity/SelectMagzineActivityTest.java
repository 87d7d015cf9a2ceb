/*
 * Checks the magazine picker's rows and taps. The grid lists one row per catalog entry plus a
 * leading header row. Tapping an entry's picture starts GalleryActivity with three extras: the
 * entry's index, its image count as the selection limit, and a start code of 2. Expected values
 * come from the same MagazineManager singleton the screen reads, so the checks follow whatever
 * entries it holds.
 */
package droid.quickgrid.quickgridcollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.widget.adapter.MagazineAdapter;
import lib.collage.resource.background.MagazineManager;

@RunWith(RobolectricTestRunner.class)
public class SelectMagzineActivityTest {

    @Test
    public void tappingAMagazineOpensTheGalleryForItsPictures() {
        SelectMagzineActivity activity = Robolectric.buildActivity(SelectMagzineActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.grid_view);
        MagazineManager catalog = MagazineManager.getInstance(CollageQuickApplication.appContext);
        // The extra row is the header at adapter position 0, so catalog index i sits at adapter
        // position i + 1.
        assertEquals(catalog.getCount() + 1, grid.getAdapter().getItemCount());

        // Adapter position 2 is catalog entry 1; its picture is the first view in the holder.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(2);
        ((MagazineAdapter.MagazineHolder) holder).imageView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the catalog index 1, not the adapter position 2 that was tapped.
        assertEquals(1, intent.getIntExtra("select_id_key", -1));
        assertEquals(catalog.getMagazine(1).getImageCount(), intent.getIntExtra("max_select_pic_key", -1));
        // This screen sends start code 2; the replace path in TemplateCollageActivity sends 3.
        assertEquals(2, intent.getIntExtra("start_activity_key", -1));
        // The header row has no picture.
        assertNull(((MagazineAdapter.MagazineHolder) grid.findViewHolderForAdapterPosition(0)).imageView);
    }
}
