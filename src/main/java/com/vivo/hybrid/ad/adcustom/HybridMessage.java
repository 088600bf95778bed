package com.vivo.hybrid.ad.adcustom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.NativeExpressAdParamsProvider;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.brivirel.runtime.HapEngine;

/**
 * One native express ad request of an ad-custom component: it loads the ad of the slot (provider
 * is the ad position id) for the component ref pageId on the page nPageId, and hands the SDK's
 * answers to the manager's AdEventListener with both ids. A request the SDK cannot fill ends in
 * onAdFailed with the SDK's code and message.
 */
public class HybridMessage {
    private static final String TAG = "HybridMessage";

    private final Context context;
    private final String provider;
    private final int pageId;
    private final int nPageId;
    private final String unionId;
    private final String upBiz;
    private final String downBiz;
    private final NativeExpressAdManager.AdEventListener listener;
    private final AdParamsProvider.Builder builder;

    public HybridMessage(Context context, String provider, int pageId, int nPageId, String pagePath,
                         String unionId, String packageName, int versionCode, HapEngine hapEngine,
                         String upBiz, String downBiz, NativeExpressAdManager.AdEventListener listener) {
        this.context = context;
        this.provider = provider;
        this.pageId = pageId;
        this.nPageId = nPageId;
        this.unionId = unionId;
        this.upBiz = upBiz;
        this.downBiz = downBiz;
        this.listener = listener;
        this.builder = new AdParamsProvider.Builder()
                .setPackageName(packageName)
                .setPosId(provider)
                .setVersionCode(versionCode)
                .setPagePath(pagePath)
                .setPageId(String.valueOf(nPageId))
                .setEngine(hapEngine);
    }

    public void load() {
        if (!(context instanceof Activity) || TextUtils.isEmpty(provider)) {
            Logger.e(TAG, "load: no activity or ad position, provider= " + provider);
            if (listener != null) {
                listener.onAdFailed(provider, pageId, nPageId, 2000, "internal error");
            }
            return;
        }
        final Activity activity = (Activity) context;
        // The component's union id and business marks travel with the request as extra params.
        if (!TextUtils.isEmpty(unionId)) {
            VivoAdManager.getInstance().addExtraParams("unionId", unionId);
        } else {
            GlobalConfig2.getInstance().getExtras().remove("unionId");
        }
        if (!TextUtils.isEmpty(upBiz)) {
            VivoAdManager.getInstance().addExtraParams("upBiz", upBiz);
        } else {
            GlobalConfig2.getInstance().getExtras().remove("upBiz");
        }
        if (!TextUtils.isEmpty(downBiz)) {
            VivoAdManager.getInstance().addExtraParams("downBiz", downBiz);
        } else {
            GlobalConfig2.getInstance().getExtras().remove("downBiz");
        }
        UnifiedVivoNativeExpressAd expressAd = new UnifiedVivoNativeExpressAd(activity,
                new NativeExpressAdParamsProvider(builder).buildParams(),
                new UnifiedVivoNativeExpressListener() {
                    @Override
                    public void onAdReady(VivoNativeExpressView view) {
                        if (view != null) {
                            bindDownloadListener(activity, view);
                        }
                        if (listener != null) {
                            listener.onAdLoaded(provider, pageId, nPageId, view);
                        }
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        if (listener == null) {
                            return;
                        }
                        if (vivoAdError == null) {
                            listener.onAdFailed(provider, pageId, nPageId, 2000, "internal error");
                            return;
                        }
                        listener.onAdFailed(provider, pageId, nPageId, vivoAdError.getCode(), vivoAdError.getMsg());
                    }

                    @Override
                    public void onAdClick(VivoNativeExpressView view, ClickInfo clickInfo) {
                        if (listener != null) {
                            listener.onAdClick(provider, pageId, nPageId, clickInfo, view);
                        }
                    }

                    @Override
                    public void onAdShow(VivoNativeExpressView view) {
                        if (listener != null) {
                            listener.onAdShow(provider, pageId, nPageId, view);
                        }
                    }

                    @Override
                    public void onAdClose(VivoNativeExpressView view) {
                        if (listener != null) {
                            listener.onAdClose(provider, pageId, nPageId, view);
                        }
                    }
                });
        expressAd.loadAd();
    }

    private void bindDownloadListener(final Activity activity, VivoNativeExpressView view) {
        view.setDownloadListener(new AppDownloadListener() {
            public void onDownloadStarted(AppInfo appInfo) {
                notifyStatusChanged(activity);
            }

            public void onDownloadCancel(AppInfo appInfo) {
                notifyStatusChanged(activity);
            }

            public void onDownloadFinished(AppInfo appInfo) {
                notifyStatusChanged(activity);
            }

            public void onDownloadFailed(AppInfo appInfo) {
                notifyStatusChanged(activity);
            }

            public void onInstalled(AppInfo appInfo) {
                notifyStatusChanged(activity);
            }

            public void onInstallFailed(AppInfo appInfo) {
                notifyStatusChanged(activity);
            }
        });
    }

    private void notifyStatusChanged(Activity activity) {
        if (listener != null) {
            listener.onAppStatusChanged(activity, builder, pageId, nPageId, provider);
        }
    }
}
