/*
 * Contract for a timed, cancellable animation that reports progress to an AnimationListener.
 */
package droid.quickgrid.simplecropview.animation;

public interface CropAnimator {
    public void cancel();

    public void setAnimationListener(AnimationListener listener);

    public void start(long duration);

}
