/*
 * JavaScript interface object that the host activity exposes to the page, through which the page
 * reports results and controls the activity. It keeps one pending payment result, which starts as
 * code 20002 with the user-cancel text. The page's returnPayResult or returnVCoinPayResult calls
 * update it, and close() hands it to VivoPayTask and finishes the activity. Discount data the page
 * sends through returnPayDiscountInfo is held until closePage("PAY_DISCOUNT_INFO") delivers it.
 * Page-registered URL prefixes supply the Referer used by the activity's loadUrl. Methods marked
 * @JavascriptInterface are called on a WebView background thread, so action-state updates are
 * posted to the main-thread handler.
 */
package com.vivo.wallet.pay.plugin.webview;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.vivo.wallet.pay.plugin.R;
import com.vivo.wallet.pay.plugin.VivoPayTask;
import com.vivo.wallet.pay.plugin.model.PayDiscountInfo;
import com.vivo.wallet.pay.plugin.model.PayResultCodeInfo;
import com.vivo.wallet.pay.plugin.util.SDKConstants;
import com.vivo.wallet.pay.plugin.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayWebJsBridge {
   /**
    * URL prefix to referer map. A concurrent map because pages add entries from the bridge thread
    * while getReferUrl reads them from the activity.
    */
   private final ConcurrentHashMap<String, String> urlReferers = new ConcurrentHashMap<>();
   private PayResultCodeInfo resultInfo;
   private Activity activity;
   private PayDiscountInfo discountInfo;
   /**
    * Names of actions the page marked active. Created lazily and changed only on the main thread
    * through handler posts.
    */
   private Set<String> activeActions;
   /**
    * When true, returnPayDiscountInfo expects a JSON array of discount entries instead of a single
    * object.
    */
   private boolean arrayMode;
   public PayWebJsBridge.ReloadListener reloadListener;
   private final Handler handler = new Handler(Looper.getMainLooper());

   public PayWebJsBridge(Activity activity) {
      this.activity = activity;
      this.resultInfo = new PayResultCodeInfo();
      this.resultInfo.setPayResultCode(20002);
      this.resultInfo.setPayResultInfo(this.activity.getString(R.string.pay_plugin_user_cancel));
   }

   /**
    * actionType 1 adds the name and 0 removes it. Any other type only makes sure the set exists.
    */
   void updateActiveAction(String actionName, int actionType) {
      if(this.activeActions == null) {
         this.activeActions = new HashSet<>();
      }

      if(actionType == 1) {
         this.activeActions.add(actionName);
      } else if(actionType == 0) {
         this.activeActions.remove(actionName);
      }

   }

   /**
    * Parses one discount object and stores its discount-way list back on it as a JSON string. A
    * missing list serialises to "null", which is stored as an empty string. Any failure, including
    * a parse that yields no object, returns null.
    */
   private PayDiscountInfo parseDiscountInfo(String json) {
      try {
         Gson gson = new Gson();
         PayDiscountInfo info = gson.fromJson(json, PayDiscountInfo.class);
         String discountWays = gson.toJson(info.getAvailableDiscountWayList());
         if("null".equals(discountWays)) {
            json = "";
         } else {
            json = discountWays;
         }

         info.setAvailableDiscountWays(json);
         return info;
      } catch (Exception e) {
         Log.e("PayWebJs", "payDiscountInfo parse error: " + e.getMessage());
         return null;
      }
   }

   /**
    * An empty page message falls back to the generic failure text.
    */
   private void setResultMessage(String message) {
      if(TextUtils.isEmpty(message)) {
         this.resultInfo.setPayResultInfo(this.activity.getString(R.string.pay_plugin_result_failed));
      } else {
         this.resultInfo.setPayResultInfo(message);
      }

   }

   /**
    * Returns the referer registered for the first prefix that the URL starts with, in the map's
    * iteration order, which is not registration order. Otherwise it returns the default pay
    * domain. Example: after addUrlRefer("P", "R"), a URL "P/x" gets "R". An empty or null URL
    * always gets the default.
    */
   public String getReferUrl(String url) {
      String referUrl = SDKConstants.VIVOPAY_DOMAIN;
      if(!TextUtils.isEmpty(url) && this.urlReferers.size() > 0) {
         Iterator<Map.Entry<String, String>> iterator = this.urlReferers.entrySet().iterator();
         String key;
         String value;
         // Use the first registered prefix that matches the url
         do {
            if(!iterator.hasNext()) {
               return referUrl;
            }

            Map.Entry<String, String> entry = iterator.next();
            key = entry.getKey();
            value = entry.getValue();
         } while(TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || !url.startsWith(key));

         Log.d("PayWebJs", "getReferUrl url success");
         referUrl = value;
      }

      return referUrl;
   }

   public void setReloadListener(PayWebJsBridge.ReloadListener listener) {
      this.reloadListener = listener;
   }

   public void onNativeAction(String actionName, int actionType) {
   }

   public void setArrayMode(boolean arrayMode) {
      this.arrayMode = arrayMode;
   }

   /**
    * Called by the page. Both values must be non-empty, and a repeated prefix replaces the earlier
    * referer.
    */
   @JavascriptInterface
   public boolean addUrlRefer(String urlPrefix, String referUrl) {
      if(!TextUtils.isEmpty(urlPrefix) && !TextUtils.isEmpty(referUrl)) {
         this.urlReferers.put(urlPrefix, referUrl);
         return true;
      } else {
         return false;
      }
   }

   /**
    * False for an empty name or before any action has been reported.
    */
   public boolean isActionActive(String actionName) {
      if(!TextUtils.isEmpty(actionName) && this.activeActions != null) {
         return this.activeActions.contains(actionName);
      } else {
         return false;
      }
   }

   /**
    * Returns the installed version code of a package. It returns 0 when the package is missing or
    * the lookup throws.
    */
   @JavascriptInterface
   public int checkPackageVersionCode(String packageName) {
      try {
         PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(packageName, 0);
         if(packageInfo != null) {
            return packageInfo.versionCode;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return 0;
   }

   /**
    * Delivers the current result, which is the default cancel result if the page never reported
    * one, and then finishes the activity if it is still valid.
    */
   @JavascriptInterface
   public void close() {
      Log.d("PayWebJs", "close h5 cashier: " + this.resultInfo.getPayResultCode());
      VivoPayTask.getInstance().returnResult(this.resultInfo);
      if(SdkUtils.checkActivityValid(this.activity)) {
         this.activity.finish();
      }

   }

   /**
    * Only the "PAY_DISCOUNT_INFO" page delivers discount data. That data is null if none arrived
    * or parsing failed. Any page name still finishes the activity.
    */
   @JavascriptInterface
   public void closePage(String pageName) {
      Log.d("PayWebJs", "close h5 page: " + pageName);
      if("PAY_DISCOUNT_INFO".equals(pageName)) {
         VivoPayTask.getInstance().returnPayDiscountInfo(this.discountInfo);
      }

      if(SdkUtils.checkActivityValid(this.activity)) {
         this.activity.finish();
      }

   }

   /**
    * Hops to the main thread so that activeActions is only ever touched there.
    */
   @JavascriptInterface
   public void handleNativeAction(final String actionName, final int actionType) {
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            Log.i("PayWebJs", "handleNativeAction actionName:" + actionName + " actionType:" + actionType);
            PayWebJsBridge.this.updateActiveAction(actionName, actionType);
         }
      });
   }

   /**
    * Does nothing when no listener is set. The activity registers itself in setupWebView.
    */
   @JavascriptInterface
   public void reload() {
      if(this.reloadListener != null) {
         this.reloadListener.reload2();
      }

   }

   /**
    * An empty argument is ignored and keeps any earlier discount data. In array mode each element
    * is parsed and added to a fresh container's list. Elements with their own nested list have
    * each nested item's discount ways normalised instead of the element's. Any error discards the
    * whole container and leaves null.
    */
   @JavascriptInterface
   public void returnPayDiscountInfo(String json) {
      if(!TextUtils.isEmpty(json)) {
         if(!this.arrayMode) {
            this.discountInfo = this.parseDiscountInfo(json);
         } else {
            try {
               this.discountInfo = new PayDiscountInfo();
               this.discountInfo.setPayDiscountInfos(new ArrayList<>());
               JSONArray array = new JSONArray(json);
               Gson gson = new Gson();

               for(int i = 0; i < array.length(); ++i) {
                  PayDiscountInfo info = gson.fromJson(array.getString(i), PayDiscountInfo.class);
                  if(info.getPayDiscountInfos() == null) {
                     String discountWays = gson.toJson(info.getAvailableDiscountWayList());
                     info.setAvailableDiscountWays("null".equals(discountWays) ? "" : discountWays);
                  } else {
                     for(PayDiscountInfo item : info.getPayDiscountInfos()) {
                        String discountWays = gson.toJson(item.getAvailableDiscountWayList());
                        if("null".equals(discountWays)) {
                           discountWays = "";
                        }

                        item.setAvailableDiscountWays(discountWays);
                     }
                  }

                  this.discountInfo.getPayDiscountInfos().add(info);
               }
            } catch (Exception e) {
               Log.d("PayWebJs", "returnPayDiscountInfo error:" + e.getMessage());
               this.discountInfo = null;
            }
         }
      }

   }

   /**
    * Maps the page's payResult to a result code: "1" gives 20000 with the success text, "3" gives
    * 20011, "5" gives 20009, and "2" or "4" give 20001. Non-success codes carry errormsg or the
    * generic failure text. Other values, or a missing "payResult" or "errormsg" key, leave the
    * pending result unchanged.
    */
   @JavascriptInterface
   public void returnPayResult(String json) {
      try {
         JSONObject object = new JSONObject(json);
         String payResult = object.getString("payResult");
         String errorMsg = object.getString("errormsg");
         Log.i("PayWebJs", "returnPayResult payResult== " + payResult);
         if("1".equals(payResult)) {
            this.resultInfo.setPayResultCode(20000);
            this.resultInfo.setPayResultInfo(this.activity.getString(R.string.pay_plugin_result_success));
         } else if(!"3".equals(payResult)) {
            if("5".equals(payResult)) {
               this.resultInfo.setPayResultCode(20009);
            } else if(!"2".equals(payResult) && !"4".equals(payResult)) {
               return;
            } else {
               this.resultInfo.setPayResultCode(20001);
            }

            this.setResultMessage(errorMsg);
         } else {
            this.resultInfo.setPayResultCode(20011);
            this.setResultMessage(errorMsg);
         }
      } catch (Exception e) {
         Log.e("PayWebJs", "pay result return error: " + e.getMessage());
      }

   }

   /**
    * Code "10000" becomes 20000 with the success text, and "20000" becomes 20001 with the page
    * message. Any other code leaves the result as it was.
    */
   @JavascriptInterface
   public void returnVCoinPayResult(String json) {
      try {
         JSONObject object = new JSONObject(json);
         String code = object.getString("code");
         // Required fields; a missing one aborts the update
         object.getString("msg");
         String errorMsg = object.getString("errormsg");
         object.getString("vcoinBalance");
         Log.i("PayWebJs", "returnVCoinPayResult code== " + code);
         if("10000".equals(code)) {
            this.resultInfo.setPayResultCode(20000);
            this.resultInfo.setPayResultInfo(this.activity.getString(R.string.pay_plugin_result_success));
         } else if("20000".equals(code)) {
            this.resultInfo.setPayResultCode(20001);
            this.setResultMessage(errorMsg);
         }
      } catch (Exception e) {
         Log.e("PayWebJs", "pay result return error: " + e.getMessage());
      }

   }

   /**
    * Implemented by the host activity to reload its page on request from the page.
    */
   public interface ReloadListener {
      void reload2();
   }
}
