/*
 * Picks, caches and plays a local rewarded video for when no network ad is used. The constructor
 * restores the last stored config. requestLocalVideoUrl fetches a fresh config, and
 * downloadLocalVideoUrl stores its portrait and landscape files in the video cache dir, named by
 * getDigestMd5 of each URL. setAdControlVideoUrl sends a separate ad-control pair down the same
 * path with a null bean. getLocalVideoUrl picks what to play, and jumpLocalVideo handles the
 * click. playLocalVideo launches LocalVideoActivity, and onActivityResult passes its result codes
 * to the stored listener. Fields are written from executor and callback threads.
 */
package com.vivo.hybrid.game.feature.ad.localvideo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.render.GameCacheDirs;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地视频相关管理
 */

public class LocalVideoHelper implements CallbackRunnable.Callback {
    private static final String TAG = "RewardedAd-LocalVideoHelper";

    /**
     * Age limit for clearVideoCache: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms since a cached
     * file's recorded use time.
     */
    public static final long USE_TIME_CHECK_LIMIT = 7 * 24 * 60 * 60 * 1000L;//7days
    /**
     * Fallback video packaged as raw resource ad_1, used when no downloaded pair is ready or when
     * all-game debug is on.
     */
    public static final String LOCAL_VIDEO_NONET_URL = "android.resource://com.vivo.hybrid" + File.separator + R.raw.ad_1;
    public static final String WEB_ACTIVITY_NAME = "com.vivo.hybrid.game.main.webview.GameWebActivity";
    public static final String PARAM_RPK_ID = "PARAM_RPK_ID";
    public static final String PARAM_PACKAGE_NAME = "PARAM_PACKAGE_NAME";
    public static final String PARAM_H5_URL = "PARAM_H5_URL";

    /**
     * Accepted values of mCurrentJumpType; jumpLocalVideo ignores any other type.
     */
    public static final String LOCAL_VIDEO_DEEPLINK = "deeplink";
    public static final String LOCAL_VIDEO_H5 = "h5";

    /**
     * Delay in ms before requestLocalVideoDelay runs the config request.
     */
    public static final int REQUEST_LOCAL_VIDEO_DELAY_TIME = 5000;

    /**
     * Atomic because initAsync and refreshNetAsync set it on executor threads while
     * isNoNetPlayGame reads it on the caller's thread; true when the connection type is 0 or
     * below.
     */
    private AtomicBoolean mNoNet = new AtomicBoolean(false);
    /**
     * Stays false unless initAsync reaches the config read, which it skips when no config is
     * stored; in that case clearVideoCache never deletes anything.
     */
    private boolean mEnableClearCache;
    /**
     * Limits clearVideoCache to one pass per instance.
     */
    private boolean mHasClearCache;
    /**
     * Config that matches the local file paths below; set only once at least one of its files
     * exists on disk.
     */
    private GameLocalVideoBean mGameLocalVideoBean;
    /**
     * JSON stored at startup; requestLocalVideoUrl compares new responses to it but never updates
     * it.
     */
    private String mLocalVideoInfo;
    /**
     * Absolute cache paths of the config's portrait and landscape files; getLocalVideoUrl needs
     * both set before it uses either.
     */
    private String mLocalVideoPortalFile, mLocalVideoLandFile;
    private String mLocalVideoUrl;
    /**
     * Remote URL (or the built-in URI) of the video last picked by getLocalVideoUrl, kept for
     * reporting.
     */
    private String mCurrentVideoUrl;
    private String mCurrentTitle;
    private VideoAdListener mVideoAdListener;
    private com.vivo.browser.ad.video.VideoAdListener mBrowserVideoAdListener;
    /**
     * Set by getLocalVideoJumpUrl; jumpLocalVideo reads the type, so that method must run first.
     */
    private String mCurrentJumpUrl;
    private String mCurrentJumpType;
    /**
     * Despite the name, these hold local cache paths of the ad-control videos; once both are set,
     * they override the config videos, jump links and plan_name reporting.
     */
    private String mAdControlVideoPortalUrl, mAdControlVideoLandUrl;//广告控制配置的视频地址，一旦不为空，优先级最高
    /**
     * Remote ad-control URLs, reported as the current video URL when the ad-control pair plays.
     */
    private String mAdControlPUrl, mAdControlLUrl;
    /**
     * Created once and reused, so removeCallbacks in downloadNetVideoUrl keeps at most one run
     * pending.
     */
    private Runnable mDownloadRunnable;
    /**
     * Counts delayed retries; it is never reset, so once it passes 3, every later
     * downloadNetVideoUrl call returns at once.
     */
    private int mHasDownloadDelayTimes = 0;

    /**
     * Request and result codes exchanged with LocalVideoActivity; onActivityResult reacts only to
     * REQUEST_TYPE and, among results, to START, OVER, CLOSE and COMPLETE.
     */
    public @interface PlayingType {
        int REQUEST_TYPE = 30001;
        int IDLE_TYPE = 30002;
        int START_TYPE = 30003;
        int PLAING_TYPE = 30004;
        int CONFIM_TYPE = 30005;
        int CLOSE_TYPE = 30006;
        int OVER_TYPE = 30007;
        int COMPLETE_TYPE = 30008;
    }

    /**
     * Private, so the instance comes only from Hoder, and construction starts the background
     * restore.
     */
    private LocalVideoHelper() {
        initAsync();
    }

    /**
     * The holder's static field is initialised on the first getInstance call, which builds the
     * single instance.
     */
    public static class Hoder {
        public static LocalVideoHelper INSTANCE = new LocalVideoHelper();
    }

    public static LocalVideoHelper getInstance() {
        return LocalVideoHelper.Hoder.INSTANCE;
    }

    /**
     * Restores state off the calling thread. Each stored file path is adopted only if its file is
     * still on disk, so a half-cached pair leaves getLocalVideoUrl on the fallback. A parse
     * failure is logged and leaves the fields unset.
     */
    private void initAsync() {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                mLocalVideoInfo = MMKVUtils.getDefaultMMKV().getString("game_local_video_info", "");
                // With nothing stored, both the clear-cache flag and the no-network flag keep
                // their false defaults.
                if (TextUtils.isEmpty(mLocalVideoInfo)) {
                    return;
                }
                try {
                    GameLocalVideoBean gameLocalVideoBean = JSONObject.parseObject(mLocalVideoInfo, GameLocalVideoBean.class);
                    if (gameLocalVideoBean != null) {
                        File portalFile = new File(GameCacheDirs.getVideoCachePath(GameRuntime.getInstance().getActivity()), FileUtils.getDigestMd5(gameLocalVideoBean.getPortraitMaterialUrl()));
                        File landFile = new File(GameCacheDirs.getVideoCachePath(GameRuntime.getInstance().getActivity()), FileUtils.getDigestMd5(gameLocalVideoBean.getLandscapeMaterialUrl()));
                        if (portalFile.exists()) {
                            mLocalVideoPortalFile = portalFile.getAbsolutePath();
                            mGameLocalVideoBean = gameLocalVideoBean;
                        }
                        if (landFile.exists()) {
                            mLocalVideoLandFile = landFile.getAbsolutePath();
                            mGameLocalVideoBean = gameLocalVideoBean;
                        }
                    }
                    mEnableClearCache = GameConfig.getInstance().getBoolean("enableClearVideoCache", true);
                    LogUtils.logInfo(TAG, "initAsync mLocalVideoInfo:" + mLocalVideoInfo + " mLocalVideoPortalFile:" + mLocalVideoPortalFile + " mLocalVideoLandFile：" + mLocalVideoLandFile);
                    mNoNet.set(NetUtils.getConnectionType(GameRuntime.getInstance().getActivity()) <= 0);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "initAsync parse failed.", e);
                }
            }
        });
    }

    /**
     * Deletes stale files in the video cache at most once per instance. A file with no recorded
     * time gets the current time and is kept this pass. A recorded file is deleted only if it is
     * older than USE_TIME_CHECK_LIMIT and matches none of the four current local paths. Example: a
     * file recorded 8 days ago is 691,200,000 ms old, which exceeds 604,800,000, so it is removed.
     * A file recorded with 0 is never removed.
     */
    public void clearVideoCache() {
        if (!mEnableClearCache) {
            return;
        }
        if (mHasClearCache) {
            return;
        }
        // Set before the scan, so an empty or missing directory still uses up the single pass.
        mHasClearCache = true;
        File fileDir = new File(GameCacheDirs.getVideoCachePath(GameRuntime.getInstance().getActivity()));
        File[] files = fileDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                File file = files[i];
                String name = file.getName();
                if (MMKVUtils.getLocalVideoCacheMMKV().contains(name)) {
                    String filePath = file.getAbsolutePath();
                    long fileUseTime = MMKVUtils.getLocalVideoCacheMMKV().getLong(name, 0L);
                    if (!TextUtils.equals(filePath, mLocalVideoPortalFile) && !TextUtils.equals(filePath,
                            mLocalVideoLandFile) && !TextUtils.equals(filePath, mAdControlVideoLandUrl) && !TextUtils.equals(filePath, mAdControlVideoPortalUrl) && fileUseTime != 0L && (System.currentTimeMillis() - fileUseTime > USE_TIME_CHECK_LIMIT)) {
                        LogUtils.logWarning(TAG, "rmRF file:" + filePath + " mEnableClearCache:" + mEnableClearCache);
                        if (mEnableClearCache) {
                            FileUtils.rmRF(file);
                        }
                    }
                } else {
                    // Files first seen here start their 7-day age now rather than being deleted at
                    // once.
                    MMKVUtils.getLocalVideoCacheMMKV().putLong(name, System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Hook run by the CallbackRunnable from requestLocalVideoDelay.
     */
    @Override
    public void callback() {
        requestLocalVideoUrl();
    }

    public void requestLocalVideoDelay() {
        WorkerThread.runDelay(new CallbackRunnable(this), REQUEST_LOCAL_VIDEO_DELAY_TIME);
    }

    /**
     * Fetches the excitation config with the start source as parameters. The transformer keeps
     * only the first element of the JSON array. It stores that element in MMKV when it differs
     * from the startup copy and returns it as a bean. Any parse failure, including an empty array,
     * gives null, so nothing is downloaded. A missing or finishing activity skips the request.
     */
    public void requestLocalVideoUrl() {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        if (GameRuntime.getInstance().getStartSource() != null) {
            param.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            param.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        HttpClientFactory.create(activity).setMethod(3)
                .setParams(param)
                .setUrl("https://config.game.example/api/engine/ad/excitation/config")
                .setResultType(String.class)
                .transform(new Transformer<String, GameLocalVideoBean>() {
                    @Override
                    public GameLocalVideoBean apply(String data) {
                        try {
                            JSONArray gameLocalVideoArray = JSONArray.parseArray(data);
                            if (gameLocalVideoArray.get(0) != null) {
                                String localVideoInfo = gameLocalVideoArray.get(0).toString();
                                GameLocalVideoBean gameLocalVideoBean = JSONObject.parseObject(localVideoInfo, GameLocalVideoBean.class);
                                if (gameLocalVideoBean == null) {
                                    return null;
                                }
                                // The check is against the startup string, which is never
                                // refreshed, so a new config is written again on every request.
                                if (TextUtils.isEmpty(mLocalVideoInfo) || !mLocalVideoInfo.equals(localVideoInfo)) {
                                    MMKVUtils.getDefaultMMKV().putString("game_local_video_info", localVideoInfo);
                                }
                                return gameLocalVideoBean;
                            }
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "GameLocalVideoBean parse failed.", e);
                        }
                        return null;
                    }
                })
                .callback(new SimpleRequestCallback<GameLocalVideoBean>() {
                    @Override
                    public void onRequestError(int code, String error) {
                        LogUtils.logWtf(TAG, " onRequestError: " + code + " error:" + error);
                    }

                    @Override
                    public void onRequestFinish(GameLocalVideoBean gameLocalVideoBean) {
                        LogUtils.logInfo(TAG, " onRequestFinish scucess: " + gameLocalVideoBean);
                        // Passing the non-null bean routes the download results into the config
                        // fields, not the ad-control fields.
                        if (gameLocalVideoBean != null) {
                            downloadLocalVideoUrl(gameLocalVideoBean.getPortraitMaterialUrl(), gameLocalVideoBean.getLandscapeMaterialUrl(), gameLocalVideoBean);
                        }
                    }
                }).execute();
    }

    /**
     * 下载本地视频
     */
    public void downloadLocalVideoUrl(String pUrl, String lUrl, GameLocalVideoBean gameLocalVideoBean) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File pFile = new File(GameCacheDirs.getVideoCachePath(GameRuntime.getInstance().getActivity()), FileUtils.getDigestMd5(pUrl));
                    File lFile = new File(GameCacheDirs.getVideoCachePath(GameRuntime.getInstance().getActivity()), FileUtils.getDigestMd5(lUrl));

                    if (!pFile.exists()) {
                        downloadNetVideoUrl(pUrl, pFile.getAbsolutePath(), false, gameLocalVideoBean);
                    } else {
                        if (gameLocalVideoBean != null) {
                            mLocalVideoPortalFile = pFile.getAbsolutePath();
                            mGameLocalVideoBean = gameLocalVideoBean;
                        } else {
                            mAdControlVideoPortalUrl = pFile.getAbsolutePath();
                        }
                    }
                    if (!lFile.exists()) {
                        downloadNetVideoUrl(lUrl, lFile.getAbsolutePath(), true, gameLocalVideoBean);
                    } else {
                        if (gameLocalVideoBean != null) {
                            mLocalVideoLandFile = lFile.getAbsolutePath();
                            mGameLocalVideoBean = gameLocalVideoBean;
                        } else {
                            mAdControlVideoLandUrl = lFile.getAbsolutePath();
                        }
                    }
                    MMKVUtils.getLocalVideoCacheMMKV().putLong(pFile.getName(), System.currentTimeMillis());
                    MMKVUtils.getLocalVideoCacheMMKV().putLong(lFile.getName(), System.currentTimeMillis());
                    // Runs after the paths above are set, so the files just adopted are excluded
                    // from deletion.
                    clearVideoCache();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "downloadNetVideoUrl failed", e);
                }
            }
        });
    }

    /**
     * Downloads one file through a Hybrid request with a 120 s timeout, but only after the game's
     * first frame has shown. Until then, the call is retried every 60 s. Example: the retry
     * counter goes 1, 2, 3 on calls that check the frame again; the fourth retry sees 4 > 3 and
     * stops. A success code of 0 counts only if the file then exists, and the isLand and null-bean
     * flags choose which field gets its path.
     */
    private void downloadNetVideoUrl(String downloadUrl, String cachePath, boolean isLand, GameLocalVideoBean gameLocalVideoBean) {
        if (mHasDownloadDelayTimes > 3) {
            return;
        }
        if (!GameRuntime.getInstance().isFirstFrameShow()) {
            if (mDownloadRunnable == null) {
                mDownloadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mHasDownloadDelayTimes++;
                        downloadNetVideoUrl(downloadUrl, cachePath, isLand, gameLocalVideoBean);
                    }
                };
            }
            // Cancels the pending run first, so the landscape call made right after the portrait
            // call replaces it rather than queuing a second one.
            WorkerThread.removeCallbacks(mDownloadRunnable);
            WorkerThread.runDelay(mDownloadRunnable, 60 * 1000L);
            return;
        }
        LogUtils.logInfo(TAG, "downloadNetVideoUrl downloadUrl:" + downloadUrl + " filePath:" + cachePath);
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        Request request = new Request("downloadLocalVideo");
        request.addParam("downloadUrl", downloadUrl);
        request.addParam("filePath", cachePath);
        Hybrid.execute(activity, request, new Hybrid.Callback() {
            @Override
            public void callback(int code, String result) {
                // Non-zero codes are ignored, leaving the field unset so getLocalVideoUrl keeps
                // its previous choice.
                if (code == 0) {
                    try {
                        LogUtils.logInfo(TAG, "callback: success");
                        File file = new File(cachePath);
                        if (file.exists()) {
                            if (gameLocalVideoBean != null) {
                                if (isLand) {
                                    mLocalVideoLandFile = file.getAbsolutePath();
                                } else {
                                    mLocalVideoPortalFile = file.getAbsolutePath();
                                }
                                mGameLocalVideoBean = gameLocalVideoBean;
                            } else {
                                if (isLand) {
                                    mAdControlVideoLandUrl = file.getAbsolutePath();
                                } else {
                                    mAdControlVideoPortalUrl = file.getAbsolutePath();
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "downloadNetVideoUrl failed", e);
                    }
                }
            }
        }, 120 * 1000L);
    }

    /**
     * 返回当前可播放的视频地址，无可用视频时使用内置视频
     */
    public String getLocalVideoUrl() {
        if (DebugManager.getInstance().getIsAllGameDebug()) {
            mCurrentVideoUrl = LOCAL_VIDEO_NONET_URL;
            mCurrentTitle = "本地调试";
            return LOCAL_VIDEO_NONET_URL;
        }
        if (!TextUtils.isEmpty(mAdControlVideoPortalUrl) && !TextUtils.isEmpty(mAdControlVideoLandUrl)) {
            // Reports the remote ad-control URL but returns the local path of the same
            // orientation.
            mCurrentVideoUrl = GameRuntime.getInstance().isLand() ? mAdControlLUrl : mAdControlPUrl;
            mCurrentTitle = "广告管控";
            return GameRuntime.getInstance().isLand() ? mAdControlVideoLandUrl : mAdControlVideoPortalUrl;
        }
        if (mGameLocalVideoBean != null && !TextUtils.isEmpty(mLocalVideoPortalFile) && !TextUtils.isEmpty(mLocalVideoLandFile)) {
            mLocalVideoUrl = GameRuntime.getInstance().isLand() ? mLocalVideoLandFile : mLocalVideoPortalFile;
            mCurrentVideoUrl = GameRuntime.getInstance().isLand() ? mGameLocalVideoBean.getLandscapeMaterialUrl() : mGameLocalVideoBean.getPortraitMaterialUrl();
            mCurrentTitle = mGameLocalVideoBean.getTitle();
        }

        if (TextUtils.isEmpty(mLocalVideoUrl)) {
            LogUtils.logWarning(TAG, "getLocalVideoUrl local: " + LOCAL_VIDEO_NONET_URL);
            mCurrentVideoUrl = LOCAL_VIDEO_NONET_URL;
            mCurrentTitle = "无网";
            return LOCAL_VIDEO_NONET_URL;
        } else {
            LogUtils.logWarning(TAG, "getLocalVideoUrl : " + mLocalVideoUrl);
        }

        return mLocalVideoUrl;
    }

    public String getCurrentVideoUrl() {
        return mCurrentVideoUrl;
    }

    /**
     * Returns "" for the ad-control pair, which has no jump link. Otherwise it returns the bean's
     * link for the current orientation, or "" with no bean. It also stores the link type that
     * jumpLocalVideo needs.
     */
    public String getLocalVideoJumpUrl() {
        mCurrentJumpUrl = "";
        if (!TextUtils.isEmpty(mAdControlVideoPortalUrl) && !TextUtils.isEmpty(mAdControlVideoLandUrl)) {
            return "";
        }
        if (mGameLocalVideoBean != null) {
            mCurrentJumpUrl = GameRuntime.getInstance().isLand() ? mGameLocalVideoBean.getLandscapeJumpLink() : mGameLocalVideoBean.getPortraitJumpLink();
            mCurrentJumpType = GameRuntime.getInstance().isLand() ? mGameLocalVideoBean.getLandscapeJumpLinkType() : mGameLocalVideoBean.getPortraitJumpLinkType();
        }
        return mCurrentJumpUrl;
    }

    /**
     * Records the remote ad-control URLs, adopts any already-cached files at once, and queues
     * downloads for the rest with a null bean so results land in the ad-control paths.
     */
    public void setAdControlVideoUrl(String pUrl, String lUrl) {
        mAdControlPUrl = pUrl;
        mAdControlLUrl = lUrl;
        File pFile = new File(GameCacheDirs.getVideoCachePath(GameRuntime.getInstance().getActivity()), FileUtils.getDigestMd5(pUrl));
        File lFile = new File(GameCacheDirs.getVideoCachePath(GameRuntime.getInstance().getActivity()), FileUtils.getDigestMd5(lUrl));
        if (pFile.exists()) {
            mAdControlVideoPortalUrl = pFile.getAbsolutePath();
        }
        if (lFile.exists()) {
            mAdControlVideoLandUrl = lFile.getAbsolutePath();
        }
        downloadLocalVideoUrl(pUrl, lUrl, null);
    }

    /**
     * Opens the click target for the current jump type: h5 opens the in-package web activity by
     * class name with the app id and URL, and deeplink opens the URL. Deeplinks with the vmini
     * prefix go through openDeepLink and fall back to launching the app-center package; others use
     * ACTION_VIEW. It returns false for an empty URL, the ad-control pair, an unknown type, or a
     * failed start, which also shows a toast.
     */
    public boolean jumpLocalVideo(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!TextUtils.isEmpty(mAdControlVideoPortalUrl) && !TextUtils.isEmpty(mAdControlVideoLandUrl)) {
            return false;
        }
        if (!TextUtils.isEmpty(mCurrentJumpType) && (LOCAL_VIDEO_H5.equals(mCurrentJumpType) || LOCAL_VIDEO_DEEPLINK.equals(mCurrentJumpType))) {
            try {
                LogUtils.logInfo(TAG, "localVideoJump :" + url);
                if (LOCAL_VIDEO_H5.equals(mCurrentJumpType)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(context.getPackageName(), WEB_ACTIVITY_NAME));
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(PARAM_PACKAGE_NAME, GameRuntime.getInstance().getAppId());
                    intent.putExtra(PARAM_H5_URL, url);
                    // NEW_TASK is needed because the context may not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    if (url.startsWith("vmini://app.example")) {
                        if (!GameStartHelper.openDeepLink(context, url)) {
                            GameStartHelper.launchApp(context, "com.vivo.minigamecenter");
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "jumpLocalVideo failed", e);
                ToastUtils.makeToast(context,
                        context.getString(
                                R.string.features_game_deeplinkjump_fail),
                        Toast.LENGTH_SHORT
                )
                        .show();
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * The refresh is asynchronous, so the value returned comes from the previous refresh or from
     * initAsync, not from this call.
     */
    public boolean isNoNetPlayGame(Context context) {
        refreshNetAsync();
        // 每次都要异步更新无网状态
        return mNoNet.get() && isNoNetEnter();
    }

    /**
     * True only when offscreen render mode is off and the start source matches one of two fixed
     * type and package pairs; a missing source is replaced by an empty Source so the comparisons
     * do not fail.
     */
    public boolean isNoNetEnter() {
        boolean isAdAlive = GameRuntime.getInstance().isOffscreenRenderMode();
        Source source = GameRuntime.getInstance().getStartSource();
        if (source == null) {
            source = new Source();
        }
        boolean isCacheSource = ("m_cache_games".equals(source.getType()) && "com.vivo.minigamecenter".equals(source.getPackageName()));
        boolean isListOutSource = ("list_outnet".equals(source.getType()) && "com.vivo.quickgamecenter".equals(source.getPackageName()));
        return !isAdAlive && (isCacheSource || isListOutSource);
    }

    private void refreshNetAsync() {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                mNoNet.set(NetUtils.getConnectionType(GameRuntime.getInstance().getActivity()) <= 0);
            }
        });
    }

    /**
     * Stores the listener for onActivityResult, launches the player in the current orientation,
     * and then refreshes the config in the background for the next play.
     */
    public void playLocalVideo(Activity activity, String url, VideoAdListener videoAdListener) {
        mVideoAdListener = videoAdListener;
        LocalVideoActivity.launch(activity, activity.getResources().getConfiguration().orientation, url);
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                LocalVideoHelper.this.requestLocalVideoUrl();
            }
        });
    }

    /** playLocalVideo for a browser ad feature: the local video's results go to its listener. */
    public void playLocalVideoBrowser(Activity activity, String url,
            com.vivo.browser.ad.video.VideoAdListener videoAdListener) {
        // Clears the game listener so onActivityResult sends results only to the browser listener.
        mVideoAdListener = null;
        mBrowserVideoAdListener = videoAdListener;
        LocalVideoActivity.launch(activity, activity.getResources().getConfiguration().orientation, url);
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                LocalVideoHelper.this.requestLocalVideoUrl();
            }
        });
    }

    /**
     * Sends one report with app id, start source, video and jump URLs when present, and
     * material_type "0" for landscape or "1" for portrait. plan_name is skipped only when both
     * ad-control paths are set, as those videos have no plan.
     */
    public void reportLocalVideoPlayAndClick(Context context, String eventName, String currentVideoUrl, String jumpUrl) {
        Map<String, String> valueMaps = new HashMap<>();
        valueMaps.put("package", GameRuntime.getInstance().getAppId());

        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            valueMaps.put("source_pkg", source.getPackageName());
            valueMaps.put("source_type", source.getType());
        }
        if (!TextUtils.isEmpty(currentVideoUrl)) {
            valueMaps.put("video_url", currentVideoUrl);
        }
        if (!TextUtils.isEmpty(jumpUrl)) {
            valueMaps.put("jump_url", jumpUrl);
        }

        if ((TextUtils.isEmpty(mAdControlVideoPortalUrl) || TextUtils.isEmpty(mAdControlVideoLandUrl)) && !TextUtils.isEmpty(mCurrentTitle)) {
            //广告管控下发的视频不需要上报plan_name字段，其他地方都需要上报
            valueMaps.put("plan_name", mCurrentTitle);
        }
        valueMaps.put("material_type", GameRuntime.getInstance().isLand() ? "0" : "1");
        GameReportHelper.reportSingle(context, eventName, valueMaps, false);
    }

    /**
     * Turns the player's result codes into listener calls. CLOSE and COMPLETE end the session by
     * dropping the listener, so later results are ignored. The game listener also gets
     * onRewardVerify before the close-after-complete call. Other codes do nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PlayingType.REQUEST_TYPE && mVideoAdListener != null) {
            switch (resultCode) {
                case PlayingType.START_TYPE:
                    mVideoAdListener.onVideoStart();
                    break;
                case PlayingType.OVER_TYPE:
                    mVideoAdListener.onVideoCompletion();
                    break;
                case PlayingType.CLOSE_TYPE:
                    mVideoAdListener.onVideoClose(0);
                    mVideoAdListener = null;
                    break;
                case PlayingType.COMPLETE_TYPE:
                    mVideoAdListener.onRewardVerify();
                    mVideoAdListener.onVideoCloseAfterComplete();
                    mVideoAdListener = null;
                    break;
                default:
                    break;
            }
        }
        if (requestCode == PlayingType.REQUEST_TYPE && mBrowserVideoAdListener != null) {
            switch (resultCode) {
                case PlayingType.START_TYPE:
                    mBrowserVideoAdListener.onVideoStart();
                    break;
                case PlayingType.OVER_TYPE:
                    mBrowserVideoAdListener.onVideoCompletion();
                    break;
                case PlayingType.CLOSE_TYPE:
                    mBrowserVideoAdListener.onVideoClose(0);
                    mBrowserVideoAdListener = null;
                    break;
                case PlayingType.COMPLETE_TYPE:
                    mBrowserVideoAdListener.onVideoCloseAfterComplete();
                    mBrowserVideoAdListener = null;
                    break;
                default:
                    break;
            }
        }
    }


}
