/*
 * Tests the scrapbook toolbars, each built on a real activity context: bottom, edit, scale,
 * picture, adjust and group bars. Every listener appends its action to the shared actions list,
 * and string comparisons check both which actions were reported and their order. The tests also
 * cover selection highlights, delayed toggles driven by looper time, and gating of photo tools by
 * state.
 */
package droid.quickgrid.quickgridcollage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.scrapbook.widget.ScrapView;

@RunWith(RobolectricTestRunner.class)
public class ScrapBarsTest {
    private Activity activity;
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Object> actions = new ArrayList<Object>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void click(View bar, int id) {
        bar.findViewById(id).performClick();
    }

    @Test
    public void bottomBarReportsActionsAndTogglesGroupButton() {
        ScrapBottomBar bar = new ScrapBottomBar(activity);
        bar.setBottomBarListener(new ScrapBottomBar.BottomBarListener() {
            public void onAction(ScrapBottomBar.BottomBarAction action) {
                actions.add(action);
            }
        });
        click(bar, R.id.btn_scrap_edit);
        click(bar, R.id.btn_scrap_group);
        click(bar, R.id.btn_scrap_save);
        assertEquals("[EDIT, GROUP, SAVE]", actions.toString());

        View group = bar.findViewById(R.id.btn_scrap_group);
        // The group button is not selected at the moment of the click; it becomes selected only
        // after 125 ms of main-looper time.
        assertFalse(group.isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
        assertTrue(group.isSelected());

        // Hiding plays the hide animation and unselects 125 ms later.
        bar.hideGroupAnim();
        // Advancing the looper's clock 125 ms lets the delayed unselect run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
        assertFalse(group.isSelected());
    }

    @Test
    public void editBarHighlightsTheChosenToolAndTogglesShadow() {
        ScrapEditBar bar = new ScrapEditBar(activity, new ScrapView(activity, null));
        // Without a listener the click leaves the tool unselected, so highlighting happens only
        // once a listener is set.
        click(bar, R.id.btn_scrap_scale);
        assertFalse(bar.findViewById(R.id.btn_scrap_scale).isSelected());

        bar.setBottomEditBarListener(new ScrapEditBar.EditBarListener() {
            public void onEditAction(ScrapEditBar.EditAction action) {
                actions.add(action);
            }
        });
        // shadowOn is read directly as a field; it starts true.
        assertTrue(bar.shadowOn);
        click(bar, R.id.btn_scrap_scale);
        assertTrue(bar.findViewById(R.id.btn_scrap_scale).isSelected());
        // img_select_1 is the scale tool's indicator; choosing adjust later hides it (INVISIBLE)
        // and shows img_select_3.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.img_select_1).getVisibility());
        click(bar, R.id.btn_scrap_shadow);
        // The shadow button toggles shadowOn from true to false and still reports SHADOW.
        assertFalse(bar.shadowOn);
        click(bar, R.id.btn_scrap_adjust);
        assertFalse(bar.findViewById(R.id.btn_scrap_scale).isSelected());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.img_select_1).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.img_select_3).getVisibility());
        click(bar, R.id.btn_scrap_blur);
        click(bar, R.id.btn_scrap_border);
        assertEquals("[SCALE, SHADOW, ADJUST, BLUR, BORDER]", actions.toString());
    }

    @Test
    public void scaleBarSelectsOneRatio() {
        ScrapScaleBar bar = new ScrapScaleBar(activity);
        bar.setScrapScaleBarListener(new ScrapScaleBar.ScaleBarListener() {
            public void onScaleSelected(ScrapScaleBar.ScaleType type) {
                actions.add(type);
            }
        });
        // Starts with ratio index 1; the click then moves selection to 4:5.
        bar.setScrapSelectScaleBtn(1);
        click(bar, R.id.btn_scale45_img);
        assertEquals("[SCALE45]", actions.toString());
        assertTrue(bar.findViewById(R.id.btn_scale45_img).isSelected());
        assertFalse(bar.findViewById(R.id.btn_scale_fill_img).isSelected());
        // The chosen ratio's label turns pink (#ff2471).
        assertEquals(Color.parseColor("#ff2471"), ((TextView) bar.findViewById(R.id.tv_scale45)).getCurrentTextColor());

        // Index 9 changes nothing, so 4:5 stays selected.
        bar.setScrapSelectScaleBtn(9);
        assertTrue(bar.findViewById(R.id.btn_scale45_img).isSelected());
        // Index 2 selects 1:1 and clears 4:5, so only one ratio is selected at a time.
        bar.setScrapSelectScaleBtn(2);
        assertTrue(bar.findViewById(R.id.btn_scale11_img).isSelected());
        assertFalse(bar.findViewById(R.id.btn_scale45_img).isSelected());
    }

    @Test
    public void picBarGatesPhotoToolsUntilAPhotoIsSelected() {
        ScrapPicBar bar = new ScrapPicBar(activity);
        bar.setSinglePicListener(new ScrapPicBar.ScrapPicListener() {
            public void onAction(ScrapPicBar.ScrapPicAction action) {
                actions.add(action);
            }
        });
        // Seven buttons in a fixed order; the last three (up, down, hide) map to ZOOM_IN, ZOOM_OUT
        // and BREAK.
        int[] ids = {R.id.btn_mirror, R.id.btn_flip, R.id.btn_rotate, R.id.btn_cut, R.id.btn_up_pic,
                R.id.btn_down_pic, R.id.btn_hide};
        for (int id : ids) {
            click(bar, id);
        }
        // Before a photo is selected only the last three buttons report; mirror, flip, rotate and
        // cut are silent.
        assertEquals("[ZOOM_IN, ZOOM_OUT, BREAK]", actions.toString());

        actions.clear();
        bar.setNormalState();
        for (int id : ids) {
            click(bar, id);
        }
        // After setNormalState all seven report, in button order.
        assertEquals("[MIRROR, FLIP, ROTATE, PIC_CUT, ZOOM_IN, ZOOM_OUT, BREAK]", actions.toString());

        actions.clear();
        bar.setPressedState();
        click(bar, R.id.btn_rotate);
        // In the pressed state rotate is silent again.
        assertTrue(actions.isEmpty());
    }

    @Test
    public void adjustBarReportsOnlyOnRelease() {
        ScrapAdjustBar bar = new ScrapAdjustBar(activity);
        bar.setAdjustBarProgressListener(new ScrapAdjustBar.ProgressCallback() {
            public void onProgress(int progress) {
                actions.add(progress);
            }
        });
        SeekBar seekBar = (SeekBar) bar.findViewById(R.id.adjust_seek_bar_round);
        assertEquals(100, seekBar.getMax());
        // Setting progress from code reports nothing; the value is sent only when the touch ends.
        bar.setSeekRoundBarProgress(40);
        assertTrue(actions.isEmpty());
        // Calling the registered listener's onStopTrackingTouch simulates releasing the thumb,
        // which reports the current progress of 40.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("[40]", actions.toString());
    }

    @Test
    public void groupBarReportsEachAddAction() {
        ScrapGroupBar bar = new ScrapGroupBar(activity);
        bar.setGroupBarListener(new ScrapGroupBar.GroupBarListener() {
            public void onAction(ScrapGroupBar.GroupAction action) {
                actions.add(action);
            }
        });
        click(bar, R.id.btn_scrap_sticker);
        click(bar, R.id.btn_scrap_pic);
        click(bar, R.id.btn_scrap_font);
        click(bar, R.id.btn_scrap_cut);
        // Each add button maps to its own GroupAction, reported in click order.
        assertEquals("[STICKER, PIC, FONT, CUT]", actions.toString());
    }
}
