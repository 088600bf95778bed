/*
 * Drives two kinds of home-screen widgets from one process-wide singleton. For the search widget,
 * a word list is filled from the network or the content provider, and a timer on a background
 * HandlerThread reposts each tick to the main thread, where the next word is rendered. For the
 * recent-history widget, a loading panel is drawn first. A background WidgetUpdateTask then
 * gathers cached or recommended apps plus favourites and waits for icons, and the result is
 * rendered on the main thread before the icons are recycled. All shared state is static (context,
 * handlers, word list, index, flags), so getInstance must run before any instance method.
 */
package com.vivo.hybrid.main.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.BatteryUtils;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.WidgetStatusUtils;
import com.vivo.hybrid.datashare.DataShareModel;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.appwidget.AppWidgetUtils.AppListCallback;
import com.vivo.hybrid.main.appwidget.history.HistoryWidgetAppInfo;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.privately.bridge.AppWidgetHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.utils.ThreadUtils2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面卡片轮播管理类
 */
public class WidgetCarouselManager {
    /**
     * Stored by the constructor and read by every instance method, including the nested tasks and
     * callbacks. getInstance always passes an application context here.
     */
    private static Context appContext;
    /**
     * Runs on the "WidgetManager" HandlerThread. Only message what == 1 is handled: one carousel
     * tick.
     */
    private static Handler carouselHandler;
    /**
     * Main-thread handler. The carousel and history UI updates are posted through it.
     */
    private static Handler mainHandler;
    /**
     * Read by loadCarouselDataFromProvider, which filters rows by dataKey and reads the "data"
     * column.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.vivo.hybrid.hybridData/datas");

    /**
     * Five recent/recommend slots, filled left to right by showRecentPanel. The slot after the
     * last app may take the "more" tile, or slot 0 takes the center icon when no app fits.
     */
    private static int[] recentRpkViewIds = new int[]{
            R.id.recent_or_recommend_rpk1, R.id.recent_or_recommend_rpk2,
            R.id.recent_or_recommend_rpk3, R.id.recent_or_recommend_rpk4,
            R.id.recent_or_recommend_rpk5};

    /**
     * Five favourite slots. The slot after the last favourite becomes the "add" tile while one is
     * free.
     */
    private static int[] favoriteRpkViewIds = new int[]{
            R.id.favorite_rpk1, R.id.favorite_rpk2, R.id.favorite_rpk3,
            R.id.favorite_rpk4, R.id.favorite_rpk5};
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built object.
     */
    private static volatile WidgetCarouselManager instance;
    /**
     * Holds the most recent history task, so cancelPendingUpdate can stop its result from being
     * rendered.
     */
    private volatile WidgetUpdateTask updateTask;

    /**
     * Serialises startCarousel and stopCarousel, so scheduling the tick and setting
     * carouselStopped stay paired.
     */
    private static final Object LOCK = new Object();
    /**
     * Checked by handleMessage. Once true, a tick that is already queued or running does nothing
     * and does not reschedule.
     */
    private static AtomicBoolean carouselStopped = new AtomicBoolean(false);
    /**
     * Position of the next word to show. setCarouselData resets it to 0, and nextCarouselText
     * advances it and wraps it.
     */
    private static int carouselIndex = 0;
    /**
     * Shared word list. setCarouselData refills the same object in place, so references held by
     * callers stay valid.
     */
    private static List<String> carouselList = new ArrayList<>();
    /**
     * Set true on the first pass through the privacy check in updateHistoryWidget. After that the
     * per-process transfer is not attempted again.
     */
    private static boolean privacyTransferDone;
    /**
     * Time of the last launch from the tap menu, used by onAppLaunched to drop a following
     * background launch. It starts at 0, so the first check always passes.
     */
    private static long lastLaunchTime;

    /**
     * Throws at once if no usable context was given, because every later step depends on
     * appContext. The HandlerThread started here is never quit, so the carousel timer has a thread
     * for the life of the process.
     */
    private WidgetCarouselManager(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            throw new RuntimeException("WidgetCarouselManager context or ApplicationContext is null ");
        }
        appContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("WidgetManager");
        handlerThread.start();
        carouselHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs a tick only while not stopped. If the switch or battery check fails, no new
                // message is sent, so the chain ends until startCarousel arms it again.
                if (1 == msg.what && carouselHandler != null && mainHandler != null && !carouselStopped.get()) {
                    // Passes 30 as the battery threshold, the same value startCarousel uses.
                    if (isCarouselEnabled(appContext) && BatteryUtils.isChargingOrAboveThreshold(appContext, 30)) {
                        // The interval is in seconds. The default 3600 gives a delay of 3600 *
                        // 1000L = 3,600,000 ms, one hour.
                        int intervalTime = getCarouselInterval(appContext);
                        // true posts the update at once, with no one-second delay.
                        postUpdate(true);
                        // Removing first keeps only one tick pending, even if startCarousel queued
                        // one in the meantime.
                        carouselHandler.removeMessages(1);
                        Message message = carouselHandler.obtainMessage(1);
                        carouselHandler.sendMessageDelayed(message, intervalTime * 1000L);
                    } else {
                        Logger.i("WidgetManager", "widget carousel don't open or battery not satisfied");
                    }
                }
            }
        };
    }

    /**
     * Double-checked lazy init. The context from the first call is stored, as its application
     * context, and contexts from later calls are ignored.
     */
    public static WidgetCarouselManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WidgetCarouselManager.class) {
                if (instance == null) {
                    instance = new WidgetCarouselManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the main thread. It shows the next cached word if the list has entries; otherwise it
     * reads the provider in the background and renders the result. carouselCache true posts at
     * once; false waits 1000 ms.
     */
    public void postUpdate(boolean carouselCache) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (carouselList.size() > 0) {
                    updateCarouselWidget(appContext, nextCarouselText(carouselList));
                } else {
                    // AsyncTask reads the provider off the main thread. Its onPostExecute renders
                    // the widget back on the main thread.
                    new CarouselDataLoader(appContext).execute();
                }
            }
        };
        if (carouselCache) {
            mainHandler.post(runnable);
        } else {
            mainHandler.postDelayed(runnable, 1000L);
        }
    }

    /**
     * Null or empty input is ignored, so a failed or empty load keeps the old words and position.
     * Otherwise the list is replaced in place and the index returns to 0.
     */
    private static void setCarouselData(List<String> hotWords) {
        if (null != hotWords && hotWords.size() != 0) {
            carouselList.clear();
            carouselIndex = 0;
            carouselList.addAll(hotWords);
        }
    }

    /**
     * Returns the word at carouselIndex, then moves the index forward. Example with 3 words: index
     * 0 gives word 0 and becomes 1, and so on. At index 3 it resets to 0, gives word 0 again, and
     * becomes 1. It returns null for a null or empty list, and updateCarouselWidget then shows the
     * default text.
     */
    private String nextCarouselText(List<String> carouselList) {
        if (null != carouselList && carouselList.size() != 0) {
            // With 30 words, a refresh starts when the index reaches 29, the last word, and the
            // network is up. The reply arrives later, so this call still returns word 29. Lists of
            // 12 words or fewer never trigger it, because the index must exceed 10.
            if (carouselIndex > 10 && carouselIndex == WidgetCarouselManager.carouselList.size() - 1 &&
                    NetworkUtils.isNetworkAvailable(appContext)) {
                loadHotWords(false);
            }
            String nextText;
            // Any index past the end, for example after the list shrank, wraps to the first word.
            if (carouselIndex < carouselList.size()) {
                nextText = carouselList.get(carouselIndex);
            } else {
                carouselIndex = 0;
                nextText = carouselList.get(0);
            }
            carouselIndex++;
            return nextText;
        }
        return null;
    }

    /**
     * Advances the carousel by one word using the cached list only. It never loads.
     */
    public void refreshCarouselWidget(Context context) {
        updateCarouselWidget(context, nextCarouselText(carouselList));
    }

    /**
     * Renders one word into every placed instance of QuickappWidgetProvider. Nothing happens when
     * no instance exists, and any exception is logged rather than thrown.
     */
    private void updateCarouselWidget(Context context, String updateContent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, QuickappWidgetProvider.class);
        if (appWidgetManager == null) {
            Logger.e("WidgetManager", "appWidgetManager = null");
            return;
        }
        try {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            if (null == appWidgetIds || appWidgetIds.length == 0) {
                return;
            }
            Logger.i("WidgetManager", "onUpdate appWidgetIds = " + Arrays.toString(appWidgetIds) + ", updateContent = " + updateContent);
            RemoteViews remoteViews = new RemoteViews
                    (context.getPackageName(), R.layout.widget_layout);
            if (updateContent != null) {
                remoteViews.setTextViewText(R.id.widget_content, updateContent);
            } else {
                remoteViews.setTextViewText(R.id.widget_content, context.getString(R.string.widget_default_text));
            }
            // The widget body and the search button get separate intents. Click type "2" carries
            // the word as defaultSearch, and "1" carries it as searchContent.
            remoteViews.setOnClickPendingIntent(R.id.appwidget, createSearchPendingIntent(context, updateContent, "2"));
            remoteViews.setOnClickPendingIntent(R.id.content_search, createSearchPendingIntent(context, updateContent, "1"));
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            Logger.e("WidgetManager", "failed to update appwidget");
        }
    }

    /**
     * The word is URI-encoded before it is appended, so "hot pot" becomes "hot%20pot". With a null
     * word, only click_type is added. Both intents share request code 0 but have different data
     * URIs, so Android keeps them as separate PendingIntents.
     */
    private static PendingIntent createSearchPendingIntent(Context context, String updateContent, String clickType) {
        Intent intent = new Intent(context, DispatcherActivity.class);
        intent.setAction("android.intent.action.VIEW");
        StringBuilder sb = new StringBuilder();
        sb.append("hap://app/com.quickapp.center?redirect=/search&__SRC__={packageName:com.vivo.hybrid,type:desktop_widget}");
        sb.append("&click_type=").append(clickType);
        if (null != updateContent && "1".equals(clickType)) {
            sb.append("&searchContent=").append(Uri.encode(updateContent));
        } else if (null != updateContent && "2".equals(clickType)) {
            sb.append("&defaultSearch=").append(Uri.encode(updateContent));
        }
        intent.setData(Uri.parse(sb.toString()));
        // The same EXTRA_MODE value, 4, is sent by the history intents as well.
        intent.putExtra("EXTRA_MODE", 4);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Asks the network loader for 30 words. On success or failure it optionally redraws the widget
     * one second later and re-arms the carousel timer with the configured interval.
     */
    public void loadHotWords(final boolean needUpdateDesktopWidget) {
        NetDataLoader netDataLoader = new NetDataLoader<List<String>>(appContext);
        Map<String, String> args = new HashMap<>();
        args.put("num", "30");
        args.put("location", "1");
        netDataLoader.load("https://qappcenter.vivo.com.cn/search-rec/hot-word-widget",
                args, new JsonResultParser<List<String>>() {
                    @Override
                    public List<String> parse(JSONObject jsonObject) throws JSONException {
                        return parseResponseObject(jsonObject);
                    }

                    @Override
                    public List<String> parseData(String s) throws CryptoException, JSONException {
                        return parseResponseString(s);
                    }

                    // Any code other than 2000, including a missing code, which reads as -1, is
                    // reported as a CryptoException with the code, so the load fails.
                    public List<String> parseResponseString(String responseString) throws CryptoException, JSONException {
                        JSONObject jsonObject = new JSONObject(responseString);
                        int ret = jsonObject.optInt("code", -1);
                        if (ret != 2000) {
                            throw new CryptoException("code =  " + ret);
                        }
                        return parseResponseObject(jsonObject);
                    }

                    // Walks data.resources and stops at the first entry whose keywordList yields
                    // at least one word. That raw array is saved under "carousel_data" with key
                    // "widget_carousel_data", the same key and name that
                    // loadCarouselDataFromProvider reads back. It returns null if no entry
                    // qualifies.
                    public List<String> parseResponseObject(JSONObject jsonObject) throws JSONException {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        if (jsonData != null) {
                            JSONArray jsonArray = jsonData.optJSONArray("resources");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jb = jsonArray.optJSONObject(i);
                                    if (jb != null) {
                                        JSONArray jsonKeyword = jb.optJSONArray("keywordList");
                                        if (jsonKeyword != null) {
                                            List<String> list = parseHotWords(jsonKeyword);
                                            if (list != null && list.size() > 0) {
                                                JSONObject jsonCarouselData = new JSONObject();
                                                jsonCarouselData.put("carousel_data", jsonKeyword);
                                                DataShareModel.saveData(appContext, "widget_carousel_data", jsonCarouselData.toString());
                                                Logger.i("WidgetManager", "load widget carousel data success");
                                                return list;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }, new DataLoader2.LoadCallback<List<String>>() {
                    @Override
                    public void onSuccess(LoadResult<List<String>> result) {
                        // setCarouselData ignores a null or empty list, so an empty reply keeps
                        // the current words.
                        if (result != null) {
                            setCarouselData(result.getData());
                        }
                        if (needUpdateDesktopWidget) {
                            postUpdate(false);
                        }
                        // Called on both paths, so a failed refresh does not end the carousel.
                        // startCarousel still applies its own checks.
                        startCarousel(getCarouselInterval(appContext));
                    }

                    @Override
                    public void onFailure(LoadResult<List<String>> result) {
                        if (needUpdateDesktopWidget) {
                            postUpdate(false);
                        }
                        startCarousel(getCarouselInterval(appContext));
                        Logger.e("WidgetManager", "Failed to load widget carousel data");
                    }
                });
    }

    /**
     * Reads only the first matching row and unwraps its "carousel_data" array. It returns null
     * when there is no row, the stored value is null, or any step throws. The cursor is always
     * closed in finally.
     */
    public static List<String> loadCarouselDataFromProvider(Context context) {
        Cursor cursor = null;
        List<String> carouselList = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, null, "dataKey=? ",
                    new String[]{"widget_carousel_data"}, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String carouselDataJsonStr = cursor.getString(cursor.getColumnIndex("data"));
                if (carouselDataJsonStr != null) {
                    JSONObject jsonNewData = new JSONObject(carouselDataJsonStr);
                    carouselList = parseHotWords(jsonNewData.optJSONArray("carousel_data"));
                }
            } else {
                Logger.i("WidgetManager", "data has not be init");
            }
        } catch (Exception e) {
            Logger.e("WidgetManager", "get CarouselData failed" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            } else {
                Logger.i("WidgetManager", "Cursor abnormal closure");
            }
        }
        return carouselList;
    }

    /**
     * Returns null for a null array and an empty list for an array with no words. Entries with a
     * missing or empty "hotWord" are skipped, and getJSONObject throws if an element is not an
     * object.
     */
    public static List<String> parseHotWords(JSONArray jsonHotWords) throws JSONException {
        List<String> carouselData = null;
        if (null != jsonHotWords) {
            carouselData = new ArrayList<>();
            for (int i = 0; i < jsonHotWords.length(); i++) {
                JSONObject jsonObject = jsonHotWords.getJSONObject(i);
                String hotWord = jsonObject.optString("hotWord");
                if (!TextUtils.isEmpty(hotWord)) {
                    carouselData.add(hotWord);
                }
            }
        }
        return carouselData;
    }

    /**
     * Remote config switch; it is off when the key is absent.
     */
    public static boolean isCarouselEnabled(Context context) {
        return ConfigManager2.getInstance(context).getBoolean("widgetCarouselSwitch", false);
    }

    /**
     * Tablets are excluded first. The timer is then armed only if the switch is on, the battery
     * check passes, the screen is on and a widget is placed. Arming clears any pending tick,
     * schedules one after carouselInterval seconds and clears the stopped flag.
     */
    public void startCarousel(int carouselInterval) {
        synchronized (LOCK) {
            if (SystemPropertiesUtils.isTablet()) {
                Logger.i("WidgetManager", "disable appWidget");
                return;
            }
            if (!isCarouselEnabled(appContext) || !BatteryUtils.isChargingOrAboveThreshold(appContext, 30)
                    || !ScreenUtils.isScreenOn(appContext) || !AppWidgetHandler.hasAppWidget(appContext)) {
                Logger.i("WidgetManager",
                        "widget carousel don't open or no Widget or screen off or battery not satisfied");
                return;
            }
            if (carouselHandler != null) {
                carouselHandler.removeMessages(1);
                Message msg = carouselHandler.obtainMessage(1);
                carouselHandler.sendMessageDelayed(msg, carouselInterval * 1000L);
                carouselStopped.set(false);
                Logger.i("WidgetManager", "start widget carousel");
            }
        }
    }

    /**
     * Removes the pending tick and sets the flag, which also makes a tick already being handled
     * skip its work.
     */
    public void stopCarousel() {
        synchronized (LOCK) {
            if (carouselHandler != null) {
                carouselHandler.removeMessages(1);
                carouselStopped.set(true);
                Logger.i("WidgetManager", "stop widget carousel");
            }
        }
    }

    /**
     * Sends one immediate event with is_widget "1" or "0", depending on whether a widget is
     * placed. Tablets send nothing.
     */
    public static void reportWidgetRetention(Context context) {
        if (SystemPropertiesUtils.isTablet()) {
            Logger.i("WidgetManager", "do not report widget retention status");
            return;
        }
        Map<String, String> reportDataMap = new HashMap<>();
        reportDataMap.put("is_widget", AppWidgetHandler.hasAppWidget(context) ? "1" : "0");
        ReportHelper2.reportSingleImmediate("00110|022", reportDataMap);
    }

    /**
     * Value in seconds, default 3600. Callers multiply it by 1000L to get a delay in milliseconds.
     */
    public static int getCarouselInterval(Context context) {
        return ConfigManager2.getInstance(context).getInt("widgetCarouselInterval", 3600);
    }

    // ===================最近使用和推荐卡片
    public void onAppLaunched(AppItem appItem, boolean isForeground, boolean isTapMenuEntry) {
        if (appItem == null) return;
        if (appItem.isGame() ||
                "com.quickapp.center".equals(appItem.getPackageName()) ||
                "com.vivo.quickgamecenter".equals(appItem.getPackageName())) {
            return;
        }
        // Debounce for background launches. A tap-menu launch records the time. A later non-menu
        // launch within 1500 ms is dropped; for example, a menu tap at 10,000 ms followed by a
        // launch at 11,200 ms gives 1,200 ≤ 1,500, so it is skipped, while one at 11,600 ms
        // refreshes.
        if (!isForeground) {
            if (isTapMenuEntry) {
                lastLaunchTime = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - lastLaunchTime <= 1500L) {
                    Logger.i("WidgetManager", "do not launch update again");
                    return;
                }
            }
        }
        updateHistoryWidget(false, false);
    }

    /**
     * Cancels any earlier task before returning early, so an old result is not drawn over a newer
     * state. Without authorization the unauthorized panel (5) is drawn. With it, the loading panel
     * (1) is drawn first and the real list is filled in by a background WidgetUpdateTask.
     */
    public void updateHistoryWidget(boolean isInstallShortcut, boolean isAddSwitch) {
        if (SystemPropertiesUtils.isTablet()) {
            Logger.i("WidgetManager", "disable recent history widget");
            return;
        }
        cancelPendingUpdate();
        if (!WidgetStatusUtils.hasRecentHistoryWidget(appContext)) {
            Logger.i("WidgetManager", "has no recent history widget");
            return;
        }
        // One-time move of the authorization flag: a true value in AppPrefs is copied into MMKV
        // and then cleared in AppPrefs. The flag below stops this from repeating in the same
        // process.
        if (!privacyTransferDone && AppPrefs.isQuickAppCenterPrivacyStatus(appContext)) {
            MMKVUtils.putBoolean(appContext, "appwidget_privacy_authorize", "key_privacy_status", true);
            AppPrefs.setQuickAppCenterPrivacyStatus(appContext, false);
            Logger.i("WidgetManager", "authorize status transfer");
        }
        privacyTransferDone = true;
        if (!MMKVUtils.getBoolean(appContext, "appwidget_privacy_authorize", "key_privacy_status")) {
            renderHistoryWidget(appContext, 5, 0, null, null);
        } else {
            renderHistoryWidget(appContext, 1, 0, null, null);
            updateTask = new WidgetUpdateTask(appContext, isInstallShortcut, isAddSwitch);
            PlatformExecutors.background().post(updateTask);
        }
    }

    /**
     * Background job that fetches the history list and passes it to the main thread. The cancelled
     * flag is volatile because cancel() is called from another thread.
     */
    private class WidgetUpdateTask implements Runnable {
        private Context context;
        private boolean firstLoad;
        private boolean reloadAll;
        private volatile boolean cancelled = false;

        public WidgetUpdateTask(Context context, boolean isInstallShortcut, boolean isAddSwitch) {
            this.context = context;
            this.firstLoad = isInstallShortcut;
            this.reloadAll = isAddSwitch;
        }

        @Override
        public void run() {
            fetchWidgetItems(context, firstLoad, reloadAll, new AppListCallback() {
                @Override
                public void onAppListLoaded(Context context, boolean success, int errCode, String responseMsg,
                                            List<HistoryWidgetAppInfo> appInfoList) {
                    // A result that was not cancelled is rendered on the main thread, posting
                    // there if needed. A cancelled result is still saved and its icons recycled,
                    // but it is not drawn.
                    if (!cancelled) {
                        if (ThreadUtils2.isMainThread()) {
                            finishHistoryUpdate(context, success, errCode, responseMsg, appInfoList);
                        } else {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    finishHistoryUpdate(context, success, errCode, responseMsg, appInfoList);
                                }
                            };
                            mainHandler.post(runnable);
                        }
                    } else {
                        AppWidgetUtils.saveAllAppInfo(WidgetUpdateTask.this.context, appInfoList);
                        recycleIcons(appInfoList);
                    }
                }
            });
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Rapid repeat clicks are ignored. Without a recent-history widget placed, nothing is
     * reloaded.
     */
    public void onWidgetClicked(Context context) {
        if (MiscUtils.isRapidClick()) {
            Logger.i("WidgetManager", "fast click");
            return;
        }
        if (!WidgetStatusUtils.hasRecentHistoryWidget(context)) {
            return;
        }
        cancelPendingUpdate();
        updateHistoryWidget(false, false);
    }

    /**
     * Marks only the latest task. An earlier task already replaced in updateTask is not reached
     * from here.
     */
    public void cancelPendingUpdate() {
        if (updateTask != null) {
            updateTask.cancel();
        }
    }

    /**
     * Builds resultList in order: cached entries, or recommended apps when the cache is empty,
     * then favourites, then icons. A recommend failure reports a null list. A favourite failure
     * reports the partial list with the loader's code. An icon timeout reports code -2, and every
     * failure path returns early.
     */
    public void fetchWidgetItems(final Context context, boolean firstLoad, final boolean reloadAll,
                                 final AppListCallback finalCallback) {
        // Passes 4 to buildWidgetAppList; if it returns an empty or null list, the recommend
        // branch below is taken.
        List<HistoryWidgetAppInfo> cacheAppInfos = AppWidgetUtils.buildWidgetAppList(context, 4);
        final List<HistoryWidgetAppInfo> resultList = new ArrayList<>();
        if (null == cacheAppInfos || cacheAppInfos.size() == 0) {
            AppWidgetUtils.loadRecommendApps(context, firstLoad, new AppListCallback() {
                @Override
                public void onAppListLoaded(Context context, boolean success, int errCode,
                                            String responseMsg, List<HistoryWidgetAppInfo> rcmdAppInfoList) {
                    if (!success) {
                        finalCallback.onAppListLoaded(context, success, errCode, responseMsg, null);
                        return;
                    }
                    if (rcmdAppInfoList != null && rcmdAppInfoList.size() > 0) {
                        resultList.addAll(rcmdAppInfoList);
                    }
                    AppWidgetUtils.loadFavoriteApps(context, reloadAll, new AppListCallback() {
                        @Override
                        public void onAppListLoaded(Context context, boolean success, int errCode, String responseMsg,
                                                    List<HistoryWidgetAppInfo> favoriteAppInfoList) {
                            if (!success) {
                                finalCallback.onAppListLoaded(context, success, errCode, responseMsg, resultList);
                                return;
                            }
                            if (favoriteAppInfoList != null && favoriteAppInfoList.size() > 0) {
                                resultList.addAll(favoriteAppInfoList);
                            }
                            // On success, the icons are attached and the list is sorted. On
                            // timeout, the list keeps the entries that need icons moved to its end
                            // and is not sorted.
                            if (!waitForAppIcons(context, resultList)) {
                                finalCallback.onAppListLoaded(context, false,
                                        -2, "requestAllAppIcon await timeout", resultList);
                                return;
                            }
                            finalCallback.onAppListLoaded(context, true, 0, null, resultList);
                        }
                    });
                }
            });
        } else {
            resultList.addAll(cacheAppInfos);
            AppWidgetUtils.loadFavoriteApps(context, reloadAll, new AppListCallback() {
                @Override
                public void onAppListLoaded(Context context, boolean success, int errCode, String responseMsg,
                                            List<HistoryWidgetAppInfo> favoriteAppInfoList) {
                    if (!success) {
                        finalCallback.onAppListLoaded(context, success, errCode, responseMsg, resultList);
                        return;
                    }
                    if (favoriteAppInfoList != null && favoriteAppInfoList.size() > 0) {
                        resultList.addAll(favoriteAppInfoList);
                    }
                    if (!waitForAppIcons(context, resultList)) {
                        finalCallback.onAppListLoaded(context, false,
                                -2, "requestAllAppIcon await timeout", resultList);
                        return;
                    }
                    finalCallback.onAppListLoaded(context, true, 0, null, resultList);
                }
            });
        }
    }

    /**
     * Splits out the entries that still need an icon, downloads those, and puts them back at the
     * end of the list. Only when the download succeeds are icons attached and the list sorted. The
     * list passed in is changed in place on both paths.
     */
    public static boolean waitForAppIcons(Context context, List<HistoryWidgetAppInfo> widgetAppList) {
        List<HistoryWidgetAppInfo> emptyIconAppList = AppWidgetUtils.filterAppsNeedingIcon(widgetAppList);
        widgetAppList.removeAll(emptyIconAppList);
        if (!AppWidgetUtils.downloadAllAppIcons(context, emptyIconAppList)) {
            widgetAppList.addAll(emptyIconAppList);
            return false;
        } else {
            widgetAppList.addAll(emptyIconAppList);
            AppWidgetUtils.attachIcons(context, widgetAppList);
            AppWidgetUtils.sortAppsByPriority(widgetAppList, true);
            return true;
        }
    }

    /**
     * Success or code 0 draws the list panel (2). Otherwise code -2, the icon timeout, draws panel
     * 4, which shows the network error, and any other code draws panel 3, the data error; no list
     * is passed to either. In every case the list is then saved and its icons recycled, so it is
     * empty afterwards.
     */
    private void finishHistoryUpdate(Context context, boolean success, int errCode, String responseMsg,
                                     List<HistoryWidgetAppInfo> widgetAppList) {
        if (success || errCode == 0) {
            renderHistoryWidget(context, 2, errCode, responseMsg, widgetAppList);
        } else {
            int widgetUiType3Or4 = 3;
            if (errCode == -2) widgetUiType3Or4 = 4;
            renderHistoryWidget(context, widgetUiType3Or4, errCode, responseMsg, null);
        }
        AppWidgetUtils.saveAllAppInfo(context, widgetAppList);
        recycleIcons(widgetAppList);
    }

    /**
     * UI types: 1 loading, 2 list, 3 data error, 4 network error, 5 unauthorized. Each type except
     * loading is reported. It returns quietly when no history widget is placed, and exceptions are
     * logged.
     */
    private void renderHistoryWidget(Context context, int widgetUiType,
                                     int errCode, String responseMsg, List<HistoryWidgetAppInfo> widgetAppList) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            Logger.e("WidgetManager", "appWidgetManager = null");
            return;
        }
        final ComponentName componentName = new ComponentName(context,
                RecentHistoryWidgetProvider.class);
        try {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            if (null == appWidgetIds || appWidgetIds.length == 0) {
                return;
            }
            Logger.i("WidgetManager", "updateWidget appWidgetIds = " + Arrays.toString(appWidgetIds)
                    + ", widgetUiType = " + widgetUiType);
            switch (widgetUiType) {
                case 1:
                    showLoadingPanel(context, appWidgetManager, appWidgetIds);
                    break;
                case 2:
                    showRecentPanel(context, appWidgetManager, appWidgetIds, widgetAppList);
                    break;
                case 3:
                    showErrorPanel(context, false, appWidgetManager, appWidgetIds);
                    break;
                case 4:
                    showErrorPanel(context, true, appWidgetManager, appWidgetIds);
                    break;
                case 5:
                    showUnauthorizedPanel(context, appWidgetManager, appWidgetIds);
                    break;
            }
            if (widgetUiType != 1) {
                reportHistoryWidgetEvent(widgetUiType, errCode, responseMsg);
            }
        } catch (Exception e) {
            Logger.e("WidgetManager", "failed to updateHistoryWidgetToDefaultUI, widgetUiType : " + widgetUiType);
        }
    }

    /**
     * Shows only the unauthorized panel. Both the authorize button and the whole panel open the
     * center with click type 3.
     */
    private void showUnauthorizedPanel(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.recent_history_widget_layout);
        remoteViews.setViewVisibility(R.id.history_widget_loading_or_normal_panel, View.GONE);
        remoteViews.setViewVisibility(R.id.history_widget_unauthorized_panel, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.history_widget_error_panel, View.GONE);
        remoteViews.setContentDescription(R.id.recent_history_widget,
                context.getResources().getString(R.string.history_widget_desc_whole_click));
        remoteViews.setOnClickPendingIntent(R.id.history_widget_authorize,
                createHistoryPendingIntent(context, 3, "com.quickapp.center"));
        remoteViews.setOnClickPendingIntent(R.id.history_widget_unauthorized_panel,
                createHistoryPendingIntent(context, 3, "com.quickapp.center"));
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * Loading state. Tapping the loading area sends the reload broadcast to the widget provider.
     */
    private void showLoadingPanel(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.recent_history_widget_layout);
        remoteViews.setViewVisibility(R.id.history_widget_loading_or_normal_panel, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.history_widget_unauthorized_panel, View.GONE);
        remoteViews.setViewVisibility(R.id.history_widget_error_panel, View.GONE);
        remoteViews.setViewVisibility(R.id.history_widget_loading_area, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.history_widget_load_normal_area, View.GONE);
        remoteViews.setContentDescription(R.id.recent_history_widget,
                context.getResources().getString(R.string.history_widget_desc_whole_refresh));
        remoteViews.setOnClickPendingIntent(R.id.history_widget_loading_area,
                createReloadBroadcast(context, "hybrid.appwidget.action.CLICK_RELOAD"));
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * Fills the slots from the list in order and skips entries without an icon. Types 1 and 2 go
     * to the recent slots and every other type to the favourite slots. Entries beyond five in
     * either group are dropped.
     */
    private void showRecentPanel(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                 List<HistoryWidgetAppInfo> widgetAppList) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.recent_history_widget_layout);
        remoteViews.setViewVisibility(R.id.history_widget_loading_or_normal_panel, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.history_widget_unauthorized_panel, View.GONE);
        remoteViews.setViewVisibility(R.id.history_widget_error_panel, View.GONE);
        remoteViews.setViewVisibility(R.id.history_widget_loading_area, View.GONE);
        remoteViews.setViewVisibility(R.id.history_widget_load_normal_area, View.VISIBLE);
        remoteViews.setContentDescription(R.id.recent_history_widget,
                context.getResources().getString(R.string.hybrid_app_name));
        int recentCount = 0;
        boolean hasRecent = false;
        int favoriteCount = 0;
        if (null != widgetAppList && widgetAppList.size() > 0) {
            HistoryWidgetAppInfo appInfo;
            for (int idx = 0; idx < widgetAppList.size(); idx++) {
                appInfo = widgetAppList.get(idx);
                if (appInfo.getIcon() == null) {
                    continue;
                }
                // hasRecent turns true at the first type-2 entry. Apps placed before it open with
                // click type 4 (recommend) and apps from it on open with type 0 (recent).
                if (appInfo.getType() == 2 || appInfo.getType() == 1) {
                    if (appInfo.getType() == 2) {
                        hasRecent = true;
                    }
                    if (recentCount < recentRpkViewIds.length) {
                        remoteViews.setViewVisibility(recentRpkViewIds[recentCount], View.VISIBLE);
                        remoteViews.setImageViewBitmap(recentRpkViewIds[recentCount], widgetAppList.get(idx).getIcon());
                        if (!TextUtils.isEmpty(appInfo.getAppName())) {
                            remoteViews.setContentDescription(recentRpkViewIds[recentCount], appInfo.getAppName());
                        }
                        int type = hasRecent ? 0 : 4;
                        remoteViews.setOnClickPendingIntent(recentRpkViewIds[recentCount],
                                createHistoryPendingIntent(context, type, appInfo.getPkgName()));
                        recentCount++;
                    }
                } else if (favoriteCount < favoriteRpkViewIds.length) {
                    remoteViews.setViewVisibility(favoriteRpkViewIds[favoriteCount], View.VISIBLE);
                    remoteViews.setImageViewBitmap(favoriteRpkViewIds[favoriteCount], widgetAppList.get(idx).getIcon());
                    if (!TextUtils.isEmpty(appInfo.getAppName())) {
                        remoteViews.setContentDescription(favoriteRpkViewIds[favoriteCount], appInfo.getAppName());
                    }
                    remoteViews.setOnClickPendingIntent(favoriteRpkViewIds[favoriteCount],
                            createHistoryPendingIntent(context, 5, appInfo.getPkgName()));
                    favoriteCount++;
                }
            }
        }
        // The header shows the "recent" text once any type-2 entry was placed; otherwise it shows
        // the "recommend" text.
        if (hasRecent) {
            remoteViews.setViewVisibility(R.id.history_widget_recent_text, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.history_widget_rcmd_text, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.history_widget_recent_text, View.GONE);
            remoteViews.setViewVisibility(R.id.history_widget_rcmd_text, View.VISIBLE);
        }
        // Example: 3 recent apps and 2 favourites fill recent slots 0–2, put "more" in slot 3 and
        // hide slot 4. Favourite slots 0–1 get the apps, slot 2 gets "add", and slots 3–4 are
        // hidden. With no recent-type app, slot 0 shows the center icon instead.
        if (recentCount == 0) {
            remoteViews.setViewVisibility(recentRpkViewIds[recentCount], View.VISIBLE);
            remoteViews.setImageViewResource(recentRpkViewIds[recentCount], R.drawable.history_widget_quickapp_center_icon);
            remoteViews.setContentDescription(recentRpkViewIds[recentCount],
                    context.getResources().getString(R.string.quick_app_center));
            remoteViews.setOnClickPendingIntent(recentRpkViewIds[recentCount],
                    createHistoryPendingIntent(context, 4, "com.quickapp.center"));
            recentCount++;
        } else if (hasRecent && recentCount < recentRpkViewIds.length) {
            remoteViews.setViewVisibility(recentRpkViewIds[recentCount], View.VISIBLE);
            remoteViews.setImageViewResource(recentRpkViewIds[recentCount], R.drawable.history_widget_recent_more);
            remoteViews.setContentDescription(recentRpkViewIds[recentCount],
                    context.getResources().getString(R.string.history_widget_desc_more));
            remoteViews.setOnClickPendingIntent(recentRpkViewIds[recentCount],
                    createHistoryPendingIntent(context, 1, "com.quickapp.center"));
            recentCount++;
        }
        // INVISIBLE rather than GONE, so the empty slots keep their space in the layout.
        for (int i = recentCount; i < recentRpkViewIds.length; i++) {
            remoteViews.setViewVisibility(recentRpkViewIds[i], View.INVISIBLE);
        }
        if (favoriteCount < favoriteRpkViewIds.length) {
            remoteViews.setImageViewResource(favoriteRpkViewIds[favoriteCount], R.drawable.history_widget_favorite_add);
            remoteViews.setContentDescription(favoriteRpkViewIds[favoriteCount],
                    context.getResources().getString(R.string.history_widget_desc_add));
            remoteViews.setOnClickPendingIntent(favoriteRpkViewIds[favoriteCount],
                    createHistoryPendingIntent(context, 2, "com.quickapp.center"));
            remoteViews.setViewVisibility(favoriteRpkViewIds[favoriteCount], View.VISIBLE);
            favoriteCount++;
        }
        for (int j = favoriteCount; j < favoriteRpkViewIds.length; j++) {
            remoteViews.setViewVisibility(favoriteRpkViewIds[j], View.INVISIBLE);
        }
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * The flag picks which icon and text pair is visible. Both variants share the retry button,
     * which sends the reload broadcast.
     */
    private void showErrorPanel(Context context, boolean networkUnavailable,
                                AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.recent_history_widget_layout);
        remoteViews.setViewVisibility(R.id.history_widget_loading_or_normal_panel, View.GONE);
        remoteViews.setViewVisibility(R.id.history_widget_unauthorized_panel, View.GONE);
        remoteViews.setViewVisibility(R.id.history_widget_error_panel, View.VISIBLE);
        remoteViews.setContentDescription(R.id.recent_history_widget,
                context.getResources().getString(R.string.hybrid_app_name));
        if (networkUnavailable) {
            remoteViews.setViewVisibility(R.id.history_widget_network_error, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.history_widget_data_error, View.GONE);
            remoteViews.setViewVisibility(R.id.history_widget_network_error_text, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.history_widget_data_error_text, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.history_widget_network_error, View.GONE);
            remoteViews.setViewVisibility(R.id.history_widget_data_error, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.history_widget_network_error_text, View.GONE);
            remoteViews.setViewVisibility(R.id.history_widget_data_error_text, View.VISIBLE);
        }
        remoteViews.setOnClickPendingIntent(R.id.history_widget_retry,
                createReloadBroadcast(context, "hybrid.appwidget.action.CLICK_RELOAD"));
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * Click types: 0 recent launch, 1 recent "more" page, 2 add favourite, 3 authorize, 4
     * recommend launch, 5 favourite launch. Any other value leaves an empty URI. All of them share
     * request code 111, and each gets its own PendingIntent as long as the data URI differs.
     */
    private PendingIntent createHistoryPendingIntent(Context context, int clickType, String packageName) {
        Intent intent = new Intent(context, DispatcherActivity.class);
        intent.setAction("android.intent.action.VIEW");
        String uri = "";
        switch (clickType) {
            case 0:
                uri = String.format(Locale.ROOT, "hap://app/%s/?__SRC__={packageName:%s, type:%s}&action=%s",
                        packageName, "com.vivo.hybrid", "desktop_history_widget", "recent_launch");
                break;
            case 1:
                uri = String.format(Locale.ROOT,
                        "hap://app/%s/index?redirect=/recent&params={\"action\":\"widget_recent_more\"}&__SRC__={packageName:%s, type:%s}",
                        packageName, "com.vivo.hybrid", "desktop_history_widget");
                break;
            case 2:
                uri = String.format(Locale.ROOT,
                        "hap://app/%s/index?redirect=/add_favorite&params={\"recentList\":[], \"action\":\"widget_favorite_add\"}&__SRC__={packageName:%s, type:%s}",
                        packageName, "com.vivo.hybrid", "desktop_history_widget");
                break;
            case 3:
                uri = String.format(Locale.ROOT, "hap://app/%s/?__SRC__={packageName:%s, type:%s}&action=auth",
                        packageName, "com.vivo.hybrid", "desktop_history_widget");
                break;
            case 4:
                uri = String.format(Locale.ROOT, "hap://app/%s/?__SRC__={packageName:%s, type:%s}&action=%s",
                        packageName, "com.vivo.hybrid", "desktop_history_widget", "recommend_launch");
                break;
            case 5:
                uri = String.format(Locale.ROOT, "hap://app/%s/?__SRC__={packageName:%s, type:%s}&action=%s",
                        packageName, "com.vivo.hybrid", "desktop_history_widget", "favorite_launch");
                break;
        }
        intent.setData(Uri.parse(uri));
        intent.putExtra("EXTRA_MODE", 4);
        return PendingIntent.getActivity(context, 111, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Explicit broadcast to RecentHistoryWidgetProvider. The loading and error panels build the
     * same intent with request code 101.
     */
    private PendingIntent createReloadBroadcast(Context context, String action) {
        Intent intent = new Intent(context, RecentHistoryWidgetProvider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 101, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Recycles each icon bitmap and clears its reference, then empties the list. Callers must not
     * read the list afterwards. A null or empty list is left as it is.
     */
    private void recycleIcons(List<HistoryWidgetAppInfo> widgetAppList) {
        if (null != widgetAppList && widgetAppList.size() > 0) {
            for (HistoryWidgetAppInfo historyWidgetAppInfo : widgetAppList) {
                if (historyWidgetAppInfo.getIcon() != null) {
                    historyWidgetAppInfo.getIcon().recycle();
                    historyWidgetAppInfo.setIcon(null);
                }
            }
            widgetAppList.clear();
        }
    }

    /**
     * Deletes the cached recommend and favourite data and the history icon directory under the app
     * cache.
     */
    public void clearHistoryCache(Context context) {
        DataShareModel.deleteData(context, "rcmd_app_data");
        DataShareModel.deleteData(context, "favorite_app_data");
        FileUtils2.deleteFile(new File(context.getCacheDir() + "/history_widget_icon/"));
    }

    /**
     * is_express is "true" for list and error panels and "false" for the unauthorized panel. Error
     * panels also report the code and message. Any other type sends an empty map, and the report
     * is sent delayed, not at once.
     */
    public static void reportHistoryWidgetEvent(int widgetUiType, int errCode, String responseMsg) {
        Map<String, String> reportDataMap = new HashMap<>();
        switch (widgetUiType) {
            case 2:
                reportDataMap.put("is_express", "true");
                reportDataMap.put("loading_type", "success");
                break;
            case 3:
            case 4:
                reportDataMap.put("is_express", "true");
                reportDataMap.put("loading_type", "fail");
                reportDataMap.put("failure_type", String.valueOf(errCode));
                reportDataMap.put("failedMsg", responseMsg);
                break;
            case 5:
                reportDataMap.put("is_express", "false");
                break;
        }
        ReportHelper2.reportSingleDelay("00264|022", reportDataMap);
    }

    /**
     * Loads the word list from the provider off the main thread and renders it on the main thread.
     */
    private class CarouselDataLoader extends AsyncTask<Void, Void, List<String>> {
        private Context context;

        public CarouselDataLoader(Context context) {
            this.context = context;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return loadCarouselData(params);
        }

        protected List<String> loadCarouselData(Void... params) {
            return loadCarouselDataFromProvider(context);
        }

        @Override
        protected void onPostExecute(List<String> result) {
            onCarouselDataLoaded(result);
        }

        /**
         * A non-empty result replaces the words. When nothing loaded and no words are cached, the
         * carousel stops. The widget is redrawn either way, with the default text if the list is
         * still empty.
         */
        protected void onCarouselDataLoaded(List<String> result) {
            if (result != null && result.size() > 0) {
                setCarouselData(result);
            } else if (carouselList.size() == 0) {
                stopCarousel();
            }
            updateCarouselWidget(context, nextCarouselText(carouselList));
        }
    }
}
