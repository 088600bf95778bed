/*
 * Collects the details of one quick-app launch in BlockInfo, moves them to and from a JSON string,
 * and turns them into flat string maps for ReportHelper2 under fixed event ids. reportBlock builds
 * the full report: it merges BlockInfo fields with touch data read from GlobalEventMonitor, and
 * isBlock picks between an immediate block event and a delayed end event. reportBlockInfo sends a
 * shorter delayed event with six fields. addCustomParam and getQuickAppChannel are standalone
 * helpers: one nests extra values inside a report map, the other reads a channel from a launch
 * URL.
 */
package com.vivo.hybrid.main.dispatch;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.event.GlobalEventMonitor;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatcher report helpers.
 */
public class DispatcherUtils {
    private static final String TAG = "DispatcherUtils";

    /**
     * Report info.
     */
    public static class BlockInfo {
        /**
         * Callers set every field below directly. fromJson and toJson map the fields to JSON keys
         * that differ from the field names, for example attribution to mSRC and checkInformation
         * to mSignToken.
         */
        public String rpkPackage;
        public String sourcePkg;
        public String sourceChannel;
        public String sourceType;
        /**
         * Stays -1 until a caller sets it. fromJson also falls back to -1 when mRpkVersionCode is
         * absent, while interceptType falls back to 0.
         */
        public int rpkVersionCode = -1;
        public String blockType;
        /**
         * Only reportBlock's non-block branch and toString read this field. toJson and fromJson do
         * not carry it, so it is lost on a JSON round trip.
         */
        public String endType;
        /**
         * Where the launch chain is: 1 running, 2 waiting for an asynchronous step, 3 blocked,
         * 4 skipped, 5 ended.
         */
        public int state;
        public String startInterval;
        public String nameList;
        public String resultDesc;
        public String h5CommonParams;
        public String uri;
        public int interceptType;
        public String isFromRpk;
        public String isFromUrlScheme;
        public String urlSourcePkg;
        public String urlFocusedPkg;
        public String urlFocusedAct;
        public String dqRequestType;
        public String topRunningPkg;
        public String topRunningAct;
        /**
         * toJson and fromJson do not carry this field either. reportBlock sends an empty string
         * when it is null.
         */
        public String quickAppStChannel;
        public String attribution;
        public String checkInformation;
        public String isFromSignToken;
        public String checkResult;
        public String hasBeenChecked;

        /**
         * A key missing from the JSON leaves its string field as an empty string from optString,
         * not null. A parsed record therefore differs from a freshly built one, whose unset fields
         * are null. When the text is not a JSON object, the method returns null instead of a
         * partial record.
         */
        public static BlockInfo fromJson(String jsonStr) {
            BlockInfo subInfo = new BlockInfo();
            try {
                JSONObject jo = new JSONObject(jsonStr);
                subInfo.rpkPackage = jo.optString("mRpkPkg");
                subInfo.sourcePkg = jo.optString("mSourcePkg");
                subInfo.sourceChannel = jo.optString("mSourceChannel");
                subInfo.sourceType = jo.optString("mSourceType");
                subInfo.rpkVersionCode = jo.optInt("mRpkVersionCode", -1);
                subInfo.blockType = jo.optString("mBlockType");
                subInfo.startInterval = jo.optString("mStartInterval");
                subInfo.nameList = jo.optString("mNameList");
                subInfo.resultDesc = jo.optString("mResultDesc");
                subInfo.h5CommonParams = jo.optString("mH5CommonParams");
                subInfo.uri = jo.optString("mUri");
                subInfo.interceptType = jo.optInt("mInterceptType");
                subInfo.isFromRpk = jo.optString("mIsFromRpk");
                subInfo.isFromUrlScheme = jo.optString("mIsFromUrlScheme");
                subInfo.urlSourcePkg = jo.optString("mURLSourcePkg");
                subInfo.urlFocusedPkg = jo.optString("mURLFocusedPkg");
                subInfo.urlFocusedAct = jo.optString("mURLFocusedAct");
                subInfo.topRunningPkg = jo.optString("mTopRunningPkg");
                subInfo.topRunningAct = jo.optString("mTopRunningAct");
                subInfo.dqRequestType = jo.optString("mDqRequestType");
                subInfo.attribution = jo.optString("mSRC");
                subInfo.checkInformation = jo.optString("mSignToken");
                subInfo.isFromSignToken = jo.optString("mIsFromSignToken");
                subInfo.checkResult = jo.optString("mCheckResult");
                subInfo.hasBeenChecked = jo.optString("mHasBeenChecked");
            } catch (JSONException e) {
                Logger.warn(TAG, "construct fail from jsonStr", e);
                return null;
            }
            return subInfo;
        }

        /**
         * Fields that are null are left out, because JSONObject.put removes the mapping for a null
         * value. endType and quickAppStChannel are never written. On failure the warning is logged
         * and the keys put so far are still returned as text.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("mInterceptType", interceptType);
                json.put("mRpkPkg", rpkPackage);
                json.put("mUri", uri);
                json.put("mSourcePkg", sourcePkg);
                json.put("mSourceChannel", sourceChannel);
                json.put("mSourceType", sourceType);
                json.put("mRpkVersionCode", rpkVersionCode);
                json.put("mBlockType", blockType);
                json.put("mStartInterval", startInterval);
                json.put("mNameList", nameList);
                json.put("mResultDesc", resultDesc);
                json.put("mH5CommonParams", h5CommonParams);
                json.put("mIsFromRpk", isFromRpk);
                json.put("mIsFromUrlScheme", isFromUrlScheme);
                json.put("mURLSourcePkg", urlSourcePkg);
                json.put("mURLFocusedPkg", urlFocusedPkg);
                json.put("mURLFocusedAct", urlFocusedAct);
                json.put("mTopRunningPkg", topRunningPkg);
                json.put("mTopRunningAct", topRunningAct);
                json.put("mDqRequestType", dqRequestType);
                json.put("mSRC", attribution);
                json.put("mSignToken", checkInformation);
                json.put("mIsFromSignToken", isFromSignToken);
                json.put("mCheckResult", checkResult);
                json.put("mHasBeenChecked", hasBeenChecked);
            } catch (Exception e) {
                Logger.warn(TAG, "BlockInfo toJson fail", e);
            }
            return json.toString();
        }

        /**
         * Unlike the JSON form, this text includes endType. Null fields print as null.
         */
        @Override
        public String toString() {
            return "BlockInfo{"
                    + "mInterceptType=" + interceptType
                    + ", mRpkPkg='" + rpkPackage + '\''
                    + ", mUri='" + uri + '\''
                    + ", mSourcePkg='" + sourcePkg + '\''
                    + ", mSourceType='" + sourceType + '\''
                    + ", mSourceChannel='" + sourceChannel + '\''
                    + ", mBlockType='" + blockType + '\''
                    + ", mEndType='" + endType + '\''
                    + ", mStartInterval='" + startInterval + '\''
                    + ", mNameList='" + nameList + '\''
                    + ", mResultDesc='" + resultDesc + '\''
                    + ", mH5CommonParams='" + h5CommonParams + '\''
                    + ", mRpkVersionCode='" + rpkVersionCode + '\''
                    + ", mIsFromRpk='" + isFromRpk + '\''
                    + ", mIsFromUrlScheme='" + isFromUrlScheme + '\''
                    + ", mURLSourcePkg='" + urlSourcePkg + '\''
                    + ", mURLFocusedPkg='" + urlFocusedPkg + '\''
                    + ", mURLFocusedAct='" + urlFocusedAct + '\''
                    + ", mTopRunningPkg='" + topRunningPkg + '\''
                    + ", mTopRunningAct='" + topRunningAct + '\''
                    + ", mDqRequestType='" + dqRequestType + '\''
                    + ", mSRC='" + attribution + '\''
                    + ", mSignToken='" + checkInformation + '\''
                    + ", mIsFromSignToken='" + isFromSignToken + '\''
                    + ", mCheckResult='" + checkResult + '\''
                    + ", mHasBeenChecked='" + hasBeenChecked + '\''
                    + '}';
        }
    }

    /**
     * Keeps extra report values as one JSON object string under the custom_params entry of params.
     * The first value stored for a key wins. With custom_params = {"a":"1"}, adding a=2 changes
     * nothing, while adding b=3 rewrites the entry to {"a":"1","b":"3"}. A null map, or an empty
     * key or value, is ignored.
     */
    public static void addCustomParam(Map<String, String> params, String key, String value) {
        try {
            if (params == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return;
            }

            String customParamStr = params.get("custom_params");
            JSONObject customParams;
            if (TextUtils.isEmpty(customParamStr)) {
                customParams = new JSONObject();
            } else {
                customParams = new JSONObject(customParamStr);
            }

            // params is rewritten only when a new key is added, so a duplicate key leaves the map
            // untouched.
            if (!customParams.has(key)) {
                customParams.put(key, value);
                params.put("custom_params", customParams.toString());
            }

        } catch (JSONException e) {
            // Reached when the existing custom_params text is not a JSON object. params is then
            // left as it was.
            Logger.warn(TAG, "Failed to add custom params.", e);
        }
    }

    /**
     * Sends a delayed event with only package, uri, source package, channel, block type and result
     * text. Null fields go into the HashMap as null values.
     */
    public static void reportBlockInfo(BlockInfo info) {
        if (info == null) {
            Logger.error(TAG, "null of block info.");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", info.rpkPackage);
        params.put("uri", info.uri);
        params.put("source_pkg", info.sourcePkg);
        params.put("source_channel", info.sourceChannel);
        params.put("block_type", info.blockType);
        params.put("result_desc", info.resultDesc);
        ReportHelper2.reportSingleDelay("00177|022", params);
    }

    /**
     * Builds the full launch report from info plus the last touch recorded by GlobalEventMonitor.
     * When isBlock is true, it adds block_type, logs the params and reports at once. When isBlock
     * is false, it adds end_type and queues a delayed report.
     */
    public static void reportBlock(Context context, BlockInfo info, boolean isBlock) {
        if (info == null) {
            Logger.error(TAG, "null of block info.");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", info.rpkPackage);
        params.put("uri", info.uri);
        params.put("source_pkg", info.sourcePkg);
        params.put("source_type", info.sourceType);
        params.put("source_channel", info.sourceChannel);
        params.put("h5_common_params", info.h5CommonParams);
        params.put("quick_app_st_channel", info.quickAppStChannel == null ? "" : info.quickAppStChannel);
        params.put("time_interval", info.startInterval);
        params.put("name_list", info.nameList);

        // clicktime carries -1 when getTouchTime() returns -1, meaning no touch was recorded.
        // Otherwise it carries the monitor's event duration, not the touch time itself.
        long touchTime = GlobalEventMonitor.getInstance(context).getTouchTime();
        if (touchTime == -1) {
            params.put("clicktime", String.valueOf(touchTime));
        } else {
            params.put("clicktime",
                    String.valueOf(GlobalEventMonitor.getInstance(context).getEventDuration()));
        }

        // Coordinates are added only when a touch point exists, so x_click and y_click may be
        // absent from the report.
        PointF point = GlobalEventMonitor.getInstance(context).getLastTouchPoint();
        if (point != null) {
            params.put("x_click", String.valueOf(point.x));
            params.put("y_click", String.valueOf(point.y));
        }
        params.put("result_desc", info.resultDesc);
        params.put("is_from_rpk", info.isFromRpk);
        params.put("is_from_url_scheme", info.isFromUrlScheme);
        // The URL-origin fields are sent only for the url and iframe channels. dq_request_type
        // goes through String.valueOf, so a null value is sent as the text null.
        if ("url".equals(info.sourceChannel)
                || "iframe".equals(info.sourceChannel)) {
            params.put("url_source_pkg", info.urlSourcePkg);
            params.put("url_focused_pkg", info.urlFocusedPkg);
            params.put("url_focused_act", info.urlFocusedAct);
            params.put("dq_request_type", String.valueOf(info.dqRequestType));
        }
        // Each of these five keys is added only when its value is non-empty, so both null and an
        // empty string leave the key out.
        if (!TextUtils.isEmpty(info.attribution)) {
            params.put("attribution", info.attribution);
        }
        if (!TextUtils.isEmpty(info.checkInformation)) {
            params.put("check_information", info.checkInformation);
        }
        if (!TextUtils.isEmpty(info.isFromSignToken)) {
            params.put("is_from_sign_token", info.isFromSignToken);
        }
        if (!TextUtils.isEmpty(info.checkResult)) {
            params.put("checkResult", info.checkResult);
        }
        if (!TextUtils.isEmpty(info.hasBeenChecked)) {
            params.put("hasBeenChecked", info.hasBeenChecked);
        }
        params.put("top_running_pkg", info.topRunningPkg);
        params.put("top_running_act", info.topRunningAct);

        if (isBlock) {
            params.put("block_type", info.blockType);
            Logger.info(TAG, "block: " + params);
            ReportHelper2.reportSingleImmediate("00120|022", params);
        } else {
            params.put("end_type", info.endType);
            ReportHelper2.reportSingleDelay("00126|022", params);
        }
    }

    /**
     * Returns the QUICK_APP_ST_CHANNEL query value of a hierarchical URL, run through Uri.decode
     * once more and cut to at most 100 characters. For example, ...?QUICK_APP_ST_CHANNEL=abc gives
     * abc. A null or empty url, an opaque URI, or a missing parameter all give the unknown-channel
     * constant.
     */
    public static String getQuickAppChannel(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (!uri.isOpaque()) {
                String quickAppStChannel = uri.getQueryParameter("QUICK_APP_ST_CHANNEL");
                if (quickAppStChannel != null) {
                    String decoded = Uri.decode(quickAppStChannel);

                    // A 150-character value is sent as its first 100 characters.
                    if (decoded.length() > 100) {
                        decoded = decoded.substring(0, 100);
                    }
                    return decoded;
                } else {
                    return "VIVO_UNKNOWN_CHANNEL";
                }
            }
        }
        return "VIVO_UNKNOWN_CHANNEL";
    }
}
