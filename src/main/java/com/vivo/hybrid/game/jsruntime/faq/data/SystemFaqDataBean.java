/*
 * Builds a JSON summary of play time, per-process traffic and battery drop since a baseline, plus
 * totals passed in through accumulate. setBaseline must be called first to set the start time,
 * traffic and battery level. accumulate adds the given amounts and rebuilds all three values.
 * getJson only refreshes time, so flow and battery stay as of the last accumulate.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.SystemInfoUtils;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class SystemFaqDataBean implements ResultCallback {

    private long startTime;
    private long baseFlow;
    private long baseBattery;
    private long usedTime;
    private long usedFlow;
    private long usedBattery;

    /**
     * Last battery figure; below Android M it is never recomputed and keeps its previous value,
     * starting at 0.
     */
    private long batteryUsage;
    String mJSONStr = "";

    public void setBaseline(long startTime, long baseFlow, long baseBattery) {
        this.startTime = startTime;
        this.baseFlow = baseFlow;
        this.baseBattery = baseBattery;
    }

    public void accumulate(long usedTime, long usedFlow, long usedBattery) {
        this.usedTime += usedTime;
        this.usedFlow += usedFlow;
        this.usedBattery += usedBattery;

        //立即刷新
        JSONObject json = new JSONObject();
        putTime(json);
        putFlow(json);
        putBattery(json);

        mJSONStr = json.toString();
    }

    private void putTime(JSONObject json) {
        long tmp_usedTime = usedTime;
        long currentTime = System.currentTimeMillis();
        // The second test only passes when startTime is positive, so an unset baseline adds
        // nothing. For example, usedTime 4000 and a start 10000 ms ago give 14000, written as
        // "14".
        if (currentTime - startTime > 0 && currentTime - startTime < currentTime) {
            tmp_usedTime += (currentTime - startTime);
        }
        try {
            json.put("time", Long.toString(tmp_usedTime / 1000));
        } catch (Exception e) {
            LogUtils.logError("SystemFaqDataBean", "getJSONStr failed!", e);
        }
    }

    private void putFlow(JSONObject json) {
        long tmp_usedFlow = usedFlow;
        long currentFlow = SystemInfoUtils.getCurrentPidFlow();
        // Same rule as putTime: the gain counts only if it is positive and baseFlow is positive.
        if (currentFlow - baseFlow > 0 && currentFlow - baseFlow < currentFlow) {
            tmp_usedFlow += (currentFlow - baseFlow);
        }
        try {
            json.put("flow", tmp_usedFlow);
        } catch (Exception e) {
            LogUtils.logError("SystemFaqDataBean", "getJSONStr failed!", e);
        }
    }

    private void putBattery(JSONObject json) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            long currentBattery = SystemInfoUtils.getBatteryLevel(GameRuntime.getInstance().getActivity());
            long tmp_usedBattery = batteryUsage = usedBattery;
            // A level of -1 on either side, or charging, skips the drop. For example, base 80,
            // current 75 and usedBattery 2 give 7.
            if (baseBattery != -1 && currentBattery != -1 && !SystemInfoUtils.isBatteryCharging(GameRuntime.getInstance().getActivity())) {
                if (baseBattery - currentBattery > 0) {
                    tmp_usedBattery += (baseBattery - currentBattery);
                }
            }
            batteryUsage = tmp_usedBattery;
        }

        try {
            json.put("battery", batteryUsage);
        } catch (Exception e) {
            LogUtils.logError("SystemFaqDataBean", "getJSONStr failed!", e);
        }
    }

    @Override
    public String getJson() {
        try {
            JSONObject old = new JSONObject();
            // Reuses the last JSON so flow and battery survive and only time is overwritten.
            if (!TextUtils.isEmpty(mJSONStr)) {
                old = new JSONObject(mJSONStr);
            }
            putTime(old);
            mJSONStr = old.toString();
        } catch (Exception e) {
            LogUtils.logError("SystemFaqDataBean", "getJSONStr failed!", e);
        }
        return mJSONStr;
    }
}
