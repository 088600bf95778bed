/*
 * Builds a share request from a page's share settings and a signature map and sends it through the
 * bridge's service.share extension, then passes the response back on the UI thread. startShare
 * reads the share fields, uses either an extension manager given by the caller or one taken from
 * the root view's JS thread, and assembles a JSON payload. The payload includes a target URL
 * carrying the package, page path, share URL and merged parameters, and the extension is invoked
 * asynchronously. parseUrl and normalizePath split a page URL into a slash-trimmed path and its
 * query pairs.
 */
package org.brivirel.webviewapp.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.Response2;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.render.RootView;
import org.brivirel.render.jsruntime.JsThread;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenubarWebUtils {
    /**
     * Receives the share response on the UI thread, and only for non-null responses.
     */
    public interface ShareCallback {
        void onResult(Response2 response);
    }

    /**
     * Nothing is sent unless shareSignature is non-empty and either extensionManager or a rootView
     * whose JS thread has a bridge manager is present. A null or empty map makes every text field
     * empty and both flags false.
     */
    public static void startShare(Map<String, String> shareSignature, Map<String, String> map, RootView rootView, ExtensionManager extensionManager, final ShareCallback shareCallback) {
        String title;
        String summary;
        String imagePath;
        String packageName;
        String shareParams;
        String shareUrl;
        String path;
        String params;
        String platforms;
        boolean shareCurrentPage;
        boolean startShareServiceFromMenubar;
        if (shareSignature == null || shareSignature.size() == 0) {
            Log.e("MenubarWebUtils", "startShare error mShareRpkIconUrl empty or shareIdMap null or shareIdMap is empty share fail or  page null.");
            return;
        }
        if (map == null || map.isEmpty()) {
            title = "";
            summary = "";
            imagePath = "";
            packageName = "";
            shareParams = "";
            shareUrl = "";
            path = "";
            params = "";
            platforms = "";
            shareCurrentPage = false;
            startShareServiceFromMenubar = false;
        } else {
            // Missing keys leave these null; with org.json, putting a null title, summary or
            // imagePath removes that key rather than storing it.
            title = map.get("shareTitle");
            summary = map.get("shareDescription");
            imagePath = map.get("shareIcon");
            packageName = map.get("package");
            // Only the exact lowercase string "true" turns these flags on.
            shareCurrentPage = map.get("shareCurrentPage") != null && "true".equals(map.get("shareCurrentPage"));
            shareParams = map.get("shareParams");
            shareUrl = map.get("shareUrl");
            path = map.get("page_path");
            params = map.get("page_params");
            platforms = map.get("platforms");
            if (map.containsKey("is_from_share_button")) {
                startShareServiceFromMenubar = TextUtils.equals("true", map.get("is_from_share_button"));
            } else {
                startShareServiceFromMenubar = false;
            }
        }
        // a manager handed in by the caller means the share goes through the service
        boolean isServiceShare;
        if (extensionManager != null) {
            isServiceShare = true;
        } else if (rootView == null) {
            Log.e("MenubarWebUtils", "startShare error root null.");
            return;
        } else {
            extensionManager = getExtensionManager(rootView);
            isServiceShare = false;
        }
        // Reached with null when the root view has no JS thread or that thread has no bridge
        // manager.
        if (extensionManager == null) {
            Log.e("MenubarWebUtils", "startShare extensionManager null.");
            return;
        }
        // Stays "share" for a manager from the root view and becomes "serviceShare" when the
        // caller supplied one.
        String action = "share";
        final JSONObject shareData = new JSONObject();
        try {
            shareData.put("shareType", 0);
            shareData.put("title", title);
            shareData.put("summary", summary);
            shareData.put("imagePath", imagePath);
            if (!TextUtils.isEmpty(platforms)) {
                // platforms must be JSON array text; malformed text throws JSONException, which
                // skips the remaining fields, but the request below is still sent.
                shareData.put("platforms", new JSONArray(platforms));
            }
            boolean hasShareParams = !TextUtils.isEmpty(shareParams);
            JSONObject shareParamsJson = hasShareParams ? new JSONObject(shareParams) : new JSONObject();
            if (isServiceShare) {
                action = "serviceShare";
            }
            // Share params are merged over page params, win on shared keys and are stored as
            // strings through optString, e.g. params {"a":1,"b":2} with shareParams {"b":3} give
            // {"a":1,"b":"3"}.
            JSONObject pageParamsJson = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
            if (hasShareParams) {
                Iterator<String> keys = shareParamsJson.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    pageParamsJson.put(next, shareParamsJson.optString(next));
                }
            }
            // The merged object is URL-encoded once here but goes into the target URL only when
            // the current page is shared.
            String encode = URLEncoder.encode(pageParamsJson.toString(), "UTF-8");
            String targetUrl = shareSignature.get("targetUrl");
            // Path and encoded params are sent only when sharing the current page. A null
            // packageName is appended as the text "null". Example: "T" with page sharing off gives
            // "T?packageName=p&path=&shareUrl=&params=".
            if (targetUrl != null) {
                targetUrl = targetUrl + "?packageName=" + packageName
                        + "&path=" + (shareCurrentPage ? URLEncoder.encode(String.valueOf(path), "UTF-8") : "")
                        + "&shareUrl=" + (shareUrl != null ? URLEncoder.encode(shareUrl, "UTF-8") : "")
                        + "&params=" + (shareCurrentPage ? encode : "");
            } else {
                // A signature without targetUrl sends an empty string rather than leaving the key
                // out.
                targetUrl = "";
            }
            shareData.put("targetUrl", targetUrl);
            // Each signature value defaults to "", so all five keys are in the payload whenever
            // this point is reached.
            String qqKey = shareSignature.get("qqKey");
            if (qqKey == null) {
                qqKey = "";
            }
            shareData.put("qqKey", qqKey);
            String wxKey = shareSignature.get("wxKey");
            if (wxKey == null) {
                wxKey = "";
            }
            shareData.put("wxKey", wxKey);
            String sinaKey = shareSignature.get("sinaKey");
            if (sinaKey == null) {
                sinaKey = "";
            }
            shareData.put("sinaKey", sinaKey);
            String appSign = shareSignature.get("appSign");
            if (appSign == null) {
                appSign = "";
            }
            shareData.put("appSign", appSign);
            String signaturePackage = shareSignature.get("package");
            if (signaturePackage == null) {
                signaturePackage = "";
            }
            shareData.put("package", signaturePackage);
            // The two flags are always opposite: a share-button origin sets sharebutton, and any
            // other origin sets menubar.
            if (startShareServiceFromMenubar) {
                shareData.put("menubar", false);
                shareData.put("sharebutton", true);
            } else {
                shareData.put("menubar", true);
                shareData.put("sharebutton", false);
            }
        } catch (JSONException e) {
            // Errors are only logged; the payload built up to the failure is still sent below.
            Log.e("MenubarWebUtils", "error startToShare msg : " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e("MenubarWebUtils", "error EncodingException startShare msg : " + e.getMessage());
        }
        // The callback runs in ASYNC mode, and its response is reposted to the UI thread before
        // shareCallback sees it.
        HybridMessage.invoke(extensionManager, "service.share", action, shareData.toString(), "-1", -1, new Callback2(extensionManager, "-1", ApiTypes.ExecutionMode.ASYNC) {
            @Override
            public void callback(Response2 response2) {
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null responses are dropped, so shareCallback is not called for them.
                        if (response2 != null) {
                            Log.d("MenubarWebUtils", "startShare response  code : " + response2.getCode() + " content : " + response2.getContent());
                            if (shareCallback != null) {
                                shareCallback.onResult(response2);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs and returns null when either the root view or its JS thread is missing.
     */
    private static ExtensionManager getExtensionManager(RootView rootView) {
        ExtensionManager extensionManager = null;
        if (rootView != null) {
            JsThread jsThread = rootView.getJsThread();
            if (jsThread != null) {
                extensionManager = jsThread.getBridgeManager();
            } else {
                Log.e("MenubarWebUtils", "getExtensionManager error jsThread null.");
            }
        } else {
            Log.e("MenubarWebUtils", "getExtensionManager error mRootView null.");
        }
        return extensionManager;
    }

    /**
     * path is null for a null or blank URL; params is null when there is no query part.
     */
    public static class UrlParts {
        public String path;
        public Map<String, String> params;
    }

    public static UrlParts parseUrl(String url) {
        UrlParts urlParts = new UrlParts();
        if (url == null) {
            return urlParts;
        }
        String trimmed = url.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return urlParts;
        }
        // Splits on every '?', so only the text between the first and second '?' is parsed as the
        // query.
        String[] parts = trimmed.split("[?]");
        urlParts.path = normalizePath(parts[0]);
        if (parts.length == 1) {
            return urlParts;
        }
        String[] pairs = parts[1].split("&");
        if (pairs != null) {
            urlParts.params = new HashMap<>();
            for (String pair : pairs) {
                // A pair is kept only if it splits into exactly two parts with a non-empty key:
                // "a=1" is kept, but "a", "a=", "=1" and "a=1=2" are dropped. Values are not
                // URL-decoded, and a later duplicate key overwrites an earlier one.
                String[] keyValue = pair.split("=");
                if (!(keyValue == null || keyValue.length != 2 || TextUtils.isEmpty(keyValue[0]))) {
                    urlParts.params.put(keyValue[0], keyValue[1]);
                }
            }
        }
        return urlParts;
    }

    /**
     * Drops empty segments and so removes leading, trailing and doubled slashes, e.g.
     * "/pages//home/" gives "pages/home"; null, "" and "/" are returned unchanged.
     */
    public static String normalizePath(String path) {
        if (!TextUtils.isEmpty(path) && !"/".equals(path)) {
            StringBuilder sb = new StringBuilder();
            String[] segments = path.split("/");
            if (segments != null) {
                for (int i = 0; i < segments.length; i++) {
                    if (!TextUtils.isEmpty(segments[i])) {
                        sb.append(segments[i]);
                        if (i < segments.length - 1) {
                            sb.append("/");
                        }
                    }
                }
            }
            path = sb.toString();
        }
        return path;
    }
}
