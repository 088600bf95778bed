/*
 * Turns an intent's data URI into a host, an app id and a path, and keeps it only when it has a
 * recognised deeplink form. fromIntent has parseUri split the URI, using query parameters for the
 * hybrid.example host or a regular expression otherwise, then hands the parts to isValidLink,
 * which checks the action, a non-empty app id and the pairing of scheme and host. The other static
 * helpers each read one query parameter from a URI on their own.
 */
package com.vivo.hybrid.main.dispatch;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.UriUtils2;

import com.vivo.hybrid.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeeplinkInfo {
    private String host;
    private String appId;
    private String path;

    private DeeplinkInfo(String host, String appId, String path) {
        this.host = host;
        this.appId = appId;
        this.path = path;
    }

    public String getHost() {
        return host;
    }

    public String getAppId() {
        return appId;
    }

    public String getPath() {
        return path;
    }

    public static DeeplinkInfo fromIntent(Intent intent){
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if(null == uri){
            return null;
        }
        // Null comes back when there is no intent, no data URI, or when isValidLink rejects the
        // parts.
        DeeplinkInfo deeplinkInfo = parseUri(uri);
        if (!isValidLink(intent.getAction(), deeplinkInfo.getHost(), deeplinkInfo.getAppId(), uri.getScheme())) {
            return null;
        }
        return deeplinkInfo;
    }

    /**
     * 是否是守护进程
     */
    public static boolean isDaemonService(String action) {
        return TextUtils.equals("com.vivo.daemonService", action);
    }

    /**
     * 是否含有url_scheme
     */
    public static boolean hasUrlScheme(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        //判断url_scheme字段存在性
        Uri uri = Uri.parse(url);
        // getQueryParameter throws on an opaque URI, one with no slash after the scheme's colon,
        // so such input answers false up front.
        if (!uri.isOpaque()){
            String url_scheme = uri.getQueryParameter("url_scheme");
            return !TextUtils.isEmpty(url_scheme);
        }
        return false;
    }

    /**
     * 原始数据中h5_common_params字段
     */
    public static String getH5CommonParams(Uri uri){
        String h5CommonParams = uri.getQueryParameter("h5_common_params");
        if(!TextUtils.isEmpty(h5CommonParams)){
            h5CommonParams = Uri.decode(h5CommonParams);
            // Values longer than 2000 characters keep only their first 2000, and a missing or
            // empty parameter gives an empty string rather than null.
            if (h5CommonParams.length() > 2000){
                h5CommonParams = h5CommonParams.substring(0, 2000);
            }
        }else{
            h5CommonParams = "";
        }
        return h5CommonParams;
    }

    /**
     * 获取url_scheme参数
     */
    public static String getUrlSchemeParam(Uri uri){
        String urlSchemeParm = null;
        try {
            //获取url_scheme数据
            String url_scheme = uri.getQueryParameter("url_scheme");
            if (!TextUtils.isEmpty(url_scheme)) {
                // getQueryParameter has already decoded the value, so this decodes it a second
                // time; absent or empty input leaves the result null.
                String decoded = Uri.decode(url_scheme);
                if (!TextUtils.isEmpty(decoded)) {
                    urlSchemeParm = decoded;
                }
            }
        } catch (Exception e) {
            Logger.warn("DeeplinkInfo","getUrlSchemeParamsFromUri: ", e);
        }
        return urlSchemeParm;
    }

    /**
     * 拆分出host、appId和path。
     * 标准快连schame类型deeplink如下：
     * hap://app/{appId}/path
     * http://brivirel.org/app/{appId}/path
     * https://brivirel.org/app/{appId}/path
     * 自定义schame类型如下（其中path参数可选）：
     * https://{host}/{appId}?path=xxxx
     */
    private static DeeplinkInfo parseUri(Uri uri) {
        String host = uri.getHost();
        String appId;
        String wholePath;
        if(TextUtils.equals("hybrid.example", host)){
            appId = uri.getLastPathSegment();
            wholePath = uri.getQueryParameter("path");
            if (!TextUtils.isEmpty(wholePath) && !wholePath.startsWith("/")) {
                wholePath = "/" + wholePath;
            }
        }else {
            String uriStr = UriUtils2.removeQueryParams(uri, "__SRC__").toString();
            String urlPattern = "(hap|http|https)://(brivirel\\.org/)?app/([^/?#]+)/?(.*)";
            Pattern pattern = Pattern.compile(urlPattern);
            Matcher matcher = pattern.matcher(uriStr);
            if(!matcher.find()){
                // This marker host comes with an empty app id, so isValidLink rejects it.
                return new DeeplinkInfo("String Pattern Matching is failed.", "", "");
            }
            appId = matcher.group(3);
            wholePath = "/" + matcher.group(4);
        }

        Logger.info("DeeplinkInfo", "splitUri" +  " host:" + host + " appId:" + appId + " path:" + wholePath);

        return new DeeplinkInfo(host, appId, wholePath);
    }

    /**
     * 判断是否是 DeeplInk 点开方式
     */
    private static boolean isValidLink(String action, String host, String appId, String scheme) {
        // A null or empty action passes just like ACTION_VIEW.
        if (!Intent.ACTION_VIEW.equals(action) && !TextUtils.isEmpty(action)) {
            return false;
        }

        if (TextUtils.isEmpty(appId)) {
            return false;
        }

        // && binds tighter than ||, so this accepts hap with host app, or http or https with host
        // brivirel.org or hybrid.example.
        return ("hap".equals(scheme) && "app".equals(host))
                || ("http".equals(scheme) || "https".equals(scheme))
                && ("brivirel.org".equals(host)
                || "hybrid.example".equals(host));
    }
}
