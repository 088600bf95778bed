/*
 * A Lottie animation view that catches any Throwable raised while drawing and logs it instead of
 * letting it propagate, so a failing frame does not crash the app.
 */
package com.vivo.hybrid.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.logging.LogUtils;

public class SafeLottieAnimationView extends LottieAnimationView{

    private String TAG = "SafeLottieAnimationView";

    public SafeLottieAnimationView(Context context) {
        super(context);
    }

    public SafeLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both draw and onDraw are wrapped, since a throw from either would otherwise escape into the
     * view's draw pass.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        }catch(Throwable e) {
            //防止绘制异常导致闪退，仅仅打印log
            LogUtils.logError(TAG," draw error",e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        }catch(Throwable e) {
            LogUtils.logError(TAG," onDraw error",e);
        }
    }
}
