/*
 * Stores the latest network-monitor event as a JSON object, replacing any earlier one.
 * recordNetMonitor runs synchronously on the caller's thread, and getJson returns the stored
 * string.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class NetMonitorFaqData implements ResultCallback {
    String jsonStr = "";

    public void recordNetMonitor(int mPopuptype, int mDelayTime, float mPktlossRate, String mDomainname,
                                 int mErrCode) {
        JSONObject myData = new JSONObject();
        try {
            myData.put("popup_type", mPopuptype);
            myData.put("delay_time", mDelayTime);
            // JSONObject rejects NaN or infinite numbers with an exception, which is caught below
            // and leaves the previous record in jsonStr.
            myData.put("pktloss_rate", mPktlossRate);
            myData.put("domain_name", mDomainname);
            myData.put("err_code", mErrCode);
            jsonStr = myData.toString();
        } catch (Exception e) {
            LogUtils.logError("NetMonitorFaqDataBean", "getJSONStr failed!", e);
        }
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
