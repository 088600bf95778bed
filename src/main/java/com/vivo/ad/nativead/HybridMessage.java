package com.vivo.ad.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vivo.ad.fiveelement.AppElement;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.view.IActionView;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.model.AdLayoutStyle;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's native ad, as NativeAdProxy builds it: asks the server for the position's ads, makes a
 * NativeResponse of each one and hands the list to the NativeAdListener; a failed request, or an
 * answer without an ad, reaches the listener's onNoAD.
 */
public class HybridMessage extends NativeAdBase {
    private static final String TAG = "HybridMessage";
    private final int version;
    private boolean autoPlay;
    private boolean muted;
    private long timeout;
    private AppDownloadListener downloadListener;

    public HybridMessage(Context context, NativeAdParams params, NativeListener listener, int version) {
        super(context, params, listener);
        this.version = version;
    }

    /**
     * Sends the request; the answer comes to onAdsLoaded or onLoadFailed.
     */
    public void loadAd() {
        requestAd(1);
    }

    @Override
    protected int getAdType() {
        return 5;
    }

    @Override
    protected void onAdsLoaded(List<AdItem2> items) {
        super.onAdsLoaded(items);
        handleAdList(items);
    }

    @Override
    public void handleAdList(List<AdItem2> list) {
        if (list == null || list.isEmpty()) {
            onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", requestId, null));
            return;
        }
        final List<NativeResponse> responses = new ArrayList<>();
        for (AdItem2 item : list) {
            if (item != null) {
                prepareAdItem(item);
                responses.add(new Response(item));
            }
        }
        if (!(listener instanceof NativeAdListener)) {
            Logger.warn(TAG, "no native listener for " + responses.size() + " ads");
            return;
        }
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((NativeAdListener) listener).onADLoaded(responses);
            }
        });
    }

    @Override
    protected void onLoadFailed(final AdError error) {
        reportLoadError(error, 1, false);
        if (listener == null) {
            return;
        }
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(error);
            }
        });
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * One loaded ad: its texts and images, and its exposure and click, reported and acted on as the
     * SDK's other formats do.
     */
    private class Response implements NativeResponse {
        private final AdItem2 item;
        private boolean exposed;

        Response(AdItem2 item) {
            this.item = item;
        }

        @Override
        public int getAPPStatus() {
            AdMaterial2 app = item.getAppDetail();
            if (app == null) {
                return 2;
            }
            return AdShowChecker.isAppInstalled(context, app.getAppPackage()) ? 1 : 0;
        }

        @Override
        public IActionView getActionView() {
            // The interactive action view is built only for an ad whose action material is cached.
            return null;
        }

        @Override
        public Bitmap getAdLogo() {
            return AssetsTool.getBitmap(context, "vivo_module_biz_ui_splash_logo_img.png");
        }

        @Override
        public int getAdType() {
            int adType = item.getAdType();
            return adType == 1 || adType == 8 || adType == 10 ? adType : 2;
        }

        @Override
        public AppElement getAppMiitInfo() {
            AdMaterial2 app = item.getAppDetail();
            if (app == null || !AdValidator.isMiitInfoValid(item)) {
                return null;
            }
            AppElement appElement = new AppElement();
            appElement.setSize(app.getSize());
            appElement.setDeveloper(app.getDeveloper());
            appElement.setPermissionList(app.getPermissionList());
            appElement.setPrivacyPolicyUrl(app.getPrivacyPolicyUrl());
            appElement.setVersionName(app.getVersionName());
            appElement.setName(app.getName());
            appElement.setDescription(app.getDescription());
            return appElement;
        }

        @Override
        public String getBtnText() {
            String buttonText = AdActionUtils.getButtonText(context, item);
            return TextUtils.isEmpty(buttonText) ? "查看详情" : buttonText;
        }

        @Override
        public String getDesc() {
            return item.getAdMaterial() != null ? item.getAdMaterial().getDescription() : null;
        }

        @Override
        public String getIconUrl() {
            return AdActionUtils.getDeepLinkUrl(item);
        }

        @Override
        public String getImgUrl() {
            List<String> urls = item.getAdMaterial() != null ? item.getAdMaterial().getImageUrls() : null;
            return urls == null || urls.isEmpty() ? null : urls.get(0);
        }

        @Override
        public int getPrice() {
            return item.getBidMode() == 0 ? -1 : item.getPrice();
        }

        @Override
        public String getPriceLevel() {
            return item.getPriceLevel() != null ? item.getPriceLevel() : "";
        }

        @Override
        public String getTitle() {
            return AdInfoUtil.getTitle(item);
        }

        @Override
        public boolean isGifIconUrl() {
            String iconUrl = getIconUrl();
            return !TextUtils.isEmpty(iconUrl) && iconUrl.endsWith(".gif");
        }

        @Override
        public void onClicked(int x, int y) {
            BaseAdParams params = adParams;
            String extraParams = params == null ? "" : params.getExtraParamsJSON();
            int scene = params == null ? 0 : params.getScene();
            boolean isTargetAd = AdTypeChecker.isTargetAd(false, item);
            int result = JumpUtils.handleClickWithInterceptor(context, item, extraParams, scene, isTargetAd, null);
            AdReporter.reportClickEvent(isTargetAd, item, extraParams, 1, result, scene, x, y, x, y,
                    new AdLayoutStyle());
        }

        @Override
        public void onExposure() {
            // Reported once per ad.
            if (exposed) {
                return;
            }
            exposed = true;
            AdReporter.reportExposure(item, adParams, -999, -999, -999, -999, new AdLayoutStyle());
        }
    }
}
