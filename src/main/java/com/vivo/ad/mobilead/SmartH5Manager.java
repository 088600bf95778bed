package com.vivo.ad.mobilead;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * The ad's landing page ("smart H5") laid over a video ad: loaded ahead while the video plays,
 * shown over the video layout when the user clicks or the video ends, with a close button. The
 * listener hears whether the page loaded and each conversion in it: a click on the page (1) or a
 * download it starts (2), for which the ad's click helper is bound first. The page follows the
 * screen's lifecycle.
 */
public class SmartH5Manager {
    private static final int CLICK_PAGE = 1;
    private static final int CLICK_DOWNLOAD = 2;

    private final Activity activity;
    private final AdItem2 adItem;
    private SmartH5Listener listener;
    private FrameLayout container;
    private AdWebView webView;
    private View.OnClickListener closeClickListener;
    private boolean loaded;
    private boolean failed;
    private boolean clicked;

    public SmartH5Manager(Activity activity, AdItem2 adItem) {
        this.activity = activity;
        this.adItem = adItem;
    }

    public void setListener(SmartH5Listener listener) {
        this.listener = listener;
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
    }

    /**
     * Starts loading the ad's landing page.
     */
    public void load(AdItem2 item, String posId) {
        AdItem2 ad = item != null ? item : adItem;
        if (activity == null || ad == null || webView != null) {
            return;
        }
        final String url = !TextUtils.isEmpty(ad.getLandingPage()) ? ad.getLandingPage() : ad.getLinkUrl();
        if (TextUtils.isEmpty(url)) {
            failed = true;
            if (listener != null) {
                listener.onLoadError();
            }
            return;
        }
        webView = new AdWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (!failed) {
                    loaded = true;
                    if (listener != null) {
                        listener.onLoadSuccess(pageUrl);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                if (listener != null) {
                    listener.onLoadError();
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (listener != null) {
                    listener.getClickHelper();
                    listener.onH5Click(CLICK_DOWNLOAD, AdEventModel.ClickType.CLICK);
                }
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !clicked) {
                    clicked = true;
                    if (listener != null) {
                        listener.onH5Click(CLICK_PAGE, AdEventModel.ClickType.CLICK);
                    }
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Builds the page's frame with its close button, once.
     */
    public void prepare() {
        if (container != null || webView == null) {
            return;
        }
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.WHITE);
        container.setClickable(true);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        int padding = DisplayUtils.dpToPx(activity, 8f);
        close.setPadding(padding * 2, padding, padding * 2, padding);
        close.setBackground(DrawableUtils.createBackground(activity, 16f, "#99000000"));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        closeParams.topMargin = DisplayUtils.dpToPx(activity, 24f);
        closeParams.rightMargin = DisplayUtils.dpToPx(activity, 15f);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                }
            }
        });
        container.addView(close, closeParams);
    }

    /**
     * Shows the page over the layout once it has loaded, or at once when asked to.
     */
    public void show(ViewGroup parent, boolean force) {
        if (parent == null || container == null || isShowing(parent)) {
            return;
        }
        if (!loaded && !force) {
            return;
        }
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.bringToFront();
    }

    public void dismiss(ViewGroup parent) {
        if (parent != null && container != null && container.getParent() == parent) {
            parent.removeView(container);
        }
    }

    public boolean isShowing(ViewGroup parent) {
        return parent != null && container != null && container.getParent() == parent;
    }

    public void onStart() {
        if (webView != null) {
            webView.resumeWebView();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onStop() {
        if (webView != null) {
            webView.pauseWebView();
        }
    }

    public void onDestroy() {
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        listener = null;
    }
}
