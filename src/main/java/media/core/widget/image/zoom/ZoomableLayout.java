package media.core.widget.image.zoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import media.core.widget.image.zoom.drawable.MaskImageDrawable;

/**
 * ImageView whose bitmap can be panned with one finger and zoomed with two. The base matrix
 * centre-crops the bitmap into the view, so at zoom 1 the view is covered; the user matrix holds
 * the pan, zoom and mirror on top of it. A tap is reported to the single-tap listener and a long
 * press to the long-click listener.
 */
public class ZoomableLayout extends ImageView {

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private float minZoom = 1f;
    private float maxZoom = 4f;
    private OnSingleTapListener singleTapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Holds the pan of one panBy call while it is clamped to the bitmap bounds.
     */
    protected RectF scrollRect = new RectF();

    public ZoomableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (isLongClickable() && !scaleDetector.isInProgress()) {
                    performLongClick();
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e2.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    return false;
                }
                panBy(-distanceX, -distanceY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resized cell gets a new centre-crop base; the user matrix is kept and re-centred.
        updateBaseMatrix();
        center();
        setImageMatrix(getImageViewMatrix());
    }

    private Bitmap getBitmap() {
        return getDrawable() instanceof MaskImageDrawable ? ((MaskImageDrawable) getDrawable()).getBitmap() : null;
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Bitmap bitmap = getBitmap();
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
    }

    /**
     * The bitmap's bounds on screen, or null without a bitmap.
     */
    private RectF getBitmapRect() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Centres the bitmap on an axis where it is smaller than the view, and otherwise closes any
     * gap between a bitmap edge and the view edge.
     */
    private void center() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        if (dx != 0 || dy != 0) {
            postTranslate(dx, dy);
        }
    }

    private void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(minZoom, Math.min(maxZoom, scale));
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    /**
     * Shows bitmap with initial as the user matrix (none resets it). Zoom stays between minZoom
     * and maxZoom, relative to the centre-crop base.
     */
    public void setImageBitmapWithMatrix(Bitmap bitmap, Matrix initial, float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        setImageDrawable(bitmap != null ? new MaskImageDrawable(getResources(), bitmap) : null);
        suppMatrix.reset();
        if (initial != null) {
            suppMatrix.set(initial);
        }
        updateBaseMatrix();
        center();
        setImageMatrix(getImageViewMatrix());
    }

    public void setSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    /**
     * NONE, the only type, is how the bitmap is always shown: the centre-crop base with the user
     * matrix on top.
     */
    public void setDisplayType(DisplayType type) {
    }

    /**
     * Pans by (dx, dy), clamped so the bitmap keeps covering the view where it is large enough.
     */
    protected void panBy(double dx, double dy) {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        scrollRect.set((float) dx, (float) dy, 0, 0);
        if (rect.width() > getWidth()) {
            scrollRect.left = Math.max(getWidth() - rect.right, Math.min(-rect.left, scrollRect.left));
        } else {
            scrollRect.left = 0;
        }
        if (rect.height() > getHeight()) {
            scrollRect.top = Math.max(getHeight() - rect.bottom, Math.min(-rect.top, scrollRect.top));
        } else {
            scrollRect.top = 0;
        }
        postTranslate(scrollRect.left, scrollRect.top);
        center();
    }

    protected void postTranslate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Scales the user matrix about the view centre; (-1, 1) mirrors left to right.
     */
    protected void postScale(float sx, float sy) {
        suppMatrix.postScale(sx, sy, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to scale about the view centre.
     */
    protected void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * The user zoom, taken from the matrix magnitude so that it stays positive after a mirror.
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms to scale about the view centre over durationMs.
     */
    public void scaleTo(float scale, float durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), Math.max(minZoom, Math.min(maxZoom, scale)));
        animator.setDuration((long) durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void moveBy(float dx, float dy) {
        panBy(dx, dy);
    }

    /**
     * A copy of the user matrix, which setImageBitmapWithMatrix accepts as its initial matrix.
     */
    public Matrix getDisplayMatrix() {
        return new Matrix(suppMatrix);
    }

    /**
     * The base matrix followed by the user matrix: what is on screen.
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * Detaches the bitmap so that the caller may recycle it.
     */
    public void recycleImage() {
        setImageBitmap(null);
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public enum DisplayType {
        NONE
    }
}
