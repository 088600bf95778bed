/*
 * Hosts a short-drama player page in a WebView and keeps per-episode lock state for it. onCreate
 * reads the parcelable params, fetches the listeners from the global registry and requests episode
 * detail. The asynchronous result builds the episode list with lock flags, stores the unlocked set
 * in FileLruCache, then either loads the bundled page or pushes an update through callH5. The page
 * calls back through the djAdScript bridge into the DramaJsCallback methods, which track the
 * current episode, answer lock queries and open a reward dialog for locked episodes. A verified
 * reward video unlocks a run of episodes and the next onResume tells the page; onDestroy saves the
 * cache, reports stay time and unregisters the listeners.
 */
package com.vivo.mobilead.unified.dj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.DramaRequestManager;
import com.vivo.ad.mobilead.FileLruCache;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.ShortPlayEpisode;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.HtmlWebChromeClient;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DataReporter;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.video.BiddingVideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;
import com.vivo.mobilead.web.AdWebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DramaDetailFragment extends Fragment implements DramaJsCallback {

    /**
     * Supplies the free and reward counts and the listeners; its two listener fields are replaced
     * in onCreate from the global registry.
     */
    private VDJDramaDetailConfig config;

    /**
     * Set only when the fragment's context is an Activity; while it is null the unlock dialog is
     * never created.
     */
    private Activity activity;

    private CommonWebView webView;

    private ProgressBar progressBar;

    private TextView titleView;

    private VDJViewDramaDetailParams params;

    /**
     * Keys are episode numbers as strings and a false value marks an episode as playable; stays
     * null until a detail response is accepted.
     */
    private Map<String, Boolean> lockMap;

    /**
     * Last detail response whose index matched; its jsonObject is the payload sent to the page and
     * its ids feed reporting and the reward request.
     */
    private ShortPlayEpisode adData;

    /**
     * True until the page first calls getEpisodeInfo; while true, a detail result loads the page
     * rather than updating it.
     */
    private boolean firstLoad = true;

    //是否需要刷新h5
    private boolean needsH5Refresh;
    /**
     * Episode the page is on; most bridge calls overwrite it, and each response is compared
     * against it to drop stale ones.
     */
    private int episodeIndex;
    private RewardUnlockDialog rewardDialog;

    /**
     * Replaced on each watch tap; videoListener shows it as soon as it loads.
     */
    private VivoVideoAd rewardVideoAd;

    //短剧状态
    private int dramaState;

    //定义免费集数（1-set）集
    private int freeSet = 5;
    //是否在短剧相册中
    private boolean galleryOpen;
    //激励解锁集数，默认2
    private int rewardSkipSet = 2;

    //埋点数据
    private int playCount;
    /**
     * Start of the most recent play, so the stay time reported in onDestroy counts only from the
     * last episode begun.
     */
    private long playStartTime;

    @Override
    public String getEpisodeInfo(int index) {
        episodeIndex = index;
        dramaState = AdEventModel.DramaState.EPISODE.getValue();
        //首次调用时详情已在onCreate中请求，只刷新标题
        if (!firstLoad) {
            requestDetail();
        } else {
            // JavaScript interface calls arrive on the WebView's bridge thread, so view work is
            // handed to the main thread through TaskExecutor instead of being done here.
            TaskExecutor.runOnUiThread(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    refreshTitle();
                }
            });
        }
        firstLoad = false;
        // The page gets its data later through callH5, so nothing is returned here.
        return "";
    }

    @Override
    public void onDJVideoPause(int index) {
    }

    @Override
    public void closeDJWebView(int index) {
    }

    @Override
    public String isLock(int index) {
        this.episodeIndex = index;
        // The local becomes true when the map stores false for this episode, that is when it is
        // unlocked; the returned data field is its negation, so for a locked or unknown episode
        // data is true and the dialog below opens, and with lockMap still null every episode
        // counts as locked.
        boolean isLock = false;
        if (lockMap != null) {
            //表中值为false表示已解锁
            isLock = Boolean.FALSE.equals(lockMap.get(String.valueOf(index)));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", !isLock);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        if (!isLock) {
            TaskExecutor.runOnUiThread(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    // titleView and the dialog must be used on the main thread.
                    titleView.setText(String.format("第%d集", episodeIndex));
                    showUnlockDialog(episodeIndex);
                }
            });
        }
        return jsonObject.toString();
    }

    @Override
    public void openDramaGallery(int index) {
        // The page passes 1 when its gallery opens and any other value when it closes;
        // consumeGalleryBack reads this flag.
        this.galleryOpen = index == 1;
    }

    @Override
    public void onDramaSwitch(int index) {
        episodeIndex = index;
    }

    @Override
    public void onDJVideoPlay(int index) {
        if (config != null && config.mListener != null) {
            config.mListener.onDJVideoPlay(index);
        }
        if (adData != null) {
            // The flag tells the report whether the episode is free, e.g. with freeSet 5 index 5
            // is free and index 6 is not.
            DataReporter.reportUnlock(adData.sourceChannel, GlobalConfig2.getInstance().getSourceId(), index <= freeSet);
        }
        playCount++;
        playStartTime = System.currentTimeMillis();
    }

    @Override
    public void onDJVideoError(int index) {
        if (config != null && config.mListener != null) {
            config.mListener.onDJVideoError(index);
        }
    }

    @Override
    public void onDJVideoCompletion(int index) {
        if (config != null && config.mListener != null) {
            config.mListener.onDJVideoCompletion(index);
        }
    }

    @Override
    public void onDJVideoOver(int index) {
        if (config != null && config.mListener != null) {
            config.mListener.onDJVideoOver(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Written by DramaViewImpl.getFragment under the same "key" argument.
            params = bundle.getParcelable("key");
            if (params != null) {
                config = params.detailConfig;
                episodeIndex = params.index;
                if (config != null) {
                    this.freeSet = config.mFreeSet;
                    this.rewardSkipSet = config.mRewardSkipSet;
                    //处理一下回调
                    DJVBaseListener adListener = GlobalConfig2.getInstance().getUnifiedAd(params.sessionId + "adListener");
                    if (adListener instanceof IDJVAdListener) {
                        config.mAdListener = (IDJVAdListener) adListener;
                    }
                    DJVBaseListener baseListener = GlobalConfig2.getInstance().getUnifiedAd(params.sessionId + "Listener");
                    if (baseListener instanceof IDJVDramaListener) {
                        config.mListener = (IDJVDramaListener) baseListener;
                    }
                }

                // Below Android 6 the listener gets code 5 and the method returns before the cache
                // opens or any request starts, so no page is loaded, since loading happens only in
                // the request callbacks.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (config != null && config.mListener != null) {
                        config.mListener.onDJXRequestFail(5, "暂不支持安卓5及以下设备", episodeIndex);
                    }
                    return;
                }
                // Opened before the first request so onDetailLoaded can read the saved unlocks for
                // this source id.
                FileLruCache.getInstance().open(GlobalConfig2.getInstance().getSourceId());
                requestDetail();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists lock state written during this session.
        FileLruCache.getInstance().save();
        destroyWebView();
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
        if (adData != null) {
            // Zero when nothing ever played; e.g. last play at 10000 ms and destroy at 70000 ms
            // reports 60000 ms.
            DataReporter.reportStay(playCount, playStartTime > 0 ? System.currentTimeMillis() - playStartTime : 0, adData.sourceChannel, episodeIndex <= freeSet);
        }
        if (params != null) {
            // Removes the two registry entries DramaViewImpl added for this session.
            GlobalConfig2.getInstance().removeUnifiedAd(params.sessionId + "adListener");
            GlobalConfig2.getInstance().removeUnifiedAd(params.sessionId + "Listener");
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            // The WebView is paused before super.onPause and resumed before super.onResume.
            webView.pauseWebView();
        }
        super.onPause();
        if (config != null && config.mListener != null) {
            config.mListener.onDJVideoPause(episodeIndex);
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.resumeWebView();
        }
        super.onResume();
        // Set by unlockEpisodes after a reward; the page learns of the unlock only on the next
        // resume.
        if (needsH5Refresh) {
            needsH5Refresh = false;
            if (webView != null) {
                // Two-argument form: state and episode, no payload.
                String jsUrl = "javascript:callH5(" + dramaState + "," + episodeIndex + ");";
                webView.evaluateJavascript(jsUrl, null);
            }
        }
    }

    private View buildLayout() {
        Context context = getContext();
        webView = new CommonWebView(context, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setWebChromeClient(new HtmlWebChromeClient(getContext()));
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            // Lets the page start video without a tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebViewClient(new AdWebViewClient(getContext(), webView, webView, false) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner stays over the WebView until the page has finished loading.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        DJJsInterfaceImpl djJsInterface = new DJJsInterfaceImpl();
        //设置代理
        djJsInterface.setDelegate(this);
        // The page reaches the bridge under the global name djAdScript, and its DramaJsCallback
        // calls are delegated to this fragment.
        webView.addJavascriptInterface(djJsInterface, "djAdScript");

        ImageView backView = new ImageView(getContext());
        // A generated id is needed so the title can be placed RIGHT_OF and ALIGN_TOP this view.
        backView.setId(AdMarkLogoInserter.generateId());
        backView.setImageDrawable(AssetsTool.getDrawable(getContext(), "vivo_module_biz_icon_back_white.png"));
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPxByTypedValue(getContext(), 14),
                DisplayUtils.dpToPxByTypedValue(getContext(), 24));
        backParams.leftMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 24);
        backParams.topMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 20);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backView.setLayoutParams(backParams);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config != null && config.mListener != null) {
                    // The back button only notifies the host; the fragment itself does nothing
                    // else.
                    config.mListener.onBackBtnClick(episodeIndex);
                }
            }
        });

        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, backView.getId());
        titleParams.addRule(RelativeLayout.ALIGN_TOP, backView.getId());
        titleParams.leftMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 16);
        titleParams.topMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 1);
        titleView.setLayoutParams(titleParams);

        progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addView(webView);
        layout.addView(backView);
        layout.addView(titleView);
        // Added last so the spinner draws above the WebView.
        layout.addView(progressBar, progressParams);

        return layout;
    }

    private void requestDetail() {
        // Each call makes a new callback; a response for an episode other than the current one is
        // dropped in onDetailLoaded.
        DramaRequestManager.getInstance().requestEpisode(params.id, episodeIndex, new RequestCallback(this));
    }

    static class RequestCallback implements AdRequestTasks.ResultCallback<ShortPlayEpisode> {

        /**
         * Weak so a pending request does not keep the fragment reachable; once it is collected the
         * result is ignored.
         */
        private WeakReference<DramaDetailFragment> target;

        public RequestCallback(DramaDetailFragment fragment) {
            target = new WeakReference<>(fragment);
        }

        @Override
        public void onResult(ShortPlayEpisode drama) {
            DramaDetailFragment fragment = target.get();
            if (fragment != null) {
                fragment.onDetailLoaded(drama);
            }
        }

        @Override
        public void onError(int code, String message) {
            DramaDetailFragment fragment = target.get();
            if (fragment != null) {
                fragment.onRequestFailed(code, message);
            }
        }
    }

    /**
     * Each overridden callback forwards to the host's ad listener when one is set; load success
     * also shows the ad, and both reward variants unlock episodes first.
     */
    private VideoAdListener videoListener = new VideoAdListener() {

        @Override
        public void onAdFailed(VivoAdError error) {
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onAdFailed(error);
            }
        }

        @Override
        public void onAdLoad() {
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onAdLoad();
            }
            if (rewardVideoAd != null) {
                // The ad is shown as soon as it loads, with no separate show step.
                rewardVideoAd.showAd(getActivity());
            }
        }

        @Override
        public void onAdClick(ClickInfo info) {
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onAdClick(info);
            }
        }

        @Override
        public void onVideoCached() {
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onVideoCached();
            }
        }

        @Override
        public void onVideoStart() {
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onVideoStart();
            }
        }

        @Override
        public void onVideoCompletion() {
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onVideoCompletion();
            }
        }

        @Override
        public void onVideoClose(int playTime) {
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onVideoClose(playTime);
            }
        }

        @Override
        public void onVideoCloseAfterComplete() {
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onVideoCloseAfterComplete();
            }
        }

        @Override
        public void onVideoError(VivoAdError error) {
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onVideoError(error);
            }
        }

        @Override
        public void onRewardVerify() {
            // Episodes are unlocked before the host is notified.
            onRewardVerified();
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onRewardVerify();
            }
        }

        @Override
        public void onRewardVerify(int price) {
            onRewardVerified();
            if (config != null && config.mAdListener != null) {
                config.mAdListener.onRewardVerify(price);
            }
        }
    };

    private void onRewardVerified() {
        // Dismissed only while the activity is still running.
        if (rewardDialog != null && rewardDialog.isShowing() && !isActivityFinishing()) {
            rewardDialog.dismiss();
        }
        unlockEpisodes(episodeIndex);
    }

    //解锁激励集数
    private void unlockEpisodes(int start) {
        // No-op until a detail response has been accepted.
        if (adData == null) return;
        try {
            // Marks rewardSkipSet episodes from start onward as unlocked, e.g. start 6 and
            // rewardSkipSet 2 gives keys "6" and "7"; any exception is logged and leaves
            // needsH5Refresh and dramaState unchanged.
            for (int i = 0; i < rewardSkipSet; i++) {
                lockMap.put(String.valueOf(start + i), false);
            }
            FileLruCache.getInstance().put(String.valueOf(adData.shortplayId), lockMap);
            // onResume sends UNLOCK_SUCCESS to the page when this flag is set.
            needsH5Refresh = true;
            dramaState = AdEventModel.DramaState.UNLOCK_SUCCESS.getValue();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }


    private void onDetailLoaded(final ShortPlayEpisode episode) {
        if (episode != null) {
            try {
                // A response for an episode the page has since left is discarded.
                if (episode.index != episodeIndex) {
                    Logger.debug("VDJDramaDetailFragment", "异步接口和当前index不一致");
                    return;
                }
                if (lockMap != null) {
                    // The map is rebuilt from the cache on each accepted response.
                    lockMap.clear();
                }
                // Saved unlocks for this drama, read back as a comma-separated list of episode
                // keys.
                String value = FileLruCache.getInstance().get(String.valueOf(episode.shortplayId));
                if (!TextUtils.isEmpty(value)) {
                    String[] split = value.split(",");
                    if (split.length > 0) {
                        if (lockMap == null) {
                            lockMap = new HashMap<>(split.length);
                        }
                        for (String id : split) {
                            lockMap.put(id, false);
                        }
                    }

                    JSONArray array = new JSONArray();
                    // Episodes are numbered from 1: with total 10, freeSet 5 and saved keys "7,8",
                    // episodes 1 to 5, 7 and 8 get isLock false and 6, 9 and 10 get true, and each
                    // unlocked number is kept in lockMap before it is written back.
                    for (int i = 0; i < episode.total; i++) {
                        int index = i + 1;
                        JSONObject jo = new JSONObject();
                        jo.put("index", index);
                        //设置锁状态
                        if (i < freeSet) {
                            jo.put("isLock", false);
                            lockMap.put(String.valueOf(index), false);
                        } else {
                            boolean isUnlock = lockMap.containsKey(String.valueOf(index));
                            jo.put("isLock", !isUnlock);
                            if (isUnlock) {
                                lockMap.put(String.valueOf(index), false);
                            }
                        }
                        array.put(i, jo);
                    }
                    attachEpisodeList(episode, array);
                    //更新锁状态信息
                    FileLruCache.getInstance().put(String.valueOf(episode.shortplayId), lockMap);
                } else {
                    // The map was just cleared or created, so with nothing cached only episodes 1
                    // to freeSet become unlocked.
                    if (lockMap == null) {
                        lockMap = new HashMap<>(freeSet);
                    }
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < episode.total; i++) {
                        JSONObject jo = new JSONObject();
                        int index = i + 1;
                        jo.put("index", index);
                        //设置锁状态
                        if (i < freeSet) {
                            jo.put("isLock", false);
                            lockMap.put(String.valueOf(index), false);
                        } else {
                            boolean isUnlock = lockMap.containsKey(String.valueOf(index));
                            jo.put("isLock", !isUnlock);
                            if (isUnlock) {
                                lockMap.put(String.valueOf(index), false);
                            }
                        }
                        array.put(i, jo);
                    }
                    attachEpisodeList(episode, array);
                    //更新锁状态信息
                    FileLruCache.getInstance().put(String.valueOf(episode.shortplayId), lockMap);
                }
                // Stored only after the list is attached, so notifyH5 sends the wrapped payload.
                adData = episode;

                TaskExecutor.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        // Before the page has called getEpisodeInfo the bundled page is loaded
                        // with the drama id and index; afterwards the title and page are updated
                        // in place.
                        if (firstLoad) {
                            String url = String.format("file:///android_asset/index.html?shortId=%1$d&index=%2$d", params.id, episodeIndex);
                            webView.loadUrl(url);
                        } else {
                            refreshTitle();
                        }
                        if (config != null && config.mListener != null) {
                            config.mListener.onDJXRequestSuccess(episodeIndex);
                        }
                    }
                });
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            }
        }
    }

    private void refreshTitle() {
        //更新标题
        titleView.setText(String.format("第%d集", episodeIndex));
        notifyH5();
    }

    private void notifyH5() {
        if (webView == null) return;
        // Skips the update when the held response is for another episode.
        if (adData != null && adData.index != episodeIndex) {
            Logger.debug("VDJDramaDetailFragment", "异步接口和当前index不一致");
            return;
        }
        String jsUrl;
        if (dramaState == AdEventModel.DramaState.EPISODE.getValue()) {
            // Only the EPISODE state carries the payload; a JSONObject concatenated into the
            // script becomes its JSON text, or null when no data has arrived.
            JSONObject jsonObject = adData != null ? adData.jsonObject : null;
            jsUrl = "javascript:callH5(" + dramaState + "," + episodeIndex + "," + jsonObject + ");";
        } else {
            jsUrl = "javascript:callH5(" + dramaState + "," + episodeIndex + ");";
        }
        Logger.print("jsUrl = " + jsUrl);
        webView.evaluateJavascript(jsUrl, null);
    }

    private void attachEpisodeList(ShortPlayEpisode dramaDetail, JSONArray array) throws JSONException {
        if (dramaDetail != null) {
            // Adds the list under "list" and wraps the object as {"data": {...}}, the shape passed
            // to callH5.
            dramaDetail.jsonObject.put("list", array);
            JSONObject jo = new JSONObject();
            jo.put("data", dramaDetail.jsonObject);
            dramaDetail.jsonObject = jo;
        }
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    private void onRequestFailed(final int code, final String message) {
        // On first load the page is loaded and later reads this state; otherwise refreshTitle
        // sends ERROR through callH5 at once.
        dramaState = AdEventModel.DramaState.ERROR.getValue();
        TaskExecutor.runOnUiThread(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (firstLoad) {
                    String url = String.format("file:///android_asset/index.html?shortId=%1$d&index=%2$d", params.id, episodeIndex);
                    webView.loadUrl(url);
                } else {
                    refreshTitle();
                }
                if (config != null) {
                    if (config.mListener != null) {
                        config.mListener.onDJXRequestFail(code, message, episodeIndex);
                    }
                }
            }
        });
    }

    public void showUnlockDialog(int index) {
        this.episodeIndex = index;

        // Created once, with the first index and rewardSkipSet; later calls only reshow the same
        // dialog.
        if (rewardDialog == null && activity != null) {
            rewardDialog = new RewardUnlockDialog(activity, index, rewardSkipSet);
            rewardDialog.setListener(new RewardUnlockDialog.RewardDialogListener() {
                @Override
                public void onWatchClick(View view) {
                    String rewardVideoPosId = params.rewardVideoPosId;
                    BiddingVideoAdParams.ParamsBuilder builder = new BiddingVideoAdParams.ParamsBuilder(rewardVideoPosId);
                    builder.setRpkGamePkgName(GlobalConfig2.getInstance().getSourceId());
                    builder.setScene(6);
                    if (adData != null) {
                        builder.setPrice(adData.sourceChannel);
                        builder.setBidType(adData.sourceChannel);
                        builder.setCreateTime(adData.shortplayId);
                        builder.setExpireTime(adData.episodeId);
                    }
                    builder.setAdSource(0);
                    // videoListener shows this ad on load and unlocks episodes on reward
                    // verification.
                    rewardVideoAd = new VivoVideoAd(getActivity(), builder.build(), videoListener);
                    rewardVideoAd.loadAd();
                }

                @Override
                public void onCloseClick(View view) {
                    if (config != null && config.mListener != null) {
                        // Closing the dialog only notifies the host; the episode stays locked.
                        config.mListener.onReject(episodeIndex);
                    }
                }
            });
        }

        if (rewardDialog != null) {
            if (!rewardDialog.isShowing() && !isActivityFinishing()) {
                rewardDialog.show();
            }
        }
    }

    private boolean isActivityFinishing() {
        FragmentActivity element = getActivity();
        if (element != null) {
            return element.isFinishing();
        }
        // With no activity attached the fragment counts as finishing, so dialogs are neither shown
        // nor dismissed.
        return true;
    }

    //消费返回事件，如果短剧相册打开，会先关闭相册
    public boolean consumeGalleryBack() {
        // Returns true to tell DramaViewImpl the back press was used, after asking the page
        // through callH5 to hide its gallery.
        if (galleryOpen) {
            galleryOpen = false;
            dramaState = AdEventModel.DramaState.HID_DRAMA_GALLERY.getValue();
            notifyH5();
            return true;
        }
        return false;
    }

}
