/*
 * Edit toolbar for one ScrapView with scale, blur, adjust, border and shadow buttons, each
 * reported as an EditAction to one listener. Four of them are exclusive: a tap clears the other
 * three's selected state and shows only its own marker icon (scale uses icon 1, blur 2, adjust 3,
 * border 4). Shadow instead toggles the public shadowOn flag and its image, leaving the other
 * selections and markers untouched. With no listener set, every tap is ignored and nothing changes
 * on screen.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.scrapbook.widget.ScrapView;

public class ScrapEditBar extends RelativeLayout {
	public enum EditAction{
		SCALE,BLUR,ADJUST,SHADOW,BORDER
	}

	public interface EditBarListener{
		void onEditAction(EditAction action);
	}

	private ScrapView scrapView;

	private EditBarListener listener;
	private View selectIcon1, selectIcon2, selectIcon3, selectIcon4;
	private View scaleBtn;
	private View adjustBtn;
	private View blurBtn;
	private View borderBtn;
	private View shadowBtn;

	/**
	 * Taken from the ScrapView's shadow state at construction through setShadowImage; while true,
	 * the shadow image shows img_shadow_invalid.
	 */
	public boolean shadowOn = false;
	private ImageView shadowImg;

	public ScrapEditBar(Context context, ScrapView scrapView) {
		super(context);
		// The ScrapView must be stored before initView, which reads its shadow state.
		this.scrapView = scrapView;
		initView();
	}

	/**
	 * Only adjust, blur, scale and border are reset here. The shadow selection state is left as it
	 * is.
	 */
	private void clearSelection(){
		adjustBtn.setSelected(false);
		borderBtn.setSelected(false);
		blurBtn.setSelected(false);
		scaleBtn.setSelected(false);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_scrap_bottom_edit_bar, this, true);

		selectIcon1 = findViewById(R.id.img_select_1);
		selectIcon2 = findViewById(R.id.img_select_2);
		selectIcon3 = findViewById(R.id.img_select_3);
		selectIcon4 = findViewById(R.id.img_select_4);

		scaleBtn = findViewById(R.id.btn_scrap_scale);
		scaleBtn.setOnClickListener(new ScaleClickListener());

		adjustBtn = findViewById(R.id.btn_scrap_adjust);
		adjustBtn.setOnClickListener(new AdjustClickListener());

		blurBtn = findViewById(R.id.btn_scrap_blur);
		// blurClick and shadowClick are field initializers, which run before this constructor
		// body, so they are already set when initView uses them.
		blurBtn.setOnClickListener(blurClick);

		shadowBtn = findViewById(R.id.btn_scrap_shadow);
		shadowBtn.setOnClickListener(shadowClick);

		borderBtn = findViewById(R.id.btn_scrap_border);
		borderBtn.setOnClickListener(new EditBorderClickListener());

		ImageView blurImg = (ImageView) findViewById(R.id.btn_blur_img);
		shadowImg = (ImageView) findViewById(R.id.btn_shadow_img);
		// shadowImg has to be looked up first, because setShadowImage writes to it.
		setShadowImage(scrapView.getScrapStickerShadow());
	}

	/**
	 * Hides all four marker icons, then shows v; v is expected to be one of the four.
	 */
	private void showOnlyIcon(View v){
		selectIcon1.setVisibility(View.INVISIBLE);
		selectIcon2.setVisibility(View.INVISIBLE);
		selectIcon3.setVisibility(View.INVISIBLE);
		selectIcon4.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);
	}

	public void showScaleIcon(){
		showOnlyIcon(selectIcon1);
	}

	private View.OnClickListener blurClick = new BlurClickListener();
	class BlurClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (listener !=null){
				clearSelection();
				listener.onEditAction(EditAction.BLUR);
				// clearSelection has just set blur to false, so this toggle always ends with blur
				// selected.
				blurBtn.setSelected(!blurBtn.isSelected());
				ScrapEditBar.this.showOnlyIcon(selectIcon2);
			}
		}
	}

	private View.OnClickListener shadowClick = new ShadowClickListener();
	class ShadowClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				clearSelection();

				// The flag and image change before the listener is called, so the listener sees
				// the new shadowOn value.
				shadowOn = !shadowOn;
				if(shadowOn){
					shadowImg.setImageResource(R.drawable.img_shadow_invalid);
				}else {
					shadowImg.setImageResource(R.drawable.img_shadow);
				}
				listener.onEditAction(EditAction.SHADOW);
			}
		}
		
	}

	/**
	 * Sets the image and the flag together without calling the listener, so the bar can be synced
	 * from outside.
	 */
	public void setShadowImage(boolean on){
		if(on){
			shadowImg.setImageResource(R.drawable.img_shadow_invalid);
			shadowOn = true;
		}else{
			shadowImg.setImageResource(R.drawable.img_shadow);
			shadowOn = false;
		}
	}

	class AdjustClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				clearSelection();
				listener.onEditAction(EditAction.ADJUST);
				adjustBtn.setSelected(true);
				showOnlyIcon(selectIcon3);
			}
		}
		
	}

	class ScaleClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				clearSelection();
				// Unlike the other three exclusive buttons, scale shows its marker before the
				// listener runs.
				showOnlyIcon(selectIcon1);
				listener.onEditAction(EditAction.SCALE);
				scaleBtn.setSelected(true);
			}
		}
		
	}

	class EditBorderClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				clearSelection();
				listener.onEditAction(EditAction.BORDER);
				borderBtn.setSelected(true);
				showOnlyIcon(selectIcon4);
			}
		}

	}

	public void setBottomEditBarListener(EditBarListener listener){
		this.listener = listener;
	}
}
