package droid.quickgrid.simplecropview.animation;

/**
 * Both animators call onAnimationEnd2 on normal finish and on cancel.
 */
public interface AnimationListener {
    public void onAnimationStart2();

    public void onAnimationUpdate2(float value);

    public void onAnimationEnd2();
}
