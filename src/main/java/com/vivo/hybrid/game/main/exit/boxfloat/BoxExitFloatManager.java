/*
 * Loads the exit-box ad list through the ad SDK and keeps it in a process-wide singleton. It later
 * lays the responses out on a three-column grid to report exposure coordinates and forward clicks.
 * fetchBoxExitFloatAd builds the request on an executor thread with this object as the listener.
 * onADLoaded then stores a list of six or more responses, and onAdFailed schedules up to three
 * retries. exposeFloatAds walks the stored responses, so it needs a loaded list, and it records
 * the grid origin that onItemClick uses when no touch event is given. The reporter reads the box
 * style and pop type derived here for its events.
 */
package com.vivo.hybrid.game.main.exit.boxfloat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.process.KillOtherGamesManager;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatAd;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatHelper;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatListener;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatResponse;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BoxExitFloatManager implements UnifiedVivoBoxExitFloatListener {
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static volatile BoxExitFloatManager instance;
    private UnifiedVivoBoxExitFloatAd floatAd;
    private List<UnifiedVivoBoxExitFloatResponse> responses;
    private UnifiedVivoBoxExitFloatHelper helper;
    /**
     * Set once a list of six or more responses arrives; nothing in this class clears it.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * True after each accepted list until exposeFloatAds has written coordinates for that list.
     */
    private boolean needExpose;
    private String gamePkg;
    /**
     * Counts retries; this class never resets it, so at most three retries happen for the
     * instance's lifetime.
     */
    private int retryCount;
    /**
     * True when the game was started from the host package with an ad source type; fixed at
     * construction.
     */
    private boolean nested;
    private Source startSource;

    /**
     * Cell size in pixels, computed on the first exposeFloatAds call and zero until then.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Screen position of the grid's top-left cell, from the last exposeFloatAds call.
     */
    private int originX;
    private int originY;
    /**
     * Captured at construction and used as the context for retries.
     */
    private Activity activity;

    /**
     * Reads the runtime's start source and activity once. Only startSource is filled in later, by
     * fetchBoxExitFloatAd, if it was still null.
     */
    private BoxExitFloatManager() {
        helper = new UnifiedVivoBoxExitFloatHelper();
        startSource = GameRuntime.getInstance().getStartSource();
        // Nested requires the source package to equal the host package and the type to be exactly
        // "ad" or to start with "ad_", such as "ad_1".
        if (null != startSource && "com.vivo.hybrid".equals(startSource.getPackageName())
                && !TextUtils.isEmpty(startSource.getType()) && ("ad".equals(startSource.getType()) || startSource.getType().startsWith("ad_"))) {
            nested = true;
        }
        if (null != GameRuntime.getInstance().getActivity()) {
            activity = GameRuntime.getInstance().getActivity();
        }
    }

    public static synchronized BoxExitFloatManager getInstance() {
        if (null == instance) {
            instance = new BoxExitFloatManager();
        }
        return instance;
    }

    public void fetchBoxExitFloatAd(final Context context, final String pkgName) {
        // Nothing loads on pads, for an empty package or without a context. The no-play-click
        // event goes out on the calling thread before the load is queued.
        if (GameScreenUtils.isVivoPad() || TextUtils.isEmpty(pkgName) || context == null) {
            return;
        }
        BoxExitFloatReporter.reportNoPlayClick(context, pkgName, GameRuntime.getInstance().getStartSource());
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // In the ad test environment the request uses the test package instead, and
                    // retries later pass this stored value back in.
                    gamePkg = AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : pkgName;
                    BoxAdParams.Builder params = new BoxAdParams.Builder("");
                    params.setRpkGamePkgName(gamePkg);
                    AppInfo appInfo = CacheStorage.getInstance(context).getCache(pkgName).getAppInfo();
                    // -1 is sent as the version code when the cache has no app info.
                    int versionCode = appInfo != null ? appInfo.getVersionCode() : -1;
                    params.setRpkGameVerCode(versionCode);
                    params.setScene(4);
                    params.setAdSource(3);
                    if (null == startSource) {
                        startSource = GameRuntime.getInstance().getStartSource();
                    }
                    params.setExtraParamsJSON(AdUtils.generateAdSourceString(startSource));
                    // Because this object is the listener, the result arrives in onADLoaded or
                    // onAdFailed; exceptions while building the request are only logged.
                    floatAd = new UnifiedVivoBoxExitFloatAd(context, params.build(), BoxExitFloatManager.this);
                    floatAd.loadAd();
                    LogUtils.logInfo("BoxExitFloatManager", "fetchBoxExitFloatAd appId: " + gamePkg + " mIsNested：" + nested + " source: " + startSource.toString());
                } catch (Exception e) {
                    LogUtils.logError("BoxExitFloatManager", "error", e);
                }
            }
        });
    }

    @Override
    public void onADLoaded(List<UnifiedVivoBoxExitFloatResponse> list) {
        // Lists shorter than six are dropped without changing the loaded state or starting a
        // retry.
        if (ListUtils.isEmpty(list) || list.size() < 6) {
            return;
        }
        LogUtils.logInfo("BoxExitFloatManager", "onADLoaded success... list size :" + list.size());
        responses = list;
        loaded.set(true);
        needExpose = true;
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        if (vivoAdError == null) {
            return;
        }
        LogUtils.logInfo("BoxExitFloatManager", "onAdFailed " + "vivoAdError: " + vivoAdError.toString());
        // Allows up to three retries, each fetching again 2000 ms later with the stored activity
        // and package; a null error is ignored.
        if (retryCount < 3) {
            LogUtils.logInfo("BoxExitFloatManager", "onAdFailed retry box float load!");
            retryCount++;
            WorkerThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    fetchBoxExitFloatAd(activity, gamePkg);
                }
            }, 2000L);
        }
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    public boolean isNested() {
        return nested;
    }

    public List<UnifiedVivoBoxExitFloatResponse> getResponses() {
        return responses;
    }

    public void setResponses(List<UnifiedVivoBoxExitFloatResponse> responses) {
        this.responses = responses;
    }

    public void onItemClick(Activity activity, String pkgName, MotionEvent event, UnifiedVivoBoxExitFloatResponse data, int position) {
        // items are laid out in a grid of three columns
        int row = position / 3;
        int col = position % 3;

        // Without a touch event, the click point is the top-left of the cell, built from the
        // stored origin and size. Position 4 gives row 1, column 1, so rawX is originX + itemWidth
        // and rawY is originY + itemHeight, and the local x and y repeat those values.
        int rawX = event != null ? (int) event.getRawX() : originX + col * itemWidth;
        int rawY = event != null ? (int) event.getRawY() : originY + row * itemHeight;
        int x = event != null ? (int) event.getX() : rawX;
        int y = event != null ? (int) event.getY() : rawY;
        LogUtils.logInfo("BoxExitFloatManager", "onClick RawX():" + rawX + " RawY:" + rawY + " X:" + x + " Y:" + y);
        data.onClick(activity, rawX, rawY, x, y);
        // Each click also queues a kill-other-games request whose final argument is 0, where
        // killOtherGames passes 1.
        addKillOtherGame(activity, pkgName);
    }

    public void exposeFloatAds(Context context, int originX, int originY, boolean land) {
        // Sizes are set only once: 81 dp wide, and 88 dp tall in landscape or 96 dp in portrait. A
        // later call in the other orientation keeps the first sizes.
        if (itemWidth == 0 || itemHeight == 0) {
            itemWidth = DisplayUtil.dp2px(context, 81.0F);
            itemHeight = DisplayUtil.dp2px(context, land ? 88.0F : 96.0F);
        }
        // Stored so that onItemClick can rebuild cell positions when it has no touch event.
        this.originX = originX;
        this.originY = originY;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo("BoxExitFloatManager", "exposureBoxExitFloatAd");
                // Coordinates are written once per accepted list, but exposure is sent on every
                // call. Cells fill row by row with 1-based row and column. Index 5 is row 2,
                // column 3, with left originX + 2*itemWidth, top originY + itemHeight, right
                // originX + 3*itemWidth and bottom originY + 2*itemHeight.
                if (needExpose) {
                    for (int i = 0; i < responses.size(); i++) {
                        UnifiedVivoBoxExitFloatResponse response = responses.get(i);
                        int row = i / 3;
                        int col = i % 3;
                        response.setRow(row + 1);
                        response.setCol(col + 1);
                        Rect rect = new Rect();
                        rect.left = BoxExitFloatManager.this.originX + col * itemWidth;
                        rect.top = BoxExitFloatManager.this.originY + row * itemHeight;
                        rect.right = BoxExitFloatManager.this.originX + (col + 1) * itemWidth;
                        rect.bottom = BoxExitFloatManager.this.originY + (row + 1) * itemHeight;
                        response.setExposedCoordinates(rect);
                    }
                    needExpose = false;
                }
                helper.exposure(responses);
            }
        });
    }


    /**
     * Runs on the DB worker thread and does nothing when there is no current launcher id (-1).
     */
    public void addKillOtherGame(final Activity activity, final String pkg) {
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                int id = LauncherManager.getCurrentLauncherId(activity);
                if (id == -1) {
                    return;
                }
                LogUtils.logInfo("BoxExitFloatManager", "addKillOtherGame");
                KillOtherGamesManager.getInstance().requestKillOtherGames(activity, id, pkg, android.os.Process.myPid(), activity.getClass().getSimpleName(), 1, 0);
            }
        });
    }

    /**
     * Sends the same request as addKillOtherGame except that the final argument is 1.
     */
    public void killOtherGames(final Activity activity, final String pkg) {
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                int id = LauncherManager.getCurrentLauncherId(activity);
                if (id == -1) {
                    return;
                }
                LogUtils.logInfo("BoxExitFloatManager", "killOtherGames");
                KillOtherGamesManager.getInstance().requestKillOtherGames(activity, id, pkg, android.os.Process.myPid(), activity.getClass().getSimpleName(), 1, 1);
            }
        });
    }


    public int getBoxExitStyle() {
        // The config value, default 0, is forced to 0 when a non-empty list has fewer than nine
        // responses. Seven loaded responses give style 0, while a null or empty list keeps the
        // config value.
        int boxStyle = GameConfig.getInstance().getInt("boxExitStyle", 0);
        if (!ListUtils.isEmpty(responses) && responses.size() < 9) {
            boxStyle = 0;
        }
        return boxStyle;
    }

    public String getPopType() {
        int style = getBoxExitStyle();
        String popType = "";
        // Style 1 gives "0" in landscape or "2" in portrait, style 2 gives "1" or "3", and any
        // other style gives an empty string.
        if (style == 1) {
            popType = GameRuntime.getInstance().isLand() ? "0" : "2";
        } else if (style == 2) {
            popType = GameRuntime.getInstance().isLand() ? "1" : "3";
        }
        return popType;
    }

}
