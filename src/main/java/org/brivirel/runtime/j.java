package org.brivirel.runtime;

import android.content.Context;
import android.view.View;

/** DecorEffectManager under its short name, as the platform's runtime calls it. */
public class j {
    private static final j INSTANCE = new j();

    public static j a() {
        return INSTANCE;
    }

    public void a(Context context) {
        DecorEffectManager.getInstance().init(context);
    }

    public boolean c() {
        return DecorEffectManager.getInstance().isEnabled();
    }

    public void a(View view, boolean gray) {
        DecorEffectManager.getInstance().apply(view, gray);
    }
}
