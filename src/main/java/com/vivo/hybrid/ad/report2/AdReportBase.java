/*
 * Holds the pieces the ad reporters share, all static and stateless. AdReportParams is a bag of
 * optional fields that each reporter fills in. getPagePath finds the path of the page a HybridView
 * currently shows. buildParams turns the bag into the string map handed to the statistics calls.
 */
package com.vivo.hybrid.ad.report2;

import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.HybridView;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.page.WebPage;

public class AdReportBase {

    /**
     * Each string field is optional; a null or empty value means buildParams leaves its key out.
     */
    public static class AdReportParams {
        public String packageName;
        public String adId;
        public String adType;
        public String result;
        public String failureMsg;
        public String pagePath;
        public String channel;
        public String preloading;
        public String feedAdId;
        public String price;
        public String priceLevel;
        public int code;
        public String clickInfo;
    }

    /**
     * The path of the page the app shows in its view: a native app's RootView's current page, a
     * web-view app's (WebRootView) top page; null when there is none.
     */
    protected static String getPagePath(HybridView hybridView) {
        // A RootView is checked first and wins over the manager check. The web branch also needs a
        // non-null page manager, and either branch returns null when no page is current. The view
        // itself must not be null.
        View view = hybridView.getWebView();
        if (view instanceof RootView) {
            Page page = ((RootView) view).getCurrentPage();
            return page == null ? null : page.getPath();
        }
        if (hybridView.getHybridManager() instanceof WebHybridManager
                && ((WebHybridManager) hybridView.getHybridManager()).getPageManager() != null) {
            WebPage page = ((WebHybridManager) hybridView.getHybridManager()).getPageManager().getCurrentPage();
            return page == null ? null : page.getPath();
        }
        return null;
    }

    /**
     * Copies only non-empty fields; options with just adType "x" and result "0" give {ad_type=x,
     * result=0, sessionID=…}. Keys are not always field names: priceLevel goes out as label and
     * feedAdId as feed_ad_id. options must not be null.
     */
    protected static Map<String, String> buildParams(AdReportParams options) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(options.packageName)) {
            params.put("package", options.packageName);
        }
        if (!TextUtils.isEmpty(options.adId)) {
            params.put("ad_id", options.adId);
        }
        if (!TextUtils.isEmpty(options.adType)) {
            params.put("ad_type", options.adType);
        }
        if (!TextUtils.isEmpty(options.result)) {
            params.put("result", options.result);
        }
        if (!TextUtils.isEmpty(options.failureMsg)) {
            params.put("failureMsg", options.failureMsg);
        }
        if (!TextUtils.isEmpty(options.pagePath)) {
            params.put("page_path", options.pagePath);
        }
        if (!TextUtils.isEmpty(options.channel)) {
            params.put("channel", options.channel);
        }
        if (!TextUtils.isEmpty(options.preloading)) {
            params.put("preloading", options.preloading);
        }
        if (!TextUtils.isEmpty(options.feedAdId)) {
            params.put("feed_ad_id", options.feedAdId);
        }
        if (!TextUtils.isEmpty(options.price)) {
            params.put("price", options.price);
        }
        if (!TextUtils.isEmpty(options.priceLevel)) {
            params.put("label", options.priceLevel);
        }
        if (!TextUtils.isEmpty(options.clickInfo)) {
            params.put("clickInfo", options.clickInfo);
        }
        // Always put, even as null when the runtime.session property is unset, since HashMap
        // accepts null values.
        params.put("sessionID", System.getProperty("runtime.session"));
        return params;
    }
}
