/*
 * Builds a page launch request either from an Intent or from a package name and path. During
 * construction, setPathWithQuery splits the incoming path from its query string, and the
 * constructor also parses the optional JSON extra data and the source descriptor. toJson later
 * combines path, query, appId, extraData and isFromBack into one nested JSON object.
 * setPathWithQuery and toJson both hold the instance lock while they read or write path and
 * queryParams.
 */
package org.brivirel.webviewapp;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.brivirel.source.AppSource;
import org.brivirel.webviewapp.info.AppInfo2;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchOptions {
    private static final String TAG = "LaunchOptions";

    /**
     * Starts empty and only gains entries in setPathWithQuery, so the two-argument constructor
     * leaves it empty.
     */
    public Map<String, String> queryParams = new ArrayMap<>();
    public String appId;
    public String path;
    public JSONObject extraData;
    public AppSource source = new AppSource();
    public boolean isFromBack;
    /**
     * With a null intent every field keeps its default: source stays a fresh AppSource, while path
     * and appId stay null.
     */
    public LaunchOptions(Intent intent) {
        if (intent != null) {
            source = AppSource.parse(intent.getStringExtra("EXTRA_SOURCE"));
            setPathWithQuery(intent.getStringExtra("EXTRA_PATH"));
            appId = intent.getStringExtra("srcPackageName");
            String data = intent.getStringExtra("extraData");
            // Malformed JSON only logs and leaves extraData null, so construction never fails on
            // bad extra data.
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    extraData = jsonObject;
                } catch (JSONException e) {
                    Log.e(TAG, "JSONObject convert error: " + data);
                    extraData = null;
                }
            }
            isFromBack = intent.getBooleanExtra("isFromBack", false);
        } else {
            Log.e(TAG, "LaunchOptions create by null intent");
        }
    }

    public LaunchOptions(String pkgName, String path) {
        this.appId = pkgName;
        this.path = path;
    }

    /**
     * Example: "pages/home?id=3&__t__=1" sets path to normalizePagePath("pages/home") and
     * queryParams to {id=3}, since getQueryParams drops the reserved name; an empty path or "/"
     * becomes the root "/".
     */
    private synchronized void setPathWithQuery(String extraPath) {
        if (TextUtils.isEmpty(extraPath) || "/".equals(extraPath)) {
            Log.d(TAG, "setPathWithQuery extraPath is root path");
            path = "/";
            return;
        }

        if (!TextUtils.isEmpty(extraPath)) {
            // Only the first piece becomes the path; the whole string is then reparsed as a Uri,
            // so decoding of query values is left to Uri.
            String[] temp = extraPath.split("[?]");
            if (temp.length <= 0) {
                Log.e(TAG, "setPathWithQuery: split path " + temp.length);
                this.path = "/";
                return;
            }

            path = AppInfo2.normalizePagePath(temp[0]);

            if (temp.length > 1) {
                Uri uri = Uri.parse(extraPath);
                Map<String, String> uriParams = getQueryParams(uri);

                if (uriParams != null) {
                    // Entries merge into the existing map, and a name already present is
                    // overwritten.
                    queryParams.putAll(uriParams);
                } else {
                    Log.d(TAG, "uriParams is null!");
                }
            } else {
                Log.d(TAG, "setPathWithQuery split path " + temp.length);
            }
        } else {
            Log.d(TAG, "setPathWithQuery an empty path");
            path = "/";
        }
    }

    /**
     * Returns null rather than an empty map when the URI has no query names, so callers must check
     * for null; for a name repeated in the query, getQueryParameter yields its first value.
     */
    protected static Map<String, String> getQueryParams(Uri uri) {
        Set<String> names = uri.getQueryParameterNames();
        if (names == null || names.isEmpty()) {
            return null;
        }
        Map<String, String> queryParams = new ArrayMap<>();
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                // names wrapped in double underscores are reserved and skipped
                if (Pattern.matches("__.*__", name)) {
                    continue;
                }
                String value = uri.getQueryParameter(name);
                if (value == null) {
                    continue;
                }
                queryParams.put(name, value);
            }
        }
        return queryParams;
    }

    /**
     * Produces {"path", "query":{...}, "isFromBack", "referrerInfo":{"appId", "extraData"}};
     * extraData is omitted when null, a null appId is dropped because put with null removes the
     * key, and any JSONException returns null instead of a partial object.
     */
    public synchronized JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("path", path);

            JSONObject queryObject = new JSONObject();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                queryObject.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put("query", queryObject);

            JSONObject referrerObject = new JSONObject();
            referrerObject.put("appId", appId);

            if (extraData != null) {
                referrerObject.put("extraData", extraData);
            } else {
                Log.d(TAG, "toJson: extraData empty");
            }
            jsonObject.put("isFromBack", isFromBack);
            jsonObject.put("referrerInfo", referrerObject);
        } catch (JSONException e) {
            Log.e(TAG, "Error" + e.toString());
            return null;
        }
        return jsonObject;
    }

    /**
     * Only the source types url, deeplink and iframe count as URL launches; any other type,
     * including null, gives false.
     */
    public boolean isUrlSource() {
        return "url".equals(source.getType()) || "deeplink".equals(source.getType()) || "iframe".equals(source.getType());
    }

    @Override
    public String toString() {
        return "LaunchOptions {" +
                "appId='" + appId + '\'' +
                ", path='" + path + '\'' +
                ", query=" + queryParams +
                ", extraData='" + extraData + '\'' +
                '}';
    }
}
