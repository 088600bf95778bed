/*
 * Keeps one lazily built shared instance holding a tip-shown flag and a tip source string, which
 * callers read and set through getInstance with no other logic.
 */
package com.vivo.hybrid.game.main.titlebar.hanging;

public class GameHangingState {

    private static class SingletonHolder {
        private static final GameHangingState instance = new GameHangingState();
    }

    private boolean tipShown;
    private String tipSource;

    public static GameHangingState getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isTipShown() {
        return tipShown;
    }

    public void setTipShown(boolean tipShown) {
        this.tipShown = tipShown;
    }

    public void setTipSource(String tipSource) {
        this.tipSource = tipSource;
    }

    public String getTipSource() {
        return tipSource;
    }
}
