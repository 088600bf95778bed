package com.vivo.mobilead.nativead;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.util.NativeAdParams2;

import java.util.ArrayList;
import java.util.List;

/**
 * The GDT source of a multi-source native load: loads the GDT native ads for the token the server
 * gave with its ad of that source, and reports them, as GdtNativeResponses, or the failure to the
 * load's batch loader (or, alone, hands them to the ext listener).
 */
public class NativeAdExtLoader extends AdLoader {

    private final List<NativeResponseExt> responses = new ArrayList<>();
    private NativeUnifiedAD gdtAd;
    private String gdtToken;

    public NativeAdExtLoader(Context context, NativeAdParams params, NativeAdExtListener listener) {
        super(context, params, listener);
    }

    @Override
    public void load() {
        responses.clear();
    }

    @Override
    public void setAdList(List<AdItem2> adList) {
        AdItem2 item = adList == null || adList.isEmpty() ? null : adList.get(0);
        if (item == null || context == null) {
            dispatchEvent(new NativeAdParams2().setAdType(AdConstants.AdType.GDT).setSuccess(false)
                    .setErrorCode(40218).setErrorMsg("没有广告，建议过一会儿重试"));
            return;
        }
        gdtToken = item.getAdToken();
        gdtAd = new NativeUnifiedAD(context, positionId, gdtListener, gdtToken);
        gdtAd.loadData(Math.max(1, params.getAdCount()));
    }

    private final NativeADUnifiedListener gdtListener = new NativeADUnifiedListener() {
        @Override
        public void onADLoaded(List<NativeUnifiedADData> ads) {
            if (ads != null) {
                for (NativeUnifiedADData data : ads) {
                    responses.add(new GdtNativeResponse(data, listener, requestId, positionId, gdtToken,
                            sessionId, context));
                }
            }
            if (eventListener == null) {
                notifyAdLoaded();
                return;
            }
            dispatchEvent(new NativeAdParams2().setAdType(AdConstants.AdType.GDT)
                    .setSuccess(!responses.isEmpty()).setAds(new ArrayList<>(responses)));
        }

        @Override
        public void onNoAD(AdError error) {
            dispatchEvent(new NativeAdParams2().setAdType(AdConstants.AdType.GDT).setSuccess(false)
                    .setErrorCode(error == null ? 40218 : error.getErrorCode())
                    .setErrorMsg(error == null ? "" : error.getErrorMsg()));
        }
    };

    @Override
    protected void notifyAdLoaded() {
        if (listener != null) {
            listener.onADLoaded(new ArrayList<>(responses));
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        // GDT ads download through the GDT SDK itself.
    }
}
