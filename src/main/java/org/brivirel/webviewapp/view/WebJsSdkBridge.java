/*
 * Adds goSetting to the JavaScript bridge, which opens the settings activity for the current app.
 * It finds the web view through the hybrid view, posts the work to that view's thread, reads the
 * package and name from AppInfo and starts the activity in a new task. Its own tag field hides the
 * parent's, so logs written here use "WebJsSdkBridge".
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.vivo.hybrid.main.activity.QuickAppSettingActivity;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.common.utils.WideScreenUtils;
import org.brivirel.model.AppInfo;

public class WebJsSdkBridge extends JsSdkBridge {
    /**
     * Hides JsSdkBridge's private tag; inherited methods keep logging under the parent's name.
     */
    private final String tag = "WebJsSdkBridge";

    public WebJsSdkBridge(HybridManager hybridManager) {
        super(hybridManager);
    }

    @JavascriptInterface
    public void goSetting() {
        if (hybridManager != null) {
            HybridView companion = hybridManager.getHybridView();
            if (companion != null) {
                View webView;
                webView = companion.getWebView();
                if (webView != null) {
                    // Posting moves the context lookup and startActivity off the JavaScript bridge
                    // thread onto the view's thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Context context = webView != null ? webView.getContext() : null;
                            if (context == null) {
                                Log.e(tag, "goSetting context is null.");
                                return;
                            }

                            AppInfo appInfo = null;
                            // Checked again inside the runnable because release() can clear the
                            // manager between the post and the run; the activity still starts with
                            // empty extras.
                            if (hybridManager != null) {
                                appInfo = hybridManager.getAppInfo();
                            } else {
                                Log.d(tag, "goSetting QuickAppSettingActivity appInfo is null. ");
                            }
                            try {
                                Intent intent = new Intent(context, QuickAppSettingActivity.class);
                                // Both extras become empty strings when no AppInfo is available.
                                intent.putExtra("pkg", appInfo != null ? appInfo.getPackage() : "");
                                intent.putExtra("pkgName", appInfo != null ? appInfo.getName() : "");
                                intent.putExtra("sourceFrom", 3);
                                intent.putExtra("wide_screen_fit_mode", WideScreenUtils.getWideScreenFitMode());
                                // Required because the view's context is not guaranteed to be an
                                // Activity, and starting an activity from a non-Activity context
                                // needs a new task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Log.e(tag, "goSetting QuickAppSettingActivity startActivity error : " + e.getMessage());
                            }
                        }
                    });
                }
            }
        } else {
            Log.e(tag, "goSetting mWebHybridManager is null.");
        }
    }
}
