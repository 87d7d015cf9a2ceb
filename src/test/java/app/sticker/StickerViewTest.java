/*
 * Drives the sticker picker inside a Robolectric activity, covering the tab strip, the pager of
 * pages, the thumbnail grid, the pick callback and release. setUp clears the StickerSettings
 * singleton so that no history page appears. It then adds the view and idles the main looper so
 * the pager lays out its first page. Thumbnails load off the main thread, so tests that inspect
 * one poll until it holds a BitmapDrawable.
 */
package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.sticker.data.model.GroupSticker;
import app.core.sticker.data.model.SimpleSticker;
import app.core.sticker.util.StickerSettings;
import app.sticker.adapter.StickerPagerAdapter;
import droid.quickgrid.quickgridcollage.R;
import lib.collage.base.activity.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private StickerView panel;
    private ViewPager pager;
    /**
     * Each pick appends three entries in order: the sticker, the page and the position.
     */
    private final List<Object> picked = new ArrayList<>();

    /**
     * Opens the picker in an empty screen with no sticker history; as in the editors, the pick
     * listener is set before the first layout.
     */
    @Before
    public void setUp() throws Exception {
        Field instance = StickerSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() takes the activity through create, start and resume before the panel is added.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        panel = new StickerView(activity);
        panel.setOnStickerPickListener(new StickerView.OnStickerPickListener() {
            @Override
            public void onStickerPick(SimpleSticker sticker, int page, int selected) {
                picked.add(sticker);
                picked.add(page);
                picked.add(selected);
            }
        });
        content.addView(panel);
        pager = (ViewPager) panel.findViewById(R.id.sticker_pager);
        // Idling for 100 ms lets posted layout and fragment work run, so the pager has its first
        // page in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The grid of the page on show: the pager child whose fragment is the primary one. */
    private RecyclerView currentGrid() {
        // No test scrolls the pager, so child 0 is taken to be the page opened first.
        return (RecyclerView) pager.getChildAt(0).findViewById(R.id.sticker_content);
    }

    /** Lets the thumbnail thread finish and its callbacks run. */
    private void waitForThumbnail(ImageView view) throws InterruptedException {
        // Polls at most 200 times, 10 ms apart, idling the main looper each time so that posted
        // callbacks run. On timeout it returns quietly and leaves the next assertion to fail.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void openShowsOneTabPerBannerAndThePopularGroups() throws Exception {
        StickerPagerAdapter adapter = (StickerPagerAdapter) pager.getAdapter();
        // With no history there are 17 pages and 17 matching tabs, and the first page icon is 48
        // pixels wide.
        assertEquals(17, adapter.getCount());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.sticker_bar)).getChildAt(0);
        assertEquals(17, tabs.getChildCount());
        assertEquals(48, adapter.getPageIconBitmap(0).getWidth());

        RecyclerView grid = currentGrid();
        // The first page holds 4 popular groups, and its first thumbnail is decoded 96 pixels
        // wide.
        assertEquals(4, grid.getAdapter().getItemCount());
        ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.sticker_item);
        waitForThumbnail(thumb);
        assertEquals(96, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pickReportsTheStickerWithPageAndPosition() {
        // Clicking the second cell reports page 0 and position 1. The picked sticker is a popular
        // group whose members all have their bitmaps loaded.
        currentGrid().getChildAt(1).performClick();

        GroupSticker group = (GroupSticker) picked.get(0);
        assertEquals(0, picked.get(1));
        assertEquals(1, picked.get(2));
        assertTrue(group.getAssetName().startsWith("stickers/popular/group_"));
        List<SimpleSticker> members = group.getItems();
        assertTrue(members.size() > 0);
        for (SimpleSticker member : members) {
            assertNotNull(member.getBitmap());
        }
    }

    @Test
    public void releaseRecyclesTheShownThumbnails() throws Exception {
        ImageView thumb = (ImageView) currentGrid().getChildAt(0).findViewById(R.id.sticker_item);
        waitForThumbnail(thumb);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // release recycles the thumbnail bitmaps on show, so nothing may draw them afterwards.
        panel.release();
        assertTrue(shown.isRecycled());
    }
}
