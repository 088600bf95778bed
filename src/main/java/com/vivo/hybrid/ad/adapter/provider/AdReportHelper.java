/*
 * Turns ad and app package details into a flat string map and hands it to StatisticsReporter. Each
 * public method fills a ReportParams, buildReportMap drops empty fields and adds the session id,
 * and sendReport forwards the map with an empty package name.
 */
package com.vivo.hybrid.ad.adapter.provider;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;

import org.brivirel.model.BaseAppInfo;

import java.util.HashMap;
import java.util.Map;

public class AdReportHelper {

	/**
	 * 上报广告下载安装状态
	 */
	public static void reportAdStatus(Context context, String pkgName, String channel, String status, String adType, boolean needReport) {
		ReportParams reportParams = new ReportParams();
		reportParams.rpkPackage = pkgName;
		reportParams.channel = channel;
		// Only DOWNLOADING, DOWNLOADED and INSTALLED become codes 1, 2 and 3. Any other status
		// leaves appStatus null, so its key is left out.
		if ("DOWNLOADING".equals(status)) {
			reportParams.appStatus = "1";
		} else if ("DOWNLOADED".equals(status)) {
			reportParams.appStatus = "2";
		} else if ("INSTALLED".equals(status)) {
			reportParams.appStatus = "3";
		}
		reportParams.adType = adType;
		// monitorSetUp is always sent, as 1 when needReport is true and 2 otherwise.
		if (needReport) {
			reportParams.monitorSetUp = "1";
		} else {
			reportParams.monitorSetUp = "2";
		}
		Map<String, String> extras = buildReportMap(reportParams);
		sendReport(context, extras, "");
	}


	/**
	 * 上报快应用信息
	 */
	public static void reportRpkInfo(Context context, BaseAppInfo appInfo, String info) {
		ReportParams reportParams = new ReportParams();
		if (appInfo != null) {
			reportParams.rpkPackage = appInfo.getPackage();
		}
		reportParams.info = info;
		Map<String, String> extras = buildReportMap(reportParams);
		sendReport(context, extras, "");
	}

	private static void sendReport(Context context, Map<String, String> extras, String packageName) {
		if (extras == null) {
			return;
		}
		StatisticsReporter.reportEvent(context, packageName, extras, true);
	}

	private static Map<String, String> buildReportMap(ReportParams params) {
		Map<String, String> map = new HashMap<>();
		if (!TextUtils.isEmpty(params.rpkPackage)) {
			map.put("rpk_package", params.rpkPackage);
		}
		if (!TextUtils.isEmpty(params.appStatus)) {
			map.put("appStatus", params.appStatus);
		}
		if (!TextUtils.isEmpty(params.adType)) {
			map.put("ad_type", params.adType);
		}
		if (!TextUtils.isEmpty(params.channel)) {
			map.put("channel", params.channel);
		}
		if (!TextUtils.isEmpty(params.info)) {
			map.put("Info", params.info);
		}
		if (!TextUtils.isEmpty(params.monitorSetUp)) {
			map.put("monitorSetUp", params.monitorSetUp);
		}
		// sessionID is added even when the system property is unset, in which case its value is
		// null.
		map.put("sessionID", System.getProperty("runtime.session"));
		return map;
	}

	/**
	 * Plain holder; every field may stay null, which buildReportMap treats as empty.
	 */
	public static class ReportParams {
		public String rpkPackage;
		public String appStatus;
		public String adType;
		public String channel;
		public String info;
		public String monitorSetUp;
	}
}
