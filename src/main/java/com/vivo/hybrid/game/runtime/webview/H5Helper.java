/*
 * Classifies in-app H5 page URLs by matching them against fixed address prefixes and substrings,
 * and sends analytics events for the feedback pages. The URL checks are plain string or query
 * tests. On empty input they return false or the base web type, so callers can choose a webview
 * kind or behaviour before a page loads. Each reporting method builds a string map of package,
 * install source and event-specific fields and hands it to GameReportHelper under its own event
 * id. The submit, exposure and page-click reports do their lookups and send on ExecutorThread,
 * while the button and login reports run on the caller's thread.
 */
package com.vivo.hybrid.game.runtime.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameItem;

import java.util.HashMap;

public class H5Helper {
    private static final String TAG = "GameWeb-H5Helper";

    //h5
    public static final String URL_FAQ_SUBMIT = "faqintf.example/app/feedback/submit";
    public static final String URL_FAQ = "https://faq.example/faqstatic/index.html?appCode=minigame";
    /**
     * URL_FAQ already carries a query string, so this adds its parameter with '&' and ends in "t="
     * for callers to append the value directly.
     */
    public static final String URL_FAQ_H5 = URL_FAQ + "&t=";
    /**
     * Also starts with '&', so it is only valid appended to a URL that already has a query string,
     * such as the FAQ ones.
     */
    public static final String FAQ_NIGHT_SKIN = "&skin=night";
    public static final String URL_REDPACKET = "https://topic.example"; //普通红包
    public static final String URL_NEW_REDPACKET = "title=hongbao"; //新手专享/成长福利
    public static final String URL_GAME_ADCARD = "https://h5-inside.example/gamemember"; //广告卡内测
    public static final String URL_GAME_ADCARD_PRE = "https://h5-inside.example/gamemember"; //广告体验卡预发环境
    public static final String URL_GAME_ADCARD_TEST = "https://h5-pre.example/gamemember"; //广告体验卡test环境
    public static final String URL_GAME_ADCARD_H5 = "https://h5.example/gamemember"; //广告体验卡正式环境


    public static final String URL_REALNAME_BASE = "https://usrsys.example/realname/v2/pass/";
    public static final String URL_REALNAME_NOT_LOGIN = URL_REALNAME_BASE + "device/realName";
    public static final String URL_REALNAME_LOGIN = URL_REALNAME_BASE + "account/center/main/realName";
    /**
     * Starts with '?', so it must follow one of the realname paths above, which have no query of
     * their own.
     */
    public static final String REALNAME_COMMON_QUERIES = "?deviceType=app&fromAppPage=null&authcookie=2&source=app&client_id=CLIENT_ID_PLACEHOLDER&from=com.vivo.hybrid&fromClient=1"
            + "&lang=zh_CN&isShowIDClear=1";

    public static final String FAQ_HOST = "faq.example";

    public static final String PARAM_FAQ_TECH_STR = "PARAM_FAQ_TECH_STR";

    public static final String URL_GAME_CONTENT_TEST = "https://gamecontent-test.example";
    public static final String URL_GAME_CONTENT_PRE= "https://gamecontent-pre.example";
    public static final String URL_GAME_CONTENT= "https://gamecontent.example";

    public static final String URL_GAME_IM_TEST = "https://gameim-test.example";
    public static final String URL_GAME_IM_PRE = "https://gameim-pre.example";
    public static final String URL_GAME_IM = "https://gameim.example";


    public static final String URL_GAME_WUKONG_TEST = "https://zhan-test.example";
    public static final String URL_GAME_WUKONG = "https://zhan.example";

    //url参数
    public static final String VIVO_BROWSER_INFO = "vivoBrowserInfo";


    /**
     * Web-type labels returned by getH5Web; WEB_DEFAULT is also the answer for empty or unmatched
     * URLs.
     */
    public static final String WEB_DEFAULT = "base";
    public static final String WEB_FAQ = "faq";
    public static final String WEB_RED_PACKET = "redPacket";
    public static final String WEB_AD_CARD = "adCard";
    public static final String WEB_REAL_NAME = "realname";

    /**
     * Query parameter name read by isOpenRebound.
     */
    public static final String OPENREBOUND = "openRebound";

    public static boolean isFaqH5(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A substring test, so a URL that merely embeds the FAQ address anywhere, for example
        // inside a parameter, also counts.
        return url.contains(URL_FAQ);
    }


    public static boolean isOpenRebound(String url){
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // Uri.parse does not validate. getQueryParameter throws on opaque URIs such as
            // "mailto:x", and the catch turns that into false.
            Uri uri = Uri.parse(url);
            // Only the exact text "true" passes; "TRUE" or "1" gives false, as does a missing
            // parameter.
            if(TextUtils.equals(uri.getQueryParameter(OPENREBOUND), "true")){
                return true;
            }
        }catch (Exception e){
            LogUtils.logInfo(TAG, "isOpenRebound error: "+url);
        }
        return false;
    }

    /**
     * 判断是否是WuKongH5下沉逻辑
     */
    public static boolean isWuKongH5Sink(String url){
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // All three are prefix tests, so the address must start with one of these bases.
        boolean isInSinkUrl = url.startsWith(URL_GAME_WUKONG)|| url.startsWith(URL_GAME_WUKONG_TEST) || url.startsWith(URL_FAQ);
        // A plain substring test anywhere in the URL. For example, a matching prefix with
        // "?sink=0" returns false, and without it returns true.
        boolean isClosedRebound = url.contains("sink=0");
        return isInSinkUrl && !isClosedRebound;
    }

    public static String getH5Web(String url) {
        if (TextUtils.isEmpty(url)) {
            return WEB_DEFAULT;
        }
        LogUtils.logInfo(TAG, "getH5Web : " + url);
        // The first match wins, so the order decides overlaps: a URL containing both the FAQ and
        // red-packet texts is classed as faq.
        if (url.contains(URL_FAQ)) {
            return WEB_FAQ;
        } else if (url.contains(URL_REALNAME_BASE)) {
            return WEB_REAL_NAME;
        } else if (url.contains(URL_REDPACKET) || url.contains(URL_NEW_REDPACKET)) {
            return WEB_RED_PACKET;
        } else if (url.startsWith(URL_GAME_ADCARD_TEST) || url.startsWith(URL_GAME_ADCARD_PRE) || url.startsWith(URL_GAME_ADCARD) || url.startsWith(URL_GAME_ADCARD_H5)) {
            return WEB_AD_CARD;
        } else {
            return WEB_DEFAULT;
        }
    }

    /**
     * 二次埋点-[00249|068]问题反馈提交埋点
     *
     * @param context  上下文
     * @param packageId 包名
     */
    public static void reportFaqSubmit(Context context, final String packageId, final String url, final String techStr) {
        // The lookups and the send run as a queued task, and the null-context check happens inside
        // it, so a null context still queues the task but reports nothing.
        ExecutorThread.execute(() -> {
            if (context == null) {
                return;
            }
            final HashMap<String, String> param = new HashMap<>();
            param.put("package", packageId);
            GameItem gameItem = GameAppManager.getInstance().getGameItem(packageId);
            // Falls back to "0" when the package has no known game item.
            param.put("rpk_version", String.valueOf(gameItem == null ? 0 : gameItem.getVersion()));
            Source source = GameDistributionManager.getInstance().getInstallSource(packageId);
            // When no install source is known, both source keys are left out of the event rather
            // than sent empty.
            if (source != null) {
                param.put("source_pkg", source.getPackageName());
                param.put("source_type", source.getType());
            }
            // The page URL is sent under the key "uuid".
            param.put("uuid", url);
            param.put("tech_array", techStr);
            GameReportHelper.reportSingle(context, "00249|068", param, false);
        });
    }

    /**
     * 二次埋点-[00398|068]问题反馈表单页窗体展示埋点
     *
     * @param context  上下文
     * @param packageId 包名
     */
    public static void reportFaqPageExposure(Context context, final String packageId, final String techStr) {
        ExecutorThread.execute(() -> {
            if (context == null) {
                return;
            }
            final HashMap<String, String> param = new HashMap<>();
            param.put("package", packageId);
            GameItem gameItem = GameAppManager.getInstance().getGameItem(packageId);
            param.put("rpk_version", String.valueOf(gameItem == null ? 0 : gameItem.getVersion()));
            Source source = GameDistributionManager.getInstance().getInstallSource(packageId);
            if (source != null) {
                param.put("source_pkg", source.getPackageName());
                param.put("source_type", source.getType());
            }
            // The tech string goes under "faqTypeInfo" here, whereas the submit event sends it as
            // "tech_array".
            param.put("faqTypeInfo", techStr);
            GameReportHelper.reportSingle(context, "00398|068", param, false);
        });
    }

    /**
     * 二次埋点-[00397|068]问题反馈表单页点击埋点
     *
     * @param context  上下文
     * @param packageId 包名
     */
    public static void reportFaqPageClick(Context context, final String packageId, final String techStr) {
        ExecutorThread.execute(() -> {
            if (context == null) {
                return;
            }
            final HashMap<String, String> param = new HashMap<>();
            param.put("package", packageId);
            GameItem gameItem = GameAppManager.getInstance().getGameItem(packageId);
            param.put("rpk_version", String.valueOf(gameItem == null ? 0 : gameItem.getVersion()));
            Source source = GameDistributionManager.getInstance().getInstallSource(packageId);
            if (source != null) {
                param.put("source_pkg", source.getPackageName());
                param.put("source_type", source.getType());
            }
            param.put("faqTypeInfo", techStr);
            GameReportHelper.reportSingle(context, "00397|068", param, false);
        });
    }

    /**
     * 二次埋点-[00395|068]我要反馈点击埋点
     *
     * @param context  上下文
     * @param packageId 包名
     * @param isLoginPage  是否登录页
     */
    public static void reportFaqBtnClick(Context context, final String packageId, final boolean isLoginPage) {
        // Unlike the three reports above, this one runs synchronously on the caller's thread and
        // sends no rpk_version.
        if (context == null) {
            return;
        }
        final HashMap<String, String> param = new HashMap<>();
        param.put("package", packageId);
        Source source = GameDistributionManager.getInstance().getInstallSource(packageId);
        if (source != null) {
            param.put("source_pkg", source.getPackageName());
            param.put("source_type", source.getType());
        }
        // Booleans are encoded as "1" or "0" strings, as in reportFaqLoginResume.
        param.put("is_login_page", isLoginPage ? "1" : "0");
        GameReportHelper.reportSingle(context, "00395|068", param, false);
    }

    /**
     * 二次埋点-[00396|068]问题反馈页登录后回跳埋点
     *
     * @param context  上下文
     * @param packageId 包名
     */
    public static void reportFaqLoginResume(Context context, final String packageId, final boolean isLoginSuccess, final boolean isRealname) {
        if (context == null) {
            return;
        }
        final HashMap<String, String> param = new HashMap<>();
        param.put("package", packageId);
        Source source = GameDistributionManager.getInstance().getInstallSource(packageId);
        if (source != null) {
            param.put("source_pkg", source.getPackageName());
            param.put("source_type", source.getType());
        }
        param.put("is_login_success", isLoginSuccess ? "1" : "0");
        param.put("is_realname", isRealname ? "1" : "0");
        GameReportHelper.reportSingle(context, "00396|068", param, false);
    }

}
