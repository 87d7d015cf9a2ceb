/*
 * Draws a centered row of equal dots in which one active dot sweeps back and forth every 300 ms,
 * serving as an indeterminate progress indicator. A self-rescheduling runnable on the view's
 * handler moves currentIndex by step, reverses at either end, and invalidates the view. onDraw
 * then paints the active dot with activePaint and the rest with inactivePaint. restart, called
 * from init and on each attach, resets the sweep, and detaching stops it.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {
    private float dotRadius;

    private int measuredWidth, measuredHeight;

    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Handler handler = new Handler();

    private int currentIndex = 0;

    private int dotSpacing = 7;

    private int dotsCount = 6;

    private int step = 1;

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.dotRadius = 8;

        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.parseColor("#d3d3d3"));

        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(1728053247);

        restart();
    }

    public void restart() {
        // restart keeps the current step. With step 1, the first tick shows dot 0. With step -1,
        // the index reaches -2, and the runnable bounces it to dot 1.
        this.currentIndex = -1;
        handler.removeCallbacks(animationRunnable);
        handler.post(animationRunnable);
    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            currentIndex = currentIndex + step;
            // Passing below 0 bounces to index 1, so dot 0 is shown only once per turn.
            if (currentIndex < 0) {
                currentIndex = 1;
                step = 1;
            } else if (currentIndex > dotsCount - 1) {
                if (dotsCount - 2 >= 0) {
                    currentIndex = dotsCount - 2;
                    step = -1;
                } else {
                    currentIndex = 0;
                    step = 1;
                }
            }
            DotsProgressBar.this.invalidate();
            // Keeps rescheduling itself; restart and detaching remove pending callbacks.
            handler.postDelayed(animationRunnable, 300);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: width 200, radius 8, 6 dots, spacing 7 gives a left edge of (200 − 96 − 35) / 2 = 34.5;
        // the first center is one radius further right.
        float startX = (measuredWidth - dotRadius * 2 * dotsCount - dotSpacing * (dotsCount - 1)) / 2 + dotRadius;
        float startY = (float) (measuredHeight / 2);
        for (int i = 0; i < dotsCount; i++) {
            float radius;

            Paint paint;
            // Both branches use the same radius; only the paint distinguishes the active dot.
            if (i == currentIndex) {
                radius =  dotRadius;
                paint = activePaint;
            } else {
                radius =  dotRadius;
                paint = inactivePaint;
            }

            canvas.drawCircle(startX, startY, radius, paint);

            startX += dotRadius * 2 + dotSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height is one dot diameter plus vertical padding, so a radius of 8 gives 16 plus
        // padding. The width takes the spec size in every measure mode.
        measuredHeight = (int)  dotRadius * 2 + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Neither redraws nor resets currentIndex. An index past the new end bounces back to the
     * second-to-last dot on the next tick.
     */
    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
    }
}
