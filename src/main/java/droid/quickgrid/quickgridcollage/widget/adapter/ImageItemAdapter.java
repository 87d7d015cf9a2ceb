/*
 * Lists border items from the BorderRepository instance in a RecyclerView, reusing the background
 * item layout, with a mask over the selected row. Each bind first recycles the bitmap the reused
 * holder still shows, then loads the item's bitmap and uses its tag as the label. A tap moves the
 * selection before notifying the listener, so the highlight changes even when no listener is set.
 * The selected index starts at 1 rather than 0.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.background.BorderItem;
import app.background.BorderRepository;
import app.model.image.ImageItem;

import app.core.graphics.bitmap.BitmapLoader;
import app.core.graphics.util.DensityUtil;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

import java.util.ArrayList;
import java.util.List;

public class ImageItemAdapter
        extends RecyclerView.Adapter<ImageItemAdapter.ImageItemHolder> {
    private Context context;
    private List<ImageItemHolder> holders;

    /**
     * Starts at 1, so the second row is highlighted before any tap.
     */
    private int selectedPosition = 1;
    private BorderRepository dataManager;
    private ImageItemClickListener listener;

    public ImageItemAdapter(Context context) {
        this.context = context;
        this.holders = new ArrayList<>();
        this.dataManager = BorderRepository.getInstance(context);
    }

    @Override
    public ImageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell takes its content's width and the list's full height.
        View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_bg_image_item, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        // On narrow screens the root becomes 70dp wide, and the image frame and its inner layout
        // become 50dp squares.
        if (MemoryUtils.isNarrowScreen()) {
            View imageLayout = itemView.findViewById(R.id.root_layout);
            imageLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    DensityUtil.dpToPx(context, 70.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            imageLayout.setMinimumWidth(DensityUtil.dpToPx(context, 70.0F));
            int maskDimen = DensityUtil.dpToPx(context, 50.0F);
            itemView.findViewById(R.id.bg_item_top_rl).setLayoutParams(
                    new FrameLayout.LayoutParams(maskDimen, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.findViewById(R.id.bg_item_layout).setLayoutParams(
                    new RelativeLayout.LayoutParams(maskDimen, maskDimen));
        }
        ImageItemHolder holder = new ImageItemHolder(itemView);
        this.holders.add(holder);
        return holder;
    }

    /**
     * Rebinds the new and previous rows so only they toggle their mask; for example, the initial 1
     * moving to 4 notifies 4 and then 1.
     */
    public void updateSelection(int position) {
        int lastPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(position);
        notifyItemChanged(lastPosition);
    }

    public void setItemClickListener(ImageItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the repository, which must return a BorderItem at each of these
        // positions.
        return this.dataManager.getCount();
    }

    @Override
    public void onBindViewHolder(final ImageItemHolder holder, final int position) {
        // Frees the thumbnail a reused holder still shows before loading this row's bitmap.
        BitmapLoader.recycle(holder.image);
        // getItem must return a BorderItem here, or the cast throws.
        ImageItem item = (BorderItem) this.dataManager.getItem(position);
        holder.image.setImageBitmap(item.loadBitmap());
        holder.nameText.setText(item.getTag());
        if (position == this.selectedPosition) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }
        // Narrow screens drop the label's top margin to match the smaller cell.
        if (MemoryUtils.isNarrowScreen()) {
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            textParams.topMargin = 0;
            holder.nameText.setLayoutParams(textParams);
        }
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves before the listener runs, and the position is the one
                // captured when this row was bound.
                updateSelection(position);
                if (listener != null) {
                    listener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    public interface ImageItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches the thumbnail, mask and label views of one row and applies the app font to the label.
     */
    public class ImageItemHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View maskView;
        private TextView nameText;

        public ImageItemHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.bg_icon_image);
            this.maskView = itemView.findViewById(R.id.bg_icon_image_mask);
            this.nameText = (TextView) itemView.findViewById(R.id.bg_itme_name);
            this.nameText.setTypeface(CollageQuickApplication.gothamFont);
        }
    }
}
