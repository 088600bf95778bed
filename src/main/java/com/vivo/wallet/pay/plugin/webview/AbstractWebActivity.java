/*
 * Base activity that hosts a PayWebView and runs a fixed setup sequence from onCreate: initLayout,
 * bindViews, initData, setupWebView, then setCookies. Subclasses provide the layout, view binding,
 * data, cookies and the close-coupon action, and this class wires the JavaScript bridge, the
 * chrome and view clients and the WebView settings. The activity itself receives the progress,
 * reload and page callbacks. Back presses are sent to handleCloseCoupon once a WebView and bridge
 * exist. onDestroy detaches and destroys the WebView.
 */
package com.vivo.wallet.pay.plugin.webview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.vivo.wallet.pay.plugin.util.SdkUtils;
import com.vivo.wallet.pay.plugin.util.WebViewDownloadListener;
import com.vivo.wallet.pay.plugin.view.PayWebView;

public abstract class AbstractWebActivity extends Activity implements ProgressWebChromeClient.ProgressListener, PayWebJsBridge.ReloadListener, PayWebViewClient.PageListener {
   /**
    * Assigned by the subclass in bindViews. Every helper here checks it for null, or runs only
    * after bindViews.
    */
   protected PayWebView webView;
   /**
    * Created in setupWebView. Its presence is what makes onBackPressed defer to handleCloseCoupon.
    */
   protected PayWebJsBridge jsBridge;

   /**
    * Themes the page by calling its JavaScript themeMode function with "1" (dark) or "0" (light).
    * Mode 0 follows the system night setting, mode 2 forces dark, and any other value gives light.
    * Below API 29 the flag is always "0". Example: on API 30, themeMode 2 runs
    * "javascript:themeMode(1)".
    */
   protected void updateThemeMode(int themeMode) {
      if(null == this.webView) {
         return;
      }

      final String nightFlag;
      if(Build.VERSION.SDK_INT >= 29) {
         if(themeMode == 0) {
            if(SdkUtils.isNightMode(this)) {
               nightFlag = "1";
            } else {
               nightFlag = "0";
            }
         } else if(themeMode == 2) {
            nightFlag = "1";
         } else {
            nightFlag = "0";
         }
      } else {
         nightFlag = "0";
      }

      // The page function is called only if the page defines it, so pages without themeMode are
      // left untouched.
      SdkUtils.isDefinedMethod(this.webView, "themeMode", new SdkUtils.JavascriptCallback() {
         @Override
         public void isDefined(Boolean defined) {
            if(defined.booleanValue()) {
               AbstractWebActivity.this.webView.evaluateJavascript("javascript:themeMode(" + nightFlag + ")", null);
            }

         }
      });
   }

   protected abstract void initLayout();

   protected abstract void bindViews();

   protected abstract void setCookies();

   protected abstract void initData();

   protected abstract void handleCloseCoupon();

   /**
    * Needs webView to be set already, which is why onCreate calls bindViews first. Subclasses that
    * override this must call it first, because it creates jsBridge.
    */
   protected void setupWebView() {
      this.jsBridge = new PayWebJsBridge(this);
      this.jsBridge.setReloadListener(this);
      ProgressWebChromeClient chromeClient = new ProgressWebChromeClient();
      chromeClient.setProgressListener(this);
      // Exposes the bridge to page scripts as the global object vivoJsBridge.
      this.webView.addJavascriptInterface(this.jsBridge, "vivoJsBridge");
      this.webView.setWebChromeClient(chromeClient);
      PayWebViewClient webViewClient = new PayWebViewClient();
      // The page's font scaling is passed to the view client with 0.0 and 1.25 as the limits.
      webViewClient.applyFontScale(this, this.webView, true, 0.0F, 1.25F);
      webViewClient.setListener(this);
      this.webView.setWebViewClient(webViewClient);
      this.webView.setDownloadListener(new WebViewDownloadListener(this));
      WebSettings settings = this.webView.getSettings();
      // -1 is WebSettings.LOAD_DEFAULT, the normal cache use.
      settings.setCacheMode(-1);
      settings.setDomStorageEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setBuiltInZoomControls(false);
      settings.setBlockNetworkImage(false);
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setJavaScriptEnabled(true);
      settings.setSavePassword(false);
      // Prepends an app tag to the default user agent. An empty package name, or one specific
      // package, gets the fixed wallet tag. Any other package name "x" becomes "vivo_x_android".
      String userAgentPrefix = this.getPackageName();
      if(TextUtils.isEmpty(userAgentPrefix) || "com.android.bbkmusic".equals(userAgentPrefix)) {
         userAgentPrefix = "vivo_wallet_android";
      } else {
         userAgentPrefix = "vivo_" + userAgentPrefix + "_android";
      }

      settings.setUserAgentString(userAgentPrefix + " " + settings.getUserAgentString());
      settings.setDefaultTextEncodingName("UTF-8");
      if(Build.VERSION.SDK_INT > 21) {
         settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      }

   }

   protected void applyDefaultTheme() {
      this.updateThemeMode(0);
   }

   /**
    * On API 29+, sets WebView force-dark when the library reports the feature. It is turned on (2)
    * when the configuration's night bits (uiMode & 0x30) equal UI_MODE_NIGHT_YES (0x20), and off
    * (0) otherwise. Failures are only logged.
    */
   protected void applyForceDark() {
      if(Build.VERSION.SDK_INT >= 29 && this.webView != null) {
         try {
            if(WebViewFeature.isFeatureSupported("FORCE_DARK")) {
               if((this.getResources().getConfiguration().uiMode & 48) == 32) {
                  WebSettingsCompat.setForceDark(this.webView.getSettings(), 2);
               } else {
                  WebSettingsCompat.setForceDark(this.webView.getSettings(), 0);
               }
            }
         } catch (Exception e) {
            Log.e("AbstractWebActivity", "autoNightMode:", e);
         }
      }

   }

   /**
    * Lets subclasses or callbacks reach the default back behaviour, which finishes the activity,
    * since onBackPressed here may not.
    */
   public void callSuperOnBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onBackPressed() {
      Log.d("AbstractWebActivity", "onBackPressed click");
      // With a live WebView and bridge, back does not finish the activity. It posts
      // handleCloseCoupon to the WebView's queue and leaves closing to the subclass or the page.
      if(this.webView != null && this.jsBridge != null) {
         this.webView.post(new Runnable() {
            @Override
            public void run() {
               Log.i("AbstractWebActivity", "handleCloseCoupon");
               AbstractWebActivity.this.handleCloseCoupon();
            }
         });
      } else {
         super.onBackPressed();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initLayout();
      this.bindViews();
      this.initData();
      // Runs after initData so subclass flags read from the intent are available to setupWebView
      // overrides. setCookies runs last, after the settings are in place.
      this.setupWebView();
      this.setCookies();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The WebView is detached from its parent and its children are removed before destroy(), so
      // the destroyed view stays out of the layout.
      if(this.webView != null) {
         ViewGroup parent = (ViewGroup)this.webView.getParent();
         if(parent != null) {
            parent.removeView(this.webView);
         }

         if(this.webView.getParent() != null) {
            ((ViewGroup)this.webView.getParent()).removeAllViews();
         }

         this.webView.removeAllViews();
         this.webView.destroy();
      }

   }
}
