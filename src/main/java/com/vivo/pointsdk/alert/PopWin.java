/*
 * A popup alert tied to the top view at the time it is built, carrying a task's action id, source,
 * URL, points and task id. NotifyManager builds it with create, sets its level with setDuration,
 * attaches a PopWinListener and calls show. show then either hands it to PopWinManager after the
 * delay computed by PointUiAlert or cancels it.
 */
package com.vivo.pointsdk.alert;

import android.view.View;

import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.utils.AppUtils;

import java.lang.ref.WeakReference;

public class PopWin extends PointUiAlert {

    /**
     * A weak reference, so the popup does not keep a closed window's view alive; it starts empty,
     * so getView returns null until the constructor stores a view.
     */
    private WeakReference<View> viewRef = new WeakReference<>(null);

    /**
     * Starts true, and no shown code changes it.
     */
    private boolean enabled = true;

    private String actionId;
    private String source;
    private String popWinUrl; //后台返回的弹出链接
    private long points; //需要奖励的积分
    private String taskId; //任务id
    private PopWinListener listener;

    private PopWin(String actionId, String source, String url, long points, String taskId) {
        super(3);

        // Either early return leaves every task field null and the view reference empty, yet
        // create still returns the object.
        if (PointSdk.getInstance().getContext() == null) {
            return;
        }

        View decorView = AppUtils.getTopView();

        if (decorView == null) {
            return;
        }

        viewRef = new WeakReference<>(decorView);
        this.actionId = actionId;
        this.source = source;
        this.popWinUrl = url;
        this.points = points;
        this.taskId = taskId;
    }

    public static PopWin create(String actionId, String source, String url, long points, String taskId) {
        PopWin alert = new PopWin(actionId, source, url, points, taskId);
        return alert;
    }

    public PopWinListener getListener() {
        return listener;
    }

    /**
     * Despite the method name, the value given is stored as the inherited pointType.
     */
    public PopWin setDuration(int type) {
        this.pointType = type;
        return this;
    }

    public PopWin setListener(PopWinListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // The delay is in milliseconds: 3000 presents the popup after 3000 ms, while 6000 exceeds
        // the 5000 limit and cancels it instead.
        int delayed = super.computeDelay();

        if (delayed <= 5000) {
            showDelayed(delayed);

        } else {
            super.notifyCanceled();
        }
    }

    public void showDelayed(int delay) {
        PopWinManager.getInstance().presentPopWin(this, delay);
    }

    /**
     * After clearing, getView returns null even if the view is still alive.
     */
    public void clearView() {
        if (viewRef != null) {
            viewRef.clear();
        }
    }

    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public String getActionId() {
        return actionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getSource() {
        return source;
    }

    public String getPopWinUrl() {
        return popWinUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * From NotifyManager's handling, the button codes are 0 for close, 1 for reward and 2 for page
     * jump, with type giving the URL type.
     */
    public static abstract class PopWinListener {
        public abstract void onAction(int button, String url, int type);

    }
}
