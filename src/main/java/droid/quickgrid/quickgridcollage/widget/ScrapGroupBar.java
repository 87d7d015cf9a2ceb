/*
 * Row of four image buttons (sticker, picture, font, cut), each reporting its GroupAction to one
 * listener. The bar keeps no selection or other state. With no listener set, a tap does nothing.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import droid.quickgrid.quickgridcollage.R;

public class ScrapGroupBar extends LinearLayout {
	/**
	 * Each value matches exactly one button: StickerClickListener sends STICKER, PicClickListener
	 * PIC, FontClickListener FONT and CutClickListener CUT.
	 */
	public enum GroupAction{
		STICKER,PIC,FONT,CUT
	}

	public interface GroupBarListener{
		void onAction(GroupAction action);
	}

	private GroupBarListener listener;

	private ImageView stickerBtn;
	private ImageView picBtn;
	private ImageView fontBtn;
	private ImageView cutBtn;


	public ScrapGroupBar(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_scrap_group_bar, this, true);

		stickerBtn = (ImageView) findViewById(R.id.btn_scrap_sticker);
		stickerBtn.setOnClickListener(new StickerClickListener());

		picBtn = (ImageView) findViewById(R.id.btn_scrap_pic);
		picBtn.setOnClickListener(new PicClickListener());

		fontBtn = (ImageView) findViewById(R.id.btn_scrap_font);
		fontBtn.setOnClickListener(new FontClickListener());

		cutBtn = (ImageView) findViewById(R.id.btn_scrap_cut);
		cutBtn.setOnClickListener(new CutClickListener());
	}

	/**
	 * Replaces any earlier listener; passing null turns every button into a no-op.
	 */
	public void setGroupBarListener(GroupBarListener listener){
		this.listener = listener;
	}

	class StickerClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				listener.onAction(GroupAction.STICKER);
			}
		}
		
	}

	class PicClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				listener.onAction(GroupAction.PIC);
			}
		}
		
	}

	class FontClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				listener.onAction(GroupAction.FONT);
			}
		}
		
	}

	class CutClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(listener !=null){
				listener.onAction(GroupAction.CUT);
			}
		}
		
	}
}
