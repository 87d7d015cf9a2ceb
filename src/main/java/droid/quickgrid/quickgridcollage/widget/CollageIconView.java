/*
 * A thumbnail tile made from an inflated layout that holds a background image, a content
 * container, a selection mask and a shadow view. The one-argument addView and removeAllViews are
 * redirected into the content container, so callers fill and clear the content without touching
 * the frame around it. On narrow screens the pieces are resized in code, and each public setter
 * drives one child view.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.graphics.bitmap.BitmapLoader;
import app.core.graphics.util.DensityUtil;
import droid.quickgrid.lib.collage.layout.LayoutData;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.view.ShadowBackgroundView;

public class CollageIconView extends RelativeLayout {
    private ImageView bgImage;
    private RelativeLayout conteneur;
    private View selectedMask;
    private ShadowBackgroundView shadowView;

    public CollageIconView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // 使用LayoutInflater来加载布局资源，并将其附加到当前视图（this）作为父视图
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_icon_collage, this, true);

        // 通过findViewById方法查找并初始化布局中的具体视图组件
        this.bgImage = (ImageView) findViewById(R.id.bg_image);
        this.conteneur = (RelativeLayout) findViewById(R.id.conteneur);
        this.selectedMask = findViewById(R.id.selected_mask);
        this.shadowView = (ShadowBackgroundView) findViewById(R.id.icon_shadow_view);

        // 如果是窄屏幕，则调整布局参数
        if (MemoryUtils.isNarrowScreen()) {
            // 设置bgImage的布局参数，调整其宽度和高度，并居中显示
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 57.0f), DensityUtil.dpToPx(getContext(), 57.0f));
            // On narrow screens the 55dp content sits centered inside the 57dp background and mask,
            // leaving a 1dp margin on each side.
            bgParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.bgImage.setLayoutParams(bgParams);

            // 设置conteneur的布局参数，也是调整其宽度和高度，并居中显示
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 55.0f), DensityUtil.dpToPx(getContext(), 55.0f));
            contentParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.conteneur.setLayoutParams(contentParams);

            // 设置selectedMask的布局参数，与bgImage相同
            RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 57.0f), DensityUtil.dpToPx(getContext(), 57.0f));
            maskParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.selectedMask.setLayoutParams(maskParams);

            // 让shadowView使用与conteneur相同的布局参数
            this.shadowView.setLayoutParams(contentParams);
        }


    }

    /**
     * Only the one-argument overload is redirected. The inflater attaches the layout through the
     * overload that also takes LayoutParams, so the layout itself still lands in this view. Views
     * added before conteneur is found are dropped.
     */
    @Override
    public void addView(View view) {
        if (this.conteneur != null) {
            this.conteneur.addView(view);
        }
    }

    /**
     * setBgBitmap must not be called after this, because bgImage is then null.
     */
    public void recycle() {
        BitmapLoader.recycle(this.bgImage);
        this.bgImage = null;
    }

    /**
     * Clears only the content container; the background, mask and shadow children stay.
     */
    @Override
    public void removeAllViews() {
        if (this.conteneur != null) {
            this.conteneur.removeAllViews();
        }
    }

    public void setBgBitmap(Bitmap bitmap) {
        this.bgImage.setImageBitmap(bitmap);
    }

    public void setPuzzle(LayoutData puzzleLayout) {
        this.shadowView.setPuzzle(puzzleLayout);
    }

    /**
     * Only the mask changes; super.setSelected is not called, so the view's own selected state
     * stays as it was.
     */
    @Override
    public void setSelected(boolean isSelected) {
        this.selectedMask.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    public void setShadowVisibility(int visibility) {
        // useSoftwareLayer is applied on every call, before the visibility changes.
        this.shadowView.useSoftwareLayer(this.shadowView);
        this.shadowView.setVisibility(visibility);
    }
}
