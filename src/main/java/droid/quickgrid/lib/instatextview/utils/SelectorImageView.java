package droid.quickgrid.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.graphics.bitmap.BitmapLoader;

/**
 * ImageView with a normal and a pressed image read from assets. The pressed image shows while the
 * view is selected, or pressed when the touch flag is on; otherwise the normal one shows.
 */
public class SelectorImageView extends ImageView {
    private String imgPath;
    private String imgPressedPath;
    private Bitmap image;
    private Bitmap pressedImage;
    private Bitmap shown;
    private boolean touchFlag = true;

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.shown = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setImgPath(String assetPath) {
        this.imgPath = assetPath;
    }

    public void setImgPressedPath(String assetPath) {
        this.imgPressedPath = assetPath;
    }

    /**
     * Decodes both images, freeing any loaded before, and shows the one for the current state.
     */
    public void loadImage() {
        releaseImages();
        this.image = BitmapLoader.loadAsset(getResources(), this.imgPath);
        this.pressedImage = BitmapLoader.loadAsset(getResources(), this.imgPressedPath);
        updateImage();
    }

    /**
     * Clears the view and recycles both images. Safe to call again.
     */
    public void releaseImages() {
        setImageBitmap(null);
        if (this.image != null && !this.image.isRecycled()) {
            this.image.recycle();
        }
        if (this.pressedImage != null && !this.pressedImage.isRecycled()) {
            this.pressedImage.recycle();
        }
        this.image = null;
        this.pressedImage = null;
    }

    /**
     * Back to the normal image, whatever the state.
     */
    public void resetState() {
        setImageBitmap(this.image);
    }

    /**
     * false keeps the normal image while the view is touched.
     */
    public void setTouchFlag(boolean touchFlag) {
        this.touchFlag = touchFlag;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateImage();
    }

    private void updateImage() {
        // Runs from the superclass constructor too, before any image is loaded.
        if (this.image == null) {
            return;
        }
        Bitmap wanted = (isSelected() || (this.touchFlag && isPressed())) ? this.pressedImage : this.image;
        if (wanted != this.shown) {
            setImageBitmap(wanted);
        }
    }
}
