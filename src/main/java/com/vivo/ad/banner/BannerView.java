/*
 * Hosts a banner ad inside a RelativeLayout and delegates loading, state and lifecycle to a
 * BannerAdImp controller created in the constructor. A wrapping listener adds the controller's ad
 * view to this layout when an ad arrives and forwards each event to the caller's listener. While
 * the view is attached, a pre-draw listener runs the exposure step whenever the banner is shown
 * but the controller does not report it as showing. That step marks exposure, reads the display
 * mode, and aligns or validates the container. The public setters and pause, resume and destroy
 * all forward to the controller and do nothing after destroy.
 */
package com.vivo.ad.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdError;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.manager.ScreenInfoManager;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.VOpenLog;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.Logger;

public class BannerView extends RelativeLayout {
    /**
     * Copied from the controller's source count at exposure. Only the value 1 enables
     * position-based alignment and the mode-dependent container handling.
     */
    private int displayMode = 0;

    /**
     * Always returns true so drawing is never cancelled. The exposure block runs only while the
     * view is shown and isAdShowing reports false.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (adController == null) {
                return true;
            }
            if (adController instanceof BannerAdImp) {
                BannerAdImp impl = (BannerAdImp) adController;
                boolean isAdShowing = impl.isAdShowing();
                boolean isShown = isShown();
                if (isShown && !isAdShowing) {
                    impl.setAdExposed(true);
                    updateDisplayMode();
                    ViewGroup p = (ViewGroup) getParent();
                    adjustIfNeeded(p);
                    checkContainer(p);
                }
            }
            return true;
        }
    };

    private BaseBannerAd adController;

    public BannerView(Context context, BannerAdParams params, final BannerAdListener adListener) {
        super(context, null, -1);
        // onADReceive adds the ad view only while it has no parent, so a second receive does not
        // add the same view again, which addView would reject with an exception.
        adController = new BannerAdImp(context, params, new BannerAdListener() {
            @Override
            public void onADReceive() {
                if (adController != null && adController.getAdView() != null && adController.getAdView().getParent() == null) {
                    addView(adController.getAdView());
                }
                if (adListener != null) {
                    adListener.onADReceive();
                }
            }

            @Override
            public void onADClicked(ClickInfo clickInfo) {
                if (adListener != null) {
                    adListener.onADClicked(clickInfo);
                }
            }

            @Override
            public void onADClosed() {
                if (adListener != null) {
                    adListener.onADClosed();
                }
            }

            @Override
            public void onADExposure() {
                if (adListener != null) {
                    adListener.onADExposure();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (adListener != null) {
                    adListener.onNoAD(adError);
                }
            }
        });
    }

    private void adjustByScreenSize(ViewGroup container) {
        if (container == null) {
            return;
        }
        // p[1] is the container's y position on screen, and it is compared with half the shorter
        // screen side. With a 1080 px side, y = 400 gives 800 < 1080 and top alignment, while y =
        // 600 gives 1200 and bottom alignment. A missing location or a non-positive size leaves
        // the layout unchanged.
        int[] p = ScreenInfoManager.getViewLocation(container);
        int screenWidth = Math.min(ScreenInfoManager.getScreenHeight(), ScreenInfoManager.getScreenWidth());
        if (p == null || p.length <= 1 || screenWidth <= 0) {
            return;
        }
        // Containers in the upper half of the screen get the top layout
        if (p[1] * 2 < screenWidth) {
            if (adController instanceof BannerAdImp) {
                ((BannerAdImp) adController).alignTop();
            }
        } else {
            if (adController instanceof BannerAdImp) {
                ((BannerAdImp) adController).alignBottom();
            }
        }
    }

    private void updateDisplayMode() {
        if (adController instanceof BannerAdImp) {
            BannerAdImp impl = (BannerAdImp) adController;
            displayMode = impl.getSourceCount();
        }
    }

    /**
     * Returns -1 after destroy; otherwise it forwards the controller's getAdStyle value.
     */
    public int getAppDownloadState() {
        if (adController == null) {
            return -1;
        }
        return adController.getAdStyle();
    }

    public AppInfo getAppInfo() {
        if (adController == null) {
            return null;
        }
        return adController.getAppInfo();
    }

    /**
     * The listener is added on attach and removed on detach, so it stays paired with the window's
     * view tree observer. Re-attaching registers it again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (adController != null) {
            adController.setWindowFocus(hasWindowFocus);
        }
        Logger.warn("BannerView", "onWindowFocusChanged:" + hasWindowFocus);
    }

    public void setActionUnLock(ActionUnLock unLock) {
        if (adController != null) {
            adController.setActionUnlock(unLock);
        }
    }

    public void setDownloadListener(AppDownloadListener listener) {
        if (adController != null) {
            adController.setAppDownloadListener(listener);
        }
    }

    public void setExtendCallback(com.vivo.mobilead.listener.AdEventListener callback) {
        if (adController != null) {
            adController.setListener(callback);
        }
    }

    public void setRefresh(int second) {
        if (adController != null) {
            adController.setRefreshInterval(second);
        }
    }

    public void setReqId(String reqId) {
        if (adController != null) {
            adController.setRequestId(reqId);
        }
    }

    public void setShowClose(boolean showClose) {
        if (adController != null) {
            adController.setMuted(showClose);
        }
    }

    private void adjustIfNeeded(ViewGroup container) {
        if (displayMode == 1) {
            adjustByScreenSize(container);
        }
    }

    /**
     * computeLayoutState 1 resets the layout params only in display mode 1 and portrait. State 2
     * logs an error in mode 1 and always sets container state 1. Alpha and coordinate values are
     * applied for every state.
     */
    private void checkContainer(ViewGroup container) {
        if (adController instanceof BannerAdImp) {
            BannerAdImp impl = (BannerAdImp) adController;
            int p = impl.computeLayoutState(container);
            if (p == 1) {
                if (displayMode == 1 && AdUtils2.isPortrait(getContext())) {
                    impl.resetLayoutParams();
                }
            } else if (p == 2) {
                if (displayMode == 1) {
                    VOpenLog.e("BannerView", "banner容器不符合规范！");
                }
                impl.setContainerState(1);
            }
            impl.applyAlphaCoordinates();
        }
    }

    /**
     * Nulls the controller after destroying it. Every later call here then returns early or yields
     * -1 or null, and the pre-draw listener does nothing.
     */
    public void destroy() {
        if (adController != null) {
            adController.destroy();
            adController = null;
        }
    }

    public void pause() {
        if (adController != null) {
            adController.pause();
        }
    }

    public void resume() {
        if (adController != null) {
            adController.resume();
        }
    }
}
