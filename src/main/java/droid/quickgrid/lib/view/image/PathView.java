/*
 * A circular progress view that shows a spinning arc, then a fill-in circle with an icon. While
 * running, a background thread posts a runnable to the Handler every 10 ms; it adds 5 degrees to
 * rotation and invalidates, and onDraw draws a 120-degree arc on a canvas rotated by that amount.
 * stop() clears running, which ends the thread loop, and animates progress from 0 to the smaller
 * radius minus inset over 300 ms. onDraw then draws a coloured disc under a dark disc that shrinks
 * by progress on every side, and fades in an icon. Centers, radii and alphaScale are set only in
 * onMeasure, so drawing and stop() need a measured view.
 */
package droid.quickgrid.lib.view.image;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.graphics.util.DensityUtil;
import droid.quickgrid.quickgridcollage.R;

@SuppressLint({"NewApi"})
public class PathView extends AppCompatImageView {
    private int color = Color.parseColor("#1DE9B6");
    // Half of the padded content width and height, used directly as drawing coordinates.
    private float centerX, centerY;
    private float radiusX, radiusY;
    private float startAngle = 0.0F;
    private float sweepAngle = 120.0F;
    // Given in dp and converted to pixels once in the constructor.
    private float strokeWidth = 3.0F;
    private float inset = 3.0F;

    private float rotation;
    private Paint strokePaint;
    private Paint fillPaint;
    private Drawable icon;
    private boolean running = false;

    private float alphaScale;
    private boolean iconVisible = false;
    // Inward offset of the dark disc, from 0 up to the smaller radius minus inset.
    private float progress;
    private float iconAlpha;

    // The no-argument Handler binds to the constructing thread's Looper, so posted rotation steps
    // run on that thread.
    private Handler handler = new Handler();

    public PathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.strokeWidth = DensityUtil.dpToPx(this.getContext(), this.strokeWidth);
        this.inset = DensityUtil.dpToPx(this.getContext(), this.inset);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.strokePaint.setColor(this.color);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.icon = this.getResources().getDrawable(R.drawable.button_save_right);
        new Path();
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.parseColor("#3e3e3e"));
    }

    // Each call starts another RotateThread, so calling twice before stop() runs two loops that
    // each post steps.
    public void start() {
        this.running = true;
        new RotateThread().start();
    }

    public void stop() {
        this.running = false;
        // Example: a 200x100 view with no padding and inset 6 px gives centers 100 and 50, so the
        // value is 50 - 6 = 44. At 44 the dark disc's left and right edges (56 and 144 at progress
        // 0) both reach 100, and it shrinks to a point.
        float fullProgress = (this.centerX > this.centerY ? this.radiusY : this.radiusX) - this.inset;
        ValueAnimator valueAnim = ValueAnimator.ofFloat(0.0F, fullProgress);
        valueAnim.setDuration(300L);
        valueAnim.addUpdateListener(new AnimUpdateListener());
        valueAnim.addListener(new AnimStartListener());
        valueAnim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.running) {
            this.strokePaint.setStyle(Paint.Style.STROKE);
            // Rotating the canvas about the center makes the arc spin, even though startAngle
            // stays at 0.
            canvas.rotate(this.rotation, this.centerX, this.centerY);
            // The rectangle is a square centered on (centerX, centerY) with a half-side of the
            // smaller center minus inset.
            RectF rectF = new RectF(this.inset + (this.centerX < this.centerY ? 0.0F : this.centerX - this.centerY), this.inset + (this.centerX < this.centerY ? this.centerY - this.centerX : 0.0F), (this.centerX < this.centerY ? this.centerX + this.centerX : this.centerX + this.centerY) - this.inset, (this.centerX < this.centerY ? this.centerX + this.centerY : this.centerY + this.centerY) - this.inset);
            canvas.drawArc(rectF, this.startAngle, this.sweepAngle, false, this.strokePaint);
        } else {
            // This filter turns on anti-aliasing and bitmap filtering for every paint drawn on
            // this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // strokePaint is shared by both branches, so each branch sets its style before use.
            this.strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawOval(new RectF(this.inset + (this.centerX < this.centerY ? 0.0F : this.centerX - this.centerY), this.inset + (this.centerX < this.centerY ? this.centerY - this.centerX : 0.0F), (this.centerX < this.centerY ? this.centerX + this.centerX : this.centerX + this.centerY) - this.inset, (this.centerX < this.centerY ? this.centerX + this.centerY : this.centerY + this.centerY) - this.inset), this.strokePaint);
            // At progress 0 this disc covers the coloured one. As progress grows, the colour shows
            // as a ring that widens inward until the dark disc disappears.
            canvas.drawOval(new RectF(this.progress + this.inset + (this.centerX < this.centerY ? 0.0F : this.centerX - this.centerY), this.progress + this.inset + (this.centerX < this.centerY ? this.centerY - this.centerX : 0.0F), ((this.centerX < this.centerY ? this.centerX + this.centerX : this.centerX + this.centerY) - this.inset) - this.progress, ((this.centerX < this.centerY ? this.centerX + this.centerY : this.centerY + this.centerY) - this.inset) - this.progress), this.fillPaint);
            if (this.iconVisible) {
                // At the end of the animation, progress times alphaScale reaches 255, for example
                // 44 * (255 / 44).
                this.icon.setAlpha((int) this.iconAlpha);
                // The icon is 26 by 18 dp and centered on the view's center.
                this.icon.setBounds((int) (this.centerX - DensityUtil.dpToPx(this.getContext(), 13.0F)), (int) (this.centerY - DensityUtil.dpToPx(this.getContext(), 9.0F)), (int) (this.centerX + DensityUtil.dpToPx(this.getContext(), 13.0F)), (int) (this.centerY + DensityUtil.dpToPx(this.getContext(), 9.0F)));
                this.icon.draw(canvas);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The division is done on ints, so an odd size truncates: 201 px gives 100.
        this.radiusX = this.centerX = (View.MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight() - this.getPaddingLeft()) / 2;
        this.radiusY = this.centerY = (View.MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom()) / 2;
        // maps the fill progress onto an icon alpha of 0..255
        this.alphaScale = 255.0F / ((this.centerX > this.centerY ? this.centerY : this.radiusX) - this.inset);
    }

    class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Runs on the thread that started the animator, once for each animation frame.
            PathView.this.progress = (Float) animation.getAnimatedValue();
            PathView.this.iconAlpha = PathView.this.progress * PathView.this.alphaScale;
            PathView.this.invalidate();
        }
    }

    class AnimStartListener implements Animator.AnimatorListener {
        AnimStartListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            PathView.this.iconVisible = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    // Keeps rotating the arc on the UI thread while running.
    class RotateThread extends Thread {
        RotateThread() {
        }

        @Override
        public void run() {
            // The loop checks the flag before sleeping, so a stop() during the sleep still lets
            // one more step be posted.
            while (PathView.this.running) {
                try {
                    // About 100 posts a second at 5 degrees each gives up to roughly 500 degrees a
                    // second, ignoring scheduling delay.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop keeps going while running is
                    // true.
                    e.printStackTrace();
                }
                PathView.this.handler.post(new RotateRunnable());
            }
        }

        class RotateRunnable implements Runnable {
            RotateRunnable() {
            }

            @Override
            public void run() {
                PathView.this.rotation += 5.0F;
                // Values run 355, 360, 0, and 360 and 0 draw the same angle.
                if (PathView.this.rotation > 360.0F) {
                    PathView.this.rotation = 0.0F;
                }
                PathView.this.invalidate();
            }
        }
    }
}
