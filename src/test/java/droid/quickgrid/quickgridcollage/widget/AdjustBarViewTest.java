/*
 * Checks that AdjustBarView's padding slider, corner slider and padding switch each report through
 * their own listener callback. Setting the widgets from code must stay silent; only changes
 * flagged as coming from the user produce callbacks.
 */
package droid.quickgrid.quickgridcollage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import droid.quickgrid.quickgridcollage.R;

@RunWith(RobolectricTestRunner.class)
public class AdjustBarViewTest {

    /**
     * TemplateCollageActivity primes the padding slider with setSeekBarInProgress and turns
     * onPaddingChanged into padding, the corner slider with setSeekRoundBarProgress and turns
     * onCornerChanged into rounding: each slider must report through the matching callback.
     */
    @Test
    public void eachSliderReportsTheValueItsHostAppliesAndOnlyUserMoves() {
        AdjustBarView bar = new AdjustBarView(RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<>();
        bar.setAdjustBarProgressListener(new AdjustBarView.AdjustBarListener() {
            public void onCornerChanged(int v) { calls.add("round " + v); }
            public void onPaddingChanged(int v) { calls.add("padding " + v); }
            public void onPaddingModelChanged(boolean on) { calls.add("padding on " + on); }
        });
        SeekBar padding = bar.findViewById(R.id.adjust_seek_bar_in);
        SeekBar round = bar.findViewById(R.id.adjust_seek_bar_round);
        CheckBox paddingSwitch = bar.findViewById(R.id.adjust_padding_switch);

        // Priming from code must not reach the listener; the emptiness check below relies on these
        // three calls being silent.
        bar.setSeekBarInProgress(20);
        bar.setSeekRoundBarProgress(50);
        bar.setSelectPaddingModel(true);
        assertEquals(20, padding.getProgress());
        assertEquals(50, round.getProgress());
        assertTrue(paddingSwitch.isChecked());
        assertTrue("priming reports nothing", calls.isEmpty());

        // The Robolectric shadow returns the listener the bar registered on the SeekBar, so
        // calling it with fromUser=true simulates a drag without touch events.
        shadowOf(padding).getOnSeekBarChangeListener().onProgressChanged(padding, 30, true);
        shadowOf(round).getOnSeekBarChangeListener().onProgressChanged(round, 60, true);
        // setSelectPaddingModel(true) checked the switch above, so this click unchecks it and the
        // listener should hear false.
        paddingSwitch.performClick();
        // The order and labels prove that each slider is routed to its own callback, with none
        // swapped.
        assertEquals("[padding 30, round 60, padding on false]", calls.toString());
    }
}
