/*
 * Full-screen activity that shows one video ad item passed in its intent. onCreate reads the item,
 * scene, request ID and extras, looks up the ad listener registered under the request ID in
 * GlobalConfig2, then picks a BaseVideoAdView subclass from the ad type and config and makes it
 * the content view. Lifecycle calls and back presses are passed to that view, and onDestroy
 * releases it, clears the shown flag and removes the listener registration. Touches near the top
 * edge are filtered when the config disables top slide-down clicks.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.VideoInfo;
import com.vivo.ad.video.FullScreenVideoAdView;
import com.vivo.ad.video.ImageVideoAdView;
import com.vivo.ad.video.InteractiveVideoAdView;
import com.vivo.ad.video.RewardVideoAdView;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.DisplayUtils;

public class RewardVideoActivity extends Activity {

    private com.vivo.ad.video.BaseVideoAdView mRewardVideoAdView;
    private String mExtraParams;
    private com.vivo.ad.model.AdItem2 mAdItemData;
    private boolean isShow = false;
    private VideoAdListener mAdListener;
    private String mRequestId;

    private boolean isTopSlideDownToClick = true; // 是否支持顶部滑动点击 true: 支持  false: 不支持
    /**
     * Holds pixels: converted from the configured dp value, or set to the status bar height.
     */
    private int topSlideDownDp; // 顶部滑动区域高度

    private float downY;

    private int mScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, which happens in
        // showAd.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        initData();
        showAd();

    }

    private void initData() {
        Intent intent = getIntent();
        mAdItemData = intent.getParcelableExtra("adData");
        // finish() does not stop this method; the rest runs with a null item and showAd later
        // returns early.
        if (mAdItemData == null) {
            finish();
        }
        // setOrientation() below issues its own request, which replaces this one.
        if (AdUtils2.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setOrientation();
        isShow = intent.getBooleanExtra("is_show", false);

        mExtraParams = intent.getStringExtra("extraParams");
        mScene = intent.getIntExtra("scene", -1);
        mRequestId = intent.getStringExtra("adRequestId");

        // The listener is shared through a global registry keyed by request ID; onDestroy removes
        // it.
        mAdListener = GlobalConfig2.getInstance().getVideoAdListener(mRequestId);

        if (null != mAdItemData) {
            AdConfig mAdConfig = mAdItemData.getAdConfig();
            if (mAdConfig != null) {
                isTopSlideDownToClick = mAdConfig.isTopSlideDownToClick();
                topSlideDownDp = DisplayUtils.dpToPxByTypedValue(this, mAdConfig.getTopSlideDownDp());
            }
        }

        // When slide-down clicks are disabled but no area height is configured, the status bar
        // height is used as the blocked area.
        if (!isTopSlideDownToClick && topSlideDownDp <= 0) {
            topSlideDownDp = DisplayUtils.getStatusBarHeight(this);
        }

        // Defaults to true, so the bidding report below is sent only when the caller explicitly
        // passes false; it reports status 1 with the item's bidding price and reason 0.
        boolean biddingErrorCallback = intent.getBooleanExtra("ad_bidding_error_callback", true);
        if (!biddingErrorCallback && mAdItemData != null) {
            reportBiddingResult(mAdItemData, 1,
                    mAdItemData.getBiddingPrice(), 0);
        }
    }

    private void setOrientation() {

        // Ad types 44 and 45 follow the item's orientation setting (2 selects landscape, any other
        // value or no setting gives portrait); other types keep the current configuration
        // orientation.
        if (null != mAdItemData && (mAdItemData.getAdType() == 44 ||
                mAdItemData.getAdType() == 45)) {
            if (mAdItemData.getOrientationSetting() != null && mAdItemData.getOrientationSetting().getOrientation() == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private void showAd() {
        if (null == mAdItemData) {
            return;
        }

        int adType = mAdItemData.getAdType();
        // With content-incentive type 1, type 44 uses RewardVideoAdView only if it has a non-empty
        // video URL and other types use ImageVideoAdView; e.g. type 44 without a URL leaves the
        // view null and falls through to FullScreenVideoAdView below.
        if (mAdItemData.getAdConfig() != null && mAdItemData.getAdConfig().getShowContentIncentiveAdType() == 1) {
            if (adType == 44) {
                VideoInfo videoInfo = mAdItemData.getVideoInfo();
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoUrl())) {
                    mRewardVideoAdView = new RewardVideoAdView(this, mAdItemData, mExtraParams, mScene, mAdListener, isShow);
                }
            } else {
                mRewardVideoAdView = new ImageVideoAdView(this, mAdItemData, mExtraParams, mScene, mAdListener);
            }

        }

        if (mRewardVideoAdView == null) {
            // Default mapping: 44 full-screen, 45 interactive, anything else reward.
            switch (adType) {
                case 44:
                    mRewardVideoAdView = new FullScreenVideoAdView(this, mAdItemData, mExtraParams, mScene, mAdListener, isShow);
                    break;
                case 45:
                    mRewardVideoAdView = new InteractiveVideoAdView(this, mAdItemData, mExtraParams, mScene, mAdListener, isShow);
                    break;
                default:
                    mRewardVideoAdView = new RewardVideoAdView(this, mAdItemData, mExtraParams, mScene, mAdListener, isShow);
                    break;
            }
        }

        setContentView(mRewardVideoAdView);
        mRewardVideoAdView.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //未开启顶部下滑点击
        if (!isTopSlideDownToClick) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // 在顶部区域，滑动无效
                    if (Math.abs(ev.getY() - downY) > DisplayUtils.dpToPx(this, 5.0F) &&
                            downY < topSlideDownDp) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onBackPressed() {
        // The view gets the first chance at the back press; when it returns true the activity
        // stays open.
        if (mRewardVideoAdView != null && mRewardVideoAdView.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRewardVideoAdView != null) {
            mRewardVideoAdView.release();
        }
        mAdListener = null;
        // Clears the global shown flag so VivoVideoAd.loadAd may request again.
        VideoShowTracker.getInstance().setShown(false);
        GlobalConfig2.getInstance().removeVideoAdListener(mRequestId);
    }

    @Override
    protected void onPause() {
        if (null != mRewardVideoAdView) {
            // The view is notified both before and after the framework pause, and likewise for
            // resume below.
            mRewardVideoAdView.beforePause();
        }
        super.onPause();

        if (null != mRewardVideoAdView) {
            mRewardVideoAdView.afterPause();
        }
    }

    @Override
    protected void onResume() {
        if (null != mRewardVideoAdView) {
            mRewardVideoAdView.beforeResume();
        }
        super.onResume();

        if (null != mRewardVideoAdView) {
            mRewardVideoAdView.afterResume();
        }
    }

    /**
     * 上报竞价结果
     *
     * @param reason             失败原因
     * @param winBiddingPrice    赢的价格
     */
    public final void reportBiddingResult(final AdItem2 adItem,
                                          final int status,
                                          final int winBiddingPrice,
                                          final int reason) {

        // The status is set on the item first, then the same values go to an event report and a
        // stats report together with mExtraParams.
        adItem.setBiddingStatus(status);
        AdReportUtil.reportBiddingEvent(adItem, status, winBiddingPrice, reason, mExtraParams);
        AdReportUtil.reportBiddingStats(adItem, status, winBiddingPrice, reason, mExtraParams);

    }
}
