/*
 * Wraps an ad view in a FrameLayout that can swallow touches for a given ad type. Outside
 * offscreen render mode it asks GameAdControlManager whether clicks should be controlled and, if
 * so, consumes the events itself. In offscreen mode touches pass through and visibility changes
 * are mirrored onto the parent ViewGroup.
 */
package com.vivo.hybrid.game.feature.ad.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;

/**
 * Ad ClickView
 */
public class AdClickViewGroup extends FrameLayout {
    private static final String TAG = "AdClickViewGroup";
    private int mAdType;

    public AdClickViewGroup(Context context, int adType) {
        super(context);
        this.mAdType = adType;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Boolean rsback = false;
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            //离屏渲染模式下不拦截事件
            rsback = super.dispatchTouchEvent(ev);
        } else {
            //平台判断是否应该控制点击，如果需要，则当前viewgroup拦截事件流
            if (GameAdControlManager.getInstance().shouldControlAdClick(mAdType)) {
                // Returning true without calling super marks the event as handled, so child ad
                // views never receive it.
                rsback = true;
            } else {
                rsback = super.dispatchTouchEvent(ev);
            }
        }
        return rsback;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        //如果是离屏渲染则父容器可见性同步设置
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            ViewParent pViewParent = getParent();
            // The instanceof check already rules out null, so only a ViewGroup parent gets the
            // same visibility.
            if (pViewParent != null && pViewParent instanceof ViewGroup) {
                ((ViewGroup) pViewParent).setVisibility(visibility);
            }
        }
    }
}
