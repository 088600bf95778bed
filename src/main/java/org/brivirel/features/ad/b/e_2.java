package org.brivirel.features.ad.b;

/** The rewarded video ad instance: load and show (each callback gets its answer), and destroy. */
public abstract class e_2 extends f_2 {

    /** Loads the video; the callback gets the answer. */
    public abstract void a(org.brivirel.bridge.f_2 callback);

    /** Shows the loaded video; the callback gets the answer. */
    public abstract void b(org.brivirel.bridge.f_2 callback);

    @Override
    public String d() {
        return "service.ad.rewardedVideo";
    }
}
