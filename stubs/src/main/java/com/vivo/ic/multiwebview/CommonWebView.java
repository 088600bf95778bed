// Stand-in for com.vivo.ic.multiwebview.CommonWebView of the vendor web view SDK: the SDK's web view
// with a JS bridge. The page calls window.AppWebClient.invoke(name, data, callback); the Java
// handler added under that name answers through callJs(callback, ..., data). A name without a
// handler goes to the NotCompatiblityHandler.
package com.vivo.ic.multiwebview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.vivo.ic.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CommonWebView extends WebView implements IBridge {

    private static final String TAG = "CommonWebView";
    public static final String BRIDGE_NAME = "AppWebClient";

    private final Map<String, Object> mJavaHandlers = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected WebCallBack mWebCallBack;
    private NotCompatiblityHandler mNotCompatiblityHandler;
    private CommonJsBridge mCommonJsBridge;
    private Activity mActivity;
    private boolean mDestroyed;

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            mActivity = (Activity) c;
        }
        addJavascriptInterface(new BridgeInterface(), BRIDGE_NAME);
    }

    public IBridge getBridge() {
        return this;
    }

    public void setWebCallBack(WebCallBack webCallBack) {
        mWebCallBack = webCallBack;
    }

    public WebCallBack getWebCallBack() {
        return mWebCallBack;
    }

    public void setNotCompatiblityHandler(NotCompatiblityHandler handler) {
        mNotCompatiblityHandler = handler;
    }

    void setCommonJsBridge(CommonJsBridge bridge) {
        mCommonJsBridge = bridge;
        if (bridge != null) {
            bridge.attach(this);
        }
    }

    public CommonJsBridge getCommonJsBridge() {
        return mCommonJsBridge;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** Goes backSteps (a negative count) back in the history where it can; true when it did. */
    public boolean goBackToCorrectPage(int backSteps) {
        if (canGoBackOrForward(backSteps)) {
            goBackOrForward(backSteps);
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttachedToWindowCompat();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetachedFromWindowCompat();
    }

    protected void onAttachedToWindowCompat() {
    }

    protected void onDetachedFromWindowCompat() {
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mJavaHandlers.clear();
        super.destroy();
    }

    @Override
    public void addJavaHandler(String name, CallBack handler) {
        mJavaHandlers.put(name, handler);
    }

    @Override
    public void addJavaHandler(String name, CallBack2 handler) {
        mJavaHandlers.put(name, handler);
    }

    public void removeJavaHandler(String name) {
        mJavaHandlers.remove(name);
    }

    @Override
    public void callJs(final String function, final CallBack callBack, final String data) {
        if (function == null || mDestroyed) {
            return;
        }
        final String script = function + "(" + JSONObject.quote(data == null ? "" : data) + ")";
        mMainHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            evaluateJavascript(script, value -> {
                if (callBack != null) {
                    callBack.onCallBack(value, function);
                }
            });
        });
    }

    /** Runs the handler added under name, on the main thread. */
    void dispatch(final String name, final String data, final String callback) {
        final Object handler = mJavaHandlers.get(name);
        mMainHandler.post(() -> {
            if (handler instanceof CallBack2) {
                ((CallBack2) handler).onCallBack(data, callback, name);
            } else if (handler instanceof CallBack) {
                ((CallBack) handler).onCallBack(data, callback);
            } else if (!dispatchCommon(name, data, callback) && mNotCompatiblityHandler != null) {
                mNotCompatiblityHandler.catchNotCompatiblityByWeb(name, callback);
            }
        });
    }

    private boolean dispatchCommon(String name, String succeed, String fail) {
        CommonJsBridge bridge = mCommonJsBridge;
        if (bridge == null) {
            return false;
        }
        try {
            switch (name) {
                case "login": bridge.login(succeed, fail); return true;
                case "share": bridge.share(succeed, fail); return true;
                case "webViewFull": bridge.webViewFull(succeed, fail); return true;
                case "webBackPress": bridge.webBackPress(succeed, fail); return true;
                case "exit": bridge.exit(succeed, fail); return true;
                default: return false;
            }
        } catch (Exception e) {
            if (mNotCompatiblityHandler != null) {
                mNotCompatiblityHandler.catchNotCompatiblityByLocal(name, e);
            }
            return true;
        }
    }

    private class BridgeInterface {
        @JavascriptInterface
        public void invoke(String name, String data, String callback) {
            if (name == null) {
                Log.w(TAG, "invoke without a name");
                return;
            }
            dispatch(name, data, callback);
        }
    }
}
