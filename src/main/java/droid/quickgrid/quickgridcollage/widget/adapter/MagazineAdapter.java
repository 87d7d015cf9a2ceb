/*
 * Lists magazine templates from MagazineManager in a staggered grid after a full-width header row
 * at position 0, so template i sits at adapter position i + 1. Each bound cell loads its template
 * bitmap and sizes itself to about half the screen width, with a height that keeps the bitmap's
 * aspect ratio. Every holder ever created is remembered so that releaseBitmaps can pass their
 * images to BitmapLoader.recycle. Recycled cells are reported to an optional listener.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.model.image.ImageItem;
import app.model.provider.ImageProvider;
import app.core.graphics.bitmap.BitmapLoader;
import app.core.graphics.util.DensityUtil;
import lib.collage.resource.background.MagazineManager;
import lib.collage.resource.background.MagazineTemplate;

import droid.quickgrid.quickgridcollage.R;

import java.util.ArrayList;
import java.util.List;

public class MagazineAdapter extends RecyclerView.Adapter<MagazineAdapter.MagazineHolder> {
    private ImageProvider dataSource;
    private OnItemRecycledListener recycleListener;
    private Context context;
    /**
     * Every holder created, header included, for use by releaseBitmaps.
     */
    private List<MagazineHolder> holders = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;

    public MagazineAdapter(Context context) {
        this.context = context;
        dataSource = MagazineManager.getInstance(context);
    }

    @Override
    public MagazineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_select_magzine, null);
        MagazineHolder holder = new MagazineHolder(view);
        holders.add(holder);
        // Only template cells look up the image view; the header holder keeps it null.
        if (viewType == 1) {
            holder.imageView = (ImageView) view.findViewById(R.id.select_magzine_img);
        }
        return holder;
    }

    public void releaseBitmaps() {
        for (MagazineHolder holder : holders) {
            BitmapLoader.recycle(holder.imageView);
        }
    }

    @Override
    public void onViewRecycled(MagazineHolder holder) {
        super.onViewRecycled(holder);
        // The holder's item is cast to MagazineTemplate; a header holder never sets it, so it
        // stays null.
        if (recycleListener != null)
            recycleListener.onItemRecycled((MagazineTemplate) holder.item);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header.
        return dataSource.getCount() + 1;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemRecycledListener(OnItemRecycledListener listener) {
        recycleListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        return 1;
    }

    @Override
    public void onBindViewHolder(MagazineHolder holder, final int position) {
        if (holder.getItemViewType() == 0) {
            // The header spans all columns at 45 dp tall and shows no image.
            int width = ViewGroup.LayoutParams.MATCH_PARENT, height = DensityUtil.dpToPx(context, 45);
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(width, height);
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
            return;
        }
        // The reused holder's previous image goes to BitmapLoader.recycle before this slot's
        // bitmap is loaded.
        BitmapLoader.recycle(holder.imageView);
        ImageItem item = dataSource.getItem(position - 1);
        Bitmap curBitmap = item.loadBitmap();
        holder.imageView.setImageBitmap(curBitmap);
        int vertical = DensityUtil.dpToPx(context, 5);
        int horizontal = DensityUtil.dpToPx(context, 8);
        holder.imageView.setPadding(horizontal, vertical, horizontal, vertical);
        // Width is half the screen minus the side padding, and the image area is that width minus
        // both side paddings. Its height follows the bitmap's ratio, plus both vertical paddings.
        // Example with 16 px sides and 10 px vertical padding on a 1080 px screen and a 600 by 300
        // bitmap: width 524, image width 492, height 492 / 2 + 20 = 266.
        int width = DensityUtil.getScreenWidth(context) / 2 - horizontal;
        float ratio = (float) curBitmap.getWidth() / curBitmap.getHeight();
        int height = (int) ((width - horizontal * 2) / ratio) + vertical * 2;
        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(width, height);
        holder.itemView.setLayoutParams(lp);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the template index without the header offset, with no parent view
                    // and id 0.
                    itemClickListener.onItemClick(null, null, position - 1, 0);
                }
            }
        });
        holder.item = item;
    }

    public class MagazineHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageItem item;

        public MagazineHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemRecycledListener {
        void onItemRecycled(MagazineTemplate item);
    }
}
