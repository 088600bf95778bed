package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.ad.mobilead.AdCardView;
import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.FloatingIconView;
import com.vivo.ad.mobilead.FloatingPopup;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.UnifiedReleasable;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdUtils2;

import java.util.List;

/**
 * The float icon ad: loads one ad of the box family (type 5, position 4), downloads its icon,
 * then tells the listener it is ready; the icon is shown as a draggable card in the activity or
 * at a given place on screen. No ad, or an icon that cannot be fetched, reaches the listener as
 * onAdFailed.
 */
public class FloaticonAdController extends UnifiedReleasable {
    private final UnifiedVivoFloaticonListener listener;
    private FloaticonAdView iconView;

    public FloaticonAdController(Context context, AdParams adParams, UnifiedVivoFloaticonListener listener) {
        super(context, adParams);
        this.listener = listener;
    }

    @Override
    protected int getAdType() {
        return 5;
    }

    @Override
    protected String getPosition() {
        return "4";
    }

    @Override
    public void onAdsLoaded(List<AdItem2> ads) {
        super.onAdsLoaded(ads);
        final AdItem2 ad = adItem;
        String iconUrl = getIconUrl(ad);
        if (ad == null || TextUtils.isEmpty(iconUrl)) {
            onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", requestId, null));
            return;
        }
        TaskExecutor.submit(new AdRequestTasks.AdMarkLogoTask(ad.getAdId(), iconUrl, new AdRequestTasks.SimpleAdCallback() {
            @Override
            public void onSuccess() {
                TaskExecutor.runOnMainThread(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        if (listener != null) {
                            listener.onAdReady();
                        }
                    }
                });
            }

            @Override
            public void onError(AdError error) {
                onLoadFailed(error);
            }
        }));
    }

    @Override
    public void onLoadFailed(final AdError adError) {
        super.onLoadFailed(adError);
        TaskExecutor.runOnMainThread(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (listener != null) {
                    listener.onAdFailed(new VivoAdError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            }
        });
    }

    private static String getIconUrl(AdItem2 ad) {
        if (ad == null || ad.getFloatIconConfig() == null) {
            return "";
        }
        return ad.getFloatIconConfig().getIconUrl();
    }

    /**
     * The icon card for the host to place itself; null before the ad is loaded.
     */
    public View getIconView(Activity activity) {
        if (activity == null || adItem == null) {
            return null;
        }
        FloatingIconView view = new FloatingIconView(activity);
        render(view);
        return view;
    }

    /**
     * Shows the icon card over the activity's content.
     */
    public void show(Activity activity) {
        View view = getIconView(activity);
        if (view == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows the icon card at left, top of the screen (a default place for negative values).
     */
    public void showAt(Activity activity, int left, int top) {
        if (activity == null || adItem == null) {
            return;
        }
        render(new FloatingPopup(activity, left, top));
    }

    private void render(FloaticonAdView view) {
        iconView = view;
        view.renderWithListeners(adItem, AdUtils2.createMaterialInfo(getIconUrl(adItem)), adItem.getAdMarkText(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClose();
                        }
                        destroy();
                    }
                },
                new WidgetClickListener() {
                    @Override
                    public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal,
                                              AdEventModel.ClickType clickType) {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                },
                new AdCardView.AdEventListener() {
                    @Override
                    public void onAdShow() {
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }
                });
    }

    public void onResume() {
        if (iconView != null) {
            iconView.setVisible(true);
        }
    }

    public void onPause() {
        if (iconView != null) {
            iconView.setVisible(false);
        }
    }

    @Override
    public void destroy() {
        if (iconView != null) {
            iconView.destroy();
            iconView = null;
        }
        super.destroy();
    }
}
