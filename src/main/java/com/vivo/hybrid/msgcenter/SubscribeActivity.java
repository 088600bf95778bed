/*
 * Shows the message subscription flow and turns the launching intent into a subscription request
 * for SubscribeHelper. If the "msg_canter" extra is true, the URL in the "path" extra is parsed
 * into parameters and submitted as an H5 subscription. Otherwise, query parameters are read from
 * the intent data URI. The app name is checked against the installed package, the request is
 * classified as app or rpk, the caller is checked, and the JSON is submitted. The activity
 * finishes on any parse or validation failure, when a dialog it listens to is cancelled, or on the
 * resume after setFinishOnResume.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.net.URLDecoder;

import org.brivirel.util.PackageUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息订阅界面
 */
public class SubscribeActivity extends Activity implements DialogInterface.OnCancelListener{

    /**
     * Set by setFinishOnResume and read in onResume.
     */
    private boolean finishOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            finishSafely();
            return;
        }

        handleSubscribeIntent(intent);
    }


    private void handleSubscribeIntent(Intent intent) {
        try {
            // Any exception while reading the extras or submitting the H5 request finishes the
            // activity instead of falling through to the URI path.
            Boolean isH5 = intent.getBooleanExtra("msg_canter", false);
            if(isH5){
                Logger.info("SubscribeActivity", "subscribe from h5 ");
                String h5Data = intent.getStringExtra("path");
                Logger.debug("SubscribeActivity", "subscribe h5data :" + h5Data);
                // Returns null for an empty path, and that null is passed on to SubscribeHelper as
                // the params.
                JSONObject h5Params = parseH5Params(h5Data);
                SubscribeHelper.subscribe(new SubscribeHelper.SubscribeRequest(this, null, h5Params, "subscribeSourceH5", "subscribeTargetH5"));
                return;
            }
        }catch (Exception e){
            Logger.warn("SubscribeActivity", "get intent extra fail", e);
            finishSafely();
            return;
        }

        final Uri data = intent.getData();
        if (data == null) {
            Logger.info("SubscribeActivity", "data is null");
            finishSafely();
            return;
        }

        JSONArray templateIdsArray = null;
        String clientId = null;
        String scene = null;
        String subDesc = null;
        String rpkPackage = null;
        String rpkName = null;
        int rpkVersion = 0;
        String rpkId = null;
        String rpkKey = null;
        String rpkUrl = null;
        String appPackage = null;
        String appName = null;
        int appVersion = 0;
        String appId = null;
        String appKey = null;
        int type = 0;
        String userId = null;
        String appUserId = null;
        String fromApp = null;

        // Integer.parseInt on "type" throws when the parameter is missing or not numeric, which
        // rejects the whole request. The two version fields fall back to 0 instead.
        try {
            templateIdsArray = parseTemplateIds(data.getQueryParameter("templateIds"));

            clientId = data.getQueryParameter("clientId");
            scene = data.getQueryParameter("scene");
            type = Integer.parseInt(data.getQueryParameter("type"));
            subDesc = data.getQueryParameter("subDesc");
            userId = data.getQueryParameter("userId");
            fromApp = data.getQueryParameter("fromApp");

            rpkPackage = data.getQueryParameter("rpkPackage");
            rpkName = data.getQueryParameter("rpkName");
            rpkVersion = parseRpkVersion(data.getQueryParameter("rpkVersion"));
            rpkId = data.getQueryParameter("rpkId");
            rpkKey = data.getQueryParameter("rpkKey");
            // The full URI string, not one parameter, is stored and later sent as "h5_url".
            rpkUrl = data.toString();

            appPackage = data.getQueryParameter("appPackage");
            appName = data.getQueryParameter("appName");
            appVersion = parseRpkVersion(data.getQueryParameter("appVersion"));
            appId = data.getQueryParameter("appId");
            appKey = data.getQueryParameter("appKey");
            appUserId = data.getQueryParameter("appUserId");
        } catch (Exception e) {
            Logger.info("SubscribeActivity", "onCreate error params");
            finishSafely();
            return;
        }


        // When the installed package resolves to a non-empty name that differs from the supplied
        // appName, the installed name wins.
        String appNameByPkg = NotificationInfoUtils.getAppName(this, appPackage);
        if (!TextUtils.isEmpty(appNameByPkg)
                && !TextUtils.equals(appName, appNameByPkg)) {
            Logger.warn("SubscribeActivity", "app package name is faked."
                    + " appName=" + appName + ", appNameByPackage=" + appNameByPkg);
            appName = appNameByPkg;
        }

        String fromTag = null;

        // App details take precedence. They need appId, appKey, appPackage and appName to be
        // non-empty and appVersion to be non-zero. Failing that, rpkPackage and rpkName are
        // enough.
        if ((!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)
                && !TextUtils.isEmpty(appPackage) && !TextUtils.isEmpty(appName) && appVersion != 0)) {
            fromTag = "subscribeTargetApp";
        } else if (!TextUtils.isEmpty(rpkPackage) && !TextUtils.isEmpty(rpkName)) {
            fromTag = "subscribeTargetRpk";
        } else {
            Logger.debug("SubscribeActivity", "error, appInfo or rpkInfo not set.");
            finishSafely();
            return;
        }

        String toTag = null;
        // When the request comes from an app, the caller package must equal appPackage. Any other
        // caller may only target an rpk.
        if (TextUtils.equals(fromApp, "true")) {
            if (TextUtils.equals(PackageUtils.getCallerPackage(this), appPackage)) {
                toTag = "subscribeSourceApp";
            } else {
                Logger.debug("SubscribeActivity", "error, app can only subscriber itself.");
                finishSafely();
                return;
            }
        } else {
            if (TextUtils.equals(fromTag, "subscribeTargetApp")) {
                Logger.debug("SubscribeActivity", "error, h5 can only subscriber rpk.");
                finishSafely();
                return;
            }
            toTag = "subscribeSourceH5";
        }

        JSONObject params = new JSONObject();
        try {
            // putOpt skips null values, so absent string parameters are left out. type and the
            // versions are always written, as 0 when absent.
            params.putOpt("templateIds", templateIdsArray);
            params.putOpt("clientId", clientId);
            params.putOpt("scene", scene);
            params.putOpt("type", type);
            params.putOpt("subDesc", subDesc);
            params.putOpt("userId", userId);
            params.putOpt("rpkPackage", rpkPackage);
            params.putOpt("rpkName", rpkName);
            params.putOpt("rpkVersion", rpkVersion);
            params.putOpt("rpkId", rpkId);
            params.putOpt("rpkKey", rpkKey);
            params.putOpt("h5_url", rpkUrl);
            params.putOpt("appPackage", appPackage);
            params.putOpt("appName", appName);
            params.putOpt("appVersion", appVersion);
            params.putOpt("appId", appId);
            params.putOpt("appKey", appKey);
            params.putOpt("appUserId", appUserId);
            SubscribeHelper.subscribe(new SubscribeHelper.SubscribeRequest(this, null, params, toTag, fromTag));
        } catch (JSONException e) {
            Logger.debug("SubscribeActivity", "error : " + e);
            finishSafely();
        }
    }

    /**
     * Drops the first and last characters without checking what they are, then splits the rest on
     * commas. Each element stays a string with no trimming, so "[a,b]" gives ["a","b"] and "[a,
     * b]" gives ["a"," b"]. A null or single-character input gives an empty array.
     */
    private JSONArray parseTemplateIds(String templateIds) {
        JSONArray jsonArray = new JSONArray();
        if (!TextUtils.isEmpty(templateIds) && templateIds.length() > 1 ) {
            String subStrings = templateIds.substring(1, templateIds.length() - 1);
            if(subStrings.contains(",")){
                String[] idList = subStrings.split(",");

                for(int i = 0;i < idList.length;i++){
                    jsonArray.put(idList[i]);
                }
            } else {
                jsonArray.put(subStrings);
            }
        }
        return jsonArray;
    }

    /**
     * A missing or non-numeric value returns 0, because Integer.parseInt throws
     * NumberFormatException for null as well.
     */
    private int parseRpkVersion(String rpkVersion) {
        int version = 0;
        try {
            version = Integer.parseInt(rpkVersion);
        } catch (NumberFormatException e) {
        }
        return version;
    }


    /**
     * 在下次 onResume 时结束界面
     */
    public void setFinishOnResume() {
        finishOnResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (finishOnResume) {
            finishSafely();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug("SubscribeActivity", "onCancel");
        finishSafely();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("SubscribeActivity", "onDestroy: this=" + this);
        super.onDestroy();
    }

    /**
     * Exceptions thrown by finish are logged and swallowed so that callers can always return right
     * after this call.
     */
    private void finishSafely() {
        try {
            finish();
        } catch (Exception e) {
            Logger.warn("SubscribeActivity", "safeFinish failed", e);
        }
    }

    /**
     * URL-decodes the whole string as UTF-8 first, then keeps the text after the first '?'; with
     * no '?', indexOf gives -1 and the whole string is kept. Items are split at '&' and then at
     * their first '='. Keys starting with "templateIds" are parsed as a JSON array, falling back
     * to parseTemplateIds, and all other values stay strings. For example,
     * "p?templateIds=[1,2]&scene=x" gives {"templateIds":[1,2],"scene":"x"}. After an exception,
     * any keys already read are still returned.
     */
    private JSONObject parseH5Params(String params) {
        JSONObject json = new JSONObject();
        if (TextUtils.isEmpty(params)) {
            return null;
        }

        try {
            String url = URLDecoder.decode(params, "UTF-8");
            url = url.substring(url.indexOf('?') + 1);
            Logger.debug("SubscribeActivity", "getParamsFromH5 params :" + url);
            String param[] = url.split("&");
            for (String item : param) {
                if (!TextUtils.isEmpty(item) && item.contains("=")) {
                    String key, value;
                    key = item.substring(0, item.indexOf("="));
                    value = item.substring(item.indexOf("=") + 1);
                    Logger.debug("SubscribeActivity", "getParamsFromH5 key :" + key + " , value : " + value);
                    if (!TextUtils.isEmpty(item) && item.startsWith("templateIds")) {
                        try {
                            json.putOpt(key, new JSONArray(value));
                        } catch (JSONException je) {
                            Logger.error("SubscribeActivity", "getParamsFromH5 templateIds error :" + je);
                            json.putOpt(key, parseTemplateIds(value));
                        }
                    } else {
                        json.putOpt(key, value);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("SubscribeActivity", "getParamsFromH5 error :" + e);
        }
        return json;
    }


}
