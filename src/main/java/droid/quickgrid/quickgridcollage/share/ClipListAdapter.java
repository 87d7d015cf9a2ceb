/*
 * RecyclerView adapter that shows each string of a list as a text row and reports row taps to a
 * single listener. The list is held by reference, so changes to it appear after a notify call. The
 * listener must be set before any row is tapped, or the tap dereferences null.
 */
package droid.quickgrid.quickgridcollage.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

import java.util.List;

public class ClipListAdapter extends
		RecyclerView.Adapter<ClipListAdapter.ClipItemViewHolder> {

	private List<String> clips;
	private Context context;
	private ClipItemClickListener itemClickListener;

	public ClipListAdapter(Context context, List<String> clips) {
		this.context = context;
		this.clips = clips;
	}

	@Override
	public void onBindViewHolder(final ClipItemViewHolder holder, final int pos) {
		final String clipText = clips.get(pos);
		holder.clipText.setText(clipText);
		holder.clipText.setTag(clipText);
		holder.clipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the position captured at bind time, which stays accurate only while the
				// list is unchanged between binds.
				itemClickListener.onItemClick(holder.clipText, pos);
			}
		});
		holder.clipText.setTypeface(CollageQuickApplication.gothamFont);
		// Hides the divider under the last row only. The else branch matters because recycled
		// holders keep their old visibility. With three clips, row 2 hides the divider and rows 0
		// and 1 show it.
		if(pos == clips.size() - 1) {
			holder.boundary.setVisibility(View.INVISIBLE);
		} else {
			holder.boundary.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public ClipItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflated without a parent, so the row gets explicit full-width, wrap-height RecyclerView
		// params.
		View view = mInflater.inflate(R.layout.item_clip_list, null, true);
		view.setLayoutParams(new RecyclerView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ClipItemViewHolder(view);
	}

	public void setOnItemClickListener(ClipItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return clips.size();
	}

	public class ClipItemViewHolder extends RecyclerView.ViewHolder {
		private TextView clipText;
		private View boundary;

		public ClipItemViewHolder(View itemView) {
			super(itemView);
			clipText = (TextView) itemView.findViewById(R.id.txt_clip_item);
			boundary = itemView.findViewById(R.id.boundary);
		}

	}

	public interface ClipItemClickListener {
		public void onItemClick(View v, int position);
	}

}
