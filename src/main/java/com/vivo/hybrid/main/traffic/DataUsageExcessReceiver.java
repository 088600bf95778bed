/*
 * Listens for a data-usage-excess broadcast, switches on the webview config feature and reports
 * the usage figures as a statistics event. onReceive checks the action, reads current usage,
 * threshold and type from the extras, and enables WebviewConfigManager both in memory and for the
 * context. It then calls reportExcessUsage, which adds a JSON string naming the current package
 * and page taken from VivoUEIPManager.
 */
package com.vivo.hybrid.main.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.webview.WebviewConfigManager;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUsageExcessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("DataUsageExcessReceiver","onReceive -- " + intent.getAction());
        try {
            // Other actions are ignored. Any exception from the steps below is caught and logged,
            // so a bad broadcast does not crash the process.
            if (TextUtils.equals("com.iqoo.secure.action.DATA_USAGE_EXCESS",intent.getAction())){
                // Missing extras read as 0.
                long curUsage = intent.getLongExtra("cur_usage",0);
                long threshold = intent.getLongExtra("threshold",0);
                int type = intent.getIntExtra("type",0);
                WebviewConfigManager.getInstance().setEnabled(true);
                WebviewConfigManager.getInstance().setFeatureEnabled(context, true);
                reportExcessUsage(context,curUsage,threshold,type);
            }

        } catch (Exception e) {
            Logger.warn("DataUsageExcessReceiver", "Error of DataUsageExcessReceiver", e);
        }
    }

    private void reportExcessUsage(Context context,long curUsage,long threshold,int type){
        Logger.info("DataUsageExcessReceiver","report -- curUsage: " + curUsage
                + ", threshold: " + threshold+ ", type: " + type);
        HashMap<String,String> params = new HashMap<>();
        // The usage key is spelled curyusage, and anything reading this event must use that exact
        // key.
        params.put("curyusage", String.valueOf(curUsage));
        params.put("threshold",String.valueOf(threshold));
        params.put("type",String.valueOf(type));
        params.put("appinfo",buildInfoJson());
        StatisticsReporter.reportEvent(context, "00103|022",params,false);
    }

    /**
     * Returns an empty string if building the JSON throws, and appinfo is then reported empty.
     */
    private String buildInfoJson(){
        String appinfo = "";
        try {
            JSONObject json = new JSONObject();
            json.put("pkgName", VivoUEIPManager.getInstance().getPackageInfo());
            json.put("pageInfo", VivoUEIPManager.getInstance().getPageInfo());
            appinfo = json.toString();
        } catch (JSONException e) {
            Logger.warn("DataUsageExcessReceiver", "json exception.",e);
        }
        return appinfo;
    }
}
