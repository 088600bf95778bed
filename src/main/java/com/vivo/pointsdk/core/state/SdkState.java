/*
 * Holds login credentials and the fetched action and notify configs in memory, and derives
 * readiness from them. isSdkReady checks in order the context, token and openId, the action
 * config, the notify config and then the SDK switch, logging the first failure. reset clears the
 * credentials but keeps sessionId and both configs.
 */
package com.vivo.pointsdk.core.state;

import android.text.TextUtils;

import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.bean.ActionConfigBean;
import com.vivo.pointsdk.bean.NotifyConfigBean;

/**
 * SDK 数据存储
 */

public class SdkState {
    /**
     * Starts as "" rather than null, so the TextUtils checks treat never set and cleared alike.
     */
    private volatile String openId = "";
    private volatile String sessionId = "";
    private volatile String token = "";
    private volatile String channel = "";
    private ActionConfigBean actionConfig;
    private NotifyConfigBean notifyConfig;

    public void setActionConfig(ActionConfigBean actionConfig) {
        this.actionConfig = actionConfig;
    }

    public void setNotifyConfig(NotifyConfigBean notifyConfig) {
        this.notifyConfig = notifyConfig;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setCredentials(String token, String openId, String channel) {
        this.token = token;
        this.openId = openId;
        this.channel = channel;
    }

    public boolean isSdkReady() {
        String message = "";
        if (PointSdk.getInstance().getContext() == null) {
            message = "context is null, no init";
        } else if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
            message = "openId is empty";
        } else if (actionConfig == null || actionConfig.getData() == null || actionConfig.getData().getActions() == null) {
            message = "actionConfig is empty";
        } else if (notifyConfig == null || notifyConfig.getData() == null || notifyConfig.getData().getSdk() == null) {
            message = "notifyConfig is empty";
        } else if (notifyConfig.getData().getSdk().getSdkSwitch() == 0) {
            message = "sdk switch is off";
        } else {
            return true;
        }
        Logger.debug("PointState", message);
        return false;
    }

    public String getOpenId() {
        return openId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public ActionConfigBean getActionConfig() {
        return actionConfig;
    }

    public NotifyConfigBean getNotifyConfig() {
        return notifyConfig;
    }


    /**
     * 判断是否已经登录过了
     *
     * @return 是否已登录
     */
    public boolean hasLogin() {
        return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token);
    }


    public String getToken() {
        return token;
    }

    /**
     * sessionId and the configs survive, so hasLogin and isSdkReady return false until credentials
     * are set again.
     */
    public void reset() {
        token = "";
        openId = "";
        channel = "";
    }

    /* 关闭或超时静默次数是否配置在 1~50 之间 */
    public boolean isSnackbarMuteEnabled() {
        // Enabled when either count lies in 1..50, e.g. close 0 with timeout 3 gives true, while 0
        // with 51 gives false. Any missing config level gives false.
        NotifyConfigBean config = getNotifyConfig();
        if (config == null || getNotifyConfig().getData() == null
                || getNotifyConfig().getData().getBusiness() == null) {
            return false;
        }
        NotifyConfigBean.Business bus = getNotifyConfig().getData().getBusiness();
        int byCount = bus.getSnackbarMuteCountByClose();
        int byTimeOut = bus.getSnackbarMuteCountByTimeout();
        return (byCount > 0 && byCount <= 50)
                || (byTimeOut > 0 && byTimeOut <= 50);
    }

    public String getChannel() {
        return channel;
    }
}
