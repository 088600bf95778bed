package com.torviria.core.blur;

/** {@link BlurProgressListener} under the short names some callers use: a (top) and b (bottom). */
public abstract class c_2 implements BlurProgressListener {

    public abstract void a(float topBlur);

    public abstract void b(float bottomBlur);

    @Override
    public void onTopBlurChanged(float topBlur) {
        a(topBlur);
    }

    @Override
    public void onBottomBlurChanged(float bottomBlur) {
        b(bottomBlur);
    }
}
