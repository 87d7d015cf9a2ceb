/*
 * Describes one selectable image and loads its bitmap from the source it names. loadBitmap decodes
 * an app resource for RES, reads an asset for ASSERT, and otherwise returns the stored bitmap.
 * Both decodes need setContext first, since the Resources come from that Context.
 */
package app.model.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import app.core.graphics.bitmap.BitmapLoader;

public class ImageItem {

    public enum ImageSource {
        RES, ASSERT, FILTERED, ONLINE, CACHE, COLOR
    }

    private Bitmap bitmap;

    protected Context context;

    /**
     * -1 marks that no resource id is set.
     */
    protected int resId = -1;

    protected String assetName;

    private String label;
    protected ImageSource source;
    private String tag;
    private boolean selected=false;

    public Bitmap loadBitmap() {

        // This check runs before the source is read, so an item with neither an asset name nor a
        // resource id returns null for every source.
        if (assetName == null && resId == -1) {

            return null;
        }

        Bitmap out;

        if (source == ImageSource.RES) {
            out = BitmapLoader.decodeResource(getResources(), resId);
        } else if (source == ImageSource.ASSERT) {
            out = BitmapLoader.loadAsset(getResources(), assetName);
        } else{
            out = bitmap;
        }
        return out;

    }


    public String getAssetName() {
        return assetName;
    }

    public ImageSource getSource() {
        return source;
    }

    public Boolean isSelected() {
        return selected;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns null until setContext has been given a context.
     */
    public Resources getResources(){
        if(context !=null){
            return context.getResources();
        }
        return null;
    }

    public String getTag() {
        return tag;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setSource(ImageSource source) {
        this.source = source;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
