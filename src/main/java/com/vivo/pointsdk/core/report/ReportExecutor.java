/*
 * Sends action-upload requests, either at once for a single action or through a throttled path
 * that batches actions per action id. report() chooses the path by whether the snapshot holds a
 * transmission value for the id. The throttled path keeps a PendingReport per action id in
 * reportStates, shared with ReportStore. It sends again on the handler after each aggregation
 * delay until that report's count reaches zero. Each request carries an UploadCallback, which
 * later calls handleRetryCode and posts database tasks onto the same handler.
 */
package com.vivo.pointsdk.core.report;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.pointsdk.net.RequestSender;
import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.JsonParser;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.ConfigCache;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.bean.ActionBean;
import com.vivo.pointsdk.bean.UploadResultBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.core.retry.RetryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ReportExecutor {

    /**
     * Aggregation state per action id; scheduleReport adds an entry and removes it once its count
     * is no longer positive.
     */
    private ConcurrentHashMap<String, PendingReport> reportStates;
    /**
     * Pending actions keyed by action id, then event id, then timestamp; UploadCallback removes
     * entries from it after a failed or empty reply.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Long, ActionBean>>> pendingActions;
    /**
     * Shared with UploadCallback, which posts its persist and disable tasks here, and used for the
     * delayed re-sends.
     */
    Handler handler;

    public ReportExecutor(ReportStore reportStore) {
        this.reportStates = reportStore.getReportStates();
        this.pendingActions = reportStore.getPendingActions();
        this.handler = reportStore.getHandler();
    }

    /**
     * Code 1039 starts the retry schedule only once, guarded by a stored flag set before starting,
     * but saves a retry record every time. Code 1040 stops the schedule, and every other code is
     * ignored.
     */
    final void handleRetryCode(int code, String actionId, int rCode, boolean retryFlag) {
        switch (code) {
            case 1039:
                if (!ConfigCache.isRetryScheduled(PointManager.getInstance().getContext())) {
                    ConfigCache.setRetryScheduled(PointManager.getInstance().getContext(), true);
                    RetryManager.getInstance().startRetrySchedule();
                }
                RetryManager.getInstance().saveRetryRecord(actionId, rCode, retryFlag);
                break;
            case 1040:
                RetryManager.getInstance().stopRetrySchedule();
                break;
            default:
                return;
        }
    }

    /**
     * The token sent is read from the current session. oriToken goes only to the callback, which
     * compares it with the session token when the reply arrives. ConcurrentHashMap rejects null
     * values, so openid, session token, action id and notify pattern must be non-null here.
     */
    private void sendReport(String actionId, int repCount,
                            ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Long, ActionBean>>> oriActions,
                            List<ActionBean> actionList, Map<String, Long> idPairMap, String oriOpenId0,
                            String oriToken, String transmissionValue, boolean retryFlag) {
        Logger.info("ReportExecutor", "send report request.");
        HttpRequest requestSender = new RequestSender<>(PointManager.getInstance().getContext());
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("openid", oriOpenId0);
        params.put("token", PointManager.getInstance().getUserSession().getToken());
        params.put("pkgName", PointManager.getInstance().getContext().getPackageName());
        params.put("actionId", actionId);
        params.put("count", String.valueOf(repCount));
        params.put("notifyPattern", AppUtils.getNotifyPattern());
        params.put("retryFlag", retryFlag ? "true" : "false");
        // The isEmpty check also keeps a null transmission value out of the map.
        if (!TextUtils.isEmpty(transmissionValue)) {
            params.put("transmissionValue", transmissionValue);
        }
        requestSender.send("https://api.example/sdk/action/upload", params, new JsonParser<UploadResultBean>() {
            @Override
            public UploadResultBean parseBean(JSONObject jsonObject) throws JsonSyntaxException {
                long start = SystemClock.elapsedRealtime();
                UploadResultBean bean = new Gson().fromJson(jsonObject.toString(), UploadResultBean.class);
                Logger.info("ReportExecutor", "parse upload result bean done. cost: " + AppUtils.formatCost(start));
                return bean;
            }
        }, new UploadCallback(this, retryFlag, actionId, actionList, oriOpenId0, idPairMap, oriToken, repCount, oriActions), 5);

    }

    /**
     * Skips reportStates entirely, so the request is never throttled. It always reports a count of
     * 1, at most one action and at most one id pair.
     */
    private void reportImmediately(String actionId, ReportSnapshot snapshot) {
        ActionBean actionBean = snapshot.getActions().get(actionId);
        Pair<String, Long> pair = snapshot.getPairs().get(actionId);
        HashMap<String, Long> idPairMap = new HashMap<>();
        if (pair != null) {
            idPairMap.put(pair.first, pair.second);
        }
        sendReport(actionId, 1, this.pendingActions,
                actionBean != null ? Collections.singletonList(actionBean) : Collections.<ActionBean>emptyList(),
                idPairMap, snapshot.getOpenid(), snapshot.getToken(),
                snapshot.getTransmissionValues().get(actionId), snapshot.isRetryFlag());
    }

    /**
     * Merges into an existing report when the last one is newer than the aggregation delay. For
     * example, with a 3000 ms delay and a last timestamp of 10000, a call at 11500 is merged and
     * only refreshes the timestamp. A call at 13500 goes to scheduleReport.
     */
    private void reportThrottled(String actionId, ReportSnapshot snapshot) {
        ActionBean actionBean = snapshot.getActions().get(actionId);
        Pair<String, Long> pair = snapshot.getPairs().get(actionId);
        PendingReport pendingReport = this.reportStates.get(actionId);
        if (pendingReport != null) {
            long lastTime = pendingReport.getTimestamp();
            long aggRequestDelay = PointManager.getInstance().getAggRequestDelay();
            if (System.currentTimeMillis() - lastTime < aggRequestDelay) {
                pendingReport.refreshTimestamp();
                pendingReport.addAction(actionBean);
                pendingReport.addPair(pair);
                return;
            }
        }
        scheduleReport(actionId, snapshot);
    }

    /**
     * Creates state only when none exists for the action id. When state already exists, this
     * snapshot's action and pair are not added here, and the send uses what the state already
     * holds.
     */
    private void scheduleReport(final String actionId, final ReportSnapshot snapshot) {
        ActionBean actionBean = snapshot.getActions().get(actionId);
        Pair<String, Long> pair = snapshot.getPairs().get(actionId);
        if (!this.reportStates.containsKey(actionId)) {
            PendingReport reportState = new PendingReport();
            reportState.addAction(actionBean);
            reportState.addPair(pair);
            this.reportStates.put(actionId, reportState);
        }
        final PendingReport reportState = this.reportStates.get(actionId);
        if (reportState == null) {
            return;
        }

        // A retried report sends the snapshot's count instead of the aggregated one.
        int value = reportState.getCount();
        if (snapshot.isRetryFlag()) {
            value = snapshot.getCount();
        }

        List<ActionBean> beans = reportState.getActions();
        Map<String, Long> pairMap = reportState.getPairs();
        // Copies the lists so that actions merged later do not change what this request's callback
        // holds.
        sendReport(actionId, value, this.pendingActions,
                beans != null ? new ArrayList<>(beans) : null,
                pairMap != null ? new HashMap<>(pairMap) : null,
                snapshot.getOpenid(), snapshot.getToken(), null, snapshot.isRetryFlag());

        // The count is decremented after sending. The delayed task then either sends again with
        // the same original snapshot or drops the state, so the next report starts a new batch.
        reportState.decrementCount();
        this.handler.postDelayed(new Task() {
            @Override
            public void execute() {
                if (reportState.getCount() > 0) {
                    ReportExecutor.this.scheduleReport(actionId, snapshot);
                } else {
                    ReportExecutor.this.reportStates.remove(actionId);
                }
            }
        }, PointManager.getInstance().getAggRequestDelay());
    }

    /**
     * Null or empty action ids are ignored.
     */
    public void report(String actionId, ReportSnapshot snapshot) {
        if (TextUtils.isEmpty(actionId)) {
            return;
        }
        if (snapshot.getTransmissionValues().containsKey(actionId)) {
            reportImmediately(actionId, snapshot);
        } else {
            reportThrottled(actionId, snapshot);
        }
    }
}
