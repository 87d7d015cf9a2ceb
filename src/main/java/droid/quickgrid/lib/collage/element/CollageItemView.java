/*
 * A collage cell view built on a zoomable image layout keeps two rectangles. One is its cell
 * rectangle; the other is a copy inset by the padding, which it turns into RelativeLayout margins
 * and size. Each LayoutListener call (edge moves, neighbour registration, new location) is applied
 * to this cell, if it concerns the cell, and then forwarded to an optional chained listener. A
 * touch is claimed only when the down point falls inside the cell's shape; move and up events
 * switch the active state of the shared LayoutData, a long press releases the cell from it, and a
 * single tap reports selection. setLocationRect must run before the move, padding or hit-test
 * methods, because they read rect and paddedRect.
 */
package droid.quickgrid.lib.collage.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import droid.quickgrid.lib.collage.OutlineDrawer;
import droid.quickgrid.lib.collage.SvgMaskDrawer;
import droid.quickgrid.lib.collage.SwapLayout;
import editor.lib.core.gpu.filter.GpuFilterType;
import media.core.widget.image.zoom.ZoomableLayout;

public class CollageItemView extends ZoomableLayout implements LayoutListener,
                                                              ZoomableLayout.OnSingleTapListener {

    private droid.quickgrid.lib.collage.ItemConfig imageExtras;
    private int imageSize;
    private boolean maskEnabled;
    /**
     * When non-null, onDraw hands all drawing to it. An SvgMaskDrawer also defines the hit area in
     * isPointInside, and an OutlineDrawer receives the padding as a stroke scale instead.
     */
    private droid.quickgrid.lib.collage.ShapeDrawer layoutDraw;
    /**
     * Optional chained listener; every LayoutListener call on this view is forwarded to it after
     * this view has applied its own change.
     */
    private LayoutListener layoutListener;
    /**
     * Last bitmap given to setImageBitmapWithMatrix or setBitmap; exportItem passes it on and
     * setBitmap may recycle it.
     */
    private Bitmap bitmap;
    private int maskColor;
    /**
     * Inset subtracted from each side of rect to form paddedRect; it stays unchanged when an
     * OutlineDrawer is installed.
     */
    private float paddingLayout;
    private SelectedListener selectedListener;

    /**
     * Cell bounds in parent coordinates; null until setLocationRect runs.
     */
    protected RectF rect;
    /**
     * rect inset by paddingLayout on all four sides, and the rectangle the layout params follow.
     * Example: rect (0,0,100,100) with padding 5 gives (5,5,95,95).
     */
    protected RectF paddedRect;
    /**
     * First rect ever passed to setLocationRect; later calls leave it unchanged.
     */
    private RectF originalRect;
    private Uri oriImageUri;
    private GpuFilterType gpuFilterType =
            GpuFilterType.NOFILTER;
    private GpuFilterType fxGpuFilterType =
            GpuFilterType.NOFILTER;

    /**
     * With no layoutDraw, a set flag makes onDraw cover the image with a translucent black layer.
     */
    private boolean avoid = false;
    /**
     * Makes panBy translate the image directly and lowers the minimum zoom from 1 to 0.1.
     */
    private boolean freeMove = false;
    private String name = null;
    /**
     * onTouchEvent calls isEnabled on this before any null check, so it must be set before touches
     * reach the view.
     */
    public droid.quickgrid.lib.collage.layout.LayoutData layoutPuzzle;
    /**
     * Read by the long-press handler: a value above 1 is reset to 0 instead of releasing the cell.
     */
    public int point = 0;

    public CollageItemView(Context context) {
        super(context, null);
        initListeners();
    }

    public CollageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    /**
     * Rounds each value to the nearest pixel by adding 0.5 before truncating (left 4.6 becomes 5).
     * It changes the existing params object in place and does nothing when padding has inverted
     * the rectangle.
     */
    private void applyRectToLayout() {
        if (paddedRect.left <= paddedRect.right &&
                paddedRect.top <= paddedRect.bottom) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) getLayoutParams();
            params.leftMargin = (int) (paddedRect.left + 0.5f);
            params.topMargin = (int) (paddedRect.top + 0.5f);
            params.width = (int) (paddedRect.width() + 0.5f);
            params.height = (int) (paddedRect.height() + 0.5f);
        }
    }

    /**
     * Builds new params rather than editing the current ones, so it works even before the view has
     * params, and it does not check for an inverted rectangle.
     */
    private void applyPaddedRect() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((int) paddedRect.width(), (int) paddedRect
                        .height());
        params.leftMargin = (int) (paddedRect.left + 0.5f);
        params.topMargin = (int) (paddedRect.top + 0.5f);
        params.width = (int) (paddedRect.width() + 0.5f);
        params.height = (int) (paddedRect.height() + 0.5f);
        setLayoutParams(params);
    }

    /**
     * The long-press handler returns false, so the long click is not reported as consumed.
     */
    private void initListeners() {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (point > 1) {
                    point = 0;
                } else {
                    if (layoutPuzzle != null) {
                        layoutPuzzle.setActive(true);
                        layoutPuzzle.releaseCell(CollageItemView.this);
                    }
                }
                return false;
            }
        });
        setSingleTapListener(this);
    }

    /**
     * In free-move mode the delta travels through scrollRect's left and top and is posted as a
     * plain translation, bypassing the superclass pan handling.
     */
    @Override
    public void panBy(double dx, double dy) {
        if (freeMove) {
            scrollRect.set((float) dx, (float) dy, 0, 0);
            postTranslate(scrollRect.left, scrollRect.top);
        } else {
            super.panBy(dx, dy);
        }
    }

    @Override
    public void setImageBitmapWithMatrix(Bitmap bitmap, Matrix matrix, float minZoom,
            float maxZoom) {
        // Keeps the bitmap so exportItem and getBitmap can hand it on. The display type is reset
        // before the superclass receives it.
        this.bitmap = bitmap;
        setDisplayType(ZoomableLayout.DisplayType.NONE);
        super.setImageBitmapWithMatrix(bitmap, matrix, minZoom, maxZoom);
    }

    /**
     * Does nothing unless a SelectedListener has been set.
     */
    @Override
    public void onSingleTap() {
        if (selectedListener != null) {
            selectedListener.onSelected(this);
        }
    }

    /**
     * Nothing is recorded on this cell; registration happens only in the chained listener, if one
     * is set.
     */
    @Override
    public void addNeighbour(LayoutListener listener) {
        if (layoutListener != null) {
            layoutListener.addNeighbour(listener);
        }
    }

    /**
     * Creates a SwapLayout carrying the same location, name, bitmap, current display matrix (zoom
     * range 1 to 4), mask, source URI, size and both filter types. setImageLayout also gives it a
     * reference to this view.
     */
    public SwapLayout exportItem() {
        SwapLayout exportedItem = new SwapLayout(getContext());

        RectF localRectF = new RectF();
        getLocationRect(localRectF);
        exportedItem.setLocationRect(localRectF);
        exportedItem.setName(getName());
        exportedItem.setImageBitmapWithMatrix(this.bitmap, getDisplayMatrix(), 1.0f, 4f);
        exportedItem.setImageLayout(this);
        exportedItem.setIsMaskColor(this.maskEnabled);
        exportedItem.setMaskColor(this.maskColor);
        exportedItem.setOriImageUri(oriImageUri);
        exportedItem.setImageSize(imageSize);
        exportedItem.setGpuFilterType(gpuFilterType);
        exportedItem.setFxGpuFilterType(fxGpuFilterType);

        return exportedItem;
    }

    @Override
    public void attachNeighbour(LayoutListener listener) {
        if (layoutListener != null) {
            layoutListener.attachNeighbour(listener);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Objects that are not LayoutListeners equal only this same instance. Listeners compare by
        // name; an unnamed one equals only itself.
        if (!(other instanceof LayoutListener)) {
            return this == other;
        }
        return this == other
                || (name != null && name.equals(((LayoutListener) other).getName()));
    }

    /**
     * A positive distance moves the left edge right and shrinks the cell. Margin and width are
     * updated only while the padded rectangle is non-empty; the width adds 1 before truncating, so
     * 89.5 becomes 90.
     */
    @Override
    public void moveLeft(float distance) {
        rect.left += distance;
        paddedRect.left += distance;

        if (paddedRect.left < paddedRect.right) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) getLayoutParams();
            params.leftMargin = (int) (paddedRect.left);
            params.width = (int) (paddedRect.width() + 1f);
        }

        if (layoutListener != null) {
            layoutListener.moveLeft(distance);
        }
    }

    /**
     * Only the width changes, because the left margin does not depend on the right edge.
     */
    @Override
    public void moveRight(float distance) {
        rect.right += distance;
        paddedRect.right += distance;

        if (paddedRect.left < paddedRect.right) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) getLayoutParams();

            params.width = (int) (paddedRect.width() + 1f);
        }
        if (layoutListener != null) {
            layoutListener.moveRight(distance);
        }
    }

    /**
     * Vertical counterpart of moveLeft: the top margin follows the new top edge and the height
     * gets the same +1 truncation.
     */
    @Override
    public void moveTop(float distance) {
        rect.top += distance;

        paddedRect.top += distance;
        if (paddedRect.top < paddedRect.bottom) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) getLayoutParams();
            params.topMargin = (int) (paddedRect.top);
            params.height = (int) (paddedRect.height() + 1f);
        }
        if (layoutListener != null) {
            layoutListener.moveTop(distance);
        }
    }

    /**
     * Only the height changes, because the top margin does not depend on the bottom edge.
     */
    @Override
    public void moveBottom(float distance) {
        rect.bottom += distance;
        paddedRect.bottom += distance;
        if (paddedRect.top < paddedRect.bottom) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) getLayoutParams();
            params.height = (int) (paddedRect.height() + 1f);
        }

        if (layoutListener != null) {
            layoutListener.moveBottom(distance);
        }
    }

    @Override
    public void addNeighbourBefore(LayoutListener listener) {
        if (layoutListener != null) {
            layoutListener.addNeighbourBefore(listener);
        }
    }

    @Override
    public void addNeighbourAfter(LayoutListener listener) {
        if (layoutListener != null) {
            layoutListener.addNeighbourAfter(listener);
        }
    }

    /**
     * The minimum zoom is 0.1 in free-move mode, so the image can shrink below the cell; otherwise
     * it is 1. The maximum is 4.
     */
    public void applyBitmapMatrix(Bitmap bitmap, Matrix matrix) {
        setImageBitmapWithMatrix(bitmap, matrix, freeMove ? 0.1f : 1f, 4f);
    }

    /**
     * The negative x scale is posted onto the current display matrix, so the flip stacks with the
     * existing zoom and pan.
     */
    public void flipHorizontal() {
        postScale(-1, 1);
        zoomTo(getScale());
        invalidate();
    }

    public void flipVertical() {
        postScale(1, -1);
        zoomTo(getScale());
        invalidate();
    }

    /**
     * Copies into the caller's rectangle, so the internal one cannot be changed through the
     * result.
     */
    public void getPaddedRect(RectF rect) {
        rect.set(paddedRect);
    }

    public GpuFilterType getFxGpuFilterType() {
        return fxGpuFilterType;
    }

    public GpuFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public droid.quickgrid.lib.collage.ItemConfig getImageExtras() {
        return imageExtras;
    }

    public int getImageSize() {
        return imageSize;
    }

    public droid.quickgrid.lib.collage.ShapeDrawer getLayoutDraw() {
        return layoutDraw;
    }

    public int getMaskColor() {
        return maskColor;
    }

    @Override
    public String getName() {
        return name;
    }

    public Uri getOriImageUri() {
        return oriImageUri;
    }

    public float getPaddingLayout() {
        return paddingLayout;
    }

    public int getPoint() {
        return point;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * Reports the unpadded cell rectangle, the same one setLocationRect received.
     */
    @Override
    public void getLocationRect(RectF outRect) {
        outRect.set(rect);
    }

    public boolean isAvoid() {
        return avoid;
    }

    public boolean isMaskColor() {
        return maskEnabled;
    }

    /**
     * x and y are in parent coordinates. For an SVG mask they are shifted into cell-local
     * coordinates: (150,60) in a cell at (100,50) is tested as (50,10). Otherwise the plain
     * unpadded bounds are used, so the padding strip counts as inside.
     */
    public boolean isPointInside(float x, float y) {

        if (getLayoutDraw() instanceof SvgMaskDrawer) {
            SvgMaskDrawer mDrawer =
                    ((SvgMaskDrawer) getLayoutDraw());
            return mDrawer.containsPoint(x - rect.left, y - rect.top);
        } else {
            RectF bounds = new RectF();
            getLocationRect(bounds);
            if (bounds.contains(x, y)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        // A layoutDraw replaces everything, including the avoid and mask overlays; without it the
        // image is drawn first and the overlays are painted over it.
        if (layoutDraw != null) {
            layoutDraw.drawContent(canvas);
        } else {
            super.onDraw(canvas);
            if (avoid) {
                canvas.drawColor(Color.parseColor("#99000000"));
            }

            if (this.maskEnabled) {
                canvas.drawColor(maskColor);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean shouldHandleTouch = false;
        // With the layout disabled nothing is passed to the superclass and false is returned for
        // every event.
        if (layoutPuzzle.isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only claim the gesture when the touch falls inside this cell's shape
                shouldHandleTouch =
                        isPointInside(event.getX() + rect.left,
                                event.getY() + rect.top);
                if (!shouldHandleTouch) {
                    // Returning false on a down outside the shape leaves the gesture unclaimed, so
                    // a touch in a masked-out corner does not select this cell.
                    return shouldHandleTouch;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves reach the superclass for pan and zoom, and the layout is marked inactive
                // while the drag lasts.
                super.onTouchEvent(event);
                if (layoutPuzzle != null) {
                    layoutPuzzle.setActive(false);
                }
                return false;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                // Actions other than down, move and up are ignored entirely.
                return false;
            } else {
                if (layoutPuzzle != null) {
                    layoutPuzzle.setActive(true);
                }
            }
            // Only down events inside the shape and up events reach this call.
            super.onTouchEvent(event);
        }
        // True only for a down event inside the shape; every other path returns false.
        return shouldHandleTouch;
    }

    public void setFreeMove(boolean freeMove) {
        this.freeMove = freeMove;
    }

    public void setFxGpuFilterType(GpuFilterType gpuFilterType) {
        fxGpuFilterType = gpuFilterType;
    }

    public void setGpuFilterType(GpuFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Passes no matrix, with the same zoom range as applyBitmapMatrix.
        setImageBitmapWithMatrix(bitmap, null, freeMove ? 0.1f : 1f, 4f);
    }

    public void setImageExtras(droid.quickgrid.lib.collage.ItemConfig config) {
        imageExtras = config;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setIsAvoid(boolean avoid) {
        this.avoid = avoid;
    }

    public void setIsMaskColor(boolean isMaskColor) {
        maskEnabled = isMaskColor;
    }

    public void setLayoutDraw(droid.quickgrid.lib.collage.ShapeDrawer layoutDraw) {
        this.layoutDraw = layoutDraw;
    }

    public void setLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }

    public void setLayoutPuzzle(droid.quickgrid.lib.collage.layout.LayoutData layoutData) {

        layoutPuzzle = layoutData;
    }

    @Override
    public void setLocationRect(RectF rect) {
        // Only the first call records originalRect.
        if (originalRect == null) {
            originalRect = new RectF(rect);
        }
        // Stores a copy, so the caller may reuse its RectF; the chained listener still receives
        // the caller's object.
        this.rect = new RectF(rect);
        this.paddedRect = new RectF();

        paddedRect.left = this.rect.left + paddingLayout;
        paddedRect.right = this.rect.right - paddingLayout;
        paddedRect.top = this.rect.top + paddingLayout;
        paddedRect.bottom = this.rect.bottom - paddingLayout;
        applyPaddedRect();
        if (layoutListener != null) {
            layoutListener.setLocationRect(rect);
        }
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriImageUri(Uri oriImageUri) {
        this.oriImageUri = oriImageUri;
    }

    public void setPaddingLayout(float paddingLayout) {
        // With an OutlineDrawer the value becomes the stroke scale, and paddedRect is recomputed
        // from the old paddingLayout.
        if (layoutDraw instanceof OutlineDrawer) {
            ((OutlineDrawer) layoutDraw).setStrokeScale(paddingLayout);
        } else {
            this.paddingLayout = paddingLayout;
        }
        // Needs setLocationRect to have run. Padding larger than half the size inverts the
        // rectangle: width 100 with padding 60 gives left 60 and right 40, and applyRectToLayout
        // then leaves the params as they were.
        paddedRect.left = this.rect.left + this.paddingLayout;
        paddedRect.right = this.rect.right - this.paddingLayout;
        paddedRect.top = this.rect.top + this.paddingLayout;
        paddedRect.bottom = this.rect.bottom - this.paddingLayout;
        applyRectToLayout();
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setSelectedLayoutListener(SelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setBitmap(Bitmap inBitmap)
    {
        // The previous bitmap is recycled unless it is the same instance, so nothing may draw the
        // old one after this call. setImageBitmapWithMatrix stores a new bitmap without recycling.
        if (null != this.bitmap && inBitmap!=this.bitmap) {
            if (!this.bitmap.isRecycled())
                this.bitmap.recycle();
        }
        this.bitmap = inBitmap;
    }

    /**
     * Called from onSingleTap() with this cell as the selected item.
     */
    public static interface SelectedListener {

        public void onSelected(CollageItemView item);

    }
}
