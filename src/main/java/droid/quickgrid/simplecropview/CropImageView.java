/*
 * Keeps two rects in view coordinates: imageRect, where the bitmap is drawn after a centred fit,
 * and frameRect, the crop frame. layoutImage recomputes both whenever the bitmap, size, mode or
 * initial frame scale changes, resetting the frame to initialFrame. A touch picks a corner or the
 * interior on ACTION_DOWN, then resizes or moves the frame within imageRect; setCustomRatio
 * animates the frame to its new starting place. getCroppedBitmap maps the frame back to bitmap
 * pixels through scale. Every write to the two rects and scale happens under rectLock, so
 * getCroppedBitmap can take one consistent snapshot.
 */
package droid.quickgrid.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import droid.quickgrid.simplecropview.animation.AnimationListener;
import droid.quickgrid.simplecropview.animation.CropAnimator;
import droid.quickgrid.simplecropview.animation.ValueCropAnimator;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. The frame is dragged inside the
 * image and resized by its four corners; in CUSTOM mode it keeps the custom ratio (1:1 until
 * setCustomRatio). The area outside the frame is dimmed. The bitmap is never changed or recycled.
 */
public class CropImageView extends ImageView {

    /**
     * FREE lets width and height change independently; CUSTOM ties them to ratioX:ratioY in
     * initialFrame and resizeFrame.
     */
    public enum CropMode {
        FREE, CUSTOM
    }

    /**
     * Touch targets chosen on ACTION_DOWN: nothing, the frame interior, or one of the four
     * corners.
     */
    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private Bitmap bitmap;
    private final RectF imageRect = new RectF();
    private final RectF frameRect = new RectF();
    /**
     * View pixels per bitmap pixel from the last fit; getCroppedBitmap divides by it.
     */
    private float scale = 1f;
    /**
     * Share of the image's width and height the starting frame takes, before any ratio shrink; 1
     * fills the image.
     */
    private float initialFrameScale = 1f;
    private CropMode cropMode = CropMode.FREE;
    private int ratioX = 1, ratioY = 1;
    private int touchArea = NONE;
    /**
     * Previous touch point, so ACTION_MOVE can move the frame by the delta.
     */
    private float lastX, lastY;
    /**
     * Density-scaled: a 24dp corner hit box, which also sizes the outline and corner dots, and a
     * 40dp minimum frame side.
     */
    private final float handleSize, minFrameSize;
    /**
     * Black with alpha 0xBB, about 73% opaque.
     */
    private static final int OVERLAY_COLOR = 0xBB000000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final CropAnimator animator = new ValueCropAnimator(new DecelerateInterpolator());
    /**
     * Guards imageRect, frameRect and scale between the UI thread and a getCroppedBitmap call on
     * another thread.
     */
    private final Object rectLock = new Object();

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handleSize = 24 * density;
        minFrameSize = 40 * density;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // super is not called; the ImageView has no drawable, and onDraw paints this bitmap
        // itself.
        this.bitmap = bitmap;
        layoutImage();
    }

    public void setInitialFrameScale(float initialFrameScale) {
        this.initialFrameScale = initialFrameScale;
        layoutImage();
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
        layoutImage();
    }

    /** Switches to CUSTOM with this ratio; the frame moves to it over animMillis. */
    public void setCustomRatio(int ratioX, int ratioY, int animMillis) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.cropMode = CropMode.CUSTOM;
        // Before a bitmap and a size exist, only the ratio and mode are stored; layoutImage
        // applies them later.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // A copy, so the animation starts from where the frame was even as frameRect changes under
        // it.
        final RectF from = new RectF(frameRect);
        // Target computed from the current imageRect with the new ratio.
        final RectF to = initialFrame();
        animator.setAnimationListener(new AnimationListener() {
            public void onAnimationStarted() {
            }

            public void onAnimationUpdated(float value) {
                synchronized (rectLock) {
                    frameRect.set(from.left + (to.left - from.left) * value, from.top + (to.top - from.top) * value,
                            from.right + (to.right - from.right) * value, from.bottom + (to.bottom - from.bottom) * value);
                }
                invalidate();
            }

            public void onAnimationFinished() {
                synchronized (rectLock) {
                    // Lands exactly on the target, whatever the last update value was.
                    frameRect.set(to);
                }
                invalidate();
            }
        });
        animator.start(animMillis);
    }

    /**
     * A new bitmap of the source pixels under the frame, or null without an image. It reads only
     * the image and the two rects, so it may run off the UI thread.
     */
    public Bitmap getCroppedBitmap() {
        // The field is read once, so the rest of the method works on one bitmap.
        Bitmap source = bitmap;
        RectF frame;
        float imageLeft, imageTop, scale;
        // Copies taken under the lock, so frame, offsets and scale all come from the same layout.
        synchronized (rectLock) {
            frame = new RectF(frameRect);
            imageLeft = imageRect.left;
            imageTop = imageRect.top;
            scale = this.scale;
        }
        if (source == null || scale <= 0) {
            return null;
        }
        // View to bitmap pixels: subtract the image origin, divide by scale. Example: image left
        // 40, scale 0.5, frame left 140 gives x = 200.
        int x = Math.max(0, Math.round((frame.left - imageLeft) / scale));
        int y = Math.max(0, Math.round((frame.top - imageTop) / scale));
        // Clamped so that x + width stays within the bitmap width.
        int width = Math.min(source.getWidth() - x, Math.round(frame.width() / scale));
        int height = Math.min(source.getHeight() - y, Math.round(frame.height() / scale));
        // A frame outside the image, or one that rounds to zero, gives null; createBitmap would
        // throw on a zero size.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(source, x, y, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change refits the image and resets the frame, discarding any user adjustment.
        layoutImage();
    }

    /** Fits the image centred into the view and puts the frame at its starting place. */
    private void layoutImage() {
        // Waits for both a bitmap and a measured size; whichever arrives last triggers the layout.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller ratio fits the whole image. Example: a 1000x500 bitmap in an 800x800 content
        // area gives s = 0.8, an 800x400 image with top = padding + 200.
        float s = Math.min(viewW / bitmap.getWidth(), viewH / bitmap.getHeight());
        float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
        float left = getPaddingLeft() + (viewW - w) / 2, top = getPaddingTop() + (viewH - h) / 2;
        synchronized (rectLock) {
            scale = s;
            imageRect.set(left, top, left + w, top + h);
            // initialFrame reads imageRect, so it must run after imageRect.set.
            frameRect.set(initialFrame());
        }
        invalidate();
    }

    private RectF initialFrame() {
        float w = imageRect.width() * initialFrameScale, h = imageRect.height() * initialFrameScale;
        if (cropMode == CropMode.CUSTOM) {
            float ratio = (float) ratioX / ratioY;
            // Shrinks whichever side is too long for the ratio. Example: an 800x400 image, frame
            // scale 1 and ratio 1:1 give a 400x400 frame.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float cx = imageRect.centerX(), cy = imageRect.centerY();
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        // The even-odd fill of the two rects covers only the area inside imageRect but outside
        // frameRect.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(frameRect, Path.Direction.CW);
        // One paint serves the bitmap, overlay, outline and dots, so style and colour are set
        // before each use.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(OVERLAY_COLOR);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Outline 2dp wide and corner dots of radius 6dp, both derived from handleSize.
        paint.setStrokeWidth(handleSize / 12);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frameRect, paint);
        paint.setStyle(Paint.Style.FILL);
        float r = handleSize / 4;
        canvas.drawCircle(frameRect.left, frameRect.top, r, paint);
        canvas.drawCircle(frameRect.right, frameRect.top, r, paint);
        canvas.drawCircle(frameRect.left, frameRect.bottom, r, paint);
        canvas.drawCircle(frameRect.right, frameRect.bottom, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside every target returns false, so the rest of that gesture is not
                // delivered here.
                touchArea = hitArea(x, y);
                lastX = x;
                lastY = y;
                return touchArea != NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchArea == MOVE) {
                    // Move uses the delta since the last event; resize uses the absolute touch
                    // point.
                    moveFrame(x - lastX, y - lastY);
                } else if (touchArea != NONE) {
                    resizeFrame(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchArea = NONE;
                invalidate();
                return true;
        }
        return false;
    }

    private int hitArea(float x, float y) {
        // Corners are tested before the interior and win over MOVE; their hit boxes reach
        // handleSize outside the frame as well.
        if (near(x, y, frameRect.left, frameRect.top)) return LEFT_TOP;
        if (near(x, y, frameRect.right, frameRect.top)) return RIGHT_TOP;
        if (near(x, y, frameRect.left, frameRect.bottom)) return LEFT_BOTTOM;
        if (near(x, y, frameRect.right, frameRect.bottom)) return RIGHT_BOTTOM;
        return frameRect.contains(x, y) ? MOVE : NONE;
    }

    private boolean near(float x, float y, float cornerX, float cornerY) {
        return Math.abs(x - cornerX) <= handleSize && Math.abs(y - cornerY) <= handleSize;
    }

    private void moveFrame(float dx, float dy) {
        // Clamps the delta so the frame stays inside imageRect. Example: frame left 10 px right of
        // the image's left and dx = -25 gives dx = -10.
        dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
        dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
        synchronized (rectLock) {
            frameRect.offset(dx, dy);
        }
    }

    /** Moves the touched corner to the finger, the opposite corner staying put. */
    private void resizeFrame(float x, float y) {
        boolean left = touchArea == LEFT_TOP || touchArea == LEFT_BOTTOM;
        boolean top = touchArea == LEFT_TOP || touchArea == RIGHT_TOP;
        float anchorX = left ? frameRect.right : frameRect.left;
        float anchorY = top ? frameRect.bottom : frameRect.top;
        // The image edge on the side being dragged; the frame may not grow past it.
        float limitX = left ? imageRect.left : imageRect.right;
        float limitY = top ? imageRect.top : imageRect.bottom;
        // Distance from the anchor, capped at the image edge, then floored at minFrameSize, so the
        // floor wins over the cap; abs means a finger past the anchor mirrors the frame instead of
        // flipping it.
        float w = Math.max(minFrameSize, Math.min(Math.abs(x - anchorX), Math.abs(limitX - anchorX)));
        float h = Math.max(minFrameSize, Math.min(Math.abs(y - anchorY), Math.abs(limitY - anchorY)));
        if (cropMode == CropMode.CUSTOM) {
            float ratio = (float) ratioX / ratioY;
            float maxW = Math.abs(limitX - anchorX), maxH = Math.abs(limitY - anchorY);
            // Width grows to match the height drag, then is capped so both sides fit. Example:
            // ratio 2, w 100, h 80, room 300x100 gives w = min(160, 200) = 160 and h = 80.
            w = Math.min(Math.max(w, h * ratio), Math.min(maxW, maxH * ratio));
            h = w / ratio;
        }
        synchronized (rectLock) {
            // The anchor corner stays put; the dragged sides are placed w and h away from it.
            frameRect.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
                    left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
        }
    }
}
