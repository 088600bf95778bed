package org.brivirel.runtime;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * The gray mode of the app's windows: when it is on (isEnabled), apply(view, true) draws the
 * window's content in gray, apply(view, false) in colour again. init(context) keeps the context the
 * switch belongs to; the switch is off until setEnabled turns it on.
 */
public class DecorEffectManager {

    private static final DecorEffectManager INSTANCE = new DecorEffectManager();

    private volatile Context context;
    private volatile boolean enabled;

    public static DecorEffectManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void apply(View view, boolean gray) {
        if (view == null) {
            return;
        }
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
