/*
 * A panel that lists the shared clip history in a vertical RecyclerView, under a title and a back
 * button. Its adapter is bound to CollageQuickApplication.clipHistory itself, so callers change
 * that list and then call refresh. Click handling comes from outside through the two setters,
 * which work only after construction because the views exist once initViews has run.
 */
package droid.quickgrid.quickgridcollage.share;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

import android.view.LayoutInflater;

public class ClipHistoryView extends FrameLayout {

	private FrameLayout backButton;
	private RecyclerView clipList;
	private TextView titleView;
	private ClipListAdapter adapter;
	private LinearLayoutManager layoutManager;
	private Context context;

	public ClipHistoryView(Context context) {
		// Both shorter constructors chain down to the three-argument one, so initViews runs
		// however the view is created.
		this(context, null);
	}

	public ClipHistoryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipHistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this frame, which is why the children can then be found
		// on this view.
		inflater.inflate(R.layout.layout_clip_list, this, true);
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		backButton = (FrameLayout) findViewById(R.id.btn_clip_back);
		clipList = (RecyclerView) findViewById(R.id.clip_list);
		titleView = (TextView) findViewById(R.id.txt_clip_title);
		titleView.setTypeface(CollageQuickApplication.gothamFont);
		clipList.setLayoutManager(layoutManager);
		adapter = new ClipListAdapter(context, CollageQuickApplication.clipHistory);
		clipList.setAdapter(adapter);
		
		// The ripple drawable is applied only on API 21 and up; older versions keep the layout's
		// own background.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			backButton.setBackgroundResource(R.drawable.ripple_bg);
		}
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	};
	
	public void setBtnClipBckClickListener(OnClickListener clickListener){
		backButton.setOnClickListener(clickListener);
	}
	
	public void setClipListViewOnItemClcikListener(ClipListAdapter.ClipItemClickListener listener){
		adapter.setOnItemClickListener(listener);
	}

}
