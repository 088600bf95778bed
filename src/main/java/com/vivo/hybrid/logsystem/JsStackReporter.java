/*
 * Sends a formatted exception to the log system as a JSON request run on the main thread.
 * transferException passes the original stack through LogSystemUtils.saveLog and uses its result
 * as the payload's logpath. buildJsonPayload then nests the common parameters beside that path,
 * and sendStack posts a jsStack request carrying the JSON and the fullhash value. A payload that
 * fails to build stops the flow before anything is sent.
 */
package com.vivo.hybrid.logsystem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logsystem.LogSystemUtils;

import java.util.Map;

import org.json.JSONObject;

class JsStackReporter {

	/**
	 * 上报异常堆栈信息到logsystem保存。
	 * @param context 上下文信息。
	 * @param commonParams 通用参数
	 * @param originalstack 原始堆栈。
	 */
	static void transferException(final Context context, Map<String, String> commonParams, String originalstack) {
		Logger.info("LogSystemFour", "transferException");
		String jsonstring = buildJsonPayload(commonParams, LogSystemUtils.saveLog(1000, 1, 1, originalstack));
		// buildJsonPayload returns null when any JSON step throws, so this check skips sending in
		// that case.
		if (TextUtils.isEmpty(jsonstring)) {
			return;
		}
		sendStack(context, jsonstring, commonParams.get("fullhash"));
	}

	/**
	 * 构建上报的JSON数据。
	 * @param commonParams 堆栈的公共参数
	 * @param physicspath 物理文件的文件路径
	 */
	private static String buildJsonPayload(final Map<String, String> commonParams, String physicspath) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("eventId", "");
			jsonObject.put("fullhash", commonParams.get("fullhash"));
			jsonObject.put("logpath", physicspath);
			jsonObject.put("stackhash", commonParams.get("stackhash"));
			jsonObject.put("stack", commonParams.get("stack"));
			// The nested object copies the common parameters; a key absent from the map is passed
			// to JSONObject.put as null, which removes that key, so it is left out of the output.
			JSONObject exinfo = new JSONObject();
			exinfo.put("extype", commonParams.get("extype"));
			exinfo.put("moduleid", commonParams.get("moduleid"));
			exinfo.put("appprocess", commonParams.get("appprocess"));
			exinfo.put("appversion", commonParams.get("appversion"));
			exinfo.put("appcode", commonParams.get("appcode"));
			exinfo.put("rpk_pkg_name", commonParams.get("rpk_pkg_name"));
			exinfo.put("rpk_pkg_version", commonParams.get("rpk_pkg_version"));
			exinfo.put("rpk_pkg_vername", commonParams.get("rpk_pkg_vername"));
			exinfo.put("stackhash", commonParams.get("stackhash"));
			exinfo.put("curpage", commonParams.get("curpage"));
			exinfo.put("fullhash", commonParams.get("fullhash"));
			exinfo.put("otime", commonParams.get("otime"));
			exinfo.put("fullhash", commonParams.get("fullhash"));

			jsonObject.put("", exinfo);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the request on the calling thread but runs Hybrid.execute on the main looper,
	 * whatever thread calls this; the stackhash parameter carries the value the caller passes,
	 * which transferException supplies from fullhash.
	 */
	private static void sendStack(final Context context, String jsonstring, String stackhash) {
		final Request request = new Request("jsStack");
		request.addParam("data", jsonstring);
		request.addParam("stackhash", stackhash);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Hybrid.execute(context, request, null);
			}
		});
	}
}
