/*
 * Drives the text editor InstaTextView the way a host does: a root FrameLayout holds a sticker
 * canvas, and open() adds the editor, wires its finish callback and hides the canvas. Finishing
 * adds a TextOverlay sticker for new non-empty text, edits an existing drawer in place, and then
 * shows the canvas again. The tests cover typing, the keyboard-sized panel layout, empty text,
 * editing existing text, the back key, and the font, colour and setting tabs. The looper is
 * advanced 200 ms at a time so that delayed posts run, and every test opens an editor so that
 * tearDown can release it.
 */
package droid.quickgrid.lib.instatextview.textview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import app.gallery.adapter.ColorPalette;
import app.ui.overlay.TextOverlay;
import base.lib.core.text.draw.TextDrawer;
import droid.quickgrid.lib.instatextview.edit.TextFixedView;
import droid.quickgrid.lib.sticker.view.MyStickerCanvasView;
import droid.quickgrid.quickgridcollage.R;
import host.DeviceInputMethodManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The text tool as a host drives it: a root FrameLayout over a sticker canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class InstaTextViewTest {
    private FrameLayout root;
    private MyStickerCanvasView canvas;
    private InstaTextView textView;
    /**
     * Counts onFinish calls, so a second end of editing shows up.
     */
    private int finished;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        canvas = new MyStickerCanvasView(activity, null);
        root.addView(canvas);
        // The canvas is initialised only after it has been added to the root.
        canvas.initCanvas();
        idle();
    }

    /** What the hosts' onDestroy does. */
    @After
    public void tearDown() {
        // Every test calls open, so textView is set by the time this runs.
        textView.release();
    }

    /** What TemplateCollageActivity.showTextEditor / onEditTextSticker do. */
    private void open(TextDrawer existing) {
        // The editor is built with the application context, not the activity.
        textView = new InstaTextView(root.getContext().getApplicationContext());
        textView.setFinishEditTextCall(new InstaTextView.FinishEditCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
                finished++;
                root.removeView(textView);
            }
        });
        root.addView(textView);
        // With no drawer, a new text is started; otherwise the given drawer is edited.
        if (existing == null) {
            textView.init();
        } else {
            textView.setTextDrawer(existing);
        }
        textView.getShowTextView().setStickerCanvasView(canvas);
        textView.getShowTextView().setIsTouchResult(true);
        // The canvas is hidden while editing; the tests expect it visible again after finish.
        canvas.setVisibility(View.INVISIBLE);
        idle();
    }

    private void idle() {
        // Moves the clock on 200 ms, so delayed posts run as well as the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private TextFixedView editText() {
        return (TextFixedView) textView.findViewById(R.id.editText1);
    }

    @Test
    public void newTextIsTypedAndPutOnTheCanvas() {
        open(null);
        // Typing in the edit view goes straight into its TextDrawer, line break included.
        editText().setText("Hi\nyou");
        assertEquals("Hi\nyou", editText().getTextDrawer().getText());
        // Finish adds one sticker whose layer is a TextOverlay with the typed text and a nonzero
        // width.
        textView.findViewById(R.id.bottom_finish).performClick();
        idle();
        assertEquals(1, finished);
        assertEquals(View.VISIBLE, canvas.getVisibility());
        assertEquals(1, canvas.getStickersCount());
        TextOverlay overlay = (TextOverlay) canvas.getStickers().get(0).getLayer();
        assertEquals("Hi\nyou", overlay.getContent().getText());
        assertTrue(overlay.getWidth() > 0);
    }

    /** The soft keyboard as an adjustResize window meets it: 200 px less height while it shows. */
    private void playKeyboard() {
        // Pads the root's parent by 200 px at the bottom while the shadowed input manager reports
        // the soft keyboard as shown, and removes the padding when it is hidden.
        InputMethodManager input = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ((View) root.getParent()).setPadding(0, 0, 0, shadowOf(input).isSoftInputVisible() ? 200 : 0);
        idle();
    }

    /**
     * DeviceInputMethodManager stands in for the input manager, so the keyboard's shown state can
     * be read.
     */
    @Test
    @Config(shadows = DeviceInputMethodManager.class)
    public void panelsOpenInTheKeyboardsPlace() {
        open(null);
        int full = root.getHeight();
        playKeyboard();
        View edit = textView.findViewById(R.id.edit_layout);
        // With the keyboard shown, the edit area shrinks by the 200 px.
        assertEquals("the edit area and its tabs end above the keyboard", full - 200, edit.getHeight());

        // The typeface tab hides the keyboard, so the root regains its full height and the font
        // list fills the 200 px at the bottom that the keyboard used.
        textView.findViewById(R.id.bottom_typeface).performClick();
        playKeyboard();
        View list = textView.findViewById(R.id.list_layout);
        assertEquals(full, root.getHeight());
        assertEquals(full - 200, edit.getHeight());
        assertEquals(full - 200, list.getTop());
        assertEquals(200, list.getHeight());
        assertEquals(View.VISIBLE, textView.findViewById(R.id.font_list_view).getVisibility());
    }

    @Test
    public void emptyNewTextAddsNoSticker() {
        open(null);
        // With empty text, finish still runs and shows the canvas again, but it adds no sticker.
        textView.findViewById(R.id.bottom_finish).performClick();
        assertEquals(1, finished);
        assertEquals(0, canvas.getStickersCount());
        assertEquals(View.VISIBLE, canvas.getVisibility());
    }

    @Test
    public void existingTextIsEditedInPlace() {
        // The same drawer instance receives the new text, and no extra sticker is added.
        TextDrawer drawer = new TextDrawer(root.getContext(), "Old");
        open(drawer);
        assertEquals("Old", editText().getText().toString());
        editText().setText("New");
        textView.findViewById(R.id.bottom_finish).performClick();
        assertEquals("New", drawer.getText());
        assertEquals(1, finished);
        assertEquals(0, canvas.getStickersCount());
        assertEquals(View.VISIBLE, canvas.getVisibility());
    }

    @Test
    public void backKeyEndsEditingOnce() {
        open(null);
        editText().setText("Back");
        // The first call ends editing as finish does and adds the sticker; the second finds
        // nothing open, returns false and does not finish again.
        assertTrue(textView.endEditingIfOpen());
        assertEquals(1, finished);
        assertEquals(1, canvas.getStickersCount());
        assertFalse(textView.endEditingIfOpen());
        assertEquals(1, finished);
    }

    @Test
    public void fontTabSetsTypefaceAndIndex() {
        // CollageQuickApplication filled the list from FontCatalog at start-up.
        assertEquals(7, InstaTextView.getTfList().size());
        open(null);
        editText().setText("Font");
        textView.findViewById(R.id.bottom_typeface).performClick();
        ListView list = (ListView) textView.findViewById(R.id.font_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Builds row 2 directly from the adapter; clicking its name sets font index 2 and the
        // typeface at index 2 in the list.
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.font_name1).performClick();
        TextDrawer drawer = editText().getTextDrawer();
        assertEquals(2, drawer.getFontIndex());
        assertEquals(InstaTextView.getTfList().get(2), drawer.getTextPaint().getTypeface());
    }

    @Test
    public void colorTabSetsColorTextureAlphaAndBackground() {
        open(null);
        editText().setText("Color");
        textView.findViewById(R.id.bottom_color).performClick();
        idle();
        TextDrawer drawer = editText().getTextDrawer();
        // Opening the panel only reports the set-up selections: the text keeps palette colour 0.
        assertEquals(0, drawer.getTextColorIndex());
        assertEquals(-1, drawer.getBgColorIndex());

        ((android.widget.Gallery) textView.findViewById(R.id.text_color_gallery)).setSelection(13);
        idle();
        assertEquals(13, drawer.getTextColorIndex());
        assertEquals(ColorPalette.getColor(13), drawer.getTextColor());

        ((android.widget.Gallery) textView.findViewById(R.id.text_texture_gallery)).setSelection(2);
        idle();
        assertEquals(ColorPalette.count + 2, drawer.getTextColorIndex());
        assertNotNull(drawer.getTextPaint().getShader());

        ((SeekBar) textView.findViewById(R.id.text_alpha)).setProgress(55);
        assertEquals(200, drawer.getTextAlpha());

        int plainWidth = drawer.getLayoutBounds().width();
        // The background button switches a background on, and the layout grows 30 px wider.
        textView.findViewById(R.id.btn_bg_color).performClick();
        assertTrue(textView.findViewById(R.id.btn_bg_color).isSelected());
        assertEquals(plainWidth + 30, drawer.getLayoutBounds().width());
        ((android.widget.Gallery) textView.findViewById(R.id.bg_color_gallery)).setSelection(20);
        idle();
        assertEquals(20, drawer.getBgColorIndex());
        // Switching it off sets the index to -1 and restores the plain width; switching it on
        // again brings back index 20.
        textView.findViewById(R.id.btn_bg_color).performClick();
        assertEquals(-1, drawer.getBgColorIndex());
        assertEquals(plainWidth, drawer.getLayoutBounds().width());
        textView.findViewById(R.id.btn_bg_color).performClick();
        assertEquals(20, drawer.getBgColorIndex());
    }

    @Test
    public void settingTabSetsAlignmentAndShadow() {
        open(null);
        editText().setText("Set");
        textView.findViewById(R.id.bottom_setting).performClick();
        idle();
        TextDrawer drawer = editText().getTextDrawer();
        textView.findViewById(R.id.alignment_right_fl).performClick();
        idle();
        assertEquals(TextDrawer.TextAlign.RIGHT, drawer.getTextAlign());
        assertTrue(textView.findViewById(R.id.alignment_right_img).isSelected());
        assertFalse(textView.findViewById(R.id.alignment_left_img).isSelected());

        ShadowSeekBar bar = (ShadowSeekBar) textView.findViewById(R.id.shadow_seek_bar);
        // Ten snap points over the bar, which is the view less 30 dp; the sixth is RIGHT_BOTTOM.
        float step = (bar.getWidth() - 30 * bar.getResources().getDisplayMetrics().density) / 9f;
        // From a press at x=0, moving five steps reaches the sixth snap point, RIGHT_BOTTOM, which
        // is index 5 in the ShadowPosition order.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 40, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, step * 5, 40, 0));
        idle();
        assertEquals(TextDrawer.ShadowPosition.RIGHT_BOTTOM, drawer.getShadowPosition());

        // Snap points start half the 30 dp in; a move past the end before the listener runs keeps
        // the snap that was taken.
        float start = 15 * bar.getResources().getDisplayMetrics().density;
        // 2.4 steps past the first snap point rounds to index 2, which is TOP.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, start + step * 2.4f, 40, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() + 40, 40, 0));
        idle();
        assertEquals(TextDrawer.ShadowPosition.TOP, drawer.getShadowPosition());
    }
}
