package base.lib.anim.core.tween.easing;

/**
 * Quadratic ease-out: fast at the start, slowing to the end value at t = d.
 */
public class DefaultEasing implements Easing {

    @Override
    public double ease(double t, double b, double c, double d) {
        t /= d;
        return -c * t * (t - 2) + b;
    }
}
