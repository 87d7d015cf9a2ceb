package droid.quickgrid.simplecropview.animation;

/**
 * Both animators call onAnimationFinished on normal finish and on cancel.
 */
public interface AnimationListener {
    public void onAnimationStarted();

    public void onAnimationUpdated(float value);

    public void onAnimationFinished();
}
