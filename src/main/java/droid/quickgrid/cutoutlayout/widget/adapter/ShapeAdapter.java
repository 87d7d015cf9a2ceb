/*
 * Lists the shapes of the ShapeSource singleton as 80dp-wide thumbnails and marks one as selected.
 * Binding loads each item's bitmap and tags the row with its ImageItem. A click notifies the
 * listener with the row view and position, then moves the selection marker.
 */
package droid.quickgrid.cutoutlayout.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lib.base.shape.source.ShapeSource;
import app.model.image.ImageItem;
import app.core.graphics.util.DensityUtil;
import droid.quickgrid.quickgridcollage.R;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeHolder> {

    private ShapeSource source;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first shape shows as selected before any click.
     */
    private int selectedPosition = 0;

    public ShapeAdapter(Context context) {
        this.context = context;
        source = ShapeSource.getInstance(context);
    }

    @Override
    public ShapeHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the 80dp by match-parent params are set here
        // by hand.
        View view = inflater.inflate(R.layout.item_shape, null,true);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(DensityUtil.dpToPx(context,80),
                RecyclerView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return new ShapeHolder(view);
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    /**
     * Both the old and new rows are refreshed so only one marker shows; selecting the current
     * position refreshes that row twice.
     */
    public void setSelectedPosition(int position) {
        int cachePosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(cachePosition);
        notifyItemChanged(selectedPosition);
    }



    class ShapeHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView select;

        public ShapeHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.img_res);
            select = view.findViewById(R.id.img_select);
        }
    }

    @Override
    public int getItemCount() {
        return source.getCount();
    }

    @Override
    public void onBindViewHolder(final ShapeHolder shapeHolder, final int position) {
        ImageItem item = source.getItem(position);
        shapeHolder.imageView.setImageBitmap(item.loadBitmap());
        // The tag lets a click listener recover the ImageItem from the view it receives.
        shapeHolder.itemView.setTag(item);
        shapeHolder.select.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);

        // The position is fixed at bind time, and the listener runs before setSelectedPosition
        // moves the marker.
        shapeHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(shapeHolder.itemView,position);
                setSelectedPosition(position);
            }
        });

    }
}
