/*
 * Inflates its own layout in the constructor and wires three controls to one optional listener.
 * Slider changes are forwarded only when fromUser is true, so the setter methods can restore saved
 * values without echoing them back. The checkbox is forwarded from its click listener, so
 * setChecked from setSelectPaddingModel also stays silent. The listener may be set or replaced at
 * any time; while none is set, user input is dropped.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import droid.quickgrid.quickgridcollage.R;

/**
 * Panel of the collage editor with a padding slider, a corner slider and a padding on/off switch.
 * The padding slider (set by setSeekBarInProgress) reports through onPaddingChanged and the corner
 * slider (set by setSeekRoundBarProgress) through onCornerChanged. Only changes made by the user are
 * reported.
 */
public class AdjustBarView extends RelativeLayout {

    /**
     * Values are the raw SeekBar progress, or the checkbox state after the click.
     */
    public interface AdjustBarListener {
        void onCornerChanged(int value);

        void onPaddingChanged(int value);

        void onPaddingModelChanged(boolean enabled);
    }

    private SeekBar paddingSeekBar;
    private SeekBar roundSeekBar;
    private CheckBox paddingSwitch;
    private AdjustBarListener listener;

    public AdjustBarView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the inflated views directly under this view, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.view_adjust_bar, this, true);
        paddingSeekBar = (SeekBar) findViewById(R.id.adjust_seek_bar_in);
        roundSeekBar = (SeekBar) findViewById(R.id.adjust_seek_bar_round);
        paddingSwitch = (CheckBox) findViewById(R.id.adjust_padding_switch);

        paddingSeekBar.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check drops progress set by setSeekBarInProgress, so restoring a
                // value does not report it.
                if (fromUser && listener != null) {
                    listener.onPaddingChanged(progress);
                }
            }
        });
        roundSeekBar.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onCornerChanged(progress);
                }
            }
        });
        paddingSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // CompoundButton toggles before calling the click listener, so isChecked
                    // already holds the new state here.
                    listener.onPaddingModelChanged(paddingSwitch.isChecked());
                }
            }
        });
    }

    public void setAdjustBarProgressListener(AdjustBarListener listener) {
        this.listener = listener;
    }

    public void setSeekBarInProgress(int progress) {
        paddingSeekBar.setProgress(progress);
    }

    public void setSeekRoundBarProgress(int progress) {
        // Programmatic progress, which the fromUser check keeps from reaching the listener.
        roundSeekBar.setProgress(progress);
    }

    public void setSelectPaddingModel(boolean enabled) {
        paddingSwitch.setChecked(enabled);
    }

    /**
     * Empty touch-tracking callbacks, so each anonymous slider listener only has to implement
     * onProgressChanged.
     */
    abstract static class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
