package base.lib.anim.core.tween.easing;

/**
 * Tween curve: the value at time t of a move from b by c that lasts d.
 */
public interface Easing {
    double ease(double t, double b, double c, double d);
}
