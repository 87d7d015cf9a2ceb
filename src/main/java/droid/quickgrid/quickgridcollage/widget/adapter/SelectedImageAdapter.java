/*
 * Shows the picked images as thumbnails, each with a delete icon whose tap is reported to an
 * AdapterView-style listener with the row position. The adapter keeps the caller's Uri list and
 * reads its size for the count. removeItem and updateItem only send RecyclerView notifications, so
 * the caller changes the list first and then calls them. Thumbnails load through the shared
 * BitmapCache. Each image carries its current Uri as a tag so that a late result for a reused row
 * is discarded.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.bitmap.BitmapCache;

import app.core.graphics.bitmap.BitmapLoader;
import app.core.graphics.util.DensityUtil;

import editor.lib.core.bitmap.BitmapLoadListener;

import droid.quickgrid.lib.view.image.IgnoreRecycleImageView;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageAdapter
        extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageHolder> {
    private Context context;
    private BitmapCache imageLoader;
    private List<SelectedImageHolder> holders;
    private AdapterView.OnItemClickListener listener;
    private List<Uri> uris;

    public SelectedImageAdapter(Context context, List<Uri> uriList) {
        this.holders = new ArrayList<>();
        this.imageLoader = BitmapCache.getInstance();
        this.context = context;
        this.uris = uriList;
    }

    @Override
    public void onBindViewHolder(final SelectedImageHolder holder, final int position) {
        // Rows whose Uri is null are skipped entirely, with no clearing, loading or click wiring.
        if (uris.get(position) != null) {
            // With the cache enabled the view just drops its bitmap; otherwise the bitmap is
            // recycled outright.
            if (imageLoader.isEnabled()) {
                holder.image.setImageBitmap(null);
            } else {
                BitmapLoader.recycle(holder.image);
            }

            final Uri uri = uris.get(position);
            // The tag holds this exact Uri object; the callback compares by reference, so only a
            // result for the same object is applied.
            holder.image.setTag(R.id.bg_icon_image, uri);
            imageLoader.loadBitmapSized(context, uri, new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // Null or recycled bitmaps, and results for a Uri the row no longer shows, are
                    // dropped.
                    if (bitmap == null || bitmap.isRecycled()
                            || holder.image.getTag(R.id.bg_icon_image) != uri) {
                        return;
                    }
                    holder.image.setImageBitmap(bitmap);
                }
            }, 80);

            if (holder.deleteIcon != null) {
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the position captured at bind; removeItem rebinds the later
                            // rows so their icons report updated positions.
                            listener.onItemClick(null, null, position, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public SelectedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_gallery_selected_item, null);
        // Each cell takes its content's width and the list's full height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));

        // On narrow screens: the root is 70dp wide, the frame is a 65dp square centred vertically
        // at the right, and the image is resized in place to 55dp.
        if (MemoryUtils.isNarrowScreen()) {
            View rootLayout = itemView.findViewById(R.id.root_layout);
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    DensityUtil.dpToPx(context, 70.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.setMinimumWidth(DensityUtil.dpToPx(context, 70.0F));

            int maskDimen = DensityUtil.dpToPx(context, 65.0F);
            int imageDimen = DensityUtil.dpToPx(context, 55.0F);
            View maskView = itemView.findViewById(R.id.bg_item_layout);
            FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(maskDimen, maskDimen);
            maskParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            maskView.setLayoutParams(maskParams);

            View imageView = itemView.findViewById(R.id.bg_icon_image);
            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            imageParams.width = imageDimen;
            imageParams.height = imageDimen;
            imageView.setLayoutParams(imageParams);
        }

        SelectedImageHolder holder = new SelectedImageHolder(itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onViewRecycled(SelectedImageHolder holder) {
    }

    /**
     * Only notifies, so uris must already be one shorter; for example, removing row 2 marks it
     * removed and then rebinds from 2 onward with a count equal to the list size.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, uris.size());
    }

    public void setItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.uris.size();
    }

    /**
     * Only notifies an insertion, so uris must already hold the new Uri at this position.
     */
    public void updateItem(int position) {
        notifyItemInserted(position);
    }

    /**
     * Caches the thumbnail and delete icon of one row; the delete icon may be absent, which bind
     * checks.
     */
    public class SelectedImageHolder extends RecyclerView.ViewHolder {
        private IgnoreRecycleImageView image;
        private ImageView deleteIcon;

        public SelectedImageHolder(View view) {
            super(view);
            this.image = (IgnoreRecycleImageView) view.findViewById(R.id.bg_icon_image);
            this.deleteIcon = (ImageView) view.findViewById(R.id.item_delete);
        }
    }
}
