/*
 * Concrete web activity that shows a discount or payment page built from a PayDiscountRequest
 * passed in the intent. initData reads the request and the two show flags and appends them with
 * the business content to the page URL. The base onCreate then configures the WebView and
 * setCookies writes the account and font cookies for the URL's origin. This class's onCreate then
 * loads the URL with a Referer taken from the bridge. When neither flag is set, the page runs as a
 * silent discount query. A 10-second timeout, a touch release or back then ends it, reporting null
 * discount info, and the bridge parses discount data as an array.
 */
package com.vivo.wallet.pay.plugin.webview;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.vivo.wallet.pay.plugin.R;
import com.vivo.wallet.pay.plugin.VivoPayTask;
import com.vivo.wallet.pay.plugin.model.PayDiscountRequest;
import com.vivo.wallet.pay.plugin.util.AdaptUtils;
import com.vivo.wallet.pay.plugin.util.SDKConstants;
import com.vivo.wallet.pay.plugin.util.SdkUtils;
import com.vivo.wallet.pay.plugin.view.PayWebView;

import java.util.HashMap;
import java.util.Map;

public class PluginWebActivity extends AbstractWebActivity implements ProgressWebChromeClient.ProgressListener, PayWebJsBridge.ReloadListener, PayWebViewClient.PageListener {
   /**
    * Final page URL with the query parameters appended, also reused by reload2.
    */
   private String url;
   private PayDiscountRequest payDiscountRequest;
   private boolean isPaymentShow;
   private boolean isDiscountShow;
   private Handler timeoutHandler;
   /**
    * Fires 10 seconds after initData in silent-query mode and is cancelled in onDestroy.
    */
   private final Runnable timeoutRunnable = new Runnable() {
      @Override
      public void run() {
         PluginWebActivity.this.finishWithoutDiscount();
      }
   };

   /**
    * Each load sends the bridge's referer for that URL as the Referer header. It returns quietly
    * if the WebView was never bound.
    */
   private void loadUrl(String targetUrl) {
      Log.i("PluginWebActivity", "PluginWebActivity loadUrl");
      if(null == this.webView) {
         return;
      }

      Map<String, String> headers = new HashMap<>();
      headers.put("Referer", this.jsBridge.getReferUrl(targetUrl));
      this.webView.loadUrl(targetUrl, headers);
   }

   /**
    * Only on API 29+. For payment or discount pages, plugin night mode 1 turns force-dark off, 2
    * turns it on, and any other non-zero value leaves it as is. Mode 0, and every silent query,
    * follow the system setting through applyForceDark.
    */
   private void applyNightMode() {
      if(Build.VERSION.SDK_INT >= 29 && this.webView != null) {
         if(this.isDiscountShow || this.isPaymentShow) {
            if(SdkUtils.getPluginNightMode() != 0) {
               if(SdkUtils.getPluginNightMode() == 1) {
                  this.webView.getSettings().setForceDark(0);
                  return;
               }

               if(SdkUtils.getPluginNightMode() == 2) {
                  this.webView.getSettings().setForceDark(2);
                  return;
               }
               return;
            }
         }

         this.applyForceDark();
      }

   }

   /**
    * The isFinishing check keeps the timeout, touch and back paths from reporting null discount
    * info again once one of them has started finishing.
    */
   private void finishWithoutDiscount() {
      if(!this.isFinishing()) {
         VivoPayTask.getInstance().returnPayDiscountInfo(null);
         this.finish();
      }

   }

   @Override
   protected void initLayout() {
      // Gives a transparent status bar for the overlay-style page.
      this.setContentView(R.layout.pay_plugin_channel_web_layout);
      SdkUtils.setStatusBarColor(this, this.getResources().getColor(R.color.pay_plugin_wallet_transparent), false);
   }

   @Override
   public void onProgress(int progress) {
   }

   /**
    * After each page load, passes the plugin night mode to updateThemeMode. So 0 follows the
    * system, 2 is dark, and 1 or any other value is light.
    */
   @Override
   public void onPageFinished2(String pageUrl) {
      this.updateThemeMode(SdkUtils.getPluginNightMode());
   }

   @Override
   protected void bindViews() {
      this.webView = (PayWebView)this.findViewById(R.id.plugin_webview);
      // 0 is a fully transparent colour, so the activity behind shows through until the page
      // paints.
      this.webView.setBackgroundColor(0);
      SdkUtils.setNightMode(this.webView, 0);
   }

   @Override
   public boolean shouldOverrideUrl(String targetUrl) {
      if(!targetUrl.startsWith("http") && !targetUrl.startsWith("https")) {
         Intent intent = null;
         try {
            // Only allow browsable, implicit intents from web content
            intent = Intent.parseUri(targetUrl, 1);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
         } catch (Exception e) {
            Log.i("PluginWebActivity", "Bad URI " + targetUrl + ": " + e.getMessage());
         }

         if(intent != null && this.getPackageManager().resolveActivity(intent, 0) != null) {
            try {
               // A request code of -1 asks for no result back.
               this.startActivityIfNeeded(intent, -1);
            } catch (Exception e) {
               Log.i("PluginWebActivity", "cannot start activity");
            }
         }

         return true;
      } else {
         this.loadUrl(targetUrl);
         return true;
      }
   }

   @Override
   protected void setCookies() {
      String cookieUrl;
      try {
         cookieUrl = Uri.parse(this.url).getScheme() + "://" + Uri.parse(this.url).getHost();
      } catch (Exception e) {
         cookieUrl = this.url;
      }

      if(!TextUtils.isEmpty(cookieUrl)) {
         if(Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
         }

         CookieManager cookieManager = CookieManager.getInstance();
         if(cookieManager != null) {
            // Cookies are only written when a request was read from the intent.
            if(this.payDiscountRequest != null) {
               cookieManager.setAcceptCookie(true);
               String versionCookie = "vivo_pay_sdk_cookie_version=2325; Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
               String packageCookie = "vivo_pay_sdk_with_package_name=" + this.getPackageName() + "; Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
               // Account cookies are written twice: once scoped to the server API domain and once
               // host-only for the page origin.
               String openIdDomainCookie = "vivo_account_cookie_iqoo_openid=" + this.payDiscountRequest.getOpenId() + "; Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
               String openIdCookie = "vivo_account_cookie_iqoo_openid=" + this.payDiscountRequest.getOpenId() + "; path=/;";
               String tokenDomainCookie = "vivo_account_cookie_iqoo_vivotoken=" + this.payDiscountRequest.getUserToken() + "; Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
               String tokenCookie = "vivo_account_cookie_iqoo_vivotoken=" + this.payDiscountRequest.getUserToken() + "; path=/;";
               int curFontLevel = AdaptUtils.getCurFontLevel(this);
               int fontLevel = curFontLevel;
               // The font level sent to the page is capped at 5. For example, level 7 is sent as
               // 5, while vvc_big_font still reports the uncapped check.
               if(curFontLevel > 5) {
                  fontLevel = 5;
               }

               String sysFontScale = AdaptUtils.getSysFontScaleStr(this);
               String sysFontScaleCookie = "vvc_sysFontScaleRatio=" + sysFontScale + "; Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
               String appFontScaleCookie = "vvc_appFontScaleRatio=" + AdaptUtils.getAppScale(fontLevel) + "; Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
               String maxFontScaleCookie = "vvc_maxFontScaleRatio=1.25; Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
               String fontLevelCookie = "vvc_font_level=" + fontLevel + "; Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
               String bigFontCookie = "vvc_big_font=" + AdaptUtils.isCurFontLevelAboveFive(this) + "; Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
               cookieManager.setCookie(cookieUrl, openIdDomainCookie);
               cookieManager.setCookie(cookieUrl, openIdCookie);
               cookieManager.setCookie(cookieUrl, tokenDomainCookie);
               cookieManager.setCookie(cookieUrl, tokenCookie);
               cookieManager.setCookie(cookieUrl, versionCookie);
               cookieManager.setCookie(cookieUrl, packageCookie);
               cookieManager.setCookie(cookieUrl, sysFontScaleCookie);
               cookieManager.setCookie(cookieUrl, appFontScaleCookie);
               cookieManager.setCookie(cookieUrl, maxFontScaleCookie);
               cookieManager.setCookie(cookieUrl, fontLevelCookie);
               cookieManager.setCookie(cookieUrl, bigFontCookie);
               // Forces the cookies out to storage before the page load that follows in onCreate.
               if(Build.VERSION.SDK_INT < 21) {
                  Log.d("PluginWebActivity", "Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP");
                  CookieSyncManager.getInstance().sync();
               } else {
                  cookieManager.flush();
               }
            }

         }
      }
   }

   @Override
   protected void initData() {
      // On any failure, finish() only schedules closing. The base onCreate still runs setupWebView
      // and setCookies afterwards, and url stays null.
      if(this.getIntent() != null) {
         try {
            this.payDiscountRequest = (PayDiscountRequest)this.getIntent().getParcelableExtra("key_pay_request_info");
            this.isPaymentShow = this.getIntent().getBooleanExtra("key_is_payment_show", false);
            this.isDiscountShow = this.getIntent().getBooleanExtra("key_is_discount_show", false);
            if(this.payDiscountRequest != null) {
               boolean initRequest = false;
               PayDiscountRequest request = this.payDiscountRequest;
               // The request is marked as an initial request only in silent-query mode, when
               // neither page is shown.
               if(!this.isPaymentShow && !this.isDiscountShow) {
                  initRequest = true;
               }

               request.setIsInitRequest(initRequest);
               this.url = this.payDiscountRequest.getUrl();
               if(TextUtils.isEmpty(this.url)) {
                  this.url = SDKConstants.VIVO_PAY_DISCOUNT_URL;
               }

               Uri.Builder builder = new Uri.Builder();
               String flag;
               if(this.isPaymentShow) {
                  flag = "1";
               } else {
                  flag = "0";
               }

               builder.appendQueryParameter("isPaymentShow", flag);
               if(this.isDiscountShow) {
                  flag = "1";
               } else {
                  flag = "0";
               }

               builder.appendQueryParameter("isDiscountShow", flag);
               builder.appendQueryParameter("bizContent", this.payDiscountRequest.getBizContent());
               // Appended after any fragment, where the wallet's hash-routed pages read their query.
               String tail = this.url.substring(this.url.indexOf('#') + 1);
               this.url = this.url + (tail.contains("?") ? "&" : "?") + builder.build().getEncodedQuery();
            } else {
               Log.e("PluginWebActivity", "mPayDiscountRequest is null");
               this.finish();
               return;
            }
         } catch (Exception e) {
            Log.e("PluginWebActivity", "initData error:" + e.getMessage());
            this.finish();
            return;
         }

         // Silent discount query: give up after a timeout
         if(!this.isPaymentShow && !this.isDiscountShow) {
            this.timeoutHandler = new Handler(Looper.getMainLooper());
            // 10000 ms, which is 10 seconds.
            this.timeoutHandler.postDelayed(this.timeoutRunnable, 10000L);
         }
      }

   }

   @Override
   public void reload2() {
      Log.d("PluginWebActivity", "reload");
      this.loadUrl(this.url);
   }

   @Override
   public void onLoadError() {
      VivoPayTask.getInstance().returnPayDiscountInfo(null);
      Toast.makeText(this, R.string.pay_plugin_net_error_tips, 0).show();
      this.finish();
   }

   @Override
   protected void handleCloseCoupon() {
      if(null != this.webView) {
         SdkUtils.isDefinedMethod(this.webView, "closeCoupon", new SdkUtils.JavascriptCallback() {
            @Override
            public void isDefined(Boolean defined) {
               if(defined.booleanValue()) {
                  PluginWebActivity.this.webView.evaluateJavascript("javascript:closeCoupon()", new ValueCallback<String>() {
                     @Override
                     public void onReceiveValue(String value) {
                        Log.i("PluginWebActivity", "handleCloseCoupon value:" + value);
                     }
                  });
               }

            }
         });
      }
   }

   @Override
   protected void setupWebView() {
      // Must run first because the base method creates jsBridge, which is used just below.
      super.setupWebView();
      if(!this.isDiscountShow && !this.isPaymentShow) {
         this.jsBridge.setArrayMode(true);
         // In silent-query mode any finger release on the WebView ends the query. Returning true
         // consumes that release.
         this.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
               if(MotionEvent.ACTION_UP == event.getAction()) {
                  PluginWebActivity.this.finishWithoutDiscount();
                  return true;
               }

               return false;
            }
         });
      }

      this.applyNightMode();
   }

   @Override
   public void onBackPressed() {
      // Silent queries close at once with null discount info. Shown pages go through the base
      // behaviour and the page's closeCoupon.
      if(!this.isDiscountShow && !this.isPaymentShow) {
         this.finishWithoutDiscount();
      } else {
         super.onBackPressed();
      }

   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // Re-evaluates force-dark when the configuration, such as the system night mode, changes.
      this.applyNightMode();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Passing 0 and 0 disables the open animation.
      this.overridePendingTransition(0, 0);
      super.onCreate(savedInstanceState);
      // Runs after the base onCreate, so url, cookies and the bridge's referer map are already
      // prepared.
      this.loadUrl(this.url);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Removes the pending timeout so it cannot report or finish after the activity is destroyed.
      if(this.timeoutHandler != null) {
         this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
         this.timeoutHandler = null;
      }

   }
}
