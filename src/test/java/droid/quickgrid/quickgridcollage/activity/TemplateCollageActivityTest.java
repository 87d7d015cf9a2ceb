/*
 * Robolectric tests for the template collage editor. open() installs fake gallery pictures through
 * GalleryPictures and starts the activity with their URI strings and count. It then waits until
 * every puzzle cell holds a bitmap and sets the activity and collage fields, which every helper
 * reads, so open() must run first in each test. Most tests then tap a toolbar button, let the main
 * looper run for half a second, and find the panel that appeared by its view type inside a known
 * container. Results are read from the cells, the collage view, started intents and the static
 * ImageCache.
 */
package droid.quickgrid.quickgridcollage.activity;

import static droid.quickgrid.quickgridcollage.activity.GalleryPictures.urisOf;
import static droid.quickgrid.quickgridcollage.activity.GalleryPictures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.imagecache.ImageCache;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.instatextview.textview.InstaTextView;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.share.ShareActivity;
import droid.quickgrid.quickgridcollage.view.CollageOperationView;
import droid.quickgrid.quickgridcollage.widget.AdjustBarView;
import droid.quickgrid.quickgridcollage.widget.AdjustFilterView;
import droid.quickgrid.quickgridcollage.widget.BackgroundPickerView;
import droid.quickgrid.quickgridcollage.widget.FilterBarView;
import droid.quickgrid.quickgridcollage.widget.SinglePicBar;
import editor.lib.core.gpu.filter.GpuFilterType;
import lib.kit.media.res.TemplateRepository;

@RunWith(RobolectricTestRunner.class)
public class TemplateCollageActivityTest {

    private TemplateCollageActivity activity;
    private CollageOperationView collage;

    /** As GalleryActivity starts the screen: "uris" strings and "image_Number". */
    private void open(int count) throws Exception {
        // Names run from Camera/p0.png to Camera/p{count-1}.png, each a 300x200 picture; a later
        // test picks Camera/p0.png by this name.
        String[] names = new String[count];
        for (int i = 0; i < count; i++) names[i] = "Camera/p" + i + ".png";
        GalleryPictures.install(300, 200, names);
        ArrayList<String> uris = new ArrayList<>();
        for (Uri uri : urisOf(names)) uris.add(uri.toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateCollageActivity.class)
                .putStringArrayListExtra("uris", uris).putExtra("image_Number", count);
        activity = Robolectric.buildActivity(TemplateCollageActivity.class, intent).setup().get();
        collage = activity.findViewById(R.id.collage_operation);
        // Cells receive their bitmaps after startup, so this waits on loaded() instead of
        // asserting straight away.
        waitFor(() -> loaded());
    }

    private List<CollageItemView> cells() {
        // Read fresh on each call because switching templates changes the puzzle, as the image
        // name check after a strip tap shows.
        return collage.getPuzzle().getCells();
    }

    /**
     * True only when every cell has a bitmap; a puzzle with no cells counts as loaded immediately.
     */
    private boolean loaded() {
        for (CollageItemView cell : cells()) {
            if (cell.getBitmap() == null) return false;
        }
        return true;
    }

    private void settle() {
        // Advances the paused main looper's clock by 500 ms, running delayed posts as well as
        // queued ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The first child of the given type inside a container of the screen. */
    private <T extends View> T find(int containerId, Class<T> type) {
        ViewGroup group = activity.findViewById(containerId);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void userMoves(SeekBar bar, int progress) {
        // setProgress alone reports the change as not from the user. So the listener is called
        // directly with fromUser true and then told tracking stopped, as a finished drag would.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static void tapRow(RecyclerView list, int position) {
        // The holder must already be bound and laid out, or findViewHolderForAdapterPosition
        // returns null and the click throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void opensWithTheFirstTemplateAndTheStripSwitchesLayouts() throws Exception {
        open(3);
        assertEquals(3, cells().size());
        // The screen starts on strip row 0, the first layout for three pictures.
        assertEquals("grid_3_1", collage.getPuzzle().getImageName());
        RecyclerView strip = activity.findViewById(R.id.icon_list_view);
        // The strip holds one row per template the repository has for this picture count.
        assertEquals(TemplateRepository.getInstance(activity).getTemplates(3).size(), strip.getAdapter().getItemCount());

        // Row 1 swaps in the second layout, whose cells load again before the name and count are
        // checked.
        tapRow(strip, 1);
        waitFor(() -> loaded());
        assertEquals("grid_3_2", collage.getPuzzle().getImageName());
        assertEquals(3, cells().size());
    }

    @Test
    public void adjustSlidersSetPaddingAndCorners() throws Exception {
        open(2);
        tap(R.id.btn_adjust);
        AdjustBarView bar = find(R.id.secondary_menu, AdjustBarView.class);
        userMoves(bar.findViewById(R.id.adjust_seek_bar_in), 30);
        userMoves(bar.findViewById(R.id.adjust_seek_bar_round), 60);
        // The sliders do not map one to one: 30 on the inner slider must give padding 12, and 60
        // on the round slider must give a corner of 0.3.
        assertEquals(12f, collage.getPaddingLayout(), 0.001f);
        assertEquals(0.3f, collage.getLayoutRound(), 0.001f);

        settle();
        View frame = activity.findViewById(R.id.collage_view);
        // Builds the bounding box of all cells in the frame's parent coordinates by adding
        // collage_view's offset to each cell's edges.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (CollageItemView cell : cells()) {
            left = Math.min(left, frame.getLeft() + cell.getLeft());
            top = Math.min(top, frame.getTop() + cell.getTop());
            right = Math.max(right, frame.getLeft() + cell.getRight());
            bottom = Math.max(bottom, frame.getTop() + cell.getBottom());
        }
        View background = collage.findViewById(R.id.bg_image);
        // The left gap is compared with the right, top and bottom gaps, so all four margins must
        // match within 1 px of rounding.
        assertEquals("even margins", left, background.getWidth() - right, 1);
        assertEquals(left, top, 1);
        assertEquals(top, background.getHeight() - bottom, 1);
    }

    /** Bottom-bar filter: every cell filtered; tapping it again opens the strength bar, 0 restores the pictures. */
    @Test
    public void filterBarFiltersEveryCellAndTheStrengthBarScalesIt() throws Exception {
        open(2);
        // Sampled before filtering; the pixel returning to this exact value later shows the
        // original picture is back.
        int before = cells().get(0).getBitmap().getPixel(5, 5);
        tap(R.id.btn_filter);
        RecyclerView list = find(R.id.secondary_menu, FilterBarView.class).findViewById(R.id.recycler_view);
        // The wait watches cell 1, and the loop after it confirms every cell took the same filter
        // from row 2.
        tapRow(list, 2);
        waitFor(() -> cells().get(1).getGpuFilterType() == GpuFilterType.TONE_WARM);
        for (CollageItemView cell : cells()) {
            assertEquals(GpuFilterType.TONE_WARM, cell.getGpuFilterType());
        }
        assertTrue(before != cells().get(0).getBitmap().getPixel(5, 5));

        tapRow(list, 2);
        settle();
        // The strength bar appears in content_layout, not in secondary_menu where the filter list
        // lives; moving it to 0 must reproduce the unfiltered pixel.
        userMoves(find(R.id.content_layout, AdjustFilterView.class).findViewById(R.id.adjust_filter_seek_bar), 0);
        waitFor(() -> cells().get(0).getBitmap().getPixel(5, 5) == before);
        assertEquals(before, cells().get(0).getBitmap().getPixel(5, 5));
    }

    @Test
    public void tappingACellOpensItsToolsAndRotateTurnsThePicture() throws Exception {
        open(2);
        CollageItemView cell = cells().get(0);
        Bitmap picture = cell.getBitmap();
        // onSingleTap is called directly instead of sending touch events; settle then lets the
        // SinglePicBar appear in toor_layout.
        cell.onSingleTap();
        settle();
        find(R.id.toor_layout, SinglePicBar.class).findViewById(R.id.btn_rotate).performClick();
        // A quarter turn swaps the dimensions, so the old height becomes the new width and the old
        // width the new height.
        assertEquals(picture.getHeight(), cell.getBitmap().getWidth());
        assertEquals(picture.getWidth(), cell.getBitmap().getHeight());
    }

    @Test
    public void replaceSwapsTheCellPictureForOnePickedInTheGallery() throws Exception {
        open(2);
        CollageItemView cell = cells().get(0);
        cell.onSingleTap();
        settle();
        find(R.id.toor_layout, SinglePicBar.class).findViewById(R.id.btn_replace).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // The replace path sends start code 3, where the magazine screen sends 2.
        assertEquals(3, pick.getIntExtra("start_activity_key", 0));

        // The second cell's original URI is reused as the picked picture, so no extra file is
        // needed and the result is easy to compare.
        Uri other = cells().get(1).getOriImageUri();
        // The gallery answers with the chosen URI as a string under select_single_result_key.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("select_single_result_key", other.toString()));
        waitFor(() -> other.equals(cell.getOriImageUri()));
        assertEquals(other, cell.getOriImageUri());
    }

    @Test
    public void backgroundAndTextToolsOpenTheirPanels() throws Exception {
        open(1);
        tap(R.id.btn_blur);
        find(R.id.secondary_menu, BackgroundPickerView.class);
        // Opening the background panel hides the template strip; the template button shows it
        // again.
        assertEquals(View.GONE, activity.findViewById(R.id.icon_list_view).getVisibility());
        tap(R.id.btn_template);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_list_view).getVisibility());

        tap(R.id.btn_font);
        find(R.id.root_layout, InstaTextView.class);
        // While the text editor is open, the collage surface is INVISIBLE rather than GONE, so it
        // keeps its place in the layout.
        assertEquals(View.INVISIBLE, collage.getSurfaceView().getVisibility());
    }

    @Test
    public void theSystemPickersAnswerBecomesTheBackground() throws Exception {
        open(1);
        tap(R.id.btn_blur);
        find(R.id.secondary_menu, BackgroundPickerView.class).findViewById(R.id.btn_gallery_bg).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ImageView background = collage.findViewById(R.id.bg_image);
        // Answers the ACTION_PICK with the first installed picture's URI as the intent data, the
        // way a picker returns its choice.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(urisOf("Camera/p0.png").get(0)));
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        Bitmap picked = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // 1.5 is the aspect ratio of the 300x200 source. The background bitmap may be scaled, but
        // its shape must match within 0.05.
        assertEquals(1.5f, picked.getWidth() / (float) picked.getHeight(), 0.05f);
    }

    @Test
    public void shadowButtonTogglesCellShadows() throws Exception {
        open(2);
        // Compared against the starting value, so the test holds whatever the default shadow
        // setting is.
        boolean shadow = collage.isShadow();
        tap(R.id.btn_shadow);
        assertEquals(!shadow, collage.isShadow());
    }

    @Test
    public void pickingAStickerPutsItOnTheCollage() throws Exception {
        open(1);
        tap(R.id.btn_sticker);
        ViewGroup pager = activity.findViewById(R.id.sticker_pager);
        // Uses the pager's first page; its grid must already have laid out child 0 for the click
        // to reach a sticker.
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.sticker_content);
        grid.getChildAt(0).performClick();
        settle();
        assertTrue(collage.getStickerCount() > 0);
        // The sticker panel sits in content_layout and is removed once a sticker is picked.
        assertFalse("panel closes", ((ViewGroup) activity.findViewById(R.id.content_layout)).getChildCount() > 0);
    }

    @Test
    public void shareHandsTheRenderedCollageToTheShareScreen() throws Exception {
        open(2);
        settle();
        // The export maps the collage onto the background's shape; a collage padded before its
        // first layout came out 267x260 and left a strip of each cell uncovered.
        View cells = activity.findViewById(R.id.collage_view);
        assertEquals(cells.getWidth(), cells.getHeight());
        // Cleared so that the width check reads the bitmap this share click produced.
        ImageCache.firstBitmap = null;
        tap(R.id.btn_share);
        // The export width follows maxCacheSize, the size the settings screen stores;
        // SettingActivityTest resets it after each test.
        assertEquals(MemoryUtils.maxCacheSize, ImageCache.firstBitmap.getWidth());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void backAsksAndOkClosesTheScreenCancelled() throws Exception {
        open(1);
        tap(R.id.btn_back);
        // getLatestDialog returns the most recent dialog shown, here the exit confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(activity.isFinishing());
        // Leaving through the dialog reports RESULT_CANCELED to whoever started the screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
