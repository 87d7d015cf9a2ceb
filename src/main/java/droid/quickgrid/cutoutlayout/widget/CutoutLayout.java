/*
 * Stacks a CutoutView over an image view and sizes both to the on-screen size of the displayed
 * picture. After inflation, a one-shot task measures the scaled drawable, centers both views at
 * that size and reports the horizontal or vertical inset to the CutoutView. getResultBitmap then
 * crops the source bitmap through the cutout and caches the cutout path for getPath.
 */
package droid.quickgrid.cutoutlayout.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import droid.quickgrid.cutoutlayout.view.CutoutView;
import droid.quickgrid.quickgridcollage.R;

public class CutoutLayout extends FrameLayout {
    private View progressBackground;
    private CutoutView cutoutView;
    private ImageView imageView;
    private Bitmap editBitmap;
    private Path path;

    /**
     * Displayed image size in pixels, set by fitImageSize.
     */
    public int initialHeight;
    public int initialWidth;

    /**
     * If this layout's height equals the image's displayed height, the spare space is horizontal:
     * a 1080x1500 layout with a 1000x1500 image gives an x inset of 40. Otherwise the spare space
     * is vertical: 1080x1500 with 1080x810 gives a y inset of 345.
     */
    class LayoutAdjuster implements Runnable {

        @Override
        public void run() {
            fitImageSize();
            if (getHeight() == initialHeight) {
                //宽度刚好是自适应
                cutoutView.onBoundsChanged(true,(getWidth()-initialWidth)/2.0f,0.0f);
            } else {
                cutoutView.onBoundsChanged(false,0.0f,(getHeight()-initialHeight)/2.0f);
            }
        }
    }

    public CutoutLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CutoutLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initViews();

    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_cutout, this, true);
        imageView = (ImageView) findViewById(R.id.img_edit);
        cutoutView = (CutoutView) findViewById(R.id.cutout_view);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBackground = findViewById(R.id.bg_progressbar);

        // Runs the adjuster once, 300 ms later, on this thread's Looper; the sizes it reads are
        // whatever layout has produced by then.
        Handler handler = new Handler();
        handler.postDelayed(new LayoutAdjuster(),300);
    }



    //按图片的显示尺寸调整视图大小
    private void fitImageSize() {
        initialWidth = getWidth();
        initialHeight = getHeight();
        final ImageView imgView = imageView;
        if (imgView != null && imgView.getDrawable() != null) {
            int control_width = imgView.getDrawable().getBounds().width();
            int control_height = imgView.getDrawable().getBounds().height();
            // The displayed size is the drawable bounds times the matrix scale, so 2000x1500 at
            // scale 0.54 gives 1080x810. Matrix translation is ignored because both views are
            // centered.
            float[] values = new float[10];
            imgView.getImageMatrix().getValues(values);
            float widthScale = values[Matrix.MSCALE_X];
            float heightScale = values[Matrix.MSCALE_Y];
            initialWidth = (int) ((float) control_width * widthScale);
            initialHeight = (int) ((float) control_height * heightScale);
        }
        // One params object is used for both views, which keeps them the same size and centered.
        LayoutParams layoutParams = new LayoutParams(this.initialWidth, this.initialHeight);
        layoutParams.gravity = Gravity.CENTER;
        cutoutView.setLayoutParams(layoutParams);
        imgView.setLayoutParams(layoutParams);
    }

    public boolean isReady() {
        if (this.cutoutView == null) {
            return true;
        }
        return this.cutoutView.hasCutout();
    }

    public boolean isCutoutEnabled() {
        return this.cutoutView.isDrawMode();
    }

    public void setCutoutBitmap(Bitmap bitmap, int shapeIndex) {
        this.cutoutView.setShape(bitmap, shapeIndex);
    }

    public int[] getLocation() {
        int[] point = new int[2];
        cutoutView.getLocationInWindow(point);
        return point;
    }



    public Path getPath() {
        return path;
    }

    /**
     * Returns a blank 20x20 bitmap rather than null when no source is set. The path is stored only
     * here, so getPath returns null until a crop has run.
     */
    public Bitmap getResultBitmap() {
        if(editBitmap == null){
            return Bitmap.createBitmap(20,20,Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = cutoutView.cropBitmap(editBitmap, imageView.getImageMatrix(),imageView.getWidth(),imageView.getHeight());
        path = cutoutView.getPath();
        return bitmap;
    }

    public void setDraw(boolean draw) {
        cutoutView.setDraw(draw);
    }

    public void setEditBitmap(Bitmap bitmap) {
        // The previous bitmap is recycled, so callers must not use it after replacing it.
        if(editBitmap != null && !editBitmap.isRecycled()){
            editBitmap.recycle();
            editBitmap = null;
        }
        editBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }


    public void setLocationParam(Activity activity) {
        cutoutView.setActivityAndLocation(activity, getLocation());
    }

    public void setMaskBitmap(Bitmap bitmap) {
        cutoutView.setMaskBitmap(bitmap);
    }

    public void setOnPointerMoveListener(CutoutView.OnPointerMoveListener onPointerMoveListener) {
        if(cutoutView != null){
            cutoutView.setOnPointerMoveListener(onPointerMoveListener);
        }
    }
}
