/*
 * Samples web page loads in a view and reports slow loads and load errors; it also sends icon and
 * content type traces and fetches recommendation data for an error page. The first instance reads
 * a report rate and two time thresholds from config into statics, and one random draw decides for
 * the whole process whether page load reporting happens. Callbacks must come in order:
 * onPageStarted records the url and start time and schedules a too-long check, and error callbacks
 * mark the load failed and report once. onPageFinished cancels the check, reports the load time
 * when it is over the threshold, and resets state.
 */
package org.brivirel.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;
import org.brivirel.runtime.RuntimeActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPageStatistics {
  private static final String TAG = "StatisticsWebPage";
  private static final int MESSAGE_PAGE_LOAD_TOO_LONG = 1;

  private Context context;
  private Handler handler;

  /**
   * Per-load state. hasError blocks the load time report, errorReported limits error reports to
   * one per load, currentUrl filters out reports from earlier loads, and a pageStartTime of 0
   * means no load is being timed.
   */
  private boolean hasError;
  private boolean errorReported;
  private String currentUrl;
  private long pageStartTime;

  /**
   * Process-wide settings filled by the first constructor and shared by all instances;
   * sIsParamsInitialized is set last.
   */
  private static boolean sShouldReport;
  private static boolean sIsParamsInitialized;
  private static long sPageLoadThreshold;
  private static long sPageLoadTooLongThreshold;

  public static interface AddendaCallback {
    void onContentLoaded(String content);
  }

  public WebPageStatistics(View view) {
    // The view's context is used for all reports and cache lookups; buildCommonParams takes the
    // package from it only when it is a RuntimeActivity.
    this.context = view.getContext();
    if (!sIsParamsInitialized) {
      ConfigManager2 configManager = ConfigManager2.getInstance(Runtime.getInstance().getContext());
      double rateReport = configManager.getDouble("rateReportForJovi", 0.05);
      // With the default rate of 0.05, about one process in twenty reports. A rate of 1 or more
      // always reports, and a rate of 0 almost never does.
      sShouldReport = Math.random() <= rateReport;

      sPageLoadThreshold = configManager.getLong("pageTimeThreshold", 3000L);
      sPageLoadTooLongThreshold = configManager.getLong("webPageTimeTooLongThreshold", 10000L);

      sIsParamsInitialized = true;
      Log.i(TAG, "webviewh5log rateReport = " + rateReport + "  " +
                      "page_load_time_threshold = " + sPageLoadThreshold +
                      " page_load_time_too_long_threshold = " + sPageLoadTooLongThreshold +
                      ", sShouldReport = " + sShouldReport);
    }

    // Without sampling the handler stays null, and every page callback returns early anyway.
    if (sShouldReport) {
      // 初始化一个Handler，用于处理页面加载耗时过长的问题
      handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == MESSAGE_PAGE_LOAD_TOO_LONG) {
            String url = (String) msg.obj;
            // A timeout is reported as an error with title "unknown" and status "2".
            // reportPageError drops it if another load has started since.
            reportPageError(url, "unknown", "2", "type_load_time_too_long");
          }
        }
      };
    }
  }

  public void onPageStarted(String url) {
    if (!sShouldReport) {
      return;
    }
    Log.d(TAG, "webviewh5log onPageStarted: " + Thread.currentThread().getName() + ", " + url);

    if (handler != null) {
      // 延时去判定页面加载是否耗时过长
      handler.removeMessages(MESSAGE_PAGE_LOAD_TOO_LONG);

      Message message = handler.obtainMessage(MESSAGE_PAGE_LOAD_TOO_LONG, url);
      handler.sendMessageDelayed(message, sPageLoadTooLongThreshold);
    }

    currentUrl = url;
    hasError = false;
    pageStartTime = System.currentTimeMillis();
    errorReported = false;
  }

  public void onPageFinished(String url, String title) {
    if (!sShouldReport) {
      return;
    }
    Log.d(TAG, "webviewh5log onPageFinished: " + url);

    if (handler != null) {
      handler.removeMessages(MESSAGE_PAGE_LOAD_TOO_LONG);
    }

    // Only a load with a recorded start and no error is timed. With the default 3000 ms threshold,
    // a 3500 ms load is reported and a 2500 ms load is not.
    if (pageStartTime > 0 && !hasError) {
      long loadTime = (System.currentTimeMillis() - pageStartTime);
      if (loadTime > sPageLoadThreshold) {
        reportLoadTime(url, title, loadTime);
      }
    }

    // After this reset, a late error callback for the url fails the currentUrl check in
    // reportPageError.
    pageStartTime = 0;
    currentUrl = null;
    hasError = false;
    errorReported = false;
  }

  public void onHttpErrorAboveM(String url, String title, int statusCode) {
    if (!sShouldReport) {
      return;
    }
    Log.d(TAG, "webviewh5log onReceivedHttpErrorAboveM: " + url + ", " + statusCode);
    // Each error callback marks the load as failed, which suppresses the load time report in
    // onPageFinished, and passes its own error type; the SSL variant always reports status "1".
    hasError = true;
    reportPageError(url, title, String.valueOf(statusCode), "type_http_error_above_m");
  }

  public void onHttpErrorV5(String url, String title, int statusCode) {
    if (!sShouldReport) {
      return;
    }
    Log.d(TAG, "webviewh5log onReceivedHttpErrorForV5: " + url + ", " + statusCode);
    hasError = true;
    reportPageError(url, title, String.valueOf(statusCode), "type_http_error_v5");
  }

  public void onSslError(String url, String title, String errorMagic) {
    if (!sShouldReport) {
      return;
    }
    Log.d(TAG, "webviewh5log onReceivedSslError: " + url + ", " + errorMagic);
    hasError = true;
    reportPageError(url, title, "1", "type_ssl_error");
  }

  public void onErrorAboveM(String url, String title, int errorCode) {
    if (!sShouldReport) {
      return;
    }
    Log.d(TAG, "webviewh5log onReceivedErrorAboveM: " + url + ", " + errorCode);
    hasError = true;
    reportPageError(url, title, String.valueOf(errorCode), "type_error_other_above_m");
  }

  public void onErrorBelowM(String url, String title, int errorCode) {
    if (!sShouldReport) {
      return;
    }
    Log.d(TAG, "webviewh5log onReceivedErrorBelowM: " + url + ", " + errorCode);
    hasError = true;
    reportPageError(url, title, String.valueOf(errorCode), "type_error_other_below_m");
  }

  public void onErrorV5(String url, String title, int errorCode) {
    if (!sShouldReport) {
      return;
    }
    Log.d(TAG, "webviewh5log onReceivedErrorForV5: " + url + ", " + errorCode);
    hasError = true;
    reportPageError(url, title, String.valueOf(errorCode), "type_error_other_v5");
  }

  public void onReceivedTitle(String url, String title) {
    if (!sShouldReport) {
      return;
    }
    Log.d(TAG, "webviewh5log onReceivedTitleBelowM: " + url + ", " + title);
    // A title containing any of these markers is treated as a load error with status "0".
    if (title.contains("404") || title.contains("500") || title.contains("Error")
        || title.contains("找不到网页") || title.contains("网页无法打开")) {
      hasError = true;
      reportPageError(url, title, "0", "type_http_error_below_m");
    }
  }

  private void reportPageError(
      String url,
      String title,
      String statusCode,
      String errorType) {
    // errorReported is set even when the url check below fails, so after the first error call in a
    // load no later one reports until onPageStarted resets it.
    if (errorReported) {
      return;
    }
    if (sShouldReport && TextUtils.equals(currentUrl, url)) {
      Map<String, String> params = buildCommonParams();
      params.put("event_description", "event_page_error");
      params.put("web_page_url", url);
      params.put("web_page_title", title);
      params.put("web_page_status_code", statusCode);
      params.put("web_page_error_type", errorType);

      Log.i(TAG, "webviewh5log reportPageError: " + params);
      // StatisticsReporter here is the imported class: a single-type import shadows the
      // same-package interface of that name.
      StatisticsReporter.reportTrace(
              context,
              5,
              "005|001|02|144",
              params,
              true);

    }
    errorReported = true;
  }

  private void reportLoadTime(String url, String title, long loadTime) {
    if (sShouldReport && TextUtils.equals(currentUrl, url)) {
      Map<String, String> params = buildCommonParams();
      params.put("event_description", "event_page_load");
      params.put("web_page_url", url);
      params.put("web_page_title", title);
      params.put("web_page_load_time", String.valueOf(loadTime));

      Log.i(TAG, "webviewh5log reportLoadTime: " + params);
      StatisticsReporter.reportEvent(
              context,
              "00001|144",
              params, true);
    }
  }

  private Map<String,String> buildCommonParams() {
    // The package comes only from a RuntimeActivity context and is otherwise empty. Version and
    // type are empty whenever no cache entry or app info is found.
    String rpkPackage = (context instanceof RuntimeActivity) ? ((RuntimeActivity) context).getPackage() : "";
    String rpkVersion;
    String quickappType;
    if (CacheManager2.getInstance(context).hasCache(rpkPackage)) {
      CacheEntry cache = CacheManager2.getInstance(context).getCache(rpkPackage);
      if (cache != null) {
        AppInfo appInfo = cache.getAppInfo();
        if (appInfo != null) {
          rpkVersion = appInfo.getVersionName();
          quickappType = appInfo.getType();
        } else {
          rpkVersion = "";
          quickappType = "";
        }
      } else {
        rpkVersion = "";
        quickappType = "";
      }
    } else {
      rpkVersion = "";
      quickappType = "";
    }
    Map<String,String> params = new HashMap<>();
    params.put("package", rpkPackage);
    params.put("rpk_version", rpkVersion);
    params.put("quickapp_type", quickappType);
    return params;
  }


  public void reportWebpageIcon(String appId, String webUrl, String webTitle, int type) {
    // Nothing is reported unless the app id has a cache entry with app info, because the version
    // comes from there. Unlike the page reports, this does not depend on sampling.
    if (!TextUtils.isEmpty(appId) && CacheManager2.getInstance(context).hasCache(appId)) {
      CacheEntry cache = CacheManager2.getInstance(context).getCache(appId);
      if (cache != null) {
        AppInfo appInfo = cache.getAppInfo();
        if (appInfo != null) {
          Map<String,String> params = new HashMap<>(5);
          params.put("icon_tye", String.valueOf(type));
          params.put("package", appId);
          params.put("rpk_version", appInfo.getVersionName());
          params.put("webpage_url", webUrl);
          params.put("webpage_title", webTitle);
          StatisticsReporter.reportTrace(context,
                  5,
                  "057|001|01|022",
                  params,
                  true);
        }
      }
    }
  }

  public void reportContentType(String appId, String webUrl, String webTitle, String contentType) {
    // The checks match reportWebpageIcon; only the content_type parameter and the trace id differ.
    if (!TextUtils.isEmpty(appId) && CacheManager2.getInstance(context).hasCache(appId)) {
      CacheEntry cache = CacheManager2.getInstance(context).getCache(appId);
      if (cache != null) {
        AppInfo appInfo = cache.getAppInfo();
        if (appInfo != null) {
          Map<String,String> params = new HashMap<>(5);
          params.put("content_type", contentType);
          params.put("package", appId);
          params.put("rpk_version", appInfo.getVersionName());
          params.put("webpage_url", webUrl);
          params.put("webpage_title", webTitle);
          StatisticsReporter.reportTrace(context,
                  5,
                  "057|002|02|022",
                  params,
                  true);
        }
      }
    }
  }

  /**
   * Loads the recommended rpk list for the web error page.
   */
  public void loadErrorAddenda(final AddendaCallback callback) {
    NetDataLoader<String> dataLoader = new NetDataLoader<String>(context);
    // parseData requires code 2000 and throws otherwise, while parse reads the list without
    // checking the code.
    dataLoader.load("https://recommend.example/engine/web-error-page/rpk-recommend", null, new JsonResultParser() {
      @Override
      public Object parse(JSONObject root) throws JSONException {
        return extractRpkList(root);
      }

      @Override
      public Object parseData(String data) throws CryptoException, JSONException {
        return parseJson(data);
      }

      public String parseJson(String response) throws CryptoException, JSONException {
        JSONObject root = new JSONObject(response);
        int code = root.optInt("code", -1);
        if (code != 2000) {
          throw new CryptoException("code =  " + code);
        }
        return extractRpkList(root);
      }

      // Returns the data.rpkList array as a JSON string, or null when either level is missing.
      public String extractRpkList(JSONObject root) throws JSONException {
        JSONObject data = root.optJSONObject("data");
        if (data != null) {
          JSONArray rpkList = data.optJSONArray("rpkList");
          if (rpkList != null) {
            return rpkList.toString();
          }
        }
        return null;
      }
    }, new DataLoader2.LoadCallback<String>() {

      @Override
      public void onSuccess(LoadResult<String> result) {
        String data = result.getData();
        // The data may be null when the response had no list, and the callback receives it as it
        // is.
        callback.onContentLoaded(data);
      }

      @Override
      public void onFailure(LoadResult<String> result) {
        // On failure the callback is never called, so the caller gets no signal beyond this log.
        Log.e(TAG, "fail to load h5error addenda content");
      }
    });
  }
}
