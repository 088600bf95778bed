/*
 * Adds back-press and window-focus hooks to the lifecycle listener; by default neither one
 * consumes or reacts to anything.
 */
package com.vivo.hybrid.game.feature;

import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;

public abstract class GameLifecycleListener extends LifecycleListener {

    /**
     *
     * @return true表示需要拦截当前事件
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
