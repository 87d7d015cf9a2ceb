/*
 * Lists one thumbnail per background image Uri in a RecyclerView and marks the selected one with a
 * mask view. The constructor wraps each Uri in a PhotoBackground once. onBindViewHolder loads that
 * item's bitmap, labels the row "B" plus its 1-based position, and wires a tap that reports to the
 * registered listener and then moves the selection. The selected index is a static field, so every
 * instance shares it, and setSelectedPosition can change it from outside. Each created holder is
 * kept so that recycleImages can release all thumbnail bitmaps in one pass.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.background.PhotoBackground;

import app.core.graphics.bitmap.BitmapLoader;
import app.core.graphics.util.DensityUtil;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter
        extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {
    /**
     * Static, so a selection outlives any single adapter and is shared by all instances; it starts
     * at the first row.
     */
    private static int selectedPosition = 0;
    private Context context;
    private List<Uri> uris;
    /**
     * Built once in the constructor and index-aligned with uris as they were then, while
     * getItemCount reads uris itself.
     */
    private List<PhotoBackground> items = new ArrayList<>();
    /**
     * Every holder this adapter has created, kept only so recycleImages can reach their image
     * views.
     */
    private List<BackgroundHolder> holders;
    private BackgroundClickListener clickListener;

    public BackgroundAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.uris = uris;
        this.holders = new ArrayList<>();
        for (Uri uri : uris) {
            PhotoBackground item = new PhotoBackground();
            item.setContext(context);
            item.setImageUri(uri);
            this.items.add(item);
        }
    }

    /**
     * Stores the index only and notifies no rows, so the highlight moves when rows next bind.
     */
    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(BackgroundHolder holder, final int position) {
        PhotoBackground item = items.get(position);
        // The bitmap is loaded from the item on every bind, and labels are 1-based, so position 0
        // shows "B1".
        holder.image.setImageBitmap(item.loadBitmap());
        holder.nameText.setText("B" + (position + 1));
        // INVISIBLE rather than GONE keeps the mask's space, so selected and unselected rows lay
        // out the same.
        if (position == selectedPosition) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing, not even move the highlight; the position
                // used is the one captured when this row was bound.
                if (clickListener != null) {
                    clickListener.onItemClick(holder.itemView, position);
                    updateSelection(position);
                }
            }
        });
        // Narrow screens also drop the label's top margin to match the smaller cell built in
        // onCreateViewHolder.
        if (MemoryUtils.isNarrowScreen()) {
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            textParams.topMargin = 0;
            holder.nameText.setLayoutParams(textParams);
        }
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_bg_image_item, null, true);
        // On narrow screens the root becomes 70dp wide and full height, and the image frame and
        // its inner layout become 50dp squares.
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

        BackgroundHolder holder = new BackgroundHolder(itemView);
        this.holders.add(holder);
        return holder;
    }

    /**
     * Rebinds only the new and previous rows so exactly those two toggle their mask; for example,
     * moving from 2 to 5 notifies 5 and then 2. Passing -1 stores it without notifying anything,
     * so the old row keeps its mask until it rebinds.
     */
    public void updateSelection(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        if (position != -1) {
            notifyItemChanged(position);
            notifyItemChanged(lastPosition);
        }
    }

    public void setClickListener(BackgroundClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor.
        return this.uris.size();
    }

    /**
     * Recycles the bitmap of every holder created, whether or not it is currently on screen.
     */
    public void recycleImages() {
        for (BackgroundHolder holder : this.holders) {
            BitmapLoader.recycle(holder.image);
        }
    }

    public interface BackgroundClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches the thumbnail, selection mask and label views of one row and applies the app font to
     * the label.
     */
    public class BackgroundHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View maskView;
        private TextView nameText;

        public BackgroundHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.bg_icon_image);
            this.maskView = view.findViewById(R.id.bg_icon_image_mask);
            this.nameText = (TextView) view.findViewById(R.id.bg_itme_name);
            this.nameText.setTypeface(CollageQuickApplication.gothamFont);
        }
    }
}
