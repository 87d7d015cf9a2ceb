/*
 * Wraps a single seek bar and reports its value to a ProgressCallback once the user releases it,
 * not during the drag. The progress can also be set from outside without notifying the callback.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import droid.quickgrid.quickgridcollage.R;

public class ScrapAdjustBar extends RelativeLayout {

	public interface ProgressCallback{
		void onProgress(int progress);
	}

	private SeekBar seekBar;
	private ProgressCallback progressListener;

	public ScrapAdjustBar(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_scrap_adjust_bar, this, true);
		// Registering even an empty click handler makes the panel clickable. Taps on it are then
		// consumed instead of reaching the views beneath it.
		findViewById(R.id.scrap_adjust_ll).setOnClickListener(new ScrapClickListener());

		seekBar = (SeekBar) findViewById(R.id.adjust_seek_bar_round);
		seekBar.setOnSeekBarChangeListener(new SeekListener());
	}

	public void setSwitchOnClcikListener(OnClickListener listener){
	}
	
	// set on progress listener
	public void setAdjustBarProgressListener(ProgressCallback listener){
		progressListener = listener;
	}

	class SeekListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(progressListener !=null){
				progressListener.onProgress(seekBar.getProgress());
			}
		}
	}

	public void setSeekRoundBarProgress(int progress){
		if(seekBar !=null){
			// Setting progress from code does not end a touch, so the callback is not notified.
			seekBar.setProgress(progress);
		}
	}

	class ScrapClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
		}

	}
}
