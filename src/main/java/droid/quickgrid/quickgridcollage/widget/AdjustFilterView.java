package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import droid.quickgrid.quickgridcollage.R;

/**
 * Filter strength bar: a 0..100 slider, starting at full strength, and a confirm button, docked
 * at the bottom of the overlay it is added to.
 */
public class AdjustFilterView extends FrameLayout {
    private SeekBar seekBar;

    public AdjustFilterView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_adjust_filter, this, true);
        seekBar = (SeekBar) findViewById(R.id.adjust_filter_seek_bar);
    }

    public void setOnProgressChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setOnConfirmClickListener(OnClickListener listener) {
        findViewById(R.id.btn_adjust_filter_ok).setOnClickListener(listener);
    }
}
