package com.vivo.httpdns.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One lookup as a monitor event: the host, the addresses found, how long it took, the trail of
 * servers and statuses, and the common fields the collector adds.
 */
public class DnsEvent {
    private final String host;
    private final String[] ips;
    private final long costMillis;
    private final List<String> resolveInfo;
    private final List<String> requestInfo;
    private String packageName;
    private String appVersion;
    private String sdkVersion;
    private String deviceModel;
    private String strategy;

    public DnsEvent(String host, String[] ips, long costMillis, List<String> resolveInfo, List<String> requestInfo) {
        this.host = host;
        this.ips = ips;
        this.costMillis = costMillis;
        this.resolveInfo = resolveInfo;
        this.requestInfo = requestInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("host", host);
            json.put("ips", ips == null ? "" : String.join(",", ips));
            json.put("cost", costMillis);
            json.put("resolveInfo", resolveInfo == null ? "" : String.join(",", resolveInfo));
            json.put("requestInfo", requestInfo == null ? "" : String.join(",", requestInfo));
            json.put("packageName", packageName);
            json.put("appVersion", appVersion);
            json.put("sdkVersion", sdkVersion);
            json.put("deviceModel", deviceModel);
            json.put("strategy", strategy);
        } catch (JSONException e) {
            return json.toString();
        }
        return json.toString();
    }
}
