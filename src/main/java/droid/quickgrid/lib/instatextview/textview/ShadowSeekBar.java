/*
 * Draws a horizontal tick ruler with a rounded thumb and a shadow preview image above it, and
 * snaps a drag to one of 10 evenly spaced stops. Sizes are declared in dp and converted to pixels
 * once in initialize, and drawing is shifted right by half of horizontalPadding. On ACTION_MOVE
 * the touch snaps to the nearest stop. A new stop updates currentIndex, posts a listener
 * notification, and starts an 80 ms eased thumb animation on the Handler. setNowPosition jumps the
 * thumb without animation or notification. loadShadowBitmaps must run before the first draw,
 * because onDraw indexes shadowBitmaps directly.
 */
package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import base.lib.anim.core.tween.easing.DefaultEasing;
import base.lib.anim.core.tween.easing.Easing;
import app.core.graphics.bitmap.BitmapLoader;
import app.core.graphics.util.DensityUtil;
import droid.quickgrid.quickgridcollage.R;

public class ShadowSeekBar extends View {
    private Handler handler = new Handler();
    private Easing easing = new DefaultEasing();

    /**
     * 37 ticks give 36 gaps, and every fourth tick is major, so the major ticks fall at i = 0, 4,
     * … 36. That is 10 major ticks, spaced barWidth·4/36 = barWidth/9, exactly on the 10 snap
     * stops.
     */
    private int tickCount = 37;
    /**
     * These sizes are in dp until initialize overwrites each one with its pixel value.
     */
    private int thumbWidth = 3;
    private int thumbHeight = 30;
    private int majorTickLength = 15;
    private int minorTickLength = 8;
    private int tickStrokeWidth = 1;
    private int barStrokeWidth = 2;
    private int barHeight = 30;
    private int horizontalPadding = 30;
    private int previewHeight = 23;//preview image
    private int barTop = 30;//text seekbar location
    private Bitmap[] shadowBitmaps;

    /**
     * Subtracts the full padding; with the canvas shifted by half of it, the bar runs from half
     * the padding to the width minus half the padding.
     */
    private int getBarWidth() {
        return getWidth() - horizontalPadding;
    }

    private Paint barPaint = new Paint();
    private Paint thumbPaint = new Paint();

    private PointF barStart;
    private PointF barEnd;
    private RectF thumbRect;
    private RectF previewRect;
    private boolean touching;
    private boolean animating;
    private int touchX;
    private int hoverIndex = 0;
    private int currentIndex = 0;

    /**
     * Thumb centre in pixels, measured in the shifted bar coordinates where x = 0 is stop 0.
     */
    private int thumbX = 0;

    /**
     * Converts every size in place, so it must run only once per view; a second call would scale
     * the values again.
     */
    private void initialize() {
        thumbWidth = DensityUtil.dpToPx(getContext(), thumbWidth);
        thumbHeight = DensityUtil.dpToPx(getContext(), thumbHeight);
        majorTickLength = DensityUtil.dpToPx(getContext(), majorTickLength);
        minorTickLength = DensityUtil.dpToPx(getContext(), minorTickLength);
        tickStrokeWidth = DensityUtil.dpToPx(getContext(), tickStrokeWidth);
        barStrokeWidth = DensityUtil.dpToPx(getContext(), barStrokeWidth);
        barHeight = DensityUtil.dpToPx(getContext(), barHeight);
        horizontalPadding = DensityUtil.dpToPx(getContext(), horizontalPadding);
        previewHeight = DensityUtil.dpToPx(getContext(), previewHeight);
        barTop = DensityUtil.dpToPx(getContext(), barTop);

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));

        barStart = new PointF();
        barEnd = new PointF();
        thumbRect = new RectF();
        previewRect = new RectF();
    }

    public ShadowSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * dy is ignored. Because thumbX is an int, the compound assignment truncates each fractional
     * step. The final frame of animateThumb then sets the exact target.
     */
    private void offsetThumb(double dx, double dy) {
        thumbX += dx;
        invalidate();
    }

    /**
     * Index i holds the preview drawn while the thumb's current stop is i.
     */
    public void loadShadowBitmaps() {
        shadowBitmaps = new Bitmap[10];
        shadowBitmaps[0] = BitmapLoader.loadAsset(getResources(), "text/shadows/01.png");
        shadowBitmaps[1] = BitmapLoader.loadAsset(getResources(), "text/shadows/02.png");
        shadowBitmaps[2] = BitmapLoader.loadAsset(getResources(), "text/shadows/03.png");
        shadowBitmaps[3] = BitmapLoader.loadAsset(getResources(), "text/shadows/04.png");
        shadowBitmaps[4] = BitmapLoader.loadAsset(getResources(), "text/shadows/05.png");
        shadowBitmaps[5] = BitmapLoader.loadAsset(getResources(), "text/shadows/06.png");
        shadowBitmaps[6] = BitmapLoader.loadAsset(getResources(), "text/shadows/07.png");
        shadowBitmaps[7] = BitmapLoader.loadAsset(getResources(), "text/shadows/08.png");
        shadowBitmaps[8] = BitmapLoader.loadAsset(getResources(), "text/shadows/09.png");
        shadowBitmaps[9] = BitmapLoader.loadAsset(getResources(), "text/shadows/10.png");
    }

    /**
     * Frames are reposted back to back, with no frame pacing, until duration ms have passed.
     */
    protected void animateThumb(final float distanceX, final float distanceY, final double duration, int newLocation) {
        final long startTime = System.currentTimeMillis();
        animating = true;
        handler.post(new Runnable() {
            private double lastX = 0;
            private double lastY = 0;

            @Override
            public void run() {
                // Clamped so the last frame eases exactly to the full distance and the loop ends.
                double elapsed = Math.min(duration, System.currentTimeMillis() - startTime);
                double dx = easing.ease(elapsed, 0, distanceX, duration);
                double dy = easing.ease(elapsed, 0, distanceY, duration);

                // Moves by the change since the previous frame, so the steps add up to the eased
                // total. For example, eased values of 10, 25 and 40 give steps of 10, 15 and 15.
                offsetThumb(dx - lastX, dy - lastY);

                lastX = dx;
                lastY = dy;

                if (elapsed < duration) {
                    // Reposts itself straight away, so frames run as often as the looper allows
                    // until the duration is used up.
                    handler.post(this);
                } else {
                    animating = false;
                    // Replaces the position summed from truncated steps with the rounded target
                    // stop.
                    thumbX = newLocation;
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts drawing so bar x = 0 sits half the padding in from the left edge, leaving room
        // for the preview at the ends.
        canvas.translate(horizontalPadding / 2f, 0);

        barStart.x = 0;
        barStart.y = barTop + barHeight / 2f;
        barEnd.x = getBarWidth();
        barEnd.y = barTop + barHeight / 2f;
        barPaint.setStrokeWidth(barStrokeWidth);
        canvas.drawLine(barStart.x, barStart.y, barEnd.x, barEnd.y, barPaint);
        barPaint.setStrokeWidth(tickStrokeWidth);
        for (int i = 0; i < tickCount; i++) {
            // Tick spacing is barWidth/36; for a 360 px bar, ticks fall every 10 px.
            float x = (getBarWidth() / (float) (tickCount - 1)) * i;

            // every fourth tick is drawn longer
            if (i % 4 == 0) {
                barStart.y = barTop + (barHeight - majorTickLength) / 2f;
                barEnd.y = barStart.y + majorTickLength;
            } else {
                barStart.y = barTop + (barHeight - minorTickLength) / 2f;
                barEnd.y = barStart.y + minorTickLength;
            }

            barStart.x = x;
            barEnd.x = x;

            canvas.drawLine(barStart.x, barStart.y, barStart.x, barEnd.y, barPaint);
        }

        // The thumb is centred on thumbX, starting at the top of the bar.
        thumbRect.set(thumbX - thumbWidth / 2f, barTop, thumbX + thumbWidth / 2f, barTop + thumbHeight);
        canvas.drawRoundRect(thumbRect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);

        // The preview is horizontalPadding wide and centred on the thumb. At stops 0 and 9 it
        // therefore reaches exactly to the view's edge.
        previewRect.set(thumbX - horizontalPadding / 2f, 0, thumbX + horizontalPadding / 2f, previewHeight);
        // Shows currentIndex, which changes when the touch lands, so the new preview appears
        // before the thumb finishes moving.
        Bitmap sPic = shadowBitmaps[currentIndex];
        if (sPic != null && !sPic.isRecycled()) {
            int pWidth = sPic.getWidth();
            int pHeight = sPic.getHeight();
            Rect r = new Rect(0, 0,
                    pWidth,
                    pHeight);
            canvas.drawBitmap(sPic, r,
                    previewRect,
                    null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP) {
            touching = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Converts the touch to bar coordinates, matching the canvas shift in onDraw.
            touchX = Math.round(e.getX() - horizontalPadding / 2f);
            hoverIndex = 0;
            float locationToMove = -1;
            // Stops are barWidth/9 apart, and a touch within half a spacing snaps to that stop.
            // With a 360 px bar, the spacing is 40. A touchX of 95 snaps to stop 2 at 80, since 15
            // < 20. A touch more than 20 px past either end matches nothing: hoverIndex ends at 10
            // and locationToMove stays -1.
            while (hoverIndex < 10) {
                float toX = (getBarWidth() / 9f) * hoverIndex;
                if (Math.abs(touchX - toX) < (getBarWidth() / 9f) / 2f) {
                    locationToMove = toX;
                    break;
                } else {
                    hoverIndex++;
                }
            }
            // Moves that arrive while the thumb is animating are dropped; the next move after the
            // animation ends picks up the finger's stop.
            if (!animating && locationToMove != -1 && hoverIndex != currentIndex) {
                currentIndex = hoverIndex;
                // The listener is posted. It runs after this event returns and reads currentIndex
                // as it stands at that time.
                handler.post(new ListenerNotifier());
                // The distance is relative to where the thumb is now, and 80 is the duration in
                // ms.
                animateThumb(locationToMove - thumbX, 0, 80, Math.round(locationToMove));
            }
        }

        // Returning true on ACTION_DOWN keeps the following MOVE and UP events coming to this
        // view.
        return touching;
    }

    private class ListenerNotifier implements Runnable {

        @Override
        public void run() {
            if (listener != null) {
                listener.onChange(currentIndex);
            }
        }
    }

    private OnShadowChangeListener listener;

    public void setListener(OnShadowChangeListener l) {
        this.listener = l;
    }

    public interface OnShadowChangeListener {
        void onChange(int index);
    }

    /**
     * Jumps without animation and without calling the listener. The position depends on getWidth,
     * so it is only meaningful once the view has been laid out.
     */
    public void setNowPosition(int index) {
        currentIndex = index;
        float locationToMove = (getBarWidth() / 9f) * index;
        thumbX = Math.round(locationToMove);
        invalidate();
    }
}
