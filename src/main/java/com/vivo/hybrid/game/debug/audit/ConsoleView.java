/*
 * Hosts a WebView that loads a local vConsole page, plus a button that slides the WebView in from
 * below the screen and back out. The WebView starts one screen height down, and startAnimation
 * moves it between that offset and zero according to mIsWebViewVisible. When the page finishes
 * loading, log strings buffered on the native side are fetched and run as JavaScript in it. Later
 * messages are formatted by AuditHelper and run directly. While the console is shown, layout
 * passes shrink the WebView when the visible frame drops by more than a quarter of the root
 * height.
 */
package com.vivo.hybrid.game.debug.audit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cocos.game.JNI;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.webview.BaseWebViewClient;

public class ConsoleView extends FrameLayout {

    private static final String TAG = "ConsoleView";
    private Context mContext;
    private Button mConsoleBtn;
    private WebView mWebView;
    /**
     * Stays false until onPageFinished; the no-argument onVConsoleMsg returns early while it is
     * false.
     */
    private boolean mHasPageFinished;
    private boolean mIsWebViewVisible = false;
    /**
     * Holds -1 until initScreenHeight runs; it is both the hidden offset and the animation scale.
     */
    private int mScreenHeight = -1;
    private Runnable mPageLoadCompleteListener;
    private LayoutParams mLayoutParams;

    /**
     * Starting at -1 means the first resizeContent call always resizes.
     */
    private int mUsableHeightPrevious = -1;

    public ConsoleView(Context context) {
        this(context, null);
    }

    public ConsoleView(Context context, AttributeSet attrs) {
        super(context, null);
        mContext = context;
        init();
    }

    public void init() {
        // This must run before setTranslationY and startAnimation below, because both read
        // mScreenHeight.
        initScreenHeight(mContext);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.console_view, null, false);
        mWebView = (WebView) rootView.findViewById(R.id.console_webview);
        // setting
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new BaseWebViewClient(BaseWebViewClient.WebSourceType.WEB) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is set before onVConsoleMsg so that call does not return early, and the
                // buffered native logs are flushed before the listener runs.
                mHasPageFinished = true;
                onVConsoleMsg();
                if (mPageLoadCompleteListener != null) {
                    mPageLoadCompleteListener.run();
                }
            }
        });
        mWebView.setTranslationY(mScreenHeight);
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Resizing only happens while the console is shown; layout passes while it is
                // hidden are ignored.
                if (!mIsWebViewVisible) {
                    return;
                }
                resizeContent();
            }
        });
        // This is the object the WebView itself holds, so resizeContent changes its height and
        // then calls requestLayout.
        mLayoutParams = (LayoutParams) mWebView.getLayoutParams();
        mConsoleBtn = (Button) rootView.findViewById(R.id.console_btn);
        try {
            mWebView.loadUrl("file:///android_asset/vConsole.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mConsoleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips before startAnimation, so the animation direction follows the new
                // state.
                mIsWebViewVisible = !mIsWebViewVisible;
                startAnimation();
            }
        });
        // With mIsWebViewVisible false, this first call animates 0 to 1, moving the WebView from 0
        // down to mScreenHeight.
        startAnimation();
        super.addView(rootView);
    }

    private void initScreenHeight(Context context) {
        Display screenDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetricsReal = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Real metrics give the full display height, including areas that plain metrics may
            // leave out.
            screenDisplay.getRealMetrics(displayMetricsReal);
        } else {
            //适配4.2以下手机
            screenDisplay.getMetrics(displayMetricsReal);
        }
        mScreenHeight = displayMetricsReal.heightPixels;
    }

    private void resizeContent() {
        Rect r = new Rect();
        mWebView.getRootView().getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mWebView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root height 2400 and visible frame 1500 give a difference of 900, which
            // exceeds 600, so the height becomes 1500. A visible frame of 2300 gives 100, so the
            // height goes back to 2400.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                mLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                mLayoutParams.height = usableHeightSansKeyboard;
            }
            mWebView.requestLayout();
            // This stores the visible frame height, so the next layout pass only resizes when the
            // visible frame height differs from it.
            mUsableHeightPrevious = usableHeightNow;
        }
    }

    public void setPageLoadCompleteListener(Runnable listener) {
        mPageLoadCompleteListener = listener;
    }

    private void startAnimation() {
        // Both views are raised and the button goes last, so it stays on top of the WebView.
        mWebView.bringToFront();
        mConsoleBtn.bringToFront();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        if (mIsWebViewVisible) {
            animator = ValueAnimator.ofFloat(1f, 0f);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedValue() instanceof Number) {
                    // The animated fraction is scaled by screen height. For example, 0.25 on a
                    // 2400-pixel screen gives a 600-pixel downward offset.
                    float value = (float) animation.getAnimatedValue() * mScreenHeight;
                    mWebView.setTranslationY(value);
                    mWebView.requestLayout();
                }
            }
        });
        animator.start();
    }

    public void onVConsoleMsg() {
        try {
            if (!mHasPageFinished) {
                //页面没有加载完成不进行方法调用
                return;
            }
            // Each returned string is run as a JavaScript snippet. Entries containing
            // "console.debug(" are skipped.
            String[] logs = JNI.nativeGetLogs();
            if (logs == null || logs.length < 1) {
                return;
            }
            for (String msg : logs) {
                if (msg.contains("console.debug(")) {
                    continue;
                }
                // Below KitKat, evaluateJavascript is unavailable, so the snippet is run through a
                // javascript: URL instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    String url = "javascript:" + msg;
                    this.mWebView.loadUrl(url);
                } else {
                    this.mWebView.evaluateJavascript(msg, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onVConsoleMsg(String tag, String msg, boolean includeToApp) {
        // This runs whether or not mHasPageFinished is set.
        msg = AuditHelper.getConsoleLog(tag, msg, includeToApp);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String url = "javascript:" + msg;
            this.mWebView.loadUrl(url);
        } else {
            this.mWebView.evaluateJavascript(msg, null);
        }
    }
}
