/*
 * Image item with its own source type and second asset name, which decodeBitmap reads instead of
 * the inherited source and asset name; the resource id is still the inherited one.
 */
package app.model.image;

import android.graphics.Bitmap;

import app.core.graphics.bitmap.BitmapLoader;

public class ResourceImage extends ImageItem {

    protected ImageSource sourceType;
    protected String assetName2;

    public String getAssetName2() {
        return assetName2;
    }

    public ImageSource getSourceType() {
        return sourceType;
    }

    /**
     * Returns null when sourceType is unset or is neither RES nor ASSERT.
     */
    public Bitmap decodeBitmap() {

        if(sourceType ==null){
            return null;
        }
        if (sourceType == ImageSource.RES) {
            return BitmapLoader.decodeResource(getResources(), resId);
        } else if (sourceType == ImageSource.ASSERT) {
            return BitmapLoader.loadAsset(getResources(), assetName2);
        } else {
            return null;
        }

    }

    public void setAssetName2(String assetName2) {
        this.assetName2 = assetName2;
    }


    public void setSourceType(ImageSource sourceType) {
        this.sourceType = sourceType;
    }
}
