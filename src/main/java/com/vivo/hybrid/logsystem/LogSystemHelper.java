/*
 * Collects an exception or stack text, formats it, and adds device, host-app and quick-app
 * parameters with two hashes. It then hands the bundle to one of two reporters, chosen by a
 * package version code. The entry points turn their input into an original and a simplified stack,
 * buildParams derives the parameter map, and transferByVersion sends it through LogUploadReporter
 * or JsStackReporter. reportException and reportStackTrace also post an onAppException request on
 * the main thread once logging succeeds. Each report builds its own map, and no state is kept
 * between calls.
 */
package com.vivo.hybrid.logsystem;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.util.ProcessUtils;
import com.vivo.hybrid.util.SystemPropertyUtils;
import com.vivo.hybrid.util.ThreadUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logsystem.LogSystemUtils;

import java.util.HashMap;
import java.util.Map;

public class LogSystemHelper {

	/**
	 * If logging throws anything, including the NullPointerException that a null exceptionContext
	 * causes in logException, the method returns without posting the onAppException request.
	 */
	public static void reportException(final Context context, Exception exception, final ExceptionContext exceptionContext) {
		try {
			logException(context, exception, exceptionContext);
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

		if (exceptionContext != null) {
			// Posted to the main thread, so Hybrid receives onAppException after the report has
			// already been handed to a reporter.
			ThreadUtils.postToMainThread(new Runnable() {
				@Override
				public void run() {
					Request request = new Request("onAppException");
					request.addParam("packageName", exceptionContext.getPackageName());
					request.addParam("currentPage", exceptionContext.getCurrentPage());
					request.addParam("rpkVersion", exceptionContext.getRpkVersion());
					request.addParam("eventType", exceptionContext.getEventType());
					Hybrid.execute(context, request, null);
				}
			});
		}
	}

	/**
	 * Same flow as reportException but for stack text already in string form, which logStack trims
	 * line by line instead of formatting a Throwable.
	 */
	public static void reportStackTrace(final Context context, String stacktrace, final ExceptionContext exceptionContext) {
		try {
			logStack(context, stacktrace, exceptionContext);
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

		if (exceptionContext != null) {
			ThreadUtils.postToMainThread(new Runnable() {
				@Override
				public void run() {
					Request request = new Request("onAppException");
					request.addParam("packageName", exceptionContext.getPackageName());
					request.addParam("currentPage", exceptionContext.getCurrentPage());
					request.addParam("rpkVersion", exceptionContext.getRpkVersion());
					request.addParam("eventType", exceptionContext.getEventType());
					Hybrid.execute(context, request, null);
				}
			});
		}
	}

	private static void logException(Context context, Exception exception, ExceptionContext exceptionContext) throws PackageManager.NameNotFoundException {
		// isFullStack() is passed as the removeBegin flag, so true drops the second and third
		// lines of the formatted trace.
		String originalstack = StackTraceUtils.formatThrowable(exception, exceptionContext.isFullStack());
		String simplestack = StackTraceUtils.simplifyStack(originalstack);
		// Only the simplified stack feeds stack, stackhash and fullhash, while the reporter
		// receives the full original text; extratype 1 also brings curpage into the map.
		Map<String, String> commonParams = buildParams(context, simplestack, exceptionContext, 1);
		transferByVersion(context, commonParams, originalstack);
	}

	/**
	 * 处理并上报提供的堆栈信息。
	 * @param stacktrace 未经处理的堆栈信息。
	 * @param exceptionContext 上下文信息
	 */
	private static void logStack(Context context, String stacktrace, ExceptionContext exceptionContext) throws PackageManager.NameNotFoundException {
		String originalstack = StackTraceUtils.trimStack(stacktrace);
		String simplestack = StackTraceUtils.simplifyStack(originalstack);
		Map<String, String> commonParams = buildParams(context, simplestack, exceptionContext, 1);
		transferByVersion(context, commonParams, originalstack);
	}

	/**
	 * Uses the given text both as the simplified stack for hashing and as the reported original,
	 * with no trimming, and posts no onAppException request; any failure is printed and swallowed.
	 */
	public static void reportRawStack(Context context, String simplestack, ExceptionContext exceptionContext) {
		try {
		 	Map<String, String> commonParams = buildParams(context, simplestack, exceptionContext, 1);
			transferByVersion(context, commonParams, simplestack);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据当前版本决定使用那种方式上报堆栈信息。
	 * @param context 上下文信息。
	 * @param commonParams 打包的公共参数信息。
	 * @param originalstack 原始的堆栈信息。
	 */
	public static void transferByVersion(Context context, Map<String, String> commonParams, String originalstack) throws
			PackageManager.NameNotFoundException {

		PackageInfo packageInfo;
		packageInfo = context.getPackageManager().getPackageInfo("", 0);
		Logger.info("LogSystemHelper", "transferException code:" + packageInfo.versionCode);

		// Version codes below 3 go to the service-intent uploader and codes of 3 or above to the
		// JSON request, e.g. 2 goes to LogUploadReporter and 5 to JsStackReporter. A
		// NameNotFoundException from the lookup reaches the caller.
		if (packageInfo.versionCode < 3) {
			LogUploadReporter.uploadLog(context, commonParams, originalstack);
		} else if (packageInfo.versionCode >= 3) {
			JsStackReporter.transferException(context, commonParams, originalstack);
		} else {
			Logger.info("LogSystemHelper", "logsystem not support");
		}
	}

	/**
	 * Reports an error code with an optional message and exception; exceptionContext must be
	 * non-null because isFullStack() is read first. extratype goes into extype and, when it is 1,
	 * adds curpage to the map and to the fullhash. Only NameNotFoundException is caught here;
	 * other exceptions propagate to the caller.
	 */
	public static void transferInner(
			Context context, int extratype, int errorcode, String errormgs, Exception exception, ExceptionContext exceptionContext) {

		String originalstack = buildErrorText(errorcode, errormgs, exception, exceptionContext.isFullStack());
		String simplestack = StackTraceUtils.simplifyStack(originalstack);
		Logger.info("LogSystemHelper", "transferExceptionInner originalstack=" + originalstack + ",simplestack=" + simplestack);

		Map<String, String> commonParams = buildParams(context, simplestack, exceptionContext, extratype);
		try {
			transferByVersion(context, commonParams, originalstack);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: errorcode 5, message timeout and no exception give errorcode:5, a newline, then
	 * timeout; an empty message with an exception gives errorcode:5, a newline, then the formatted
	 * trace.
	 */
	private static String buildErrorText(int errorcode, String errormgs, Exception exception, boolean fullstack) {
		// Build error messages from errormgs and exceptions.
		StringBuilder errorText = new StringBuilder();
		errorText.append("errorcode:");
		errorText.append(errorcode);
		if (!TextUtils.isEmpty(errormgs)) {
			errorText.append("\n").append(errormgs);
		}

		if (exception != null) {
			errorText.append("\n").append(StackTraceUtils.formatThrowable(exception, fullstack));
		}

		return errorText.toString();
	}

	private static Map<String, String> buildParams(
			Context context, String simplestack, ExceptionContext exceptionContext, int extratype) {

		Map<String, String> commonParams = buildCommonParams(context, exceptionContext, extratype);
		// A null map comes back only for a null context; the fallback map lets the stack and
		// hashes still be added.
		if (null == commonParams) {
			Logger.error("LogSystemHelper", "Failed to achieve common params.");
			commonParams = new HashMap<>();
		}

		// stack and stackhash are set only for non-empty text, and a hash failure leaves stackhash
		// out; in both cases buildFullHash appends the word null in its place.
		if (!TextUtils.isEmpty(simplestack)) {
			commonParams.put("stack", simplestack);
			try {
				commonParams.put("stackhash", LogSystemUtils.hash(simplestack));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Must run after stackhash is stored, because the fullhash input includes it.
		commonParams.put("fullhash", buildFullHash(commonParams, true, extratype));
		return commonParams;
	}

	private static Map<String, String> buildCommonParams(Context context, ExceptionContext exceptionContext, int extratype) {
		if (context == null) {
			return null;
		}

		Map<String, String> commonParams = new HashMap<>();
		commonParams.put("extype", Integer.toString(extratype));
		commonParams.put("moduleid", Integer.toString(1000));
		commonParams.put("appprocess", ProcessUtils.getProcessName());

		try {
			// On failure appversion and appcode are simply absent, and the rest of the map is
			// still built.
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
			commonParams.put("appversion", packageInfo.versionName);
			commonParams.put("appcode", Integer.toString(packageInfo.versionCode));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// exceptionContext must be non-null here; a null one throws out of buildParams.
		commonParams.put("rpk_pkg_name", exceptionContext.getPackageName());
		commonParams.put("rpk_pkg_version", Integer.toString(exceptionContext.getRpkVersion()));
		commonParams.put("rpk_pkg_vername", exceptionContext.getRpkVersionName());

		if (extratype == 1) {
			commonParams.put("curpage", exceptionContext.getCurrentPage());
		}

		// otime is not part of buildFullHash, so the same error on the same page, device and
		// versions yields the same fullhash whenever it occurs.
		commonParams.put("otime", Long.toString(System.currentTimeMillis()));
		commonParams.put("sys_version", SystemPropertyUtils.getProperty("ro.build.version.bbk"));
		commonParams.put("model", SystemPropertyUtils.getProperty("ro.product.model.bbk"));

		return commonParams;
	}

	/**
	 * Joins sys_version, model, appcode, the three rpk values and stackhash, each followed by '&',
	 * then curpage only for extratype 1; a missing key appends the text null. The string is hashed
	 * when needHash is true, and a hash failure yields an empty string.
	 */
	private static String buildFullHash(Map<String, String> commonParams, boolean needHash, int extratype) {
		// Build the hash code of common parameters.
		StringBuilder builder = new StringBuilder(40);
		// Build informations.
		builder.append(commonParams.get("sys_version"));
		builder.append('&');
		builder.append(commonParams.get("model"));
		builder.append('&');
		// Build quickapp informations.
		builder.append(commonParams.get("appcode"));
		builder.append('&');
		builder.append(commonParams.get("rpk_pkg_name"));
		builder.append('&');
		builder.append(commonParams.get("rpk_pkg_version"));
		builder.append('&');
		builder.append(commonParams.get("rpk_pkg_vername"));
		builder.append('&');
		builder.append(commonParams.get("stackhash"));
		builder.append('&');

		if (extratype == 1) {
			builder.append(commonParams.get("curpage"));
		}

		if (!needHash) {
			return builder.toString();
		}

		try {
			return LogSystemUtils.hash(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
