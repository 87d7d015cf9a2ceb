/*
 * Draws the highlight border around the selected collage item and keeps its size and position in
 * step as the item's edges move. bounds holds the item's rect in parent coordinates. innerBounds
 * holds this view's own rect, which becomes the RelativeLayout margins and size. As a
 * LayoutListener it gets moveTop, moveLeft, moveBottom and moveRight deltas, shifts both rects,
 * patches the layout params and moves the four edge handles to the middle of each bounds edge.
 * setLocationRect must run before the padding, selection and move calls, because they read bounds.
 */
package droid.quickgrid.lib.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import droid.quickgrid.lib.collage.element.BezierLayout;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.GroupItem;
import droid.quickgrid.lib.collage.element.HorizontalLine;
import droid.quickgrid.lib.collage.element.LayoutListener;
import droid.quickgrid.lib.collage.layout.LayoutData;
import droid.quickgrid.quickgridcollage.R;
import app.core.graphics.util.DensityUtil;

@SuppressLint("NewApi")
public class SelectionView extends View implements LayoutListener {
    private Paint paint;

    /**
     * bounds is the item rect, reported by getLocationRect. innerBounds is this view's own rect,
     * after padding.
     */
    private RectF bounds;
    private RectF innerBounds;
    private ViewGroup container;

    private AnchorView topButton;
    private AnchorView bottomButton;
    private AnchorView rightButton;
    private AnchorView leftButton;

    private CollageItemView layout;
    /**
     * The stroke is 2.25 dp converted to pixels and kept as an int.
     */
    private int strokeWidth;
    /**
     * Stores the last value given to setPaddingLayout. setLocationRect reuses it, growing
     * innerBounds outward by this amount.
     */
    private float padding;

    public SelectionView(final Context context) {
        super(context);
        strokeWidth = DensityUtil.dpToPx(context, 2.25f);

        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.select_border_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Each handle is centred on the middle of an edge of bounds. For bounds from 100 to 300 with
     * top 50, the top handle sits at (200, 50).
     */
    private void updateButtons() {
        if (topButton != null) {
            topButton.setPosition(bounds.left + bounds.width() / 2, bounds.top);
        }
        if (bottomButton != null) {
            bottomButton.setPosition(bounds.left + bounds.width() / 2, bounds.bottom);
        }
        if (leftButton != null) {
            leftButton.setPosition(bounds.left, bounds.top + bounds.height() / 2);
        }
        if (rightButton != null) {
            rightButton.setPosition(bounds.right, bounds.top + bounds.height() / 2);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative values to the nearest pixel. The existing
     * params object is changed in place, and it must be a RelativeLayout.LayoutParams.
     */
    private void applyInnerMargins() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = (int) (innerBounds.left + 0.5f);
        params.topMargin = (int) (innerBounds.top + 0.5f);
        params.width = (int) (innerBounds.width() + 0.5f);
        params.height = (int) (innerBounds.height() + 0.5f);
    }

    /**
     * The constructor's truncated size is overwritten at once by the rounded values, and the new
     * params are installed with setLayoutParams.
     */
    private void applyLayoutParams() {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) innerBounds.width(),
                (int) innerBounds.height());
        params.leftMargin = (int) (innerBounds.left + 0.5f);
        params.topMargin = (int) (innerBounds.top + 0.5f);
        params.width = (int) (innerBounds.width() + 0.5f);
        params.height = (int) (innerBounds.height() + 0.5f);
        setLayoutParams(params);
    }

    private void enableSoftwareLayer(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software rendering is switched on from onDraw for Bezier items, before the path is
            // stroked.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void moveTop(float deltaHeight) {
        // Both rects move by the same delta, so the padding between them is kept.
        bounds.top += deltaHeight;
        innerBounds.top += deltaHeight;

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.topMargin = (int) innerBounds.top;
        // Adding 1 before truncating keeps a fractional height from being cut short: 99.2 gives
        // 100.
        params.height = (int) (innerBounds.height() + 1);

        updateButtons();
    }

    @Override
    public void moveLeft(float deltaWidth) {
        bounds.left += deltaWidth;
        innerBounds.left += deltaWidth;

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = (int) innerBounds.left;
        // The width is handled the same way as the height in moveTop: 150.4 becomes 151.
        params.width = (int) (innerBounds.width() + 1);

        updateButtons();
    }

    /**
     * This view keeps no neighbours, so the neighbour callbacks do nothing.
     */
    @Override
    public void addNeighbour(LayoutListener who) {

    }

    @Override
    public void addNeighbourBefore(LayoutListener who) {

    }

    @Override
    public void addNeighbourAfter(LayoutListener who) {

    }

    @Override
    public void moveBottom(float deltaHeight) {
        bounds.bottom += deltaHeight;
        innerBounds.bottom += deltaHeight;

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Only the height changes; the top margin stays, so the view grows or shrinks at its
        // bottom.
        params.height = (int) (innerBounds.height() + 1);

        updateButtons();
    }

    @Override
    public String getName() {
        // The selection view reports no name.
        return null;
    }

    public CollageItemView getSelectedImageLayout() {
        return layout;
    }

    @Override
    public void attachNeighbour(LayoutListener who) {

    }

    @Override
    public void getLocationRect(RectF rect) {
        // Copies the item rect, not the padded inner rect, into the caller's rect.
        rect.set(bounds);
    }

    @Override
    public void moveRight(float deltaWidth) {
        bounds.right += deltaWidth;
        innerBounds.right += deltaWidth;

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Only the width changes; the left margin stays fixed.
        params.width = (int) (innerBounds.width() + 1);

        updateButtons();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (layout instanceof BezierLayout) {
            enableSoftwareLayer(this);
            paint.setStyle(Paint.Style.STROKE);
            BezierLayout bezierLayout = (BezierLayout) layout;
            Path path = new Path();
            path.addPath(bezierLayout.getPath());
            Matrix matrix = new Matrix();
            // The path is shrunk by one stroke width so the stroke fits in the view. A width of
            // 200 with a 4 px stroke scales by 196 / 200 = 0.98.
            float x = (bounds.width() - strokeWidth) / bounds.width();
            float y = (bounds.height() - strokeWidth) / bounds.height();
            matrix.setScale(x, y);
            // strokeWidth is an int, so strokeWidth / 2 truncates: 5 gives 2.
            matrix.postTranslate(strokeWidth / 2, strokeWidth / 2);
            path.transform(matrix);
            canvas.drawPath(path, paint);
        } else {
            if (bounds != null) {
                // The rect is inset by half a stroke in local coordinates, so the border stays
                // fully inside the view.
                canvas.drawRect(new RectF(strokeWidth / 2, strokeWidth / 2, innerBounds.width() - strokeWidth / 2,
                        innerBounds.height() - strokeWidth / 2), paint);
            }
        }
    }

    /**
     * Each handle can have only one parent. A second call with the handles already attached makes
     * addView throw IllegalStateException.
     */
    public void setBtnFather(ViewGroup container) {
        this.container = container;
        this.container.addView(topButton);
        this.container.addView(bottomButton);
        this.container.addView(leftButton);
        this.container.addView(rightButton);
    }

    /**
     * Accepts the layout data and does nothing with it.
     */
    public void setLayoutPuzzle(LayoutData layoutPuzzle) {

    }

    @Override
    public void setLocationRect(RectF rect) {
        // Both rects are created anew. innerBounds is bounds grown by padding on every side: with
        // padding 10 and a left of 100, the inner left is 90.
        bounds = new RectF(rect);
        innerBounds = new RectF();
        innerBounds.left = bounds.left - padding;
        innerBounds.right = bounds.right + padding;
        innerBounds.top = bounds.top - padding;
        innerBounds.bottom = bounds.bottom + padding;
        applyLayoutParams();
        updateButtons();
    }

    public void setName(String name) {

    }

    /**
     * Insets innerBounds from bounds by the given padding: with a left of 100 and 10, the inner
     * left is 110. bounds must already be set.
     */
    public void setPaddingLayout(float innerPadding) {
        padding = innerPadding;
        innerBounds.left = bounds.left + innerPadding;
        innerBounds.right = bounds.right - innerPadding;
        innerBounds.top = bounds.top + innerPadding;
        innerBounds.bottom = bounds.bottom - innerPadding;
        applyInnerMargins();
    }

    /**
     * Resets innerBounds to exactly bounds, dropping any padding, then installs new params and
     * asks for a layout pass.
     */
    public void setSelectedImageLayout(CollageItemView selectedImageLayout) {
        this.layout = selectedImageLayout;

        innerBounds = new RectF();
        innerBounds.left = this.bounds.left;
        innerBounds.right = this.bounds.right;
        innerBounds.top = this.bounds.top;
        innerBounds.bottom = this.bounds.bottom;

        applyLayoutParams();
        requestLayout();
    }

    public void setShowButton(LayoutData data) {
        // A line that lists the item among its top children gets the bottom handle; one that lists
        // it among its bottom children gets the top handle. The left and right handles follow the
        // groups' left and right child lists.
        boolean b = false, t = false, l = false, r = false;
        for (HorizontalLine line : data.getHorizontalLines()) {
            if (line.getTopChildren().indexOf(layout) != -1) {
                b = true;
            }
            if (line.getBottomChildren().indexOf(layout) != -1) {
                t = true;
            }
        }

        for (GroupItem group : data.getBindings()) {
            if (group.getRightChildren().indexOf(layout) != -1) {
                r = true;
            }
            if (group.getLeftChildren().indexOf(layout) != -1) {
                l = true;
            }
        }

        // Handles with no matching line or group are made INVISIBLE, so they still take up layout
        // space.
        topButton.setVisibility(t ? VISIBLE : INVISIBLE);
        bottomButton.setVisibility(b ? VISIBLE : INVISIBLE);
        leftButton.setVisibility(l ? VISIBLE : INVISIBLE);
        rightButton.setVisibility(r ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Only delegates to View.
        super.setVisibility(visibility);
    }
}
