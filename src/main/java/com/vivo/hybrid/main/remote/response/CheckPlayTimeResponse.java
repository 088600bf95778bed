/*
 * Tracks play time per day in an MMKV store and pushes it to a server when the local record has
 * moved far enough from the last submitted value. checkPlayTime compares today's "submit_record_"
 * total with today's "submit_result_" value and replies with the gap. If the gap is five minutes
 * or more, it submits through submitPlayTime, which first calls compensatePlayTime.
 * compensatePlayTime resends up to three earlier days and deletes records outside that window.
 * Each request stores or removes result keys in its response transformer, and each attempt and
 * outcome is reported as an analytics event. mCurDate is set at the start of each checkPlayTime
 * call and read by the two submit steps.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.activities.redpacket.bean.SubmitTimeBean;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.bean.NullDataBean;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CheckPlayTimeResponse extends Response {
    private static final String TAG = "CheckPlayTimeResponse";
    private static final String PRE_API_TAG = "check_";
    /**
     * Holds the per-day keys "submit_record_<date>" (total play time in ms) and
     * "submit_result_<date>" (the total last accepted by the server).
     */
    private MMKV mMMKV = MMKVUtils.getRedPacketMMKV();
    /**
     * Source of openId and vivoToken, which gate every upload and fill the request and report
     * parameters.
     */
    private MMKV mMMKVUserInfo = MMKVUtils.getUserInfoMMKV();
    private Context mContext;
    /**
     * Set by each checkPlayTime call before any submit step reads it, so compensatePlayTime
     * measures day offsets from this date.
     */
    private String mCurDate;

    public CheckPlayTimeResponse(Context context, RemoteRequest request,
                                 ResponseCallback callback) {
        super(context, request, callback);
        mContext = context;
    }

    @RemoteMethod
    public void checkPlayTime() {
        // An empty formatted date makes every key ambiguous, so the method replies -500 and stops
        // before touching the store.
        mCurDate = RedPacketManager.formatDate(new Date());
        if (TextUtils.isEmpty(mCurDate)) {
            callback(-500, "date error");
            return;
        }
        long totalTime = mMMKV.decodeLong("submit_record_" + mCurDate);
        long time = mMMKV.decodeLong("submit_result_" + mCurDate);
        // Example: a record of 900000 ms and a result of 300000 ms give an interval of 600000 ms,
        // which is over the threshold and triggers a submit.
        long interval = Math.abs(totalTime - time);
        final JSONObject jsonObject = new JSONObject();
        boolean shouldUpdate = false;
        // 5 minutes
        if (interval >= 300000L) {
            // shouldUpdate is set to true even when submitPlayTime returns early because the
            // device is a pad or the user is not logged in.
            shouldUpdate = true;
            submitPlayTime(mContext, totalTime);
            LogUtils.logInfo(TAG, "execSubmit by user totalTime:" + totalTime);
        }
        try {
            jsonObject.put("interval", interval);
            jsonObject.put("shouldUpdate", shouldUpdate);
            // Reply is sent at once, without waiting for the upload's outcome, for example
            // {"interval":600000,"shouldUpdate":true}.
            callback(0, jsonObject.toString());
        } catch (Exception e) {
            callback(-500, "data make error");
        }
    }

    /**
     * topOfApp is today's recorded total in ms. It is sent in minutes, but it is stored in ms as
     * today's result so the next interval check compares like with like.
     */
    private void submitPlayTime(Context context, final long topOfApp) {
        if (GameScreenUtils.isVivoPad()){
            return;
        }
        //未登录的不上传
        if (TextUtils.isEmpty(mMMKVUserInfo.decodeString("openId")) || TextUtils.isEmpty(mMMKVUserInfo.decodeString("vivoToken"))) {
            return;
        }

        //先补偿未补上的
        compensatePlayTime();

        // The same map is reused for the start event and, with is_success and err_code added, for
        // the outcome event.
        final Map<String, String> submitPlayTimeReport = getReportParams(PRE_API_TAG + "submitPlayTime");
        GameReportHelper.reportSingle(mContext, "00188|068", submitPlayTimeReport, true);
        //补上今日的
        final String curDate = mCurDate;
        Map<String, String> queryParams = getParams();
        // Minutes are truncated: 359999 ms is sent as 5.
        queryParams.put("totalTime", String.valueOf(millsecondToMinute(topOfApp)));
        queryParams.put("userIp", CommonHelper.getLocalIpAddress());
        // Always sent as "0"; the request carries only today's total.
        queryParams.put("lastTime", "0");
        HttpClientFactory.create(context)
                .withCommonParams(true)
                .withEncryption(true)
                .withSignature(true)
                .method(1)
                .params(queryParams)
                .url("https://games.example/api/quickgame/redPacket/submitPlayTime")
                .responseType(SubmitTimeBean.class)
                .transformer(new Transformer<SubmitTimeBean, SubmitTimeBean>() {
                    @Override
                    public SubmitTimeBean apply(SubmitTimeBean submitTimeBean) {
                        // Only here is today's result key written. Until it is written, the
                        // interval stays at or above the threshold and every check resubmits.
                        mMMKV.encode("submit_result_" + curDate, topOfApp);
                        return submitTimeBean;
                    }
                })
                .callback(new SimpleRequestCallback<SubmitTimeBean>() {
                    @Override
                    public void onRequestFinish(SubmitTimeBean response) {
                        submitPlayTimeReport.put("is_success", String.valueOf(true));
                        submitPlayTimeReport.put("err_code", "0");
                        GameReportHelper.reportSingle(mContext, "00187|068", submitPlayTimeReport, true);
                    }

                    @Override
                    public void onRequestError(int responseCode, String msg) {
                        submitPlayTimeReport.put("is_success", String.valueOf(false));
                        submitPlayTimeReport.put("err_code", String.valueOf(responseCode));
                        GameReportHelper.reportSingle(mContext, "00187|068", submitPlayTimeReport, true);
                    }
                }).request();
    }

    /**
     * Builds a "days:minutes" list for past days whose record and result differ, sends it in one
     * request, and on the transformed response deletes both keys of each day sent. Keys of days
     * outside the window are deleted while scanning, even when the user is not logged in.
     */
    private void compensatePlayTime() {
        if (GameScreenUtils.isVivoPad()){
            return;
        }
        final List<String> compensateList = new ArrayList<>();
        StringBuilder compensateStr = new StringBuilder();
        try {
            // A parse failure here, or on any key date, jumps to the catch and ends the scan.
            // Entries gathered before the failure are still sent.
            Date today = RedPacketManager.parseDate(mCurDate);

            // 遍历所有的key

            for (String key : mMMKV.allKeys()) {
                if (key.startsWith("submit_record_")) {
                    // 14 is the length of "submit_record_", so the rest of the key is the date
                    // string.
                    String playDate = key.substring(14);
                    Date date = RedPacketManager.parseDate(playDate);
                    // Integer division truncates toward zero, so past dates give negative whole
                    // days, for example -2 for two days ago, and future dates give positive
                    // values.
                    long daysBetween = (date.getTime() - today.getTime()) / (1000 * 60 * 60 * 24);
                    String submitRes = "submit_result_" + playDate;
                    // Today's entry is left to submitPlayTime, so the window below effectively
                    // covers -3, -2 and -1.
                    if (daysBetween == 0) {
                        continue;
                    }
                    if (daysBetween >= -3 && daysBetween <= 0) {//过去3天的补上
                        // A day is resent when it never got a result, or when its result differs
                        // from its record by at least one second.
                        if (!mMMKV.containsKey(submitRes) || Math.abs(mMMKV.decodeLong(submitRes) - mMMKV.decodeLong(key)) >= 1000) {
                            if (compensateStr.length() > 0) {
                                compensateStr.append(",");
                            }
                            // Each entry reads like "-2:40", meaning two days ago and 40 minutes,
                            // and entries are joined with commas such as "-3:12,-1:40".
                            compensateStr.append(daysBetween);
                            compensateStr.append(":");
                            compensateStr.append(millsecondToMinute(mMMKV.decodeLong(key)));
                            // Both keys are queued so the transformer removes the day's record and
                            // its result together.
                            compensateList.add(key);
                            compensateList.add(submitRes);
                        }
                    } else {//不在范围的都删掉
                        // Positive offsets (future dates) and offsets below -3 are dropped
                        // together with any result key for that date.
                        mMMKV.remove(key);
                        mMMKV.remove(submitRes);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing to resend means no request and no report events.
        if (compensateStr.length() == 0) {
            return;
        }
        //未登录的不上传
        if (TextUtils.isEmpty(mMMKVUserInfo.decodeString("openId")) || TextUtils.isEmpty(mMMKVUserInfo.decodeString("vivoToken"))) {
            return;
        }

        final Map<String, String> submitPlayTimeReport = getReportParams(PRE_API_TAG + "compensateSubmit");
        GameReportHelper.reportSingle(mContext, "00188|068", submitPlayTimeReport, true);

        Map<String, String> queryParams = getParams();
        queryParams.put("compensateTime", compensateStr.toString());
        queryParams.put("userIp", CommonHelper.getLocalIpAddress());
        HttpClientFactory.create(mContext)
                .withCommonParams(true)
                .withEncryption(true)
                .withSignature(true)
                .method(1)
                .params(queryParams)
                .url("https://games.example/api/quickgame/redPacket/compensateSubmit")
                .responseType(NullDataBean.class)
                .transformer(new Transformer<NullDataBean, NullDataBean>() {
                    @Override
                    public NullDataBean apply(NullDataBean submitTimeBean) {
                        // Removes the record keys too, so a sent day is not considered again by
                        // later scans.
                        for (String key : compensateList) {
                            mMMKV.remove(key);
                        }
                        return submitTimeBean;
                    }
                })
                .callback(new SimpleRequestCallback<NullDataBean>() {
                    @Override
                    public void onRequestFinish(NullDataBean response) {
                        submitPlayTimeReport.put("is_success", String.valueOf(true));
                        submitPlayTimeReport.put("err_code", "0");
                        GameReportHelper.reportSingle(mContext, "00187|068", submitPlayTimeReport, true);

                    }

                    @Override
                    public void onRequestError(int responseCode, String msg) {
                        submitPlayTimeReport.put("is_success", String.valueOf(false));
                        submitPlayTimeReport.put("err_code", String.valueOf(responseCode));
                        GameReportHelper.reportSingle(mContext, "00187|068", submitPlayTimeReport, true);

                    }
                }).request();
    }

    /**
     * Whole minutes, truncated: 119999 ms gives 1.
     */
    private long millsecondToMinute(long time) {
        return time / (1000 * 60);
    }

    /**
     * Fixed package value and the user's openId (empty if none), plus the interface name that
     * tells the two upload paths apart in reports.
     */
    private Map<String, String> getReportParams(String interfaceName) {
        Map<String, String> params = new HashMap<>();
        params.put("package", "checkPlayTime");
        params.put("openid", mMMKVUserInfo.decodeString("openId", ""));
        params.put("interface_nm", interfaceName);
        return params;
    }

    /**
     * Common body for both uploads. Callers add their own fields to the returned map, which is new
     * on each call.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("pkgName", "checkPlayTime");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("userId", mMMKVUserInfo.decodeString("openId", ""));
        params.put("vivoToken", mMMKVUserInfo.decodeString("vivoToken", ""));
        return params;
    }
}
