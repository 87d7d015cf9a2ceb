/*
 * Shows the stickers of one StickerTypeList as grid cells, each with one image view sized from the
 * screen width. setStickerSource swaps the list and rebinds every cell. onBindViewHolder clears
 * the cell's image, records the sticker on the holder, and asks the shared ImageLoader for the
 * sticker's asset bitmap. The bitmap is applied only if the holder still shows that sticker when
 * the callback arrives. Clicks pass the bound item and position to the listener, which is read at
 * click time, so it can be set before or after binding.
 */
package app.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.model.image.ImageItem;
import app.core.graphics.util.DensityUtil;
import app.sticker.data.StickerTypeList;
import app.core.sticker.data.model.SimpleSticker;
import app.core.sticker.util.ImageLoader;
import droid.quickgrid.lib.view.image.IgnoreRecycleImageView;
import droid.quickgrid.quickgridcollage.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Sticker grid adapter.
 */
public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerViewHolder> {
    private Context context;
    private int spanCount;
    private ImageLoader imageLoader;
    private StickerTypeList stickerSource;
    private OnStickerClickListener clickListener;

    private List<StickerViewHolder> viewHolders = new ArrayList<>();
    /**
     * Pixels taken off each side of a cell when spanCount is not 3.
     */
    private int spacing = 30;

    public StickerGridAdapter(Context context, int spanCount) {
        this.context = context;
        this.spanCount = spanCount;

        imageLoader = ImageLoader.getInstance();
    }

    public void release() {

    }

    /**
     * Set source.
     *
     * @param source source.
     */
    public void setStickerSource(StickerTypeList source) {
        stickerSource = source;
        // The whole list is rebound, because the new source may differ in size and content.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        // Binding does nothing without a source, but getItemCount is then 0, so no bind is asked
        // for.
        if (stickerSource != null) {
            final SimpleSticker sticker = (SimpleSticker) stickerSource.getItem(position);
            if (holder.imageView.get() != null) {
                // A recycled cell would otherwise keep showing its previous sticker until the new
                // bitmap loads.
                holder.imageView.get().setImageBitmap(null);
                // This must be set before loadImage, so the callback below can compare it with the
                // sticker it was started for.
                holder.boundSticker = sticker;
                imageLoader.loadImage(context, sticker.getAssetName(), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap) {
                        // Loads run out of step with recycling. If the holder has been rebound to
                        // another sticker meanwhile, this stale bitmap is dropped and does not
                        // overwrite the newer one.
                        if (holder.boundSticker == sticker) {
                            holder.imageView.get().setImageBitmap(bitmap);
                        }
                    }
                });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != clickListener) {
                        // position is the one captured at bind time, and the item is fetched from
                        // whatever stickerSource holds when the click happens.
                        clickListener.onStickerClick(stickerSource.getItem(position), position);
                    }
                }
            });
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        StickerViewHolder holder = new StickerViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_sticker_item, null, true));
        // The width and height use the same formula, so cells are square. For a 1080 px screen,
        // three columns give 1080 / 4 = 270 px, and any other count gives 1080 / 5 - 30 = 186 px
        // with the default spacing.
        int itemLen = spanCount == 3 ? DensityUtil.getScreenWidth(viewGroup.getContext()) / 4
                : DensityUtil.getScreenWidth(viewGroup.getContext()) / 5 - spacing;
        int itemHeight = spanCount == 3 ? DensityUtil.getScreenWidth(viewGroup.getContext()) / 4
                : DensityUtil.getScreenWidth(viewGroup.getContext()) / 5 - spacing;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(itemLen, itemHeight);
        frameParams.gravity = Gravity.CENTER;
        // A 10 dp gap above each image, converted to pixels for this device.
        frameParams.topMargin = DensityUtil.dpToPx(viewGroup.getContext(), 10.0F);
        holder.imageView.get().setLayoutParams(frameParams);
        viewHolders.add(holder);
        return holder;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        clickListener = listener;
    }

    /**
     * OnStickerClickListener.
     */
    public interface OnStickerClickListener {
        void onStickerClick(ImageItem sticker, int position);
    }

    /**
     * Set the spacing subtracted from the item size when not using three columns, the default is 30.
     */
    public void setItemSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public int getItemCount() {
        // Without a source the grid is empty.
        return stickerSource != null ? stickerSource.getCount() : 0;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        /**
         * The view is held weakly. onBindViewHolder checks get() for null before using it.
         */
        private WeakReference<IgnoreRecycleImageView> imageView;
        /**
         * The sticker this holder was last bound to, compared by identity in the load callback.
         */
        private SimpleSticker boundSticker;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = new WeakReference<>((IgnoreRecycleImageView) itemView.findViewById(R.id.sticker_item));
        }
    }
}
