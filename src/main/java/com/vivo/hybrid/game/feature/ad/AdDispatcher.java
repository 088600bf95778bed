/*
 * Routes ad web pages opened from the game's runtime activity into activity classes declared by
 * this host, and watches those pages for mini-game promotions. onStartActivity asks the shared
 * LauncherClientImpl whether an intent targets the ad SDK's web view class. If it does, it tags
 * the intent with the current app id and passes it, with the client, to LauncherManager. The
 * client's getClassName picks the guard class in offscreen render mode, or a numbered
 * ADSDKWebViewActivity slot otherwise. Every routed class extends VivoADSDKWebViewAdapter, which
 * injects page-reading JavaScript on its first resume and reports show and deep-link click events
 * while the enableMonitorH5Ad config flag allows it.
 */
package com.vivo.hybrid.game.feature.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.ActivityHookManager;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.runtime.RuntimeActivity;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.GameWebUtils;
import com.vivo.hybrid.game.utils.TaskCleanupScheduler;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.web.VivoADSDKWebView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity hook whose onStartActivity returns true only after it has handed the intent to
 * LauncherManager, and false in every other case.
 */
public class AdDispatcher implements ActivityHookManager.ActivityHook {

    private static final String TAG = "AdDispatcher";
    @Override
    public boolean onStartActivity(Activity activity, Intent intent) {
        // Only intents started from a RuntimeActivity are considered; null intents and other
        // activities fall through to false.
        if (intent != null && (activity instanceof RuntimeActivity)) {
            if (getLauncherClient().respond(intent)) {
                // EXTRA_APP carries the game id on the same intent so that getPackage can read it
                // back later.
                intent.putExtra("EXTRA_APP", GameRuntime.getInstance().getAppId());
                LauncherManager.launch(getLauncherClient(), activity, intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Stateless client shared through INSTANCE; respond claims an intent only when its explicit
     * component class equals the SDK web view class name.
     */
    private static class LauncherClientImpl implements LauncherManager.LauncherClient {
        static LauncherClientImpl INSTANCE = new LauncherClientImpl();
        @Override
        public boolean respond(Intent intent) {
            ComponentName comp = intent.getComponent();
            // An implicit intent has no component, so cls is null and the equals check is false:
            // implicit intents are never claimed.
            String cls = comp == null ? null : comp.getClassName();
            return VivoADSDKWebView.class.getName().equals(cls);
        }

        @Override
        public String getPackage(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public String getClassName(int index) {
            // In offscreen mode the index is ignored and the single guard class is returned.
            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                return getOfAdWebView();
            }
            // For example, index 2 gives AdDispatcher$ADSDKWebViewActivity2; only indexes 0 to 4
            // have matching classes below.
            return AdDispatcher.class.getName() + "$ADSDKWebViewActivity" + index;
        }

        @Override
        public void launch(Context context, Intent intent) {
            // Start failures are logged rather than thrown, so a page that cannot open does not
            // break the caller.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logError(TAG, "startADSDKWebViewActivity.error", e);
            }
        }
    }

    public static LauncherManager.LauncherClient getLauncherClient() {
        return LauncherClientImpl.INSTANCE;
    }

    /**
     * Also used by AdManager.dispatcher, which retargets SDK web view intents to this class in
     * every mode.
     */
    public static String getOfAdWebView() {
        return ADSDKWebViewGuard.class.getName();
    }

    /**
     * Offscreen-mode variant: it sets a separate web data directory named game.guard and cancels
     * pending task cleanup on create, and schedules cleanup again on destroy.
     */
    public static class ADSDKWebViewGuard extends VivoADSDKWebViewAdapter {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Done before super.onCreate so the directory and the cancelled cleanup are in place
            // while the base activity builds its page.
            GameWebUtils.setDataDirectory(getApplicationContext(), "game.guard");
            TaskCleanupScheduler.getInstance().cancel();
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onDestroy() {
            TaskCleanupScheduler.getInstance().schedule();
            super.onDestroy();
        }
    }

    /**
     * The numbered subclasses add no behaviour; each gives getClassName a distinct activity class
     * for indexes 0 to 4.
     */
    public static class ADSDKWebViewActivity0 extends VivoADSDKWebViewAdapter {}
    public static class ADSDKWebViewActivity1 extends VivoADSDKWebViewAdapter {}
    public static class ADSDKWebViewActivity2 extends VivoADSDKWebViewAdapter {}
    public static class ADSDKWebViewActivity3 extends VivoADSDKWebViewAdapter {}
    public static class ADSDKWebViewActivity4 extends VivoADSDKWebViewAdapter {}

    /**
     * The fields hold the latest page and click details. Click reports also read the page fields,
     * so a click that happens before any page message is reported with empty page text and title.
     */
    public static class VivoADSDKWebViewAdapter extends VivoADSDKWebView {
        /**
         * Makes the injection one-shot per activity instance. It is set only after the config
         * check passes, so while monitoring is off each later resume checks the config again.
         */
        private boolean hasResume;
        private String jsCode = "";
        private String url = "";
        private String pageTitle = "";
        private boolean isContainMiniGame;
        private boolean isWxMiniGame;
        private String pageAllText = "";
        private String wxMiniGameName = "";
        private String clickDpLink = "";
        private String clickDpPkg = "";
        private String clickClassName = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onResume() {
            // super.onResume and the injection share one try block, so a failure in either is
            // logged and the activity keeps running.
            try {
                super.onResume();
                identifyMiniGame();
            } catch (Exception e) {
                LogUtils.logError(TAG, "VivoADSDKWebView onResume failed", e);
            }
        }

        @Override
        public boolean startActivityIfNeeded(Intent intent, int i) {
            // The hook runs before the real start, so a click is reported even if the start then
            // fails; it never changes the intent or the return value.
            hookJumpMiniGame(intent);
            return super.startActivityIfNeeded(intent, i);
        }

        // 注入JS
        private void identifyMiniGame() {
            try {
                if (hasResume) {
                    return;
                }
                // Defaults to true, so monitoring is on unless the config turns it off.
                boolean isResponse = GameConfig.getInstance().getBoolean("enableMonitorH5Ad", true);
                if (!isResponse) {
                    return;
                }
                // Set before the reflective lookups, so a failure in them is not retried on later
                // resumes.
                hasResume = true;
                // Reads a private declared field of the SDK base class by reflection; if the field
                // is missing, the exception reaches the outer catch and nothing is injected.
                Field webView = VivoADSDKWebView.class.getDeclaredField("a");
                webView.setAccessible(true);
                CommonWebView parentFieldValue = (CommonWebView) webView.get(this);
                if (parentFieldValue == null) {
                    return;
                }
                // JavaScript interface methods are called on a web view background thread, so
                // postMessage reposts to the main thread with zero delay before it touches any
                // fields.
                parentFieldValue.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void postMessage(final String pageText, final String gameName) {
                        MainThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handlePageAllText(pageText, gameName);
                            }
                        }, 0L);
                    }
                }, "AndroidInterface");

                // The 2000 ms delay gives the page time to load before the script reads its DOM
                // text.
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (parentFieldValue != null) {
                                // 该 JS 主要逻辑：遍历 DOM 元素，找到文本内容包含“小游戏”的 BUTTON 节点，
                                // 并判断其前面两个节点是否均为 DIV 元素。
                                // 如果满足条件，再通过原生接口返回页面的所有内容和前面第二个节点的文本。
                                // 如果没有找到匹配项，则以空字符串作为第二个参数返回页面内容。
                                jsCode = "function checkForSpecificText(e)" +
                                        "{var t=document.getElementsByTagName(\"*\")," +
                                        "n,o;if(t&&t.length>0){for(var r=0;r<t.length;r++)" +
                                        "{if(r-2>=0){n=t[r-2],o=t[r-1]" +
                                        "}if(t[r]&&\"BUTTON\"===t[r].nodeName&&t[r].innerText&&" +
                                        "t[r].innerText.includes(e)&&n&&\"DIV\"===n.nodeName&&o&&\"DIV\"===o.nodeName" +
                                        "){if(window.AndroidInterface&&window.AndroidInterface.postMessage)" +
                                        "{window.AndroidInterface.postMessage(document.body.innerText,n.innerText);return!0" +
                                        "}break}}}return!1}var specificTextExists=checkForSpecificText(\"小游戏\");" +
                                        "specificTextExists||(window.AndroidInterface&&window.AndroidInterface.postMessage&&(window.AndroidInterface.postMessage(document.body.innerText,\"\")))";
                                // Runs two seconds after the reflective read below, so the web
                                // view's current URL replaces the value stored there.
                                url = parentFieldValue.getUrl();
                                pageTitle = parentFieldValue.getTitle();
                                // 注入 JavaScript 代码之前需加上前缀
                                parentFieldValue.loadUrl("javascript:" + jsCode);
                                LogUtils.logDebug(TAG, "VivoADSDKWebView pageTitle:" + pageTitle + " currentUrl:" + url);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "get innerText failed", e);
                        }
                    }
                }, 2000L);
                // Another private field, read by reflection, provides an initial url, so a click
                // before the delayed script runs still has a link to report.
                Field filedUrl = VivoADSDKWebView.class.getDeclaredField("i");
                filedUrl.setAccessible(true);
                url = (String) filedUrl.get(this);
                LogUtils.logInfo(TAG, "VivoADSDKWebView url:" + url);
            } catch (Exception e) {
                LogUtils.logError(TAG, "identifyJumpMiniGame failed", e);
            }
        }

        /**
         * For example, page text containing 微信小游戏 sets both flags, while text with only 小游戏 sets
         * isContainMiniGame and leaves isWxMiniGame false. Empty text is dropped, and no show
         * report is sent.
         */
        private void handlePageAllText(String pageText, String gameName) {
            try {
                if (TextUtils.isEmpty(pageText)) {
                    return;
                }
                LogUtils.logInfo(TAG, "VivoADSDKWebView 收到来自 H5 页面的消息：" + pageText + " gameName:" + gameName);
                pageAllText = pageText;
                isContainMiniGame = pageText.contains("小游戏");
                isWxMiniGame = pageText.contains("微信小游戏");
                // gameName is empty when the script found no matching button; null is stored as an
                // empty string as well.
                wxMiniGameName = TextUtils.isEmpty(gameName) ? "" : gameName;
                reportMiniGameH5AdShow();
            } catch (Exception e) {
                LogUtils.logError(TAG, "handlePageAllText failed", e);
            }
        }

        // 拦截唤起小游戏 Intent
        private void hookJumpMiniGame(Intent intent) {
            try {
                boolean isResponse = GameConfig.getInstance().getBoolean("enableMonitorH5Ad", true);
                if (!isResponse) {
                    return;
                }
                // Only intents that carry a data URI count as deep-link clicks.
                if (intent == null || intent.getData() == null) {
                    return;
                }
                clickDpLink = intent.getDataString();
                // Without a component, the target is resolved. If it cannot be resolved, package
                // and class are empty, so the check below skips the report.
                ComponentName comp = intent.getComponent() != null
                        ? intent.getComponent() : intent.resolveActivity(getPackageManager());
                clickDpPkg = comp == null ? "" : comp.getPackageName();
                clickClassName = comp == null ? "" : comp.getClassName();
                // A report is sent only when the link, the package and the class are all
                // non-empty.
                if (TextUtils.isEmpty(clickDpPkg) || TextUtils.isEmpty(clickClassName) || TextUtils.isEmpty(clickDpLink)) {
                    return;
                }
                LogUtils.logInfo(TAG, "VivoADSDKWebView startActivityIfNeeded dpLink:" + clickDpLink
                        + " packageName:" + clickDpPkg + " className:" + clickClassName);
                reportMiniGameH5AdClick();
            } catch (Exception e) {
                LogUtils.logError(TAG, "VivoADSDKWebView startActivityIfNeeded failed", e);
            }
        }

        /**
         * The package key is left out when no app id is set; the h5 fields come from the last page
         * message, or stay at their initial empty values.
         */
        private void reportMiniGameH5AdShow() {
            Map<String, String> params = new HashMap<String, String>();

            if (!TextUtils.isEmpty(GameRuntime.getInstance().getAppId())) {
                params.put("package", GameRuntime.getInstance().getAppId());
            }
            params.put("h5_link", url);
            params.put("h5_title", pageTitle);
            params.put("h5_content", pageAllText);
            params.put("is_contain_minigame", isContainMiniGame ? "1" : "0");
            params.put("is_wx", isWxMiniGame ? "1" : "0");
            params.put("wxgame_name", wxMiniGameName);

            GameReportHelper.reportSingleWithBasic("00658|068",params,false);
        }

        /**
         * Sends the same keys as the show report plus the three deep-link fields, under a
         * different event id.
         */
        private void reportMiniGameH5AdClick() {
            Map<String, String> params = new HashMap<String, String>();

            if (!TextUtils.isEmpty(GameRuntime.getInstance().getAppId())) {
                params.put("package", GameRuntime.getInstance().getAppId());
            }
            params.put("h5_link", url);
            params.put("h5_title", pageTitle);
            params.put("h5_content", pageAllText);
            params.put("is_contain_minigame", isContainMiniGame ? "1" : "0");
            params.put("is_wx", isWxMiniGame ? "1" : "0");
            params.put("wxgame_name", wxMiniGameName);
            params.put("deeplink", clickDpLink);
            params.put("deeplink_pkg", clickDpPkg);
            params.put("deeplink_typename", clickClassName);

            GameReportHelper.reportSingleWithBasic("00659|068",params,false);
        }
    }
}
