/*
 * Hosts a slide captcha in a web page loaded from the app's assets and relays its outcome.
 * initView loads the page and exposes this dialog to its JavaScript. The page reads the risk URL
 * and parameters through getters and reports loading and verification through the
 * @JavascriptInterface callbacks, which hide the spinner, show a retry tip or pass the result on.
 * callRiskResult sends the ticket and random string to a listener set through setVerifyListener,
 * or otherwise to GameLoginVerifyCodeManager. Closing the dialog sends empty strings.
 */
package com.vivo.hybrid.game.runtime.realname.login;

import android.app.Activity;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.logging.LogUtils;

public class GameSlideVerifyDialog extends AbstractGameOsDialog implements View.OnClickListener {

    private static final String TAG = "VerifyCode-GameSlideVerifyDialog";

    /**
     * Name under which the page's JavaScript reaches this object's annotated methods.
     */
    private static final String VERIFY_JS_NAME = "vivoCaptcha";

    private static final String VERIFY_HTML_URL = "file:///android_asset/loginVerify.html";

    private CommonWebView mWebView;

    private ProgressBar mProgressBar;

    private String mRiskUrl;

    private String mRiskParams;

    private TextView mFailedTips;

    private IVerifyListener mVerifyListener = null;

    private RelativeLayout mCloseImageLayout;

    /**
     * Gets the captcha ticket and random string; both are empty when the user closes the dialog.
     */
    public interface IVerifyListener {
        void onRiskResult(String ticket, String randStr);
    }

    public GameSlideVerifyDialog(Activity context, String gameName, String riskUrl, String riskParams) {
        super(context, GameRuntime.getInstance().getAppId());
        mRiskUrl = riskUrl;
        mRiskParams = riskParams;
        initRealName();
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_slide_verify_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_slide_verify_dialog, null);
        }
    }

    @Override
    protected void initView() {
        mWebView = mView.findViewById(R.id.verify_webview);
        mProgressBar = mView.findViewById(R.id.verify_webview_progress);
        mFailedTips = mView.findViewById(R.id.verify_webview_failed);
        mFailedTips.setOnClickListener(this);
        mCloseImageLayout = mView.findViewById(R.id.verify_close);
        mCloseImageLayout.setOnClickListener(this);
        setProgressBarVigourStyle(mProgressBar);
        mWebView.loadUrl(VERIFY_HTML_URL);
        mWebView.addJavascriptInterface(this, VERIFY_JS_NAME);
        // Posted so the outline is built after layout, when the WebView has a real width and
        // height for the 8 dp rounded corners it is clipped to.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                ViewOutlineProvider provider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, mWebView.getWidth(), mWebView.getHeight(), DisplayUtil.dp2px(mActivity, 8.0F));
                    }
                };
                mWebView.setOutlineProvider(provider);
                mWebView.setClipToOutline(true);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * On OS versions below 13 a loading drawable is set; otherwise setVigourStyle(true) is called
     * by reflection. Any failure is swallowed and the bar keeps its default look.
     */
    public void setProgressBarVigourStyle(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        try {
            if (SystemPropertiesUtils.getOsVersion() < 13) {
                progressBar.setIndeterminateDrawable(mActivity.getResources().getDrawable(R.drawable.game_setting_loading_progress));
            } else {
                progressBar.getClass().getDeclaredMethod("setVigourStyle", boolean.class).invoke(progressBar, true);
            }
        } catch (Exception e) {
        }
    }

    public void setVerifyListener(IVerifyListener listener) {
        mVerifyListener = listener;
    }

    /**
     * Read by the page to learn where to run the risk check; getRiskParams supplies the matching
     * parameters.
     */
    @JavascriptInterface
    public String getRiskUrl() {
        return mRiskUrl;
    }

    @JavascriptInterface
    public String getRiskParams() {
        return mRiskParams;
    }

    @Override
    public void onClick(View v) {
        // Closing counts as a result with an empty ticket and random string, so the receiver
        // always hears back.
        if (v == mCloseImageLayout) {
            callRiskResult("", "");
            dismiss();
        } else if (v == mFailedTips) {
            mFailedTips.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mWebView.reload();
        }
    }

    @JavascriptInterface
    public void onSdkLoadSuccess() {
        LogUtils.logInfo(TAG, "onSdkLoadSuccess");
        // JavaScript interface methods run off the main thread, so view changes are posted to the
        // UI thread.
        mProgressBar.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void onSdkLoadFailed() {
        LogUtils.logInfo(TAG, "onSdkLoadFailed");
        mProgressBar.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mFailedTips.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called by the page once the slide check passes; it relays the result and closes the dialog.
     */
    @JavascriptInterface
    public void onVerifySuccess(String ticket, String randStr) {
        LogUtils.logInfo(TAG, "onVerifySuccess");
        callRiskResult(ticket, randStr);
        dismiss();
    }

    private void callRiskResult(String ticket, String randStr) {
        // The listener takes precedence; without one the manager singleton gets the result.
        if (mVerifyListener != null) {
            mVerifyListener.onRiskResult(ticket, randStr);
        } else {
            GameLoginVerifyCodeManager.getInstance().onRiskResult(ticket, randStr);
        }
    }
}
