/*
 * Feeds a Gallery widget one color swatch per palette entry: getCount takes the item count from
 * ColorPalette.count, and getView paints each BorderImageView background with
 * ColorPalette.getColor(position). setItemSize must run before views are created, because the size
 * is applied only to newly built views.
 */
package app.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import app.core.graphics.util.DensityUtil;

import droid.quickgrid.lib.view.image.BorderImageView;

public class GalleryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Pixel size for new item views; it stays 0 until setItemSize converts the dp values.
     */
    private int width = 0;
    private int height = 0;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    public void setItemSize(int widthDp, int heightDp) {
        this.width = DensityUtil.dpToPx(context, widthDp);
        this.height = DensityUtil.dpToPx(context, heightDp);
    }

    public int getCount() {
        return ColorPalette.count;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BorderImageView img;
        if (convertView == null) {
            img = new BorderImageView(context);
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(width, height);
            img.setLayoutParams(layoutParams);

        } else {
            // A reused view keeps the layout size it was built with, so a later setItemSize call
            // does not resize it.
            img = (BorderImageView) convertView;

        }
        img.setBackgroundColor(ColorPalette.getColor(position));

        return img;
    }
}
