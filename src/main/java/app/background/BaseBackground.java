/*
 * Loads background images, downsampling asset sources by how much memory the device has, and
 * records a name and a BackgroundType. Non-asset sources go to the inherited loading and decoding.
 */
package app.background;

import android.graphics.Bitmap;

import app.core.graphics.bitmap.BitmapLoader;
import app.model.image.ResourceImage;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

public class BaseBackground extends ResourceImage{
	private String name;
	/**
	 * Stays IMAGE until setType is called.
	 */
	private BackgroundType type = BackgroundType.IMAGE;
	
	@Override
	public Bitmap loadBitmap() {
		if (getSource() != ImageSource.ASSERT) {
			return  super.loadBitmap();
		}
		// Asset images are downsampled on devices with less memory
		if (CollageQuickApplication.isLowRamDevice) {
			return BitmapLoader.loadAssetBitmap(getResources(), getAssetName(), 4);
		}
		if (CollageQuickApplication.isMidRamDevice) {
			return BitmapLoader.loadAssetBitmap(getResources(), getAssetName(), 2);
		}
		// Only devices flagged neither low- nor mid-RAM reach this full-size load.
		return BitmapLoader.loadAsset(getResources(), getAssetName());
	}
	
	@Override
	public Bitmap decodeBitmap() {
		// Unlike loadBitmap, this reads sourceType and assetName2 directly, returns null when no
		// source is set, and downsamples only on low-RAM devices, by 2 rather than 4.
		if (sourceType == null)return null;
		if (sourceType != ImageSource.ASSERT) {
			return  super.decodeBitmap();
		}
		if (CollageQuickApplication.isLowRamDevice) {
			return BitmapLoader.loadAssetBitmap(getResources(), assetName2 , 2);
		}
		return BitmapLoader.loadAsset(getResources(), assetName2);
	}


	public BackgroundType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setType(BackgroundType type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	
}
