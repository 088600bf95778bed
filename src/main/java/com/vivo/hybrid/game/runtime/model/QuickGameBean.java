/*
 * Holds one string value, quickgame, behind a getter and setter.
 */
package com.vivo.hybrid.game.runtime.model;

public class QuickGameBean {
    private String quickgame;

    public String getQuickgame() {
        return quickgame;
    }

    public void setQuickgame(String quickgame) {
        this.quickgame = quickgame;
    }

}
