/*
 * Root layout of the overlay window. Touches its children don't consume are rescaled from
 * real-screen to game-screen coordinates and forwarded to the offscreen render proxy, using scale
 * factors fixed at construction.
 */
package com.vivo.hybrid.game.plugin.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.plugin.offscreen.OffscreenRenderHelper;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;

/**
 * 浮窗FrameLayout
 * <p> 自身未处理的TouchEvent按缩放比例转发给游戏侧
 */
public class SpeedUpOfView extends FrameLayout {

    private static final String TAG = "SpeedUpOfView";
    private OffscreenRenderHelper mProxy;
    /**
     * 游戏屏幕与真实屏幕尺寸的比例，用于换算点击位置
     */
    private float sizeX, sizeY;

    public SpeedUpOfView(OffscreenRenderHelper renderProxy, Context ctx) {
        super(ctx);
        mProxy = renderProxy;
        // Example: a game width of 1080 over a real width of 2160 gives sizeX 0.5, so a raw x of
        // 1000 becomes 500.
        sizeX = 1.0f * GameRuntime.getInstance().getScreenWidth() / GameScreenUtils.getRealScreenWidth(ctx);
        sizeY = 1.0f * GameRuntime.getInstance().getScreenHeight() / GameScreenUtils.getRealScreenHeight(ctx);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (!handled) {
            //dispatchToGame
            try {
                if (mProxy != null) {
                    MotionEvent aimEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
                            ev.getAction(), ev.getRawX() * sizeX, ev.getRawY() * sizeY, ev.getMetaState());
                    mProxy.dispatchTouchEvent(aimEvent);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "dispatchTouchEvent", e);
            }
        }
        // Returns the children's result even when the event was forwarded.
        return handled;
    }

    public void setProxy(OffscreenRenderHelper renderProxy) {
        mProxy = renderProxy;
    }
}
