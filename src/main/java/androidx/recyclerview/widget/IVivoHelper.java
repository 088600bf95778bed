package androidx.recyclerview.widget;

/**
 * A snap helper whose snap scroll a NestedScrollLayout reads to carry the snap's velocity on into
 * its over-scroll spring.
 */
public interface IVivoHelper {
    /** The velocity of the running snap, in pixels per second. */
    float getVPInterpolatorVel();
}
