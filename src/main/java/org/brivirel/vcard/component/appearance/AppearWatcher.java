/*
 * Tracks whether one component's host view is on screen and tells the component "appear" or
 * "disappear" when that changes. refresh measures visibility and passes it to updateAppear, which
 * compares it with the stored state. setComponent and reset let the same watcher serve another
 * component.
 */
package org.brivirel.vcard.component.appearance;

import android.graphics.Rect;
import android.view.View;

import org.brivirel.vcard.component.Component;

/**
 * 将“可见性变化监听”单独作为类
 * 通过聚合或依赖关系链接到当前监听的Component上
 */
public class AppearWatcher {
    private boolean appeared;

    // 缓冲变量，为了减少方法中局部变量的分配
    private Rect visibleRect = new Rect();

    // 当前反向关联的组件
    private Component component;

    // 是否允许监听可见性逻辑
    public static boolean enabled = true;

    public AppearWatcher(final Component component) {
        this.component = component;
    }

    /**
     * Also needs the static enabled flag, which every watcher shares, so clearing it stops all of
     * them at once.
     */
    public boolean canWatch() {
        return component != null && component.isWatchAppearance() && enabled;
    }

    public boolean canWatchState(int state) {
        return component != null && component.isWatchAppearance(state) && enabled;
    }

    // 由于使用了组件回收复用机制，因此需要支持动态调整监听关系
    public void setComponent(Component component) {
        this.component = component;
    }

    // 判断当前组件和父容器是否可见
    public boolean isVisible() {
        if (component == null) {
            return false;
        }
        View hostView = component.getHostView();
        // getLocalVisibleRect returns false when the view is entirely clipped, so such a view
        // counts as hidden just like a detached one.
        return hostView != null && hostView.isAttachedToWindow()
                && hostView.getLocalVisibleRect(visibleRect);
    }

    public void refresh() {
        boolean isVisible = isVisible();
        updateAppear(isVisible);
    }

    public void updateAppear(boolean isVisible) {
        if (isVisible == appeared || component == null) {
            return;
        }
        // The state flips even when the state check below fails, so that event is dropped, not
        // sent later.
        appeared = !appeared;
        if (appeared && canWatchState(0)) {
            component.notifyAppearStateChange("appear");
        } else if (!appeared && canWatchState(1)) {
            component.notifyAppearStateChange("disappear");
        }
    }

    public void reset() {
        component = null;
        appeared = false;
    }
}
