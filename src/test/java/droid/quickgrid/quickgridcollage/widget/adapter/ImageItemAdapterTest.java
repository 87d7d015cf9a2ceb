/*
 * Binds ImageItemAdapter's border rows directly, without a RecyclerView, and checks each row's
 * thumbnail, name and selection mask. A row click must report the clicked view, whose tag carries
 * the BorderItem, and must move the selection so that rebinding shows the mask on the new row
 * only.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.background.BorderItem;
import droid.quickgrid.quickgridcollage.R;

@RunWith(RobolectricTestRunner.class)
public class ImageItemAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a holder with a bare FrameLayout parent and view type 0, then binds the given
     * position. Nothing is attached or laid out; the rows are read straight from the holder's
     * views.
     */
    private ImageItemAdapter.ImageItemHolder bind(ImageItemAdapter adapter, int position) {
        ImageItemAdapter.ImageItemHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void bordersShowTheirThumbnailNameAndSelection() {
        ImageItemAdapter adapter = new ImageItemAdapter(context);
        // The adapter lists nine borders.
        assertEquals(9, adapter.getItemCount());

        ImageItemAdapter.ImageItemHolder second = bind(adapter, 2);
        ImageView image = second.itemView.findViewById(R.id.bg_icon_image);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("02", ((TextView) second.itemView.findViewById(R.id.bg_itme_name)).getText().toString());
        assertEquals(View.INVISIBLE, second.itemView.findViewById(R.id.bg_icon_image_mask).getVisibility());
        // Position 1 is the selected border before any click.
        assertEquals(View.VISIBLE, bind(adapter, 1).itemView.findViewById(R.id.bg_icon_image_mask).getVisibility());

        final List<View> clicked = new ArrayList<>();
        adapter.setItemClickListener((view, position) -> clicked.add(view));
        second.itemView.performClick();
        assertSame(second.itemView, clicked.get(0));
        // The clicked view's tag is the row's BorderItem; for position 2 its colour is black.
        assertEquals(Color.parseColor("#000000"), ((BorderItem) clicked.get(0).getTag()).getColor());
        // Rebinding after the click shows that selection moved from position 1 to position 2.
        assertEquals(View.VISIBLE, bind(adapter, 2).itemView.findViewById(R.id.bg_icon_image_mask).getVisibility());
        assertEquals(View.INVISIBLE, bind(adapter, 1).itemView.findViewById(R.id.bg_icon_image_mask).getVisibility());
    }
}
