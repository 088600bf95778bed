/*
 * Implements the web-view native component: it builds a NestedWebView topped with a progress bar,
 * maps incoming props and styles onto it, and reports page load, error and message activity back
 * as events. hostView holds the NestedWebView once it is created, and most methods check it for
 * null, so bindings applied before the view exists or after destroy are dropped. Trusted URLs
 * start as the app's SSL domains and are kept in step with the quoted src. updateEventBinding sets
 * event flags and listeners together, and destroy undoes that wiring before releasing the view.
 */
package org.brivirel.webviewapp.component.web;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.collection.ArraySet;

import java.util.Iterator;

import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.component.callback.PageLifecycleListener;
import org.brivirel.model.AppInfo;
import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.bridge.WebBridgeListener;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.extentions.Action;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.page.WebPageManager;
import org.brivirel.webviewapp.util.ValueConverter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares the tag name and the four parameters listed. applyProp also accepts
 * allowthirdpartycookies, which is not listed here.
 */
@Action(
        name = "n-web-view",
        parameters = {@Parameter(name = "src"),
                @Parameter(name = "bindmessage"),
                @Parameter(name = "bindload"),
                @Parameter(name = "binderror")})

public class WebComponent extends NativeComponent implements PageLifecycleListener {
    private static final String TAG = "WebComponent";

    // Holds the current src wrapped in single quotes, e.g. src page.html becomes 'page.html'. The
    // quotes make it non-empty even for an empty src.
    private String quotedSrc;
    // These flags are read again inside each callback, so turning one off silences its event even
    // while the listener is still attached.
    private boolean bindLoadEnabled = false;
    private boolean bindErrorEnabled = false;
    private boolean bindMessageEnabled = false;

    // createNestedWebView replaces this with a copy of the app's trusted SSL domains, which drops
    // any quoted src added before that.
    private ArraySet<String> trustedUrls = new ArraySet<String>();

    // Registered with the hybrid manager only while bindmessage is on. On each change in visited
    // pages, it flushes the page's queued post messages.
    private WebHybridManager.VisitPagesListener pageBackListener =
            new WebHybridManager.VisitPagesListener() {
                @Override
                public void onVisitPagesChanged() {
                    if (bindMessageEnabled && hostView != null) {
                        ((NestedWebView) hostView).sendPostMessage();
                    } else {
                        Log.i(TAG, "@JSDK on page back isBindMessage is not true or host is null.");
                    }
                }
            };

    public boolean isBindMessage() {
        return bindMessageEnabled;
    }

    // Re-adds quotedSrc on every call; because this is a set, repeated calls leave a single entry.
    public ArraySet<String> getTrustedUrls() {
        if (!TextUtils.isEmpty(quotedSrc)) {
            trustedUrls.add(quotedSrc);
        }
        return trustedUrls;
    }

    // Adds this component as a listener on the callback, and destroy removes it again.
    @Override
    public void setComponentCallback(WebBridgeListener componentCallback) {
        super.setComponentCallback(componentCallback);
        this.componentCallback.addComponentListener(this);
    }

    public WebComponent(QaWebView hybridView, Context context, String vessid) {
        super(hybridView, context, vessid);
    }

    @Override
    public View createViewImpl() {
        return createNestedWebView();
    }

    // App version and package name go into static fields of both engine classes. They are
    // therefore shared process-wide, and the most recently created component's app wins.
    public NestedWebView createNestedWebView() {
        if (hybridManager != null) {
            AppInfo appInfo = hybridManager.getAppInfo();
            if (appInfo != null) {
                WebViewV5Impl.sAppVersionName = appInfo.getVersionName();
                WebViewV5Impl.sAppPackageName = appInfo.getPackageName();
                WebViewNativeImpl.sAppVersionName = appInfo.getVersionName();
                WebViewNativeImpl.sAppPackageName = appInfo.getPackageName();
            }
            if (appInfo != null) {
                trustedUrls = new ArraySet<String>(appInfo.getTrustedSslDomains());
            }
        } else {
            Log.w(TAG, "hybridManager is null. get TrustedUrls failed.");
        }
        // The progress bar is added after the engine, so FrameLayout draws it on top of the page.
        final NestedWebView nestedWebView = new NestedWebView(context);
        // set a progress bar to real webview
        final WebProgressBar progressBar = new WebProgressBar(context);
        nestedWebView.addView(progressBar);

        nestedWebView.setOnProgressListener(
                new ComponentWebView.ProgressListener() {
                    @Override
                    public void onProgressChanged(View view, int newProgress) {
                        progressBar.startProgress(newProgress, 2);
                    }

                    // reset the progress state
                    @Override
                    public void onProgressReset() {
                        // A reset completes the bar before stopping it, so a half-filled bar is
                        // not left showing.
                        progressBar.startProgress(100, 1);
                        progressBar.stopProgress(true);
                    }
                });
        // Links the engine back to this component before the title listener is bound.
        nestedWebView.setComponent(this);
        bindTitleListener(nestedWebView);
        return nestedWebView;
    }

    private void bindTitleListener(NestedWebView webView) {
        webView.setOnTitleReceiveListener(
                new ComponentWebView.TitleListener() {
                    @Override
                    public void onTitleReceived(String title) {
                        WebPageManager webPageManager = null;
                        if (hybridManager != null) {
                            webPageManager = hybridManager.getPageManager();
                        } else {
                            Log.w(TAG, "mHybridManager is null.");
                        }
                        if (webPageManager != null) {
                            // Titles equal to about:blank in any letter case are skipped. pageId
                            // must parse as an int, or parseInt throws NumberFormatException.
                            if (!title.equalsIgnoreCase("about:blank")) {
                                webPageManager.setNavigationBarTitleInner(Integer.parseInt(pageId), title);

                            } else {
                                Log.w(TAG, "title is about:blank.do not set to titleBar.");
                            }
                        } else {
                            Log.w(TAG, "pageManager is null.");
                        }
                    }
                });
    }

    @Override
    public void applyProps(JSONObject props) {
        if (props == null) {
            return;
        }
        // A JSONException ends the loop, so keys after the failing one are not applied.
        try {
            Iterator<String> keys = props.keys();
            while (keys.hasNext()) {
                String key = keys.next().intern();
                Object val = props.get(key);
                applyProp(key, val);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
    }

    @Override
    public void applyStyles(JSONObject styles) {
        if (styles == null) {
            return;
        }
        // Styles go through the same applyProp switch as props, so a style key such as src acts
        // exactly like the prop.
        try {
            Iterator<String> keys = styles.keys();
            while (keys.hasNext()) {
                String key = keys.next().intern();
                Object val = styles.get(key);
                applyProp(key, val);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
    }

    // Returns true for every key, including unknown ones, which fall through to default and are
    // ignored.
    protected boolean applyProp(String key, Object val) {
        switch (key) {
            case "src":
                String src = ValueConverter.asString(val);

                // The old quoted value is removed before the new one is added, so the set holds
                // only the current src. For example, changing src from a.html to b.html swaps
                // 'a.html' for 'b.html'.
                trustedUrls.remove(quotedSrc);
                quotedSrc = "'" + src + "'";
                if (!TextUtils.isEmpty(quotedSrc)) {
                    trustedUrls.add(quotedSrc);
                }
                loadSrc(src);
                return true;
            case "bindload":
            case "binderror":
            case "bindmessage":
                // false is the fallback passed to ValueConverter.toBoolean for these bindings.
                updateEventBinding(key, ValueConverter.toBoolean(val, false));
                return true;
            case "allowthirdpartycookies":
                Boolean allowThirdPartyCookies = ValueConverter.toBoolean(val, false);
                ((NestedWebView) hostView).setAllowThirdPartyCookies(allowThirdPartyCookies);
                return true;
            default:
                return true;
        }
    }

    // Does nothing while hostView is null, so neither the flag nor the listener changes for
    // bindings applied before the view exists.
    private void updateEventBinding(String eventName, boolean enabled) {
        if (!TextUtils.isEmpty(eventName) && hostView != null) {
            switch (eventName) {
                case "bindload":
                    bindLoadEnabled = enabled;
                    break;
                case "binderror":
                    bindErrorEnabled = enabled;
                    break;
                case "bindmessage":
                    bindMessageEnabled = enabled;
                    break;
            }
            // The flag is set before the listener is added or removed, so callbacks already see
            // the new state.
            if (enabled) {
                addEventListener(eventName);
            } else {
                removeEventListener(eventName);
            }
        }
    }

    protected void addEventListener(String type) {
        if (!TextUtils.isEmpty(type) && hostView != null) {
            if (type.equals("bindload")) {
                ((NestedWebView) hostView)
                        .setOnPageLoadSuccessListener(
                                new ComponentWebView.PageLoadSuccessListener() {
                                    @Override
                                    public void onPageLoadSuccess(String src) {
                                        if (bindLoadEnabled) {
                                            try {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("src", src);
                                                sendEvent("bindload", "eventhandle", jsonObject);
                                            } catch (JSONException e) {
                                                Log.e(TAG, "Error:" + e);
                                            }
                                        }
                                    }
                                });
            } else if (type.equals("binderror")) {
                ((NestedWebView) hostView)
                        .setOnErrorListener(
                                new ComponentWebView.ErrorListener() {
                                    @Override
                                    public void onError(
                                            String src, Object errorCode, String type) {
                                        // Only src reaches the page; errorCode and the error type
                                        // are not put into the event.
                                        if (bindErrorEnabled) {
                                            try {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("src", src);
                                                sendEvent("binderror", "eventhandle", jsonObject);
                                            } catch (JSONException e) {
                                                Log.e(TAG, "Error:" + e);
                                            }
                                        }
                                    }
                                });
            } else if (type.equals("bindmessage")) {
                // bindmessage has no view listener and relies instead on the hybrid manager's
                // visit-pages notification.
                registerPageBackListener(true);
            }
        }
    }

    // Always returns true, whether or not a listener was removed.
    protected boolean removeEventListener(String event) {
        if (!TextUtils.isEmpty(event) && hostView != null) {
            switch (event) {
                case "bindload":
                    ((NestedWebView) hostView).setOnPageLoadSuccessListener(null);
                    return true;
                case "binderror":
                    ((NestedWebView) hostView).setOnErrorListener(null);
                    return true;
                case "bindmessage":
                    registerPageBackListener(false);
                    return true;
            }
        }
        return true;
    }

    // Clears the title, error and load listeners and the page-back registration; the progress
    // listener stays with the view being destroyed.
    protected void clearListeners() {
        if (hostView == null) {
            return;
        }
        ((NestedWebView) hostView).setOnTitleReceiveListener(null);
        ((NestedWebView) hostView).setOnErrorListener(null);
        ((NestedWebView) hostView).setOnPageLoadSuccessListener(null);
        registerPageBackListener(false);
    }

    // Without a hybrid manager the request is only logged, so bindmessage then never fires.
    private void registerPageBackListener(boolean isRegister) {
        if (hybridManager != null) {
            if (isRegister) {
                hybridManager.addVisitListener(pageBackListener);
            } else {
                hybridManager.removeVisitListener(pageBackListener);
            }
        } else {
            Log.w(TAG, "PageBackByClickListener hybridManager is null. can't add? " + isRegister);
        }
    }


    // An empty src or a missing view makes this a no-op.
    public void loadSrc(String src) {
        if (!TextUtils.isEmpty(src) && hostView != null) {
            ((NestedWebView) hostView).loadUrl(src);
        }
    }

    // WebView calls belong on the UI thread, so the script is posted there. result is spliced in
    // unquoted and must be a valid JavaScript expression: {"code":0} yields
    // javascript:window.__qajs_api_callback({"code":0}).
    public void executeJsCallback(final String result) {
        ThreadUtils2.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (hostView != null) {
                            String code =
                                    "javascript:window.__qajs_api_callback("
                                            + result
                                            + ")";
                            ((NestedWebView) hostView).evaluateJavascript(code, null);
                        } else {
                            Log.w(TAG, "@JSDK host is null, execute data failed.");
                        }
                    }
                });
    }

    // Resume and pause are forwarded to the engine; the remaining lifecycle events below need no
    // work here.
    @Override
    public void onActivityResume() {
        if (hostView != null) {
            ((NestedWebView) hostView).onResume();
        }
    }

    @Override
    public void onActivityPause() {
        if (hostView != null) {
            ((NestedWebView) hostView).onPause();
        }
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityPictureInPictureModeChanged(boolean inPip, Configuration newConfig) {
    }

    @Override
    public void onUserLeaveHint() {
    }

    // Listeners are cleared first so that no callback reaches a half-destroyed component. The view
    // is then detached, destroyed and set to null, so later calls such as loadSrc become no-ops.
    // super.destroy runs last.
    @Override
    public void destroy() {
        if (hostView != null) {
            clearListeners();
            ViewParent parent = ((NestedWebView) hostView).getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(hostView);
            }
            ((NestedWebView) hostView).destroy();
            hostView = null;
        }
        if (componentCallback != null) {
            componentCallback.removeComponentListener(this);
        }
        super.destroy();
    }

    // These report fixed bounds instead of the view's measured ones.
    @Override
    public int getLeft() {
        return 0;
    }

    @Override
    public int getTop() {
        return 0;
    }

    @Override
    public int getWidth() {
        return -1;
    }

    @Override
    public int getHeight() {
        return -1;
    }
}
