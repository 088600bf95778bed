package org.brivirel.component.view.f;

import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the platform's own web views. SourceType tells what the view serves; when the
 * render process goes away the view is taken out of its parent and destroyed, so the app process
 * lives on.
 */
public class PlatformWebViewClient extends WebViewClient {
    private static final String TAG = "WebViewClient";

    public enum SourceType {
        /** A hidden view that only pauses and resumes the process's web timers. */
        PAUSE
    }

    private final SourceType sourceType;

    public PlatformWebViewClient(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (view == null) {
            Log.e(TAG, "onRenderProcessGone view is null, sourceType:" + sourceType);
            return false;
        }
        boolean didCrash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail != null
                && detail.didCrash();
        Log.e(TAG, "onRenderProcessGone didCrash:" + didCrash + ", sourceType:" + sourceType);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        view.destroy();
        return true;
    }
}
