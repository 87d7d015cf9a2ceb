/*
 * Shows one collage image, placed inside a RelativeLayout by margins taken from its location
 * rectangle. The bitmap is loaded from an asset path on demand by loadBitmap and released by
 * recycleBitmap. The layout-listener move and neighbour calls do nothing here.
 */
package droid.quickgrid.lib.collage.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.graphics.bitmap.BitmapLoader;

public class ImageItem extends ImageView implements LayoutListener {
    private String imagePath;
    private Bitmap bitmap;
    protected RectF rect;

    public ImageItem(Context context) {
        super(context);
    }

    private void updateLayout() {

        // Width and height are truncated to ints, while the margins below are rounded.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) this.rect.width(), (int) this.rect.height());

        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
        // example, 10.6 becomes 11 and 10.4 becomes 10.
        params.leftMargin = (int) (rect.left + 0.5f);
        params.topMargin = (int) (rect.top + 0.5f);
        Log.i("MyData", " rect " + rect.toString());
        setLayoutParams(params);

    }

    @Override
    public void addNeighbourBefore(LayoutListener listener) {

    }

    @Override
    public void addNeighbourAfter(LayoutListener listener) {

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setImagePathFile(String path) {
        this.imagePath = path;
    }

    public String getImagePathFile() {
        return this.imagePath;
    }

    public void setName(String name) {

    }

    @Override
    public void setLocationRect(RectF rect) {

        // A copy is stored, so later changes to the caller's rectangle do not move the view.
        this.rect = new RectF(rect);
        updateLayout();
    }

    @Override
    public void moveTop(float value) {

    }

    @Override
    public void moveLeft(float value) {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void attachNeighbour(LayoutListener listener) {

    }

    @Override
    public void getLocationRect(RectF r) {
        if (r != null) {
            r.set(rect);
        }
    }

    public RectF getLocationRect() {
        // Returns the stored object itself, so changes made by a caller alter this view's recorded
        // location without re-laying it out.
        return rect;
    }

    @Override
    public void moveRight(float value) {

    }

    public void recycleBitmap() {
        // The view drops the bitmap before it is recycled, because drawing a recycled bitmap
        // fails.
        setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void loadBitmap() {
        // Loads only when there is no usable bitmap, so repeated calls after a load do no work.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapLoader.loadAsset(getResources(), imagePath);
            setImageBitmap(bitmap);
        }
    }

    @Override
    public void moveBottom(float value) {

    }

    @Override
    public void addNeighbour(LayoutListener listener) {

    }
}
