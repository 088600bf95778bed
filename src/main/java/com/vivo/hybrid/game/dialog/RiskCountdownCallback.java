/*
 * A countdown callback that also reports whether a risk state is active.
 */
package com.vivo.hybrid.game.dialog;

public interface RiskCountdownCallback extends CountdownCallback {
    void onRiskState(boolean riskState);
}
