/*
 * Routes an ad click to the action that fits the ad item. The action can be a deeplink, opening an
 * installed app, a quick-app deeplink, a link URL, a landing page or a download.
 * handleClickWithInterceptor is the entry point: it checks auto-download first, then dispatches on
 * the ad style. Each branch tries its preferred action and falls back to the next. The int results
 * used here are 1 for an app or deeplink opened, 3 for a deeplink success in launchAppOrDownload,
 * 4 for a link URL opened, 0 for a landing page or download path, and -1 when nothing was handled.
 * An optional ClickInterceptor can stop the landing page or download for uninstalled apps, and the
 * URL helpers at the end add a query parameter when a URL matches.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.vivo.ad.mobilead.AdBase.ResultCallback;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.AdMaterialBase;
import com.vivo.ad.model.UrlStatus;
import com.vivo.ic.SystemUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class JumpUtils {

    /**
     * Same as handleClickWithInterceptor with no interceptor.
     */
    public static int handleClick(Context context, AdItem2 item, String bid, int lastDownloadState, boolean isAutoDownload) {
        return handleClickWithInterceptor(context, item, bid, lastDownloadState, isAutoDownload, null);
    }

    /**
     * Returns -1 for a null item or an unlisted style. Styles map as follows: 1 goes to the
     * default click, 2, 5, 6 and 12 to the phone-type path, 8 to the quick-app path, 9 to
     * launchAppOrDownload, and 10 to a download whose outcome is only reported through its
     * callback.
     */
    public static int handleClickWithInterceptor(Context context, AdItem2 item, String bid, int lastDownloadState, boolean isAutoDownload,
                                                 com.vivo.mobilead.util.JumpUtils.ClickInterceptor interceptor) {
        Logger.trace("JumpUtils", "dealClick isAutoDownload : " + isAutoDownload);
        int ret = -1;
        if (item != null) {
            // Auto-download takes priority over every style branch.
            if (shouldAutoDownload(context, item, isAutoDownload)) {
                ret = AdShowChecker.autoDownload(context, item);
            } else {
                int videoType = item.getAdStyle();
                if (videoType == 1) {
                    ret = handleDefaultClick(context, item, bid, lastDownloadState);
                } else if (videoType == 2 ||
                        videoType == 5 ||
                        videoType == 6 ||
                        videoType == 12) {
                    ret = handleClickByPhoneType(context, item, bid, lastDownloadState, isAutoDownload, interceptor);
                } else if (videoType == 8) {
                    ret = handleRpkAdClick(context, item, bid);
                } else if (videoType == 9) {
                    ret = launchAppOrDownload(context, item, lastDownloadState, bid);
                } else if (videoType == 10) {
                    handleDownloadCallback(context, item, lastDownloadState, bid);
                }
            }
        }

        return ret;
    }

    /**
     * Returns 1 only when the deeplink succeeds. Otherwise it falls back to opening or downloading
     * the app.
     */
    public static int handleDeeplinkClick(Context context, AdItem2 item, String bid, int lastDownloadState, boolean isAutoDownload,
                                          com.vivo.mobilead.util.JumpUtils.ClickInterceptor interceptor) {
        UrlStatus deepStatus = item.getDeeplink();
        int ret = -1;
        // A deeplink is tried only when its status is 1; any other status goes straight to the app
        // fallback.
        if (deepStatus != null && 1 == deepStatus.getStatus()) {
            final AdReportCallback reportCallback = new AdReportCallback(item, bid);
            AdShowChecker.openDeeplink(context, item, reportCallback);
            // The callback's success flag is read right after openDeeplink returns.
            if (reportCallback.isSucceeded()) {
                ret = 1;
            } else {
                openOrDownloadApp(context, item, bid, lastDownloadState, isAutoDownload, interceptor);
            }
        } else {
            openOrDownloadApp(context, item, bid,  lastDownloadState, isAutoDownload, interceptor);
        }
        return ret;
    }

    /**
     * Tries actions in this order: open the installed package (1), then the activation path if the
     * activation type is non-zero (1 if it handled the click), then the link URL. A null material
     * returns -1.
     */
    public static int openOrDownloadApp(Context context, AdItem2 item, String bid, int lastDownloadState, boolean isAutoDownlod, com.vivo.mobilead.util.JumpUtils.ClickInterceptor interceptor) {
        int ret = -1;
        AdMaterial2 linkInfo = item.getAdMaterial();
        if (linkInfo != null) {
            String packageName = linkInfo.getPackageName();
            if (AdShowChecker.isAppInstalled(context, packageName)) {
                AdShowChecker.openApp(context, packageName);
                ret = 1;
            } else if (linkInfo.getActivationType() != 0) {
                boolean dealActiveAd = AdShowChecker.dealActiveAd(context, item, packageName, bid);
                if (!dealActiveAd) {
                    // The -1 is what handleLinkClick returns if the item or its material is
                    // missing.
                    ret = handleLinkClick(context, item, bid,  lastDownloadState, isAutoDownlod, -1, interceptor);
                } else {
                    ret = 1;
                }
            } else {
                ret = handleLinkClick(context, item, bid,  lastDownloadState, isAutoDownlod, -1, interceptor);
            }
        }
        return ret;
    }

    /**
     * Checks getTargetPackage rather than getPackageName. An installed target gives 1, and a
     * deeplink success reported through the callback gives 3.
     */
    public static int launchAppOrDownload(Context context, AdItem2 item, int lastDownloadState, String bid) {
        // An AtomicInteger is used so the anonymous callback can write the result that this method
        // returns.
        final AtomicInteger result = new AtomicInteger(-1);
        AdMaterial2 linkInfo = item.getAdMaterial();
        UrlStatus deepStatus = item.getDeeplink();
        if (linkInfo != null && AdShowChecker.isAppInstalled(context, linkInfo.getTargetPackage())) {
            AdShowChecker.openApp(context, linkInfo.getTargetPackage());
            result.set(1);
        } else if (deepStatus != null && deepStatus.getStatus() == 1) {

            AdShowChecker.openDeeplink(context, item, new ResultCallback() {
                @Override
                public void onSuccess() {
                    result.set(3);
                    AdReportUtil.reportCallSystem(item, 2, 1, "", bid);
                }

                @Override
                public void onFail(String msg) {
                    AdReportUtil.reportCallSystem(item, 2, 2, msg, bid);
                }
            });
        }

        // If neither the app nor a reported deeplink success set a result, the landing page is
        // opened when one exists (0); otherwise -1 is returned.
        if (result.get() == -1) {
            if (!TextUtils.isEmpty(item.getLandingPage())) {
                result.set(0);
                AdShowChecker.openAdPage(context, item, bid, lastDownloadState, false);
            }
        }
        return result.get();
    }

    public static int handleDefaultClick(Context context, AdItem2 item, String bid, int lastDownloadState) {
        // A default click counts as a button click and passes no window token.
        return handleBindClick(context, item, bid, true, lastDownloadState, null);
    }

    /**
     * Returns 1 when the deeplink succeeds and 0 otherwise, even when the landing page is opened.
     * The binder token is passed through to the page opener.
     */
    public static int handleBindClick(Context context, AdItem2 item, String bid, boolean isClickBtn, int lastDownloadState, IBinder token) {
        UrlStatus deepStatus = item.getDeeplink();
        int ret = 0;
        if (deepStatus != null && 1 == deepStatus.getStatus()) {
            final AdReportCallback reportCallback = new AdReportCallback(item, bid);
            AdShowChecker.openDeeplink(context, item, reportCallback);
            if (reportCallback.isSucceeded()) {
                ret = 1;
            } else {
                AdShowChecker.openAdPageWithBinder(context, item, bid, isClickBtn, lastDownloadState, false, token);
            }
        } else {
            AdShowChecker.openAdPageWithBinder(context, item, bid, isClickBtn, lastDownloadState, false, token);
        }
        return ret;
    }

    /**
     * 处理下载回调
     */
    private static void handleDownloadCallback(Context context, AdItem2 item, int lastDownloadState, String bid) {
        // On failure the click is reported and the ad page is opened directly; on success it is
        // only reported. Code 3 marks downloads here where launchAppOrDownload uses 2, and 1 and 2
        // mean success and failure.
        AdShowChecker.downloadWithCallback(context, item, new ResultCallback() {
            @Override
            public void onFail(String msg) {
                AdReportUtil.reportCallSystem(item, 3, 2, msg, bid);
                AdShowChecker.openAdPageDirect(context, item, bid, lastDownloadState,
                        false, false);
            }

            @Override
            public void onSuccess() {
                AdReportUtil.reportCallSystem(item, 3, 1, "", bid);

            }
        });
    }

    /**
     * Returns 1 if the quick-app deeplink activity starts and -1 if the status is not 1 or
     * starting throws.
     */
    private static int startRpkDeeplink(Context context, AdItem2 item, String bid) {
        int ret = -1;
        UrlStatus rpkDeeplink = item.getRpkDeeplink();

        if (rpkDeeplink != null && 1 == rpkDeeplink.getStatus()) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the context may not be an Activity, and Android
                // refuses to start an activity from such a context without it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String deeplink = rpkDeeplink.getUrl();
                // The placeholder is swapped for the current time in milliseconds, so
                // "x?t=__CURRENT_CLIENT_TIMESTAMP__" becomes "x?t=" followed by that number.
                if (!TextUtils.isEmpty(deeplink) && deeplink.contains("__CURRENT_CLIENT_TIMESTAMP__")) {
                    deeplink = deeplink.replace("__CURRENT_CLIENT_TIMESTAMP__", System.currentTimeMillis() + "");
                }
                i.setData(Uri.parse(deeplink));
                AdShowChecker.setupIntent(i, item);
                context.startActivity(i);
                ret = 1;
                AdReportUtil.reportRpkScheme(item, 0, bid);
            } catch (Exception e) {
                // Any exception, such as no activity handling the URI, is reported with 1 instead
                // of 0 and leaves the result at -1.
                AdReportUtil.reportRpkScheme(item, 1, bid);
                Logger.error("JumpUtils", "deepRpkDeeplink error : ", e);
            }
        }
        return ret;
    }

    public static int handleClickByPhoneType(Context context, AdItem2 item, String bid, int lastDownloadState, boolean isAutoDownload, com.vivo.mobilead.util.JumpUtils.ClickInterceptor interceptor) {
        // Non-vivo phones use the deeplink-then-open-or-download path. Vivo phones try the
        // deeplink, then handleAppClick.
        if (!SystemUtils.isVivoPhone()) {
            return handleDeeplinkClick(context, item, bid, lastDownloadState, isAutoDownload, interceptor);
        }else {
            int ret = -1;
            UrlStatus deepStatus = item.getDeeplink();
            if (deepStatus != null && 1 == deepStatus.getStatus()) {
                final AdReportCallback reportCallback = new AdReportCallback(item, bid);
                AdShowChecker.openDeeplink(context, item, reportCallback);
                if (reportCallback.isSucceeded()) {
                    ret = 1;
                } else {
                    ret = handleAppClick(context, item, isAutoDownload, bid, lastDownloadState, interceptor);
                }
            } else {
                ret = handleAppClick(context, item, isAutoDownload, bid, lastDownloadState, interceptor);
            }
            return ret;
        }
    }

    /**
     * 处理linkURL
     */
    public static int handleLinkClick(Context context, AdItem2 item, String bid, int lastDownloadState, boolean isAutoDownload, int ret, com.vivo.mobilead.util.JumpUtils.ClickInterceptor interceptor) {
        AdMaterial2 linkInfo = item.getAdMaterial();
        if (item != null && item.getAdMaterial() != null) {
            int result = 0;
            String linkURL = linkInfo.getLinkUrl();
            if (TextUtils.isEmpty(linkURL)) {
                // With an empty link, the landing page opens unless the interceptor claims the
                // click.
                if (interceptor == null || !interceptor.shouldIntercept(item, isAutoDownload)) {
                    AdShowChecker.openAdPage(context, item, bid, lastDownloadState, isAutoDownload);
                }
            } else {
                try {
                    Uri uri = Uri.parse(linkURL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    result = 4;
                    //linkURL已唤醒，则此处上报0
                    AdReportUtil.reportLinkUrl(item, 0, "");

                } catch (Exception e) {
                    // A failed start is reported with 1 and the exception message, then falls back
                    // to the landing page.
                    AdReportUtil.reportLinkUrl(item, 1, e.getMessage() + "");
                    AdShowChecker.openAdPage(context, item, bid, lastDownloadState, isAutoDownload);
                }
            }
            return result;
        }
        return ret;
    }

    /**
     * Returns 1 if the normal deeplink succeeds. If that deeplink is unavailable or fails, it
     * returns the quick-app deeplink result, and -1 if neither deeplink is available.
     */
    public static int handleRpkAdClick(Context context, AdItem2 item, String bid) {
        int ret = 1;
        Logger.trace("JumpUtils", "dealRpkAdClick");
        boolean isDeepAvail = false;
        UrlStatus deepStatus = item.getDeeplink();
        UrlStatus rpkDeeplink = item.getRpkDeeplink();
        if (deepStatus != null && 1 == deepStatus.getStatus()) {
            isDeepAvail = true;
        }
        if (!isDeepAvail) {
            if (rpkDeeplink != null && 1 == rpkDeeplink.getStatus()) {

                ret = startRpkDeeplink(context, item, bid);

            } else {
                Logger.warn("JumpUtils", "deeplink or  rpkDeeplink  not available !!!");
                ret = -1;
            }
        } else {
            final AdReportCallback reportCallback = new AdReportCallback(item, bid);
            AdShowChecker.openDeeplink(context, item, reportCallback);

            // A failed normal deeplink falls through to the quick-app deeplink.
            if (!reportCallback.isSucceeded()) {
                ret = startRpkDeeplink(context, item, bid);
            }
        }
        return ret;
    }

    /**
     * Opens the installed app (1). For an uninstalled app it returns 0 if intercepted, the
     * startDownload result on the download path, or 0 after opening the landing page.
     */
    private static int handleAppClick(Context context, AdItem2 item, boolean isAutoDownload, String bid, int lastDownloadState, com.vivo.mobilead.util.JumpUtils.ClickInterceptor interceptor) {
        int ret = 1;
        int videoType = item.getAdStyle();
        // Styles 5 and 6 are the only ones for which a download flag of 1 sends the click to the
        // landing page instead of a download.
        boolean isRpkValid = videoType == 5 || videoType == 6;
        AdMaterialBase linkInfo = item.getAdMaterial();
        //安装之后且可以直接打开
        boolean canOpenApp = AdShowChecker.isAppInstalled(context,
                linkInfo == null ? "" : linkInfo.getPackageName());
        if (canOpenApp) {
            if (linkInfo != null) {
                //打开应用
                AdShowChecker.openApp(context, linkInfo.getPackageName());
            } else {
                ret = -1;
            }
        } else { //尚未安装
            // The interceptor is only consulted for apps that are not installed, and a claimed
            // click returns 0 at once.
            if (interceptor != null && interceptor.shouldIntercept(item, isAutoDownload)) {
                return 0;
            }
            // Style 2 or an auto-download request takes the download path; every other style opens
            // the landing page.
            if (videoType == 2 || isAutoDownload) {
                if (item.getAdMaterial() != null && item.getAdMaterial().getDownloadFlag() == 1 && isRpkValid) {
                    AdShowChecker.openAdPage(context, item, bid, lastDownloadState, false);
                } else {

                    return AdShowChecker.startDownload(context, item, isAutoDownload, bid, lastDownloadState);
                }
            } else {
                AdShowChecker.openAdPage(context, item, bid, lastDownloadState, false);
            }
            ret = 0;

        }
        return ret;
    }

    public interface ClickInterceptor {
        boolean shouldIntercept(AdItem2 item, boolean isAutoDownload);
    }

    public static boolean shouldAutoDownload(Context context, AdItem2 item, boolean isAutoDownload) {
        // True only on vivo phones whose item has auto-download flag 1 and a non-empty package
        // that is not installed. The download mode must also fit: mode 2 always passes, mode 1
        // needs isAutoDownload true, and any other mode needs it false. For example, mode 1 with
        // isAutoDownload false gives (true != false) = true, negated to false.
        return SystemUtils.isVivoPhone()
                && item != null
                && item.getAdConfig() != null
                && item.getAdConfig().getAutoDownloadFlag() == 1
                && item.getAdMaterial() != null
                && !TextUtils.isEmpty(
                item.getAdMaterial().getPackageName())
                && !AdShowChecker.isAppInstalled(context, item.getAdMaterial().getPackageName()
        )
                && (item.getAdConfig().getDownloadMode() == 2 ||
                !(item.getAdConfig().getDownloadMode() == 1 != isAutoDownload)
        );
    }

    /**
     * Matching is plain substring search, not regex. The URL is returned unchanged when nothing
     * matches or when it has no query.
     */
    public static String appendQueryIfMatched(String url, List<String> regexList, String params) {
        String realUrl = url;
        boolean contains = containsAny(url, regexList);
        boolean needJump = contains;
        if (needJump) {
            String appendUrl = appendQueryParam(url, params);
            // A null result means the URL had no query parameters, so the original is kept.
            if (appendUrl != null) {
                realUrl = appendUrl;
            }
        }
        return realUrl;
    }


    /**
     * Rebuilds the query by clearing it and re-adding each named parameter, skipping empty names.
     * It returns null when the URL has no query parameters.
     */
    public static String appendQueryParam(String url, String param) {
        Uri u = Uri.parse(url);
        Uri.Builder b = u.buildUpon();
        b.clearQuery();

        Set<String> qns = u.getQueryParameterNames();
        if (qns.size() > 0) {
            for (String qn : qns) {
                if (TextUtils.isEmpty(qn)) continue;
                if ("".equals(qn)) {
                    b.appendQueryParameter(qn, u.getQueryParameter(qn) + "" + param);
                } else {
                    b.appendQueryParameter(qn, u.getQueryParameter(qn));
                }
            }
        } else {
            return null;
        }
        return b.build().toString();
    }

    /**
     * Returns true on the first entry the URL contains, and false for an empty list.
     */
    public static boolean containsAny(String url, List<String> set) {
        boolean contains = false;
        for (String s : set) {
            if (url.contains(s)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
}
