package com.torviria.core.blur;

/**
 * The blur result listener under the widgets' short names: a(blurred) hears whether the blur took.
 */
public interface b_2 extends BlurResultListener {

    void a(boolean blurred);

    @Override
    default void onBlurResult(boolean blurred) {
        a(blurred);
    }
}
