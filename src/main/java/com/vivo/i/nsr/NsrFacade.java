/*
 * Static entry points into NSR prefetching and view reuse; each returns early until
 * NsrConfiguration is initialized. prepareOnStart fills or trims the cache depending on the NSR
 * switch. prepareOnPageFinish queues preparation for the current activity through
 * ThreadPoolRunner. obtainPrepared hands out a cached session, and releaseView offers a view back
 * to NsrManager.
 */
package com.vivo.i.nsr;

import android.app.Activity;
import android.content.Context;

import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.i.model.PreloadItem;
import com.vivo.turbo.util.ActivityTracker;
import com.vivo.turbo.util.MainThreadChecker;
import com.vivo.turbo.util.NsrLog;
import com.vivo.turbo.util.thread.ThreadPoolRunner;

import java.util.List;

public class NsrFacade {

    /**
     * 如果NSR开启则prepare至cache，如果关闭则触发trim
     *
     * @param limited 为true时只prepare列表前两项中需要预取的模板
     */
    public static void prepareOnStart(final Activity activity, boolean limited) {
        if (!NsrConfiguration.getInstance().isInitialized()) {
            return;
        }
        NsrLog.debug("TurboNsr", "start");
        if (NsrConfiguration.getInstance().nsrEnabled) {
            List<PreloadItem> list = NsrConfiguration.getInstance().listProvider
                .getPreloadList();
            if (limited) {
                // Example: with five items, limited mode checks only indices 0 and 1; with one
                // item, only index 0. Each checked item must also be valid and flagged for
                // preload.
                final int length = Math.min(list.size(), 2);
                for (int i = 0; i < length; i++) {
                    PreloadItem item = list.get(i);
                    if (item != null && item.isValid() && item.preload) {
                        NsrLog.debug("TurboNsr", "template prepare in start");
                        NsrManager.getInstance().prepareWithNsrUrl(activity, item.url, true,
                                false);
                    }
                }
            } else {
                // Unlimited mode hands the whole list to NsrManager.updateCache instead of
                // preparing items one at a time.
                NsrManager.getInstance().updateCache(list);
            }
        } else {
            // 功能关闭直接触发trim
            NsrManager.getInstance().trimCache();
        }
    }

    /**
     * page finish之后预取view复用
     */
    public static void prepareOnPageFinish(final String url) {
        if (!NsrConfiguration.getInstance().isInitialized()) {
            return;
        }
        NsrLog.debug("TurboNsr", "nsr prepare request on page finish");
        ThreadPoolRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The current activity is read when the task runs, not when prepareOnPageFinish
                // was called.
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                NsrManager.getInstance().prepareWithOpenUrl(activity, url, true, false);
            }
        });
    }

    /**
     * 请求一个复用的WebView，如果未初始化或功能未开启则返回null
     */
    public static <T extends CommonWebView> NsrSession<T> obtainPrepared(Context context,
        String url) {
        if (!NsrConfiguration.getInstance().isInitialized()) {
            return null;
        }
        // The check follows the initialization test, so an uninitialized call returns null without
        // reaching it.
        MainThreadChecker.check();
        if (NsrConfiguration.getInstance().nsrEnabled) {
            return NsrManager.getInstance().acquire(context, url);
        }
        return null;
    }

    /**
     * 当webView确认不需要使用时的回收
     * @param view 回收的webview
     */
    public static <T extends CommonWebView> void releaseView(CommonWebView view) {
        if (!NsrConfiguration.getInstance().isInitialized()) {
            return;
        }
        MainThreadChecker.check();
        if (!NsrConfiguration.getInstance().nsrEnabled) {
            return;
        }
        if (view == null) {
            return;
        }
        NsrManager.getInstance().addPrepareFunction(view);
    }
}
