package org.dornetor.support;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.UriUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dornetor.bridge.AppConfig;
import org.dornetor.sdk.util.SdkLogger;

/**
 * QuickAppUriParseUtility
 *
 */
public class QuickAppUriUtils {

    private static final String TAG = "QuickAppUriUtils";
    /**
     * 解析Uri，返回路由Path路径.<br>
     *
     * @param uri URI
     * @return 路由路径，解析失败时返回空字符串
     */
    public static String parseUri(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Uri requestUri = Uri.parse(uri);
            AppConfig appConfig = parseRequest(requestUri);
            // A path is returned only when parseRequest yields a BridgeRoute. Empty input, a null
            // result or any other AppConfig type gives an empty string.
            if(appConfig instanceof AppConfig.BridgeRoute){
                return ((AppConfig.BridgeRoute)appConfig).getPath();
            }
        }
        SdkLogger.debug(TAG, "parseUri err, return null.");
        return "";
    }

    /**
     * 解析uri，得到包含appId与路由路径的请求.<br>
     *
     * @param request URI请求
     * @return 解析结果，uri不合法时返回null
     */
    public static AppConfig parseRequest(Uri request) {
        if (request == null) {
            SdkLogger.debug(TAG, "parseRequest err, uri is null.");
            return null;
        }
        String host = request.getHost();
        String appId = null;
        String bridgePath = null;
        // On this host, a query of path=detail becomes "/detail". A missing or empty path is left
        // as it is.
        if ("quickapp.example".equals(host)) {
            appId = request.getLastPathSegment();
            bridgePath = request.getQueryParameter("path");
            // 路由Uri的Path必须以/开头
            if (!TextUtils.isEmpty(bridgePath) && !bridgePath.startsWith("/")) {
                bridgePath = "/" + bridgePath;
            }
        } else {
            // The __SRC__ query parameter is stripped before matching so it never ends up in the
            // route path.
            String url = UriUtils2.removeQueryParams(request, "__SRC__").toString();

            Pattern pattern =
                    Pattern.compile("(hap|http|https)://(brivirel\\.org/)?app/([^/?#]+)/?(.*)");
            Matcher matcher = pattern.matcher(url);
            // A URI not matching the pattern is rejected without reaching validation or logging.
            if (!matcher.find()) {
                return null;
            }
            appId = matcher.group(3);
            bridgePath = "/" + matcher.group(4);
        }

        SdkLogger.debug(TAG, "parseRequest: host = " + host + ", appId = " + appId + ", path = " + bridgePath);

        // Host must pair with scheme: hap only with host "app"; http and https only with brivirel.org
        // or quickapp.example.
        if (!isValidRequest(host, appId, request.getScheme())) {
            return null;
        }

        AppConfig.AppUrlBuilder appUrlBuilder = new AppConfig.AppUrlBuilder()
                .appId(appId)
                .path(bridgePath);

        return appUrlBuilder.build();
    }

    /**
     * 校验uri合法性. <br>
     * @param pkg Uri的host
     * @param appId 应用id
     * @param scheme Uri的scheme
     * @return true合法, false非法
     */

    private static boolean isValidRequest(String pkg, String appId, String scheme) {
        // An empty app id is rejected whatever the scheme, for example a dedicated-host URI with
        // no path segments.
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        if ("hap".equals(scheme) && "app".equals(pkg)) {
            return true;
        }
        if (("http".equals(scheme) || "https".equals(scheme))
                && ("brivirel.org".equals(pkg)
                || "quickapp.example".equals(pkg))) {
            return true;
        }
        return false;
    }
}
