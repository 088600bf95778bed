/*
 * Exposes JavaScript-callable entry points to page script and forwards each call, with its raw
 * string body, to the same-named method of a WebViewWrapper on the main thread. Each public method
 * logs the call. All of them except getAppVersion and startBridge first check the started flag,
 * and they drop the call with a warning until page script has called startBridge. startBridge sets
 * that flag before posting its own dispatch, so calls that arrive afterwards pass the check.
 * Forwarding goes through a Handler bound to the main Looper, and each private dispatch helper
 * does nothing when the target is null.
 */
package com.vivo.pointsdk.core.business.common;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.vivo.pointsdk.utils.Logger;

public class JsBridgeImpl implements IJsInterface {

    /**
     * Created in the constructor from the main Looper, so posted work on the wrapper runs on the
     * UI thread whichever thread made the JavaScript call.
     */
    private final Handler mainHandler;
    private final WebViewWrapper target;
    /**
     * Written by startBridge and read by the other entry points, which the WebView invokes on a
     * background thread rather than the UI thread. Volatile makes the write visible to later calls
     * on any thread. This class never clears it once set.
     */
    private volatile boolean started;

    /**
     * target may be null; the bridge still accepts calls, but every dispatch then does nothing.
     */
    public JsBridgeImpl(WebViewWrapper target) {
        this.target = target;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Queues the runnable and returns at once, so a JavaScript call never waits for the target;
     * runnables posted in order run in that order.
     */
    private void postToMain(Runnable runnable) {
        if (mainHandler == null) return;
        mainHandler.post(runnable);
    }

    /**
     * Each dispatch helper runs on the main thread and hands the body to the same-named target
     * method. The null check keeps a bridge built without a target from throwing there.
     */
    private void dispatchGetSecurityString(String body) {
        if (target != null) {
            target.getSecurityString(body);
        }
    }

    private void dispatchOpenApp(String body) {
        if (target != null) {
            target.openApp(body);
        }
    }

    private void dispatchGetRandomNumV2(String body) {
        if (target != null) {
            target.getRandomNumV2(body);
        }
    }

    private void dispatchDoLogin(String body) {
        if (target != null) {
            target.doLogin(body);
        }
    }

    private void dispatchSendEvent(String body) {
        if (target != null) {
            target.sendEvent(body);
        }
    }

    private void dispatchReportDspMonitor(String body) {
        if (target != null) {
            target.reportDspMonitor(body);
        }
    }

    private void dispatchReportClickMonitor(String body) {
        if (target != null) {
            target.reportClickMonitor(body);
        }
    }

    private void dispatchGetAppVersion(String body) {
        if (target != null) {
            target.getAppVersion(body);
        }
    }

    private void dispatchGetRandomNum(String body) {
        if (target != null) {
            target.getRandomNum(body);
        }
    }

    private void dispatchGetAppUsage(String body) {
        if (target != null) {
            target.getAppUsage(body);
        }
    }

    private void dispatchDownloadApp(String body) {
        if (target != null) {
            target.downloadApp(body);
        }
    }

    private void dispatchGetDownloadStatus(String body) {
        if (target != null) {
            target.getDownloadStatus(body);
        }
    }

    private void dispatchGetPackageStatus(String body) {
        if (target != null) {
            target.getPackageStatus(body);
        }
    }

    private void dispatchStartBridge(String body) {
        if (target != null) {
            target.startBridge(body);
        }
    }

    /**
     * Returns the wrapper given to the constructor, which may be null.
     */
    public WebViewWrapper getTarget() {
        return target;
    }

    @Override
    @JavascriptInterface
    public void doLogin(String body) {
        // Gate shared by most entry points: before startBridge has run, a call is logged and
        // discarded, not queued. The page must call startBridge first and repeat any earlier
        // calls.
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel doLogin, no start");
            return;
        }

        Logger.debug("JsInterfaceImpl", "h5 call doLogin: " + body);
        // The body is passed on as received, with no parsing here; any interpretation happens in
        // the target.
        postToMain(() -> dispatchDoLogin(body));
    }

    @Override
    @JavascriptInterface
    public void downloadApp(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel downloadApp, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call downloadApp " + body);
        postToMain(() -> dispatchDownloadApp(body));
    }

    @Override
    @JavascriptInterface
    public void getAppUsage(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel getAppUsage, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call getAppUsage: " + body);
        postToMain(() -> dispatchGetAppUsage(body));
    }

    @Override
    @JavascriptInterface
    public void getAppVersion(String body) {
        // No started check here, so the page can read the app version before startBridge.
        Logger.debug("JsInterfaceImpl", "h5 call getAppVersion: " + body);
        postToMain(() -> dispatchGetAppVersion(body));
    }

    @Override
    @JavascriptInterface
    public void getDownloadStatus(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel getDownloadStatus, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call getDownloadStatus:" + body);
        postToMain(() -> dispatchGetDownloadStatus(body));
    }

    @Override
    @JavascriptInterface
    public void getPackageStatus(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel getPackageStatus, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call getPackageStatus: " + body);
        postToMain(() -> dispatchGetPackageStatus(body));
    }

    @Override
    @JavascriptInterface
    public void getRandomNum(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel getRandomNum, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call getRandomNum: " + body);
        postToMain(() -> dispatchGetRandomNum(body));
    }

    @Override
    @JavascriptInterface
    public void getRandomNumV2(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel getRandomNumV2, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call getRandomNumV2: " + body);
        postToMain(() -> dispatchGetRandomNumV2(body));
    }

    @Override
    @JavascriptInterface
    public void getSecurityString(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel getSecurityString, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call getSecurityString: " + body);
        postToMain(() -> dispatchGetSecurityString(body));
    }

    @Override
    @JavascriptInterface
    public void openApp(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel openApp, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call openApp: " + body);
        postToMain(() -> dispatchOpenApp(body));
    }

    @Override
    @JavascriptInterface
    public void reportClickMonitor(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel reportClickMonitor, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call reportClickMonitor: " + body);
        postToMain(() -> dispatchReportClickMonitor(body));
    }

    @Override
    @JavascriptInterface
    public void reportDspMonitor(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel reportDspMonitor, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call reportDspMonitor: " + body);
        postToMain(() -> dispatchReportDspMonitor(body));
    }

    @Override
    @JavascriptInterface
    public void sendEvent(String body) {
        if (!started) {
            Logger.warn("JsInterfaceImpl", "cancel sendEvent, no start");
            return;
        }
        Logger.debug("JsInterfaceImpl", "h5 call sendEvent: " + body);
        postToMain(() -> dispatchSendEvent(body));
    }

    @Override
    @JavascriptInterface
    public void startBridge(String body) {
        Logger.debug("JsInterfaceImpl", "h5 call start: " + body);
        // Set before posting, so a call made right after startBridge returns already passes the
        // gate, even if the target's startBridge has not yet run on the main thread. Repeated
        // calls keep the flag true and dispatch again each time.
        started = true;
        postToMain(() -> dispatchStartBridge(body));
    }
}
