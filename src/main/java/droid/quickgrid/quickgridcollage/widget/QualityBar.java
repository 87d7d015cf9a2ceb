/*
 * Shows an export-quality chooser with three radio buttons, backed by an integer preference under
 * "export_size"/"size" and by the static MemoryUtils.maxCacheSize. When the layout is inflated, it
 * reads the saved size, checks the matching button and copies that size into maxCacheSize. Each
 * later check change writes the chosen size to both the preference and maxCacheSize. The content
 * panel is sized from the screen width, and a click listener given to the bar is also attached to
 * its cancel text.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.core.graphics.util.DensityUtil;
import app.prefs.PrefUtil;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

public class QualityBar extends FrameLayout {
	public QualityBar(Context context) {
		this(context, null);
	}

	public QualityBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QualityBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_quality, this, true);


        RadioGroup group =(RadioGroup)this.findViewById(R.id.group);
        RadioButton miniBtn=(RadioButton)this.findViewById(R.id.radio_mini);
        RadioButton middleBtn =(RadioButton)this.findViewById(R.id.radio_middle);
        RadioButton largeBtn =(RadioButton)this.findViewById(R.id.radio_large);

		// The starting button is checked before the change listener is attached below, so
		// restoring the saved state does not write the preference again. Any stored value other
		// than halfCacheSize or largeCacheSize falls through to largeBtn and cacheSize.
		int size = getSize();
		if(size==MemoryUtils.halfCacheSize){
			miniBtn.setChecked(true);
			MemoryUtils.maxCacheSize= MemoryUtils.halfCacheSize;
		} else if(size==MemoryUtils.largeCacheSize){
			middleBtn.setChecked(true);
			MemoryUtils.maxCacheSize= MemoryUtils.largeCacheSize;
		} else {
			largeBtn.setChecked(true);
			MemoryUtils.maxCacheSize= MemoryUtils.cacheSize;
		}

         TextView title = (TextView)findViewById(R.id.title);
        TextView cancel = (TextView)findViewById(R.id.btn_quality_cancel);

		cancel.setTypeface(CollageQuickApplication.gothamFont);
		title.setTypeface(CollageQuickApplication.gothamFont);
		middleBtn.setTypeface(CollageQuickApplication.gothamFont);
		miniBtn.setTypeface(CollageQuickApplication.gothamFont);
		largeBtn.setTypeface(CollageQuickApplication.gothamFont);

		// middleBtn maps to largeCacheSize and miniBtn to halfCacheSize. Any other checked id,
		// normally largeBtn, maps to cacheSize.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int size = MemoryUtils.cacheSize;
                if (checkedId == middleBtn.getId()) {
                    saveSize(MemoryUtils.largeCacheSize);
                    size= MemoryUtils.largeCacheSize;
                } else if (checkedId == miniBtn.getId()) {
                    saveSize(MemoryUtils.halfCacheSize);
                    size= MemoryUtils.halfCacheSize;
                } else {
                    saveSize(MemoryUtils.cacheSize);
                    size= MemoryUtils.cacheSize;
                }
				MemoryUtils.maxCacheSize = size;
            }
        });

		/**
		 * resize
		 */
		LinearLayout content = (LinearLayout)findViewById(R.id.content);
		FrameLayout.LayoutParams params = (LayoutParams) content.getLayoutParams();
		// The panel width is 69.4% of the screen width and its height is 92% of that width. For a
		// 1080 px screen, width = (int)749.52 = 749 and height = (int)689.08 = 689. The cast to
		// FrameLayout.LayoutParams requires content's parent to be a FrameLayout.
		int width = (int) (DensityUtil.getScreenWidth(getContext()) * 0.694f);
		int height = (int) (0.92f * width);
		params.width = width;
		params.height = height;
		content.setLayoutParams(params);
	}

    private void saveSize(int size){
		PrefUtil.putInt(getContext(),"export_size","size",size);
    }

	private int getSize(){
		// A stored 0 is treated as never saved and yields cacheSize. For a non-zero value the
		// preference is read a second time.
		if(PrefUtil.getInt(getContext(),"export_size","size")==0){
           return MemoryUtils.cacheSize;
		} else {
			return PrefUtil.getInt(getContext(),"export_size","size");
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The same listener goes to the cancel text, so a tap on cancel and a tap on the bar reach
		// one handler.
		super.setOnClickListener(l);
		View back = findViewById(R.id.btn_quality_cancel);
		back.setOnClickListener(l);
	}
}
