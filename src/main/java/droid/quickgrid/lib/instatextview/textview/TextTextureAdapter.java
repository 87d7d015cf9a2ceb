/*
 * Each method asks TextureManager's shared instance afresh for the count and the items, so the
 * gallery follows that manager's current contents; item ids are simply the positions.
 */
package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import base.lib.core.text.texture.manager.TextureManager;

/**
 * The TextureManager textures as tiles for the text texture gallery; item = TextureItem.
 */
public class TextTextureAdapter extends BaseAdapter {
    private Context context;

    public TextTextureAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TextureManager.getInstance(this.context).getCount();
    }

    @Override
    public Object getItem(int position) {
        return TextureManager.getInstance(this.context).getRes(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be an ImageView made by this adapter.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(this.context);
            // Set only on new views; recycled ones keep it.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The tile's bitmap is decoded on every call, including when a recycled view is rebound to
        // another position.
        view.setImageBitmap(TextureManager.getInstance(this.context).getRes(position).decodeBitmap());
        return view;
    }
}
