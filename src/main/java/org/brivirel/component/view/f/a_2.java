package org.brivirel.component.view.f;

import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the platform's own web views. a_3 tells what the view serves; when the
 * render process goes away the view is taken out of its parent and destroyed, so the app process
 * lives on.
 */
public class a_2 extends WebViewClient {
    private static final String TAG = "WebViewClient";

    public enum a_3 {
        /** A hidden view that only pauses and resumes the process's web timers. */
        PAUSE
    }

    private final a_3 a;

    public a_2(a_3 sourceType) {
        this.a = sourceType;
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (view == null) {
            Log.e(TAG, "onRenderProcessGone view is null, sourceType:" + a);
            return false;
        }
        boolean didCrash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail != null
                && detail.didCrash();
        Log.e(TAG, "onRenderProcessGone didCrash:" + didCrash + ", sourceType:" + a);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        view.destroy();
        return true;
    }
}
