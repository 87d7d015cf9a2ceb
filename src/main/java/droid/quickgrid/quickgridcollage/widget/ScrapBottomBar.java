/*
 * Bottom bar of edit, group and save buttons that reports taps as BottomBarAction values to one
 * listener. The group button toggles: its image plays a show or hide animation, and 125 ms later
 * the button's selected state flips, so isSelected lags the animation by that delay. On narrow
 * screens the group button is shrunk to a 42 dp square after each size change.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.graphics.util.DensityUtil;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;

public class ScrapBottomBar extends RelativeLayout {
	public enum BottomBarAction{
		EDIT,GROUP,SAVE,BORDER,
	}

	public interface BottomBarListener{
		void onAction(BottomBarAction action);
	}

	private BottomBarListener listener;

	/**
	 * Used only to post the resize, which then runs after the current layout pass instead of
	 * changing layout params inside onSizeChanged.
	 */
	private Handler handler = new Handler();

	private RelativeLayout editBtn;
	private RelativeLayout groupBtn;
	private RelativeLayout saveBtn;
	private ImageView groupImage;

	private Animation showAnim;
	private Animation hideAnim;

	public ScrapBottomBar(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_scrap_bottom_bar, this, true);

		editBtn = (RelativeLayout) findViewById(R.id.btn_scrap_edit);
		editBtn.setOnClickListener(new EditClickListener());

		showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.btn_group_show_anim);
		// Fill-after keeps the image on the animation's last frame, so the shown or hidden pose
		// remains after the animation ends.
		showAnim.setFillAfter(true);
		hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.btn_group_hidden_anim);
		hideAnim.setFillAfter(true);

		groupBtn = (RelativeLayout) findViewById(R.id.btn_scrap_group);
		groupImage = (ImageView) findViewById(R.id.img_scrap_group);
		groupBtn.setOnClickListener(new GroupClickListener());

		saveBtn = (RelativeLayout) findViewById(R.id.btn_scrap_save);
		saveBtn.setOnClickListener(new SaveClickListener());
	}

	/**
	 * Plays the hide animation and clears the selected state 125 ms later. The listener is not
	 * notified.
	 */
	public void hideGroupAnim(){
		if(groupImage !=null){
			// Clearing first stops any running show or hide animation, so the new one starts from
			// its beginning.
			groupImage.clearAnimation();
			groupImage.startAnimation(hideAnim);
			new Handler().postDelayed(new HideGroupRunnable(), 125);
		}
	}

	public void showGroupAnim(){
		if(groupImage !=null){
			groupImage.clearAnimation();
			groupImage.startAnimation(showAnim);
			new Handler().postDelayed(new ShowGroupRunnable(), 125);
		}
	}

	class ShowGroupRunnable implements Runnable{

		@Override
		public void run() {
			groupBtn.setSelected(true);
		}

	}

	class HideGroupRunnable implements Runnable{

		@Override
		public void run() {
			groupBtn.setSelected(false);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(MemoryUtils.isNarrowScreen()){
			handler.post(new BottomResizeRunnable());
		}
	}

	class BottomResizeRunnable implements Runnable{

		@Override
		public void run() {
			int size = DensityUtil.dpToPx(getContext(), 42);
			LayoutParams params = (LayoutParams) groupBtn.getLayoutParams();
			params.width = size;
			params.height = size;
			groupBtn.setLayoutParams(params);
		}
		
	}

	public void setBottomBarListener(BottomBarListener listener){
		this.listener = listener;
	}

	class EditClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				listener.onAction(BottomBarAction.EDIT);
			}
		}
		
	}

	class GroupClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The branch is chosen from the state before the delayed flip. Two taps within 125 ms
			// both see the old state and both play the same animation.
			if(groupBtn.isSelected()){
				groupImage.clearAnimation();
				groupImage.startAnimation(hideAnim);
				new Handler().postDelayed(new HideGroupDelayed(), 125);
			}else{
				groupImage.clearAnimation();
				groupImage.startAnimation(showAnim);
				new Handler().postDelayed(new ShowGroupDelayed(), 125);
			}
			// The listener is told right away, before the selected state changes, so it cannot
			// read isSelected to learn the new state.
			if(listener !=null){
				listener.onAction(BottomBarAction.GROUP);
			}
		}

		class ShowGroupDelayed implements Runnable{

			@Override
			public void run() {
				groupBtn.setSelected(true);
			}

		}

		class HideGroupDelayed implements Runnable{

			@Override
			public void run() {
				groupBtn.setSelected(false);
			}
			
		}
		
	}

	class SaveClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				listener.onAction(BottomBarAction.SAVE);
			}
		}
		
	}

	public void setBtnGroupSelected(boolean flag){
		// Sets the state at once, with no animation and no delay.
		groupBtn.setSelected(flag);
	}
}
