/*
 * Four static entry points turn a failed rpk or card load, download, update or install into a
 * background failure report. Each builds a detail text, takes a version name and code from an
 * optional JSON list item, and starts a new ReportFailMessageThread with the data, so the caller
 * does not wait for the report to be sent. The load variants always pass type 2, while the install
 * and download variants pass the caller's type. The card variants put "type:card" first and read
 * the name from "cardName" instead of "version_name". Every call passes false as the last thread
 * argument.
 */
package com.vivo.hybrid.game.runtime.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFailMessageHelper {
    private static final String TAG = "ReportFailMessageHelper";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_CARDNAME = "cardName";

    /**
     * 上报拉取快应用接口报错信息
     *
     * @param context          ：上下文
     * @param errorCode        ：错误码
     * @param pkgName          ：快应用应用id
     * @param appItem          ：App 列表项json
     * @param loadResult       ：loadResult
     * @param exc              ：错误信息
     */
    public static void reportLoadRpkInfoFailed(Context context, int errorCode, String pkgName, String appItem,
                                               LoadResult loadResult, Exception exc) {
        // With a result, the text is "url:<url>\nbody:<message>". With a null result the text
        // stays empty and only a log line is written, but the report is still sent.
        StringBuilder detailMessage = new StringBuilder();
        if (loadResult != null) {
            detailMessage.append("url:" + loadResult.getUrl());
            detailMessage.append("\nbody:" + loadResult.getMessage());
        } else {
            LogUtils.logWtf(TAG, "reportLoadRpkInfoFailed loadResult is null.");
        }
        // These defaults remain when appItem is null or empty, or when it is not valid JSON,
        // because the constructor throws before either assignment runs.
        String pkgVerName = "-1";
        int pkgVerCode = -1;
        try {
            if (!TextUtils.isEmpty(appItem)) {
                JSONObject jsonObject = new JSONObject(appItem);
                // When an item parses but lacks a key, optString returns "" and optInt returns 0,
                // so the report carries "" and 0 instead of the -1 defaults.
                pkgVerName = jsonObject.optString(KEY_VERSION_NAME);
                pkgVerCode = jsonObject.optInt(KEY_VERSION_CODE);
            }
        } catch (JSONException e) {
            LogUtils.logWtf(TAG, "app toJson error appItem:" + appItem);
        }
        // The type is fixed at 2 for this path, and the report is made on a fresh thread instead
        // of the caller's.
        new ReportFailMessageThread(context, 2, errorCode, detailMessage.toString(),
                exc, pkgName, pkgVerName, pkgVerCode, false).start();
    }

    /**
     * 上报下载、更新、安装报错信息
     *
     * @param context       ：上下文
     * @param type          ：上报类型
     * @param errorCode     ：错误码
     * @param pkgName       ：快应用应用id
     * @param detailMessage ：错误信息
     * @param appItem       ：App 列表项json
     * @param exc           ：安装失败的异常信息
     */
    public static void reportAppInstallOrDownloadFailed(Context context, int type, int errorCode,
                                                        String pkgName, String detailMessage, String appItem,
                                                        Exception exc) {
        // There is no url or body here, so an empty or null detailMessage yields an empty report
        // text.
        StringBuilder msg = new StringBuilder();
        if (!TextUtils.isEmpty(detailMessage)) {
            msg.append("detailMessage:" + detailMessage);
        }
        String pkgVerName = "-1";
        int pkgVerCode = -1;
        try {
            if (!TextUtils.isEmpty(appItem)) {
                JSONObject jsonObject = new JSONObject(appItem);
                pkgVerName = jsonObject.optString(KEY_VERSION_NAME);
                pkgVerCode = jsonObject.optInt(KEY_VERSION_CODE);
            }
        } catch (JSONException e) {
            LogUtils.logWtf(TAG, "app toJson error appItem:" + appItem);
        }
        // The type is passed through from the caller, unlike the load variant.
        new ReportFailMessageThread(context, type, errorCode, msg.toString(), exc,
                pkgName, pkgVerName, pkgVerCode, false).start();
    }

    /**
     * 上报拉取快应用卡片列表发生错误的信息
     *
     * @param context    ：上下文
     * @param errorCode  ：错误码
     * @param pkgName    ：快应用卡片id
     * @param cardItem   ：卡片列表项json
     * @param loadResult : loadResult
     */
    public static void reportLoadCardInfoFailed(Context context, int errorCode, String pkgName, String cardItem,
                                                LoadResult loadResult) {
        StringBuilder detailMessage = new StringBuilder();
        // The "type:card" prefix is always present, so the url and body parts start with a
        // newline. A full result looks like "type:card\nurl:...\nbody:...".
        detailMessage.append("type:card");
        if (loadResult != null) {
            detailMessage.append("\nurl:" + loadResult.getUrl());
            detailMessage.append("\nbody:" + loadResult.getMessage());
        }
        // Despite its name, cardVerName receives the item's "cardName" value, not a version name.
        String cardVerName = "-1";
        int cardVerCode = -1;
        try {
            if (!TextUtils.isEmpty(cardItem)) {
                JSONObject jsonObject = new JSONObject(cardItem);
                cardVerName = jsonObject.optString(KEY_CARDNAME);
                cardVerCode = jsonObject.optInt(KEY_VERSION_CODE);
            }
        } catch (JSONException e) {
            LogUtils.logWtf(TAG, "app toJson error cardItem:" + cardItem);
        }
        // No exception is available on this path, so null is passed in its place.
        new ReportFailMessageThread(context, 2, errorCode, detailMessage.toString(),
                null, pkgName, cardVerName, cardVerCode, false).start();
    }

    /**
     * 上报下载、更新、安装卡片中发生错误的信息
     *
     * @param context       ：上下文
     * @param type          ：上报类型
     * @param errorCode     ：错误码
     * @param pkgName       ：快应用卡片id
     * @param detailMessage ：错误信息
     * @param cardItem      ：卡片列表项json
     * @param exc           : 异常报错
     */
    public static void reportCardInstallOrDownloadFailed(Context context, int type, int errorCode, String pkgName,
                                                         String detailMessage, String cardItem, Exception exc) {
        StringBuilder msg = new StringBuilder();
        // This uses the same prefix as the card load report. An empty detailMessage leaves just
        // "type:card".
        msg.append("type:card");
        if (!TextUtils.isEmpty(detailMessage)) {
            msg.append("\ndetailMessage:" + detailMessage);
        }
        String cardVerName = "-1";
        int cardVerCode = -1;
        try {
            if (!TextUtils.isEmpty(cardItem)) {
                JSONObject jsonObject = new JSONObject(cardItem);
                cardVerName = jsonObject.optString(KEY_CARDNAME);
                cardVerCode = jsonObject.optInt(KEY_VERSION_CODE);
            }
        } catch (JSONException e) {
            LogUtils.logWtf(TAG, "app toJson error cardItem:" + cardItem);
        }
        new ReportFailMessageThread(context, type, errorCode, msg.toString(),
                exc, pkgName, cardVerName, cardVerCode, false).start();
    }
}
