/*
 * Delivers a report as plain text to a log-upload service through a started service intent.
 * uploadLog has appendLogHeader write a header line holding every common parameter, then adds a
 * timestamp line, a version line and the original stack. It puts the whole text, plus the
 * quick-app package name, into the intent.
 */
package com.vivo.hybrid.logsystem;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.util.NetworkUtils;

import java.util.Map;

class LogUploadReporter {

	static void uploadLog(Context context, Map<String, String> commonParams, String originalstack) {
		Logger.info("LogSystemThree", "transferException");
		StringBuilder config = appendLogHeader(context, new StringBuilder(1024), commonParams);

		Time time = new Time();
		time.set(System.currentTimeMillis());
		config.append(time.format("")).append("\n");
		config.append("versionName = ").append(commonParams.get("appversion")).
				append(" versionCode =").append(commonParams.get("appcode")).append("\n");
		config.append(originalstack).append("\n");

		Intent intent = new Intent();
		intent.setAction("com.evmerel.iqoo.appanalysis.services.LogUploadService");
		intent.putExtra("log", config.toString());
		// Concatenating with an empty string turns a missing rpk_pkg_name into the text null
		// instead of a null extra.
		intent.putExtra("process_name", commonParams.get("rpk_pkg_name") + "");
		intent.setPackage("");
		context.startService(intent);
	}

	/**
	 * Appends a marker and then the fields in a fixed order with nothing between them; absent map
	 * entries print as null. The network type is read from the context at this point rather than
	 * from the map, and the simplified stack comes last, followed by a newline.
	 */
	private static StringBuilder appendLogHeader(Context context, StringBuilder configBuilder, Map<String, String> commonParams) {
		// Build config msgs.
		configBuilder.append("LOGSYSINFOBEGIN").append("");
		configBuilder.append(commonParams.get("model")).append("");
		configBuilder.append(commonParams.get("sys_version")).append("");
		configBuilder.append(NetworkUtils.getNetworkType(context)).append("");
		configBuilder.append(commonParams.get("extype")).append("");
		configBuilder.append(commonParams.get("moduleid")).append("");
		configBuilder.append(commonParams.get("appprocess")).append("");
		configBuilder.append(commonParams.get("appversion")).append("");
		configBuilder.append(commonParams.get("appcode")).append("");
		configBuilder.append(commonParams.get("rpk_pkg_name")).append("");
		configBuilder.append(commonParams.get("rpk_pkg_version")).append("");
		configBuilder.append(commonParams.get("rpk_pkg_vername")).append("");
		configBuilder.append(commonParams.get("stackhash")).append("");
		configBuilder.append(commonParams.get("curpage")).append("");
		configBuilder.append(commonParams.get("otime")).append("");
		configBuilder.append(1).append("");
		configBuilder.append(commonParams.get("fullhash")).append("");
		configBuilder.append(commonParams.get("stack")).append('\n');
		return configBuilder;
	}
}
