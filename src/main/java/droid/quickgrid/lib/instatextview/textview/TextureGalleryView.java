package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import app.core.graphics.util.DensityUtil;
import base.lib.core.text.texture.TextureItem;
import droid.quickgrid.lib.sysbackground.widget.colorgallery.ColorGalleryView;

/**
 * The colour gallery with texture tiles from the given adapter in place of the swatches: the same
 * pointer and selection rules, but selections are reported with their TextureItem.
 */
public class TextureGalleryView extends ColorGalleryView {
    private BaseAdapter adapter;
    private OnTextureChangedListener listener;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public interface OnTextureChangedListener {
        void onTextureChanged(TextureItem item, int position);
    }

    public TextureGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public void setOnChangedListener(OnTextureChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void reportSelection(int position) {
        if (this.listener != null) {
            this.listener.onTextureChanged((TextureItem) this.adapter.getItem(position), position);
        }
    }

    /**
     * Tiles wDp x hDp, spacing px apart; relayout lays them out again at once;
     * views made before keep their size.
     */
    @Override
    public void setGalleryItemSize(int wDp, int hDp, int spacing, boolean relayout) {
        this.itemWidth = DensityUtil.dpToPx(getContext(), wDp);
        this.itemHeight = DensityUtil.dpToPx(getContext(), hDp);
        setSpacing(spacing);
        if (relayout) {
            requestLayout();
        }
    }

    /**
     * The adapters' tiles come without layout params, so they get the item size here.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new Gallery.LayoutParams(this.itemWidth, this.itemHeight);
    }
}
