/*
 * Shows a horizontally scrolling list of image items through ImageItemAdapter. It forwards
 * item-click listeners and the selected position to that adapter. The adapter and list are created
 * once at construction, so both setters act on the same adapter for the whole life of the view.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.widget.adapter.ImageItemAdapter;

public class ScrapBorderBar extends FrameLayout {
	private RecyclerView recyclerView;
	private ImageItemAdapter adapter;

	private LinearLayoutManager layoutManager;

	public ScrapBorderBar(Context context) {
		this(context, null);
	}

	public ScrapBorderBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrapBorderBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_scrap_border, this, true);
		// The empty click handler makes the border panel clickable, so taps between items are
		// consumed rather than falling through to views beneath.
		findViewById(R.id.rl_border).setOnClickListener(new BorderClickListener());

		layoutManager = new LinearLayoutManager(this.getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		recyclerView = (RecyclerView) findViewById(R.id.list_border);
		adapter = new ImageItemAdapter(this.getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	public void setOnItemClickListener(ImageItemAdapter.ImageItemClickListener listener){
		if(adapter!=null){
			adapter.setItemClickListener(listener);
		}
	}

	public void setSelectPos(int pos){
		if(adapter !=null){
			// The adapter holds the selection; this view keeps no position of its own.
			adapter.updateSelection(pos);
		}
	}

	class BorderClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}

	}
}
