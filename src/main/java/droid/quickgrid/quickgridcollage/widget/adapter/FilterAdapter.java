/*
 * Lists filter previews from the FilterRepository instance in a RecyclerView and marks the
 * selected one. Each bind installs a callback on the FilterItem so its preview bitmap lands in
 * that holder's image when it is ready. It also sets the name and a selected or normal indicator,
 * and shows the adjust icon only on a selected row other than row 0. A tap goes to an
 * AdapterView-style listener and then moves the selection, rebinding the old and new rows. release
 * recycles every holder's preview and resets the repository.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.background.FilterRepository;
import app.model.image.BitmapCallback;

import editor.lib.filter.res.FilterItem;
import app.core.graphics.bitmap.BitmapLoader;
import app.core.graphics.util.DensityUtil;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter
        extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private Context context;
    private List<FilterHolder> holders;
    private FilterRepository filterManager;
    /**
     * Defaults to 0, so row 0 is selected until the first tap.
     */
    private int selectedPosition;
    private AdapterView.OnItemClickListener listener;


    public FilterAdapter(Context context) {
        this.holders = new ArrayList<>();
        this.context = context;
        this.filterManager = FilterRepository.getInstance(context);
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, final int position) {
        final FilterItem item = (FilterItem) this.filterManager.getItem(position);
        // The item pushes its preview through this callback; null or recycled bitmaps are skipped
        // so the view never draws one.
        item.setCallback(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    holder.listImage.setImageBitmap(bitmap);
                }
            }
        });

        // On narrow screens names are GONE to free room, while items with hidden names use
        // INVISIBLE and keep their space.
        if (item.isNameVisible()) {
            holder.nameText.setText(item.getName());
            holder.nameText.setVisibility(MemoryUtils.isNarrowScreen() ? View.GONE : View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.INVISIBLE);
        }
        // Row 0 never shows the adjust icon, even when it is selected.
        if (position == this.selectedPosition) {
            holder.selectIcon.setImageResource(R.drawable.filter_selected);
            if (position != 0) {
                holder.adjustImage.setVisibility(View.VISIBLE);
            } else {
                holder.adjustImage.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.selectIcon.setImageResource(R.drawable.filter_normal);
            holder.adjustImage.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets null for parent and view and 0 for id, so only the position
                // carries meaning. With no listener a tap neither reports nor changes the
                // selection.
                if (listener != null) {
                    listener.onItemClick(null, null, position, 0);
                    updateSelection(position);
                }
            }
        });
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_filter_item, null);
        // Each cell takes its content's width and the list's full height.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));

        // On narrow screens: the root is 70dp wide, the item frame is 55x61dp centred, the
        // selection bar is 55x6dp at the bottom, and the name is hidden.
        if (MemoryUtils.isNarrowScreen()) {
            View rootLayout = view.findViewById(R.id.root_layout);
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    DensityUtil.dpToPx(context, 70.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.setMinimumWidth(DensityUtil.dpToPx(context, 70.0F));

            View itemLayout = view.findViewById(R.id.filter_item_layout);
            FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 55.0F), DensityUtil.dpToPx(context, 61.0F));
            itemParams.gravity = Gravity.CENTER;
            itemLayout.setLayoutParams(itemParams);

            View selectedLayout = view.findViewById(R.id.selected_item_layout);
            LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 55.0F), DensityUtil.dpToPx(context, 6.0F));
            selectedParams.gravity = Gravity.BOTTOM;
            selectedLayout.setLayoutParams(selectedParams);

            TextView nameText = (TextView) view.findViewById(R.id.filter_item_name_text);
            nameText.setVisibility(View.GONE);
        }

        FilterHolder holder = new FilterHolder(view);
        this.holders.add(holder);
        return holder;
    }

    /**
     * Rebinds the newly selected row and the previous one; for example, 3 to 7 notifies 7 and then
     * 3, and reselecting the same row notifies it twice.
     */
    public void updateSelection(int position) {
        int lastPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(position);
        notifyItemChanged(lastPosition);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the repository, so it must agree with the positions getItem
        // accepts.
        return this.filterManager.getCount();
    }

    /**
     * Recycles the previews of every holder ever created and then calls resetAll on the repository
     * obtained in the constructor.
     */
    public void release() {
        for (FilterHolder vh : this.holders) {
            BitmapLoader.recycle(vh.listImage);
        }
        if (this.filterManager != null) {
            this.filterManager.resetAll();
        }
    }

    /**
     * Caches the adjust icon, preview, selection indicator and name views of one row and applies
     * the app font to the name.
     */
    public class FilterHolder extends RecyclerView.ViewHolder {
        private ImageView adjustImage;
        private ImageView listImage;
        private ImageView selectIcon;
        private TextView nameText;

        public FilterHolder(View view) {
            super(view);
            this.adjustImage = (ImageView) view.findViewById(R.id.adjsut_item_image);
            this.listImage = (ImageView) view.findViewById(R.id.list_item_image);
            this.nameText = (TextView) view.findViewById(R.id.filter_item_name_text);
            this.selectIcon = (ImageView) view.findViewById(R.id.img_select);
            this.nameText.setTypeface(CollageQuickApplication.gothamFont);
        }
    }
}
