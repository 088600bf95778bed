/*
 * Chooses a concrete ad view for one ad item, connects the caller's listeners to it and then binds
 * the item's data to it. The view class depends on two inputs: the material type and whether the
 * item's config asks for native layout 1. The caller learns the outcome only through the render
 * listener. An unsupported material type, or an exception thrown while binding, is reported as a
 * null render result.
 */
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.view.View;

import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.mobilead.BaseAdView;
import com.vivo.ad.mobilead.CardAdView;
import com.vivo.ad.mobilead.CardAdView2;
import com.vivo.ad.mobilead.MaterialAdView;
import com.vivo.ad.mobilead.ImageAdView;
import com.vivo.ad.mobilead.MaterialAdView2;
import com.vivo.ad.mobilead.IconTextAdView;
import com.vivo.ad.mobilead.MaterialAdView3;
import com.vivo.ad.mobilead.ImageCardView;
import com.vivo.ad.mobilead.NativeMaterialView;
import com.vivo.ad.mobilead.ThreeImageAdView;
import com.vivo.ad.mobilead.TripleImageAdView;
import com.vivo.ad.mobilead.ImageAdView2;
import com.vivo.ad.mobilead.MaterialAdView4;
import com.vivo.ad.mobilead.VideoAdView;
import com.vivo.ad.mobilead.OnCloseListener;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.ExtendedWidgetClickListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.AdDataCallback;
import com.vivo.mobilead.util.Logger;

public class NativeAdTemplateFactory {
    /**
     * Returns without any callback when the item or the render listener is null, so the caller
     * must not wait for a render result in that case.
     */
    public static void createTemplate(final Context context, AdItem2 adItem2, AdParams adParams, View.OnClickListener closeListener, ExtendedWidgetClickListener touchListener, AdDataCallback stateCallback, BaseAdView.RenderListener templateLoadListener, final AdTouchListener adTouchListener, final OnCloseListener detachedListener) {
        if (adItem2 == null || templateLoadListener == null) {
            return;
        }

        BaseAdView adView = null;
        // A missing config counts as non-native, which selects the first view of each pair. For
        // example, type 3 with native layout 1 gives MaterialAdView3, while type 3 with a null
        // config gives IconTextAdView.
        boolean isNative = adItem2.getConfig() != null && adItem2.getConfig().getNativeLayout() == 1;
        int materialType = adItem2.getMaterialType();
        // Only material types 1 to 7 have a view. Any other type builds nothing and is reported
        // as a null render result, which the handler turns into a render error.
        switch (materialType) {
            case 1:
                if (!isNative) {
                    adView = new ImageAdView(context);
                } else {
                    adView = new MaterialAdView2(context);
                }
                break;
            case 2:
                if (!isNative) {
                    adView = new ThreeImageAdView(context);
                } else {
                    adView = new TripleImageAdView(context);
                }
                break;
            case 3:
                if (!isNative) {
                    adView = new IconTextAdView(context);
                } else {
                    adView = new MaterialAdView3(context);
                }
                break;
            case 4:
                if (!isNative) {
                    adView = new CardAdView2(context);
                } else {
                    adView = new VideoAdView(context);
                }
                break;
            case 5:
                if (!isNative) {
                    adView = new ImageCardView(context);
                } else {
                    adView = new NativeMaterialView(context);
                }
                break;
            case 6:
                if (!isNative) {
                    adView = new ImageAdView2(context);
                } else {
                    adView = new MaterialAdView4(context);
                }
                break;
            case 7:
                if (!isNative) {
                    adView = new CardAdView(context);
                } else {
                    adView = new MaterialAdView(context);
                }
                break;
            default:
                templateLoadListener.onRenderResult(null);
                break;
        }
        if (adView != null) {
            // The listeners and the detach callback are handed to the view before bindAd runs, so
            // whatever binding triggers can already reach them.
            adView.init(closeListener, touchListener, stateCallback, templateLoadListener, adTouchListener);
            adView.setDetachedListener(detachedListener);
            try {
                adView.bindAd(adItem2, adParams);
            } catch (Exception e) {
                // Appending "" turns a null exception message into the text "null", so the logger
                // is never given null.
                Logger.error("NativeAdTemplateFactory", e.getMessage() + "");
                if (templateLoadListener != null) {
                    templateLoadListener.onRenderResult(null);
                }
            }
        }

    }
}
