/*
 * Feeds a RecyclerView of background choices of one BackgroundType, reading the count and each
 * entry by position from the shared BackgroundCatalog. Each bound row shows the entry's bitmap and
 * text and shows a mask only on the selected position. On click, a row reports its position to an
 * AdapterView-style listener and then moves the selection highlight. Every created holder is kept
 * so recycleBitmaps can free all icon bitmaps at once, and narrow screens get smaller item sizes
 * at creation and bind time.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import app.background.BackgroundCatalog;
import app.background.BackgroundType;
import app.background.BaseBackground;
import app.bitmap.BitmapRecycler;
import app.core.graphics.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景的Adapter
 */
public class BgAdapter extends RecyclerView.Adapter<BgAdapter.ColorHolder> {
    private Context context;
    /**
     * Catalog singleton. Both getItemCount and onBindViewHolder query it with bgType, so they
     * agree only while the catalog's contents don't change.
     */
    private BackgroundCatalog manager;
    /**
     * Grows by one for each created holder and is never trimmed, so recycleBitmaps reaches rows
     * currently on screen as well as recycled ones.
     */
    private List<ColorHolder> holders;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * The COLOR default is replaced by the constructor argument.
     */
    private BackgroundType bgType = BackgroundType.COLOR;

    /**
     * Starts at 0, so the first item shows the mask until another one is chosen.
     */
    private int selectedPos;

    public BgAdapter(Context context, BackgroundType type) {
        this.context = context;
        this.manager = BackgroundCatalog.getInstance(context);
        this.holders = new ArrayList<>();
        bgType = type;
    }

    /**
     * Redraws the new and old positions so that only the new one keeps the mask. For -1 the field
     * is updated without any refresh.
     */
    private void updateSelected(int position) {
        int former = selectedPos;
        selectedPos = position;
        if (position != -1) {
            notifyItemChanged(position);
            notifyItemChanged(former);
        }
    }

    public void recycleBitmaps() {
        for (ColorHolder holder : holders) {
            BitmapRecycler.recycleImageView(holder.icon);
        }
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        // Casts the catalog entry to BaseBackground and loads its bitmap on every bind, on the
        // calling thread.
        BaseBackground bgInfo = (BaseBackground) manager.getBackgroundOf(position,bgType);
        holder.icon.setImageBitmap(bgInfo.loadBitmap());
        // Color entries show getName, and every other type shows getLabel.
        if(bgInfo.getType()==BackgroundType.COLOR){
            holder.nameText.setText(bgInfo.getName());
        }else{
            holder.nameText.setText(bgInfo.getLabel());
        }

        if (position != selectedPos) {
            holder.mask.setVisibility(View.INVISIBLE);
        } else {
            // At the selected position, item 2 of the COLOR list uses the white mask shape; any
            // other selected item uses the default shape.
            if(selectedPos==2 && bgType == BackgroundType.COLOR){
                holder.mask.setBackgroundResource(R.drawable.icon_collage_mask_shape_white);
            }else{
                holder.mask.setBackgroundResource(R.drawable.icon_collage_mask_shape);
            }

            holder.mask.setVisibility(View.VISIBLE);
        }
        // The listener receives a null parent and view, the bound position and id 0. The highlight
        // moves only when a listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, null, position, 0);
                    updateSelected(position);
                }
            }
        });

        // Narrow screens drop the name's top margin to fit the 50 dp icon area set in
        // onCreateViewHolder.
        if(MemoryUtils.isNarrowScreen()){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.nameText.getLayoutParams();
            lp.topMargin = 0;
            holder.nameText.setLayoutParams(lp);
        }
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the RecyclerView layout params are set right after.
        View view = inflater.inflate(R.layout.view_bg_image_item, null);

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // Example: on a narrow screen each item becomes 70 dp wide with a 50 dp square icon block.
        if(MemoryUtils.isNarrowScreen()){
            View layout = view.findViewById(R.id.root_layout);
            layout.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(context,70),ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setMinimumWidth(DensityUtil.dpToPx(context,70));
            RelativeLayout.LayoutParams lp = null;
            int size = DensityUtil.dpToPx(context,50);
            lp = new RelativeLayout.LayoutParams(size,size);
            view.findViewById(R.id.bg_item_top_rl).setLayoutParams(new FrameLayout.LayoutParams(size,FrameLayout.LayoutParams.WRAP_CONTENT));
            view.findViewById(R.id.bg_item_layout).setLayoutParams(lp);
        }

        ColorHolder holder = new ColorHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onViewRecycled(ColorHolder holder) {
        // Frees the icon bitmap as soon as a row is recycled; onBindViewHolder loads a fresh one
        // when the row is reused.
        BitmapRecycler.recycleImageView(holder.icon);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Sets the highlight without notifying; the caller must refresh the list for the change to
     * show.
     */
    public void setSelectedPosition(int position) {
        selectedPos = position;
    }

    @Override
    public int getItemCount() {
        return manager.countByType(bgType);
    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View mask;
        private TextView nameText;

        public ColorHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.bg_icon_image);
            mask = v.findViewById(R.id.bg_icon_image_mask);

            nameText = (TextView) v.findViewById(R.id.bg_itme_name);
            nameText.setTypeface(CollageQuickApplication.gothamFont);

        }
    }
}
