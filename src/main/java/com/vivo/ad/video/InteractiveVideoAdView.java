/*
 * Wires the interactive parts of a rewarded video on top of RewardVideoAdView. After the parent
 * sets up its listeners, it attaches two handlers to the video view: a download-widget click and
 * an interaction callback. Each click stops the video, records a click type and id, notifies the
 * ad listener and reports the click result. The interaction callback also toggles the inherited
 * interacting flag. renderAdPage shows the end card and starts interactive playback at most once
 * per instance.
 */
package com.vivo.ad.video;

import android.app.Activity;
import android.view.View;

import com.vivo.ad.mobilead.InteractiveCallback;
import com.vivo.ad.mobilead.VideoAdLayout;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.listener.AdClickInfo;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.JumpUtils;

/**
 * Handles interactive rewarded videos; inherits click handling from RewardVideoAdView.
 */
public class InteractiveVideoAdView extends RewardVideoAdView implements VideoAdLayout.VideoPlayerListener {

    /** Prevent repeated endcard rendering */
    private boolean clickHandled = false;

    public InteractiveVideoAdView(Activity context, AdItem2 ad, String posId, int rewardType,
                                  VideoAdListener listener, boolean isPreloaded) {
        super(context, ad, posId, rewardType, listener, isPreloaded);
    }

    @Override
    public void setupInteractiveListeners() {
        // Parent listeners are installed first; when videoView is null nothing further is
        // attached.
        super.setupInteractiveListeners();

        if (null != videoView) {
            videoView.setInteractiveDownloadClick(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View v, int downX, int downY, int upX, int upY,
                                 boolean isLandscape, AdEventModel.ClickType clickType) {
                    // The same flag is passed to handleClick and to reportClickResult, so both see
                    // one consistent value.
                    boolean countDownEnd = AdTypeChecker.isAdType4(adItem);
                    // The qualified this is required because the callback parameter clickType
                    // shadows the field: the field gets 2, while reportClickResult below receives
                    // the parameter.
                    InteractiveVideoAdView.this.clickType = 2;
                    clickId = JumpUtils.handleClick(getContext(), adItem, posId,
                            5, countDownEnd);
                    stopVideo();
                    if (null != adItem) {
                        adItem.setClickArea(6);
                    }
                    if (null != videoListener) {
                        AdClickInfo info = null;
                        // info stays null unless the ad enables click info, and the listener is
                        // then called with null.
                        if (null != adItem && adItem.isClickInfoEnabled()) {
                            info = new AdClickInfo(2);
                        }
                        videoListener.onAdClick(info);
                    }
                    // The widget's own touch coordinates are forwarded, with the same 5 given to
                    // handleClick.
                    reportClickResult(countDownEnd, downX, downY, upX, upY,
                            5, false, "", null, clickType);
                }
            });
            videoView.setInteractiveCallback(new InteractiveCallback() {

                @Override
                public void onInteractionEnd(String executeCode) {
                    interacting = false;
                }

                @Override
                public void onInteractionStart() {
                    interacting = true;
                }

                @Override
                public void onInteractionClick(boolean isHit, int clickRegion, AdEventModel.ClickType clickType) {
                    stopVideo();
                    InteractiveVideoAdView.this.clickType = 1;
                    // Here clickId is the region reported by the interaction, not a handleClick
                    // result; this path never calls JumpUtils.
                    clickId = clickRegion;
                    if (null != videoListener) {
                        AdClickInfo info = null;
                        if (null != adItem && adItem.isClickInfoEnabled()) {
                            info = new AdClickInfo(2);
                        }
                        videoListener.onAdClick(info);
                    }
                    // The callback supplies no touch positions, so -999 fills all four
                    // coordinates, and isHit takes the place of countDownEnd.
                    reportClickResult(isHit, -999, -999, -999, -999,
                            6, false, "1", null, clickType);
                }

                @Override
                public void onInteractionCancel() {
                    // no-op
                }
            });
        }
    }

    @Override
    protected void renderAdPage() {
        // The flag is set before rendering, so a second call does nothing even when videoView was
        // null the first time.
        if (!clickHandled) {
            clickHandled = true;
            if (null != videoView) {
                videoView.showEndCard(rewardType == 1);
                videoView.playInteractive();
                // The order is end card, then interactive playback, then resume.
                resumeVideo();
            }
        }
    }
}
