/*
 * Base class for points alerts: it gives each instance a random id and passes lifecycle events to
 * every SnackbarListener registered with PointManager. Subclasses call computeDelay before
 * showing, notifyShown once visible, and finish with notifyDismissed or notifyCanceled; clicks go
 * through notifyClicked. Each notify method reads the listener set again at call time, so
 * listeners added or removed between events are honored.
 */
package com.vivo.pointsdk.alert;

import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.SnackbarListener;
import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.Logger;

import java.util.Set;
import java.util.UUID;

/**
 * ui 警示，比如toast、弹框，snackBar
 */
public abstract class PointUiAlert {

    private static final String TAG = "PointUiAlert";

    /**
     * UUID with the dashes removed, 32 hex characters; every callback receives it so the host can
     * match the events of one alert.
     */
    private String alertId;
    private int alertType = 0;

    /**
     * Set by subclasses and sent with reports; pointSubType starts at -1 when no subtype is set.
     */
    protected int pointType = 0;

    protected int pointSubType = -1;

    public PointUiAlert(int alertType) {
        this.alertType = alertType;
        alertId = UUID.randomUUID().toString().replaceAll("-", "");

        Logger.debug(TAG, "initialize Point UI Alert. id: " + alertId + "; type: " + this.alertType + "; instance: " + this.toString());
    }

    /**
     * 告知提示框被点击
     */
    protected void notifyClicked(int clickType) {
        // The snackbar passes clickType 1 for its action button and 2 for its close icon.
        Logger.debug(TAG, "onAlertClick called");
        Set<SnackbarListener> listeners = PointManager.getInstance().getPointUiListeners();
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (SnackbarListener callback : listeners) {
                Logger.debug(TAG, "call on alert clicked. alertId: " + alertId
                        + " alertType: " + alertType + "; clickType: " + clickType + "; callback: " + callback);
                callback.onStateChanged(alertId, alertType, clickType);
            }
        }
    }

    public String getAlertId() {
        return alertId;
    }

    /**
     * 获取合适的展示延迟（结果大于5000时取消展示）
     */
    protected int computeDelay() {
        Logger.debug(TAG, "beforeAlertShow called");

        // Starting at 0 means that with no listeners the alert shows at once.
        int finalDelay = 0;
        Set<SnackbarListener> listeners = PointManager.getInstance().getPointUiListeners();
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (SnackbarListener callback : listeners) {
                Logger.debug(TAG, "call before alert show. alertId: " + alertId
                        + " alertType: " + alertType + "; callback: " + callback);
                int delay = callback.getState(alertId, alertType);
                if (0 != delay) {
                    Logger.debug(TAG, "host app require alert delay: " + delay + "ms. by callback: " + callback);
                }
                // A negative answer becomes Integer.MAX_VALUE, which is above the 5000 ms limit
                // callers check, so it cancels the alert. For example, answers 0, 800 and -1 give
                // MAX_VALUE, and the alert is not shown.
                if (delay < 0) {
                    delay = Integer.MAX_VALUE;
                }
                // The largest request wins, so the alert waits for the slowest listener.
                finalDelay = Math.max(finalDelay, delay);
            }
        }

        Logger.debug(TAG, "final alert delay: " + ((finalDelay > 5000) ? "cancel show." : finalDelay));
        return finalDelay;
    }

    /**
     * 告知提示框已展示
     */
    protected void notifyShown() {
        Logger.debug(TAG, "afterAlertShow called");
        Set<SnackbarListener> listeners = PointManager.getInstance().getPointUiListeners();
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (SnackbarListener callback : listeners) {
                Logger.debug(TAG, "call after alert shown. alertId: " + alertId
                        + " alertType: " + alertType + "; callback: " + callback);
                callback.onShown(alertId, alertType);
            }
        }
    }

    /**
     * 通知提示框已关闭
     */
    protected void notifyDismissed() {
        Logger.debug(TAG, "onAlertDismiss called");
        Set<SnackbarListener> listeners = PointManager.getInstance().getPointUiListeners();
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (SnackbarListener callback : listeners) {
                Logger.debug(TAG, "call on alert dismissed. alertId: " + alertId
                        + " alertType: " + alertType + "; callback: " + callback);
                callback.onDismissed(alertId, alertType);
            }
        }
    }

    /**
     * 通知提示框被取消展示
     */
    protected void notifyCanceled() {
        // A cancellation reaches listeners as onRemoved, the same callback whether the alert was
        // rejected by delay or failed to show.
        Logger.debug(TAG, "onAlertCanceled called");
        Set<SnackbarListener> listeners = PointManager.getInstance().getPointUiListeners();
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (SnackbarListener callback : listeners) {
                Logger.debug(TAG, "call on alert canceled. alertId: " + alertId
                        + " alertType: " + alertType + "; callback: " + callback);
                callback.onRemoved(alertId, alertType);
            }
        }
    }

    public int getPointType() {
        return pointType;
    }
}
