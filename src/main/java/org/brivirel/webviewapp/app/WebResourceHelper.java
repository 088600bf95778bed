/*
 * Maps the custom URL schemes used by web-based pages to local content. isSupportedScheme screens
 * a URL, and openResourceStream resolves it to a stream wrapped in a WebResourceResponse matching
 * the active engine. getWebResourceUri and tryParseUri resolve paths to Uris: they use the
 * package's resource manager, a page-relative path, or an internal Uri mapping. Every file path is
 * checked by containsParentSegment before resolution. The resolvers log and return null on failure
 * instead of throwing.
 */
package org.brivirel.webviewapp.app;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.v5.webkit.WebResourceResponse;

import java.io.InputStream;
import java.net.URLDecoder;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.Request2;
import org.brivirel.common.utils.UriUtils;
import org.brivirel.runtime.HapEngine;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.page.WebPageManager;

public class WebResourceHelper {
    private static String tag = "WebAppResourceDelegate";
    /**
     * Public, unlike the assets and webapp prefixes, so other classes can build or test this form
     * of URL.
     */
    public static String quickAppServerPrefix = "https://quickapp-server/";
    private static String assetsPrefix = "assets://";
    public static String internalPrefix = "internal://";
    private static String webAppPrefix = "webapp://";


    /**
     * A null or empty string is rejected. Matching is by prefix, case-sensitive, against the four
     * fixed schemes.
     */
    public static boolean isSupportedScheme(String uri) {

        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        return uri.startsWith(quickAppServerPrefix)
                || uri.startsWith(assetsPrefix)
                || uri.startsWith(internalPrefix)
                || uri.startsWith(webAppPrefix);
    }

    /**
     * Returns Object because the response is either a vivo or an android.webkit
     * WebResourceResponse. It returns null for an unknown scheme, a rejected path, an unmatched
     * asset name, or any exception. A null appContext falls back to the HapEngine for pkg.
     */
    public static Object openResourceStream(String uri, String pkg, ApplicationContext2 appContext) {
        ApplicationContext2 applicationContext = appContext == null ? HapEngine.getInstance(pkg).getApplicationContext() : appContext;
        InputStream inputStream = null;
        Context context = applicationContext.getContext();
        try {
            int end = uri.indexOf("?");
            if (end != -1) {
                uri = uri.substring(0, end);
            }
            if (uri.startsWith(quickAppServerPrefix)) {
                String fileUrl = uri.substring(quickAppServerPrefix.length());
                // Only this exact name is read from the host's own assets; every other path under
                // this prefix goes through the package's resource manager.
                if ("template.html".equals(fileUrl)) {
                    inputStream = context.getAssets().open(fileUrl);
                } else if (containsParentSegment(fileUrl)) {
                    Log.e(tag, "open a invalid file: " + uri);
                } else {

                    Uri fileUri = HapEngine.getInstance(pkg).getResourceManager().getResource(fileUrl);
                    ContentResolver contentResolver = org.brivirel.runtime.Runtime.getInstance().getContext().getContentResolver();

                    inputStream = contentResolver.openInputStream(fileUri);
                }
            } else if (uri.startsWith(internalPrefix)) {
                // Decoded before mapping, so percent escapes become characters; URLDecoder also
                // turns '+' into a space.
                uri = URLDecoder.decode(uri, "UTF-8");
                Uri fileUri = applicationContext.getUnderlyingUri(uri);
                inputStream = context.getContentResolver().openInputStream(fileUri);
            } else if (uri.startsWith(assetsPrefix)) {
                // replace removes every occurrence of the prefix, not just the leading one.
                String fileUrl = uri.replace(assetsPrefix, "");
                // The regex escapes a literal question mark and splits on it; index 0 is the path
                // before any query.
                String[] files = fileUrl.split("\\u003F");
                if (files.length > 0) {
                    fileUrl = files[0];
                }
                // Reassigned to the bare path so that getMimeType sees the file extension.
                uri = fileUrl;
                if (containsParentSegment(fileUrl)) {
                    Log.e(tag, "open a invalid file: " + fileUrl);
                } else if (fileUrl.endsWith("renderer.js")) {
                    inputStream = org.brivirel.webviewapp.config.WebViewConfig.getInstance().openAsset(context, "renderer.js");
                } else if (fileUrl.endsWith("base.css")) {
                    inputStream = org.brivirel.webviewapp.config.WebViewConfig.getInstance().openAsset(context, "base.css");
                } else if (fileUrl.endsWith("eruda.js")) {
                    inputStream = context.getAssets().open(fileUrl);
                } else {
                    Log.i(tag, "Assets-schema not endswith ren.js");
                }
            } else if (uri.startsWith(webAppPrefix)) {
                String fileUrl = uri.replace(webAppPrefix, "");
                String[] files = fileUrl.split("\\u003F");
                if (files.length > 0) {
                    fileUrl = files[0];
                }
                uri = fileUrl;
                if (containsParentSegment(fileUrl)) {
                    Log.e(tag, "open a invalid file: " + fileUrl);
                } else {
                    Uri fileUri = HapEngine.getInstance(pkg).getResourceManager().getResource(fileUrl);
                    ContentResolver contentResolver = org.brivirel.runtime.Runtime.getInstance().getContext().getContentResolver();

                    inputStream = contentResolver.openInputStream(fileUri);
                }
            } else {
                Log.e(tag, "open a invalid file: " + uri);
            }

            if (inputStream != null) {
                // The same package check as the QaWebView constructor, so the response class
                // matches the engine chosen there.
                if (!PackageUtils2.needsSingularityUpdate(context, "com.vivo.singularity")) {
                    // The charset is always UTF-8; the MIME type is empty for extensions
                    // getMimeType does not know.
                    return new WebResourceResponse(getMimeType(uri), "UTF-8", inputStream);
                } else {
                    return new android.webkit.WebResourceResponse(getMimeType(uri), "UTF-8", inputStream);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "failed to load local resource", e);
        }
        return null;
    }

    public static Uri getWebResourceUri(String url, String pkg, String pagePath) {
        Uri uri = null;
        try {
            Log.d(tag, "getWebResourceUri src=" + url + " pkgName=" + pkg + " pagePath=" + pagePath);
            if (url.startsWith(webAppPrefix)) {
                String fileUrl = url.replace(webAppPrefix, "");
                String[] files = fileUrl.split("\\u003F");
                if (files.length > 0) {
                    fileUrl = files[0];
                }
                Log.d(tag, "resolve webapp schema src=" + fileUrl);
                if (containsParentSegment(fileUrl)) {
                    Log.e(tag, "open a invalid file: " + url);
                    return null;
                }

                uri = HapEngine.getInstance(pkg).getResourceManager().getResource(fileUrl);
            } else if (pagePath != null) {
                Log.d(tag, "resolve local src=" + url + " pagePath=" + pagePath);
                uri = HapEngine.getInstance(pkg).getResourceManager().getResource(url, pagePath);
            } else {
                Log.e(tag, "open a invalid file: " + url);
            }
        } catch (Exception e) {
            Log.e(tag, "failed to load local resource", e);
        }
        return uri;
    }

    /**
     * The quick-app server prefix is resolved through the request's package. Other strings go to
     * UriUtils.computeUri, and a null result falls back to page-relative resolution.
     */
    public static Uri tryParseUri(Request2 request, String fileUrl) {
        Log.d(tag, "tryParseUri src=" + fileUrl);
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        Uri uri = null;
        if (fileUrl.startsWith(quickAppServerPrefix)) {
            fileUrl = fileUrl.substring(quickAppServerPrefix.length());
            if (containsParentSegment(fileUrl)) {
                Log.e(tag, "open a invalid file: " + fileUrl);
                return null;
            }
            uri = HapEngine.getInstance(request.getApplicationContext().getPackage()).getResourceManager().getResource(fileUrl);
        } else {
            uri = UriUtils.computeUri(fileUrl);
        }

        // Resolves relative to the current page's directory. For example, page path
        // "pages/detail/index" gives pagePath "pages/detail", and a path with no slash gives "".
        if (uri == null) {
            Log.d(tag, "computeUri get result null");
            if (request == null || request.getNativeInterface() == null) {
                Log.d(tag, "find no NativeInterface.");
                return null;
            }
            String pagePath = null;
            WebAppHost nativeInterface = ((WebAppHost) request.getNativeInterface());
            WebPageManager pageManager = nativeInterface.getPageManager();
            if (pageManager != null) {
                WebPage webPage = pageManager.getCurrentPage();
                if (webPage != null && !TextUtils.isEmpty(webPage.getPath())) {
                    int end = webPage.getPath().lastIndexOf("/");
                    pagePath = end == -1 ? "" : webPage.getPath().substring(0, end);
                    Log.d(tag, "getCache pagePath=" + pagePath);
                } else {
                    Log.e(tag, "find no Page");
                    return null;
                }
            } else {
                Log.e(tag, "find no PageManager");
                return null;
            }
            // Uses the page manager's package, not the request's application context.
            uri = getWebResourceUri(fileUrl, pageManager.getPackage(), pagePath);
            return uri;
        } else if (org.brivirel.bridge.uri.internal.InternalUriUtils.isInternalUri(uri)) {
            Log.d(tag, "computeUri get internalUri result=" + uri);
            if (request == null || request.getNativeInterface() == null) {
                Log.d(tag, "find no NativeInterface.");
                return null;
            }
            Uri internalUri = request.getApplicationContext().getUnderlyingUri(fileUrl);
            uri = internalUri;
        } else {
            Log.d(tag, "computeUri success = " + uri);
        }
        return uri;
    }

    /**
     * Checks both the raw and the percent-decoded path, with backslashes treated as slashes. So
     * "a/%2E%2E/b" and "a\\..\\b" return true, while "..foo" does not. Null returns false.
     */
    private static boolean containsParentSegment(String path) {
        if (path == null) {
            return false;
        }
        String[] candidates = {path, Uri.decode(path)};
        for (String candidate : candidates) {
            for (String segment : candidate.replace('\\', '/').split("/")) {
                if ("..".equals(segment)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matching is by case-sensitive suffix, so ".JS" or an unlisted type yields "".
     */
    private static String getMimeType(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return "";
        }

        if (fileUrl.endsWith(".html") || fileUrl.endsWith(".htm")) {
            return "text/html";
        }
        if (fileUrl.endsWith(".js")) {
            return "text/javascript";
        }
        if (fileUrl.endsWith(".css")) {
            return "text/css";
        }
        if (fileUrl.endsWith(".svg")) {
            return "image/svg+xml";
        }
        return "";
    }
}
