/*
 * Runs a crop animation on a platform ValueAnimator going from 0 to 1. It registers itself as that
 * animator's lifecycle and update listener and forwards each event to the AnimationListener.
 */
package droid.quickgrid.simplecropview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ValueCropAnimator implements CropAnimator,
        Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private AnimationListener listener = new NoOpListener();

    class NoOpListener implements AnimationListener {
        public void onAnimationStarted() {
        }

        public void onAnimationUpdated(float value) {
        }

        public void onAnimationFinished() {
        }
    }

    public ValueCropAnimator(Interpolator interpolator) {
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void start(long duration) {
        // Negative durations fall back to 150 ms.
        if (duration >= 0)
            animator.setDuration(duration);
        else {
            long defaultDuration = 150;
            animator.setDuration(defaultDuration);
        }
        animator.start();
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        // A null listener is ignored and the current one is kept; it starts as a no-op.
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Cancelling a running animator makes ValueAnimator call onAnimationCancel and then
     * onAnimationEnd, and both forward onAnimationFinished.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        listener.onAnimationFinished();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onAnimationFinished();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onAnimationStarted();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Reports the animator's current fraction, which already reflects the interpolator set in
        // the constructor.
        float value = animation.getAnimatedFraction();
        listener.onAnimationUpdated(value);
    }
}
