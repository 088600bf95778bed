package org.brivirel.features.ad.b;

/** What every ad instance of the ad feature is: its page listeners (a_2), and destroy. */
public abstract class f_2 extends org.brivirel.features.ad.b.a_2 {

    /** Destroys the instance. */
    public abstract void a();
}
