/*
 * Picker for three scale choices (SCALEFILL, SCALE11, SCALE45), each shown as a button with a text
 * label. A tap reports its ScaleType to the listener, then marks that button selected and
 * highlights its label while resetting the other two. With no listener set, a tap changes nothing.
 * setScrapSelectScaleBtn sets the same visual state from an integer code without notifying anyone,
 * and on narrow screens the buttons and labels are shrunk after each size change.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.graphics.util.DensityUtil;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

public class ScrapScaleBar extends RelativeLayout {
	public enum ScaleType {
		SCALEFILL, SCALE11, SCALE45
	}

	public interface ScaleBarListener {
		void onScaleSelected(ScaleType type);
	}

	private ScaleBarListener listener;

	/**
	 * Posts the resize so layout params change after the current layout pass rather than inside
	 * onSizeChanged.
	 */
	private Handler handler = new Handler();

	private TextView tvFill;
	private TextView tv11;
	private TextView tv45;

	private View scaleFillBtn;
	private View scale11Btn;
	private View scale45Btn;

	public ScrapScaleBar(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_scrap_scale_bar, this, true);
		// The empty handler makes the panel clickable, so taps on its background are consumed
		// instead of reaching views beneath.
		findViewById(R.id.scale_select_type_ll).setOnClickListener(new EmptyClickListener());

		tvFill = (TextView) findViewById(R.id.tv_scale_fill);
		tv11 = (TextView) findViewById(R.id.tv_scale11);
		tv45 = (TextView) findViewById(R.id.tv_scale45);

		tvFill.setTypeface(CollageQuickApplication.gothamFont);
		tv11.setTypeface(CollageQuickApplication.gothamFont);
		tv45.setTypeface(CollageQuickApplication.gothamFont);

		scaleFillBtn = findViewById(R.id.btn_scale_fill_img);
		scaleFillBtn.setOnClickListener(new ScaleFillClickListener());

		scale11Btn = findViewById(R.id.btn_scale11_img);
		scale11Btn.setOnClickListener(new Scale11ClickListener());

		scale45Btn = findViewById(R.id.btn_scale45_img);
		scale45Btn.setOnClickListener(new Scale45ClickListener());
	}

	/**
	 * Clearing all three first leaves exactly one selected button, as long as view is one of them.
	 */
	private void selectScaleView(View view) {
		scale11Btn.setSelected(false);
		scale45Btn.setSelected(false);
		scaleFillBtn.setSelected(false);

		view.setSelected(true);
	}

	private void setSelectedTextColor(TextView view) {
		tv11.setTextColor(Color.WHITE);
		tv45.setTextColor(Color.WHITE);
		tvFill.setTextColor(Color.WHITE);

		// The other labels go back to white and the chosen one gets the "#ff2471" highlight.
		view.setTextColor(Color.parseColor("#ff2471"));
	}

	class EmptyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if(MemoryUtils.isNarrowScreen()){
			handler.post(new ScaleResizeRunnable());
		}
	}

	class ScaleResizeRunnable implements Runnable{

		@Override
		public void run() {
			// On narrow screens each button becomes a 46 dp square with a 4 dp bottom margin.
			// Single-argument setTextSize takes sp, so the labels become 16 sp.
			int size = DensityUtil.dpToPx(getContext(), 46);
			int margin = DensityUtil.dpToPx(getContext(), 4);

			// Each cast assumes the button's parent is a RelativeLayout.
			LayoutParams params = (LayoutParams) scale11Btn.getLayoutParams();
			params.width = size;
			params.height = size;
			params.bottomMargin = margin;
			scale11Btn.setLayoutParams(params);

			params = (LayoutParams) scale45Btn.getLayoutParams();
			params.width = size;
			params.height = size;
			params.bottomMargin = margin;
			scale45Btn.setLayoutParams(params);

			params = (LayoutParams) scaleFillBtn.getLayoutParams();
			params.width = size;
			params.height = size;
			params.bottomMargin = margin;
			scaleFillBtn.setLayoutParams(params);

			tv11.setTextSize(16);
			tv45.setTextSize(16);
			tvFill.setTextSize(16);
		}

	}

	class ScaleFillClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The listener is notified before the buttons change, so it cannot read the new
				// selection from this view during the call.
				listener.onScaleSelected(ScaleType.SCALEFILL);
				selectScaleView(scaleFillBtn);
				setSelectedTextColor(tvFill);
			}
		}
	}

	class Scale11ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onScaleSelected(ScaleType.SCALE11);
				selectScaleView(scale11Btn);
				setSelectedTextColor(tv11);
			}
		}
	}

	class Scale45ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onScaleSelected(ScaleType.SCALE45);
				selectScaleView(scale45Btn);
				setSelectedTextColor(tv45);
			}
		}

	}

	public void setScrapScaleBarListener(ScaleBarListener listener) {
		this.listener = listener;
	}

	public void setScrapSelectScaleBtn(int scale) {
		// Codes map as 1 to fill, 2 to scale11Btn and 3 to scale45Btn. Any other code returns
		// early and leaves the current selection unchanged. The listener is never called from
		// here.
		TextView textView = tvFill;
		switch (scale) {
			case 1:
				selectScaleView(scaleFillBtn);
				textView = tvFill;
				break;
			case 2:
				selectScaleView(scale11Btn);
				textView = tv11;
				break;
			case 3:
				selectScaleView(scale45Btn);
				textView = tv45;
				break;
			default:
				return;
		}
		setSelectedTextColor(textView);
	}
}
