/*
 * Listener for real-name manager state, given as FORCE_STATE, ADULT_STATE or IDLE_STATE.
 */
package com.vivo.hybrid.game.runtime.realname;

public interface IRealNameManagerStateCallBack {
    int FORCE_STATE = 0; // 强提示状态
    int ADULT_STATE = 1;
    int IDLE_STATE = -1; // 闲置状态

    void onStateChange(int state);
}
