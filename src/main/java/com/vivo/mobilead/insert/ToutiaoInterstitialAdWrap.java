/*
 * Wraps a bytedance openadsdk interstitial express ad. load() or onAdReceived passes a bid token
 * to loadTtAd, which builds an AdSlot and asks the SDK ad manager to load with loadListener.
 * loadListener keeps the first returned ad, attaches interactionListener and renders it on the
 * main thread. Render success, not load success, is dispatched as the ready event, so the ad can
 * be shown only once rendering finishes. Render failure and dismissal both call release.
 */
package com.vivo.mobilead.insert;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.AdSdkHelper;
import com.vivo.mobilead.util.NativeAdParams2;

import java.util.List;

public class ToutiaoInterstitialAdWrap extends SdkInsertAdBase {

    private InsertAdParams params;
    /**
     * Assigned only on the main thread after a successful load, and set back to null by release;
     * show needs it to be non-null.
     */
    private TTNativeExpressAd ttAd;

    public ToutiaoInterstitialAdWrap(Context context, InsertAdParams params, IAdListener listener) {
        super(context, params.getPositionId(), listener);
        this.params = params;
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {

    }

    @Override
    protected void close() {

    }

    @Override
    protected void load() {
        loadTtAd(null);
    }

    private void loadTtAd(String bid) {
        // Loading needs both an initialized SDK and a context; because release clears the context,
        // a load after release ends here with an error event.
        if (!AdSdkHelper.isInitialized() || context == null) {
            dispatchEvent(new NativeAdParams2()
                    .setToken("\u5e7f\u544aSDK\u672a\u521d\u59cb\u5316")
                    .setPosition(402118)
                    .setCached(false)
                    .setPriority(AdConstants.AdType.TOUTIAO));
            return;
        }

        // The express view is always 260 wide; its height stays 0 in portrait and becomes 260 in
        // landscape.
        int height = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            height = 260;
        }

        // withBid receives null for a plain load and the bid token when loading follows
        // onAdReceived.
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(params.getPositionId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(260, height)
                .setImageAcceptedSize(750, 750)
                .withBid(bid);
        AdSdkHelper.getAdManager()
                .createAdNative(context)
                .loadInteractionExpressAd(builder.build(), loadListener);
    }

    @Override
    protected void show(Activity activity) {
        if (ttAd != null && activity != null) {
            ttAd.showInteractionExpressAd(activity);
        }
    }

    @Override
    public void release() {
        //释放插屏广告的渲染的资源
        try {
            // Destroys the ad and detaches its interaction listener before clearing ttAd, so a
            // released ad sends no further callbacks here. super.release runs after the try block,
            // even if an exception is swallowed.
            if (ttAd != null) {
                ttAd.destroy();
                ttAd.setExpressInteractionListener((TTNativeExpressAd.AdInteractionListener) null);
                ttAd = null;
            }
            listener = null;
            context = null;
        } catch (Exception e) {
        }

        super.release();
    }

    @Override
    public void onAdReceived(final AdItem2 adItem) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // Same check as the GDT wrapper but for the TOUTIAO source. The token is not
                // stored, so a rejected or accepted bid leaves no bidding state behind.
                if (adItem == null
                        || adItem.getBidInfo() == null
                        || adItem.getBidInfo().getAdSource() != AdConstants.AdType.TOUTIAO.intValue()
                        || TextUtils.isEmpty(adItem.getBidInfo().getBidToken())) {
                    dispatchEvent(new NativeAdParams2()
                            .setPriority(AdConstants.AdType.TOUTIAO)
                            .setToken("\u6682\u65e0\u5e7f\u544a\uff0c\u8bf7\u91cd\u8bd5")
                            .setPosition(402114)
                            .setCached(false));
                    return;
                }

                loadTtAd(adItem.getBidInfo().getBidToken());
            }
        });
    }


    private TTAdNative.NativeExpressAdListener loadListener = new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int code, String message) {
            dispatchEvent(new NativeAdParams2()
                    .setPriority(AdConstants.AdType.TOUTIAO)
                    .setToken(message)
                    .setPosition(code)
                    .setCached(false));
        }

        @Override
        public void onNativeExpressAdLoad(final List<TTNativeExpressAd> ads) {
            // A null or empty result list is reported as an error, the same as a failed load.
            if (ads == null || ads.size() <= 0) {
                dispatchEvent(new NativeAdParams2()
                        .setPriority(AdConstants.AdType.TOUTIAO)
                        .setPosition(402114)
                        .setToken("\u6682\u65e0\u5e7f\u544a\uff0c\u8bf7\u91cd\u8bd5")
                        .setCached(false));
                return;
            }

            // Only the first ad is used. It is stored, wired and rendered on the main thread, and
            // any exception there is swallowed without dispatching an event.
            TaskExecutor.runOnMainThread(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    try {
                        ttAd = ads.get(0);
                        if (ttAd != null) {
                            ttAd.setExpressInteractionListener(interactionListener);
                            ttAd.render();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    };

    private TTNativeExpressAd.AdInteractionListener interactionListener = new TTNativeExpressAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            notifyAdClick((ClickInfo) null);

            AdReporter.reportClickEvent("1",
                    String.valueOf(AdConstants.AdType.TOUTIAO),
                    sessionId,
                    positionId,
                    params.getExtraParamsJSON(),
                    params.getScene(),
                    requestId,
                    params.getPositionId(),
                    -999);
        }

        @Override
        public void onAdShow(View view, int type) {
            notifyAdShow();

            AdReporter.reportExposure("1",
                    String.valueOf(AdConstants.AdType.TOUTIAO),
                    sessionId,
                    positionId,
                    params.getExtraParamsJSON(),
                    params.getScene(),
                    requestId,
                    params.getPositionId(),
                    startTime,
                    -999);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            // The SDK's code and message become the error event, and release then clears ttAd, so
            // a later show does nothing.
            dispatchEvent(new NativeAdParams2()
                    .setPriority(AdConstants.AdType.TOUTIAO)
                    .setPosition(code)
                    .setToken(msg)
                    .setCached(false));
            release();
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // Dispatching the ready event only here means that onAdReady follows a successful
            // render.
            dispatchEvent(new NativeAdParams2()
                    .setPriority(AdConstants.AdType.TOUTIAO)
                    .setCached(true));
        }

        @Override
        public void onAdDismiss() {
            // The close is notified before release drops the listener and the context.
            notifyAdClosed();

            release();
        }
    };


}
