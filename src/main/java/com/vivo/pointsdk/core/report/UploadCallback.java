/*
 * Handles the server reply to one action upload and keeps the request's action id, actions,
 * openid, id pairs, token, count and retry flag for later steps. On a parsed body it clears any
 * retry record and schedules the notification. It posts PersistRecordsTask when actions were sent,
 * and posts DisableActionTask when the server disables upload and the same token is still logged
 * in. On an empty body or a failure it reports the code and removes the sent actions from the
 * pending map. On failure it also lets ReportExecutor act on retry codes.
 */
package com.vivo.pointsdk.core.report;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.HttpResponse;
import com.vivo.pointsdk.alert.NotifyManager;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.DbHelper;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointReporter;
import com.vivo.pointsdk.bean.ActionBean;
import com.vivo.pointsdk.bean.SdkTaskNotify;
import com.vivo.pointsdk.bean.UploadResultBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.core.retry.RetryManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class UploadCallback implements HttpRequest.RequestCallback<UploadResultBean> {

    final ReportExecutor reportExecutor;
    final boolean retryFlag;
    final String actionId;
    final List actions;
    final String openid;
    final Map pairs;
    final String token;
    final int count;
    /**
     * The same nested map as ReportExecutor's pendingActions: action id, then event id, then
     * timestamp, then ActionBean.
     */
    final ConcurrentHashMap pendingActions;

    UploadCallback(ReportExecutor totalEventReporter,
                   boolean isRetried, String actionId, List actions, String openid,
                   Map idPairs, String token, int count, ConcurrentHashMap pendingActions) {
        this.reportExecutor = totalEventReporter;
        this.retryFlag = isRetried;
        this.actionId = actionId;
        this.actions = actions;
        this.openid = openid;
        this.pairs = idPairs;
        this.token = token;
        this.count = count;
        this.pendingActions = pendingActions;
    }

    /**
     * Removes each sent action by its action id, event id and timestamp. Null items and missing
     * levels are skipped, and inner maps that become empty stay in place.
     */
    private void removeRecords() {
        if (CollectionUtils.isNotEmpty(this.actions) && this.pendingActions != null) {
            for (Object item : this.actions) {
                if (item == null) {
                    continue;
                }
                ActionBean actionBean = (ActionBean) item;

                ConcurrentHashMap<String, ConcurrentHashMap<Long, ActionBean>> eventMap = (ConcurrentHashMap) this.pendingActions.get(actionBean.getActionId());
                if (eventMap != null) {
                    ConcurrentHashMap<Long, ActionBean> timeMap = (ConcurrentHashMap) eventMap.get(actionBean.getEventId());
                    if (timeMap != null) {
                        timeMap.remove(actionBean.getTimestamp());
                    }
                }
            }
        }
    }

    /**
     * Drops every pending entry for the action id in memory, for all event ids, then deletes the
     * stored records for that action id and openid. The caller owns the database and closes it.
     */
    final void stopUpload(SQLiteDatabase database, DbHelper dbHelper, String stoppedActionId, String stoppedOpenid) {
        Logger.info("ReportExecutor", "receive stop upload requirement. clear history action records. actionId: " + stoppedActionId);
        ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Long, ActionBean>>> actionMap = this.pendingActions;
        if (actionMap != null) {
            actionMap.remove(stoppedActionId);
        }
        dbHelper.deleteActionRecords(database, stoppedActionId, stoppedOpenid);
    }

    /**
     * Nothing is shown when the reply has no notify object. A notify without an action id takes
     * this upload's id, and no key is passed.
     */
    private void dispatchNotify(UploadResultBean resultBean, long delayTimeMills) {
        if (resultBean == null
                || resultBean.getData() == null
                || resultBean.getData().getSdkTaskNotifyVo() == null) {
            Logger.info("ReportExecutor", "skip notify, response does not require notification.");
            return;
        }
        SdkTaskNotify sdkTaskNotify = resultBean.getData().getSdkTaskNotifyVo();
        if (TextUtils.isEmpty(sdkTaskNotify.getActionId())) {
            sdkTaskNotify.setActionId(actionId);
        }
        NotifyManager.getInstance().showNotifyDelayed(sdkTaskNotify, actionId, null, delayTimeMills);
    }

    @Override
    public void onSuccess(HttpResponse<UploadResultBean> httpResponse) {
        long start = SystemClock.elapsedRealtime();
        Logger.info("ReportExecutor", "action response start");
        // The retry record is cleared on any success callback, before the body is checked.
        if (retryFlag) {
            RetryManager.getInstance().removeRecord(actionId);
        }
        UploadResultBean resultBean = httpResponse.getBody();
        if (resultBean != null) {
            // The delay stays 0 when the reply carries no notify object.
            long delayTime = 0;
            if (resultBean.getData() != null && resultBean.getData().getSdkTaskNotifyVo() != null) {
                delayTime = resultBean.getData().getSdkTaskNotifyVo().getDelay();
            }
            dispatchNotify(resultBean, delayTime);
            if (CollectionUtils.isNotEmpty(actions)) {
                reportExecutor.handler.post(new PersistRecordsTask(this, resultBean));
            }
            // A disable demand is applied only if the session token still equals the one the
            // request was built with. If the user has switched, it is ignored.
            if (resultBean.getData() != null && resultBean.getData().isDisableUpload()) {
                if (TextUtils.equals(token, PointManager.getInstance().getUserSession().getToken())) {
                    reportExecutor.handler.post(new DisableActionTask(this, resultBean));
                } else {
                    Logger.info("ReportExecutor", "action response done. cost: " + AppUtils.formatCost(start));
                    return;
                }
            } else {
                Logger.info("ReportExecutor", "action response done. cost: " + AppUtils.formatCost(start));
                return;
            }
        } else {
            // A missing body is reported with code 209, and the sent actions are dropped from the
            // pending map.
            PointReporter.report(count, 209, 3, actionId, null);
            removeRecords();
        }
        Logger.info("ReportExecutor", "action response done. cost: " + AppUtils.formatCost(start));
    }

    @Override
    public void onFailure(HttpResponse<UploadResultBean> httpResponse) {
        // Reports the failure, drops the sent actions, then hands the code to handleRetryCode,
        // which acts only on 1039 and 1040.
        PointReporter.report(count, httpResponse.getCode(), 3, actionId, null);
        Logger.error("ReportExecutor", "upload action error, code: " + httpResponse.getCode());
        removeRecords();
        reportExecutor.handleRetryCode(httpResponse.getCode(), actionId, count, retryFlag);
    }
}
