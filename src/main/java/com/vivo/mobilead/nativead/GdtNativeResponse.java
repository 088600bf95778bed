/*
 * Adapts a GDT NativeUnifiedADData to the NativeResponseExt interface, with content getters
 * forwarding to the GDT object or returning empty, zero or -1 defaults when it is null. Every
 * registerView overload ends in bindFeedback, which moves the app container's children into a GDT
 * NativeAdContainer, binds the ad and adds a close button. The video overloads go through
 * bindVideo, which first creates a GdtMediaController and a MediaView. start, pause and destroy
 * forward to that controller's release, start and reset. Bidding state arrives through
 * setBiddingState and drives getPrice and the one-shot win or loss report.
 */
package com.vivo.mobilead.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.vivo.ad.feedback.FeedBackView;
import com.vivo.ad.fiveelement.AppElement;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.nativead.ClosePosition;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.ad.view.IActionView;
import com.vivo.ad.view.nativead.NativeVideoView;
import com.vivo.ad.view.nativead.VivoNativeAdContainer;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.AdCountUtils;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdStyleUtils;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.VOpenLog;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeResponse implements NativeResponseExt {

    private final NativeUnifiedADData gdtAd;
    private final NativeAdExtListener adListener;
    /**
     * Set only by setBiddingState; while it is null, getPrice returns -3 and the win and loss
     * notifications do nothing.
     */
    private AdItem2 adModel;

    private ImageView closeView;
    /**
     * closeParams outlives each closeView, so a position chosen in bindCloseView is kept when
     * addCloseButton builds a new button.
     */
    private FrameLayout.LayoutParams closeParams;

    /**
     * Exists only after a video registerView. It is null before registration, for image-only
     * binding and after the close button is clicked, and start, pause and destroy then do nothing.
     */
    private GdtMediaController mediaController;

    private String requestId, slotId, adToken, pageId;
    private boolean biddingReady;
    /**
     * Becomes true on the first win or loss report; after that, both notifications are ignored.
     */
    private boolean notificationSent;
    private Context context;

    public GdtNativeResponse(NativeUnifiedADData gdtAd, NativeAdExtListener adListener, String requestId,
                             String slotId, String token, String pageId, Context context) {
        this.gdtAd = gdtAd;
        this.adListener = adListener;
        this.requestId = requestId;
        this.slotId = slotId;
        this.adToken = token;
        this.pageId = pageId;
        this.context = context;
    }

    @Override
    public String getTitle() {
        if (gdtAd != null) {
            return gdtAd.getTitle();
        }
        return "";
    }

    @Override
    public String getDesc() {
        if (gdtAd != null) {
            return gdtAd.getDesc();
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        if (gdtAd != null) {
            return gdtAd.getIconUrl();
        }
        return "";
    }

    @Override
    public boolean isGifIconUrl() {
        return false;
    }

    @Override
    public int getAdType() {
        if (gdtAd != null) {
            // Returns 2 for an app ad, 1 otherwise, and -1 when there is no GDT object.
            return gdtAd.isAppAd()? 2 : 1;
        }
        return -1;
    }

    @Override
    public String getBtnText() {
        if (gdtAd != null) {
            return gdtAd.getButtonText();
        }
        return "";
    }

    @Override
    public int[] getImgDimensions() {
        if (gdtAd != null) {
            int[] size = new int[2];
            size[0] = gdtAd.getPictureWidth();
            size[1] = gdtAd.getPictureHeight();
            return size;
        }
        return new int[]{0, 0};
    }

    @Override
    public List<String> getImgUrls() {
        List<String> imageList = new ArrayList<>();
        if (gdtAd != null) {
            // Pattern types 1, 2 and 4 list the main image URL followed by the image list; type 3
            // lists only the image list; any other type gives an empty list. For example, type 3
            // with two images yields two URLs.
            int adPatternType = gdtAd.getAdPatternType();
            switch (adPatternType) {
                case 1:
                case 2:
                    imageList.add(gdtAd.getImgUrl());
                    imageList.addAll(gdtAd.getImgList());
                    break;
                case 3:
                    imageList.addAll(gdtAd.getImgList());
                    break;
                case 4:
                    imageList.add(gdtAd.getImgUrl());
                    imageList.addAll(gdtAd.getImgList());
                    break;
                default:
                    break;
            }
        }
        return imageList;
    }

    @Override
    public Bitmap getAdLogo() {
        // A new bitmap is loaded from assets on each call.
        return AssetsTool.getBitmap(context, "gdt_ad_logo.png");
    }

    @Override
    public int getMaterialMode() {
        return AdStyleUtils.getNativeAdStyle(gdtAd);
    }

    @Override
    public void registerView(VivoNativeAdContainer container, List<View> contentViewList, View downloadBtn) {
        if (container == null) {
            return;
        }

        // The ad binds with no feedback view, so the GDT logo keeps its wrap-content size and
        // stays visible.
        bindFeedback(container, contentViewList, downloadBtn, null);
    }

    @Override
    public void registerView(VivoNativeAdContainer container, List<View> contentViewList,
                             View downloadBtn, NativeVideoView videoView, MediaListener listener) {
        bindVideo(container, contentViewList, downloadBtn, videoView, listener, null);
    }

    @Override
    public void start() {
        if (mediaController != null) {
            // release is the controller method that starts playback.
            mediaController.release();
        }
    }

    @Override
    public void pause() {
        if (mediaController != null) {
            // The controller's start pauses the video, or defers the pause while the video is
            // loading.
            mediaController.start();
        }
    }

    @Override
    public void destroy() {
        if (mediaController != null) {
            // reset stops the video and drops any deferred call; the controller is kept, so a
            // later start can play again.
            mediaController.reset();
        }
    }

    @Override
    public AppInfo getAppInfo() {
        return null;
    }

    @Override
    public int getAPPStatus() {
        return -1;
    }

    @Override
    public void setDownloadListener(AppDownloadListener appDownloadListener) {
    }

    @Override
    public void registerView(VivoNativeAdContainer container, List<View> contentViewList,
                             View downloadBtn, FeedBackView feedBackView) {
        bindFeedback(container, contentViewList, downloadBtn, feedBackView);
    }

    @Override
    public void registerView(VivoNativeAdContainer container, List<View> contentViewList,
                             View downloadBtn, NativeVideoView videoView, MediaListener listener,
                             FeedBackView feedBackView) {
        bindVideo(container, contentViewList, downloadBtn, videoView, listener, feedBackView);
    }

    @Override
    public void bindCloseView(ClosePosition position) {
        AdRequestData requestData = AdManagerHolder.getInstance().getRequestData();
        // Without usable request data the close button was never added, so there is nothing to
        // place.
        if (requestData == null || !requestData.isAvailable()) {
            return;
        }
        // Takes effect only after a registerView has created the button; the new gravity is stored
        // in closeParams, so it also applies to later buttons.
        if (closeView != null && closeParams != null) {
            int dp8 = DisplayUtils.dpToPx(closeView.getContext(), 8.0F);
            if (position == ClosePosition.LEFT_TOP) {
                closeParams.gravity = Gravity.LEFT | Gravity.TOP;
                // Only the margin on the chosen side is set; the other side keeps any earlier
                // value, such as the default 8 dp right margin.
                closeParams.leftMargin = dp8;
            } else if (position == ClosePosition.RIGHT_TOP) {
                closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
                closeParams.rightMargin = dp8;
            } else if (position == ClosePosition.LEFT_BOTTOM) {
                closeParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                closeParams.leftMargin = dp8;
            } else if (position == ClosePosition.RIGHT_BOTTOM) {
                closeParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                closeParams.rightMargin = dp8;
            }
            closeView.setLayoutParams(closeParams);
        }
    }

    @Override
    public void registerView(VivoNativeAdContainer container, List<View> contentViewList, View downloadBtn, List<View> forbiddenViews) {
        FeedBackView feedBackView = null;
        // Uses the first FeedBackView among forbiddenViews and passes on none of the other
        // forbidden views; a null forbiddenViews makes the loop throw NullPointerException.
        for (View view : forbiddenViews) {
            if (view instanceof FeedBackView) {
                feedBackView = (FeedBackView) view;
                break;
            }
        }
        bindFeedback(container, contentViewList, downloadBtn, feedBackView);
    }

    @Override
    public void registerView(VivoNativeAdContainer container, List<View> contentViewList, View downloadBtn, NativeVideoView videoView, MediaListener listener, List<View> forbiddenViews) {
        FeedBackView feedBackView = null;
        for (View view : forbiddenViews) {
            if (view instanceof FeedBackView) {
                feedBackView = (FeedBackView) view;
                break;
            }
        }
        bindVideo(container, contentViewList, downloadBtn, videoView, listener, feedBackView);
    }

    @Override
    public boolean hasActionData() {
        return false;
    }

    @Override
    public String getPriceLevel() {
        return adModel != null? adModel.getPriceLevel() : "";
    }

    @Override
    public int getPrice() {
        // The checks run in order, so missing bidding state gives -5 before a missing model gives
        // -3; bid type 0 gives -1 and a negative bid gives -2. For example, biddingReady true, bid
        // type 1 and bid price 150 return 150.
        if (!biddingReady) {
            return -5;
        } else if (adModel == null) {
            return -3;
        }

        if (adModel.getBidType() == 0) {
            return -1;
        } else if (adModel.getBidPrice() < 0) {
            return -2;
        } else {
            return adModel.getBidPrice();
        }
    }

    @Override
    public void sendWinNotification(int price) {
        // Nothing is sent for bid type 0 or when there is no model.
        if (adModel == null || adModel.getBidType() == 0) {
            return;
        }

        int winPrice = price;

        if (!notificationSent) {
            // For bid type 2, the caller's price is stored only if AdCountUtils accepts it. An
            // invalid price is logged and reported through onNoAD, but the win report below still
            // carries it.
            if (adModel.getBidType() == 2) {
                if (AdCountUtils.isWithinAdCount(adModel, price)) {
                    adModel.setBidPrice(price);
                } else {
                    VOpenLog.w("GDTNativeResponse", "Invalid value for parameter 'price'. Current is " + price + ".");
                    notifyNoAd(new AdError(402136,
                            "\u4e8c\u4ef7\u8ba1\u8d39\u5e7f\u544a\u4f4d\uff0c\u672a\u4f20\u5165\u4ef7\u683c\u6216\u4f20\u5165\u503c\u65e0\u6548",
                            null, null));
                }
            } else if (adModel.getBidType() == 1) {
                // For bid type 1, the model's own bid price replaces the caller's price in the
                // report.
                winPrice = adModel.getBidPrice();
                adModel.setBidPrice(adModel.getBidPrice());
            }

            // reportWinLoss sets notificationSent, so a second win, or a loss after a win, sends
            // nothing.
            reportWinLoss(adModel, 1, winPrice, 0);
        }
    }

    @Override
    public void sendLossNotification(int loseReason, int price) {
        if (adModel == null || adModel.getBidType() == 0) {
            return;
        }

        if (!notificationSent) {
            // The loss report carries the caller's price and reason unchanged.
            reportWinLoss(adModel, 0, price, loseReason);
        }
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    /**
     * Package-private setter for the state that getPrice and the notifications read; a
     * biddingReady of false keeps getPrice at -5 even when a model is present.
     */
    void setBiddingState(boolean biddingReady, AdItem2 adModel) {
        this.biddingReady = biddingReady;
        this.adModel = adModel;
    }

    private NativeAdContainer wrapChildrenInContainer(VivoNativeAdContainer container) {
        if (container == null) {
            return null;
        }

        NativeAdContainer gdtContainer = new NativeAdContainer(container.getContext());
        // The children are copied out first because removeAllViews empties the container, and
        // Android refuses to add a view that still has a parent.
        List<View> childList = new ArrayList<View>();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            childList.add(container.getChildAt(i));
        }

        container.removeAllViews();

        for (View child : childList) {
            gdtContainer.addView(child);
        }

        // The container now holds the GDT wrapper as its only child, with the former children
        // inside in their original order; each further call wraps the previous wrapper in another
        // level.
        container.addView(gdtContainer);

        childList.clear();

        return gdtContainer;
    }

    private void bindVideo(
            final VivoNativeAdContainer container,
            List<View> contentViewList,
            View downloadBtn,
            NativeVideoView videoView,
            MediaListener mediaListener,
            FeedBackView feedBackView) {
        if (container == null) {
            return;
        }

        // Resetting the old controller stops its video and removes its focus listener before a new
        // controller replaces it.
        if (mediaController != null) {
            mediaController.reset();
            mediaController = null;
        }

        MediaView mediaView = null;
        // A MediaView and controller are created only when a NativeVideoView is given; without one
        // the binding is image-only and mediaController stays null.
        if (videoView != null) {
            mediaView = new MediaView(container.getContext());
            mediaView.setBackgroundColor(Color.parseColor("#000000"));
            mediaController = new GdtMediaController(requestId, slotId, adToken, pageId);
            mediaController.setNativeAd(gdtAd);
            videoView.addVideoView(mediaView);
        }

        bindFeedback(container, contentViewList, downloadBtn, feedBackView);

        // bind runs after bindFeedback has called bindAdToView on the wrapper, and only then
        // passes the MediaView to the GDT object.
        if (mediaView != null) {
            mediaController.bind(mediaView);
        }
        // The listener is set after bind, so callbacks that fire during bind find mediaListener
        // null and are not relayed.
        if (mediaController != null) {
            mediaController.setMediaListener(mediaListener);
        }
    }

    private void bindFeedback(final VivoNativeAdContainer container,
                              List<View> contentViewList,
                              View downloadBtn,
                              FeedBackView feedBackView) {
        if (container == null) {
            return;
        }

        // The container's children move into the GDT wrapper before binding, so the views in
        // contentViewList sit inside it.
        NativeAdContainer gdtContainer = wrapChildrenInContainer(container);

        // The download button is appended to the clickable list unless it is already there, and a
        // null list is replaced by a new one holding only the button. A list the caller passes in
        // is changed in place.
        if (downloadBtn != null) {
            if (contentViewList == null) {
                contentViewList = new ArrayList<View>();
            }
            if (!contentViewList.contains(downloadBtn)) {
                contentViewList.add(downloadBtn);
            }
        }

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 广告logo改由反馈视图展示，隐藏自带logo
        if (feedBackView != null) {
            ImageView iv = new ImageView(container.getContext());
            iv.setImageBitmap(getAdLogo());
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            feedBackView.setCustomView(iv);
            // The zero width and height are what hide the built-in logo when gdtAd lays it out
            // with these params.
            logoParams.width = 0;
            logoParams.height = 0;
        }

        if (gdtAd != null) {
            gdtAd.bindAdToView(container.getContext(), gdtContainer, logoParams, contentViewList);
        }

        // The close button is added last, to the outer container after the wrapper.
        addCloseButton(container);
    }

    private void addCloseButton(final VivoNativeAdContainer container) {
        AdRequestData requestData = AdManagerHolder.getInstance().getRequestData();
        // No close button is added when request data is missing or unavailable.
        if (container == null || requestData == null || !requestData.isAvailable()) {
            return;
        }

        // A button from an earlier registration is detached first, so only one remains.
        if (closeView != null) {
            if (closeView.getParent() instanceof ViewGroup) {
                ((ViewGroup) closeView.getParent()).removeView(closeView);
            }
            closeView = null;
        }

        Context context = container.getContext();
        closeView = new ImageView(context);
        closeView.setImageBitmap(AssetsTool.getBitmap(context, "vivo_module_biz_ui_banner_close_bg_normal.png"));

        // The default is a 16 dp square in the top-right corner with an 8 dp right margin; it is
        // built once and reused.
        if (closeParams == null) {
            int dp16 = DisplayUtils.dpToPx(context, 16.0F);
            int dp8 = DisplayUtils.dpToPx(context, 8.0F);

            closeParams = new FrameLayout.LayoutParams(dp16, dp16);
            closeParams.rightMargin = dp8;
            closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        }
        closeView.setLayoutParams(closeParams);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A click clears the whole container, stops and drops the video controller,
                    // then reports the close; any exception in these steps is swallowed.
                    container.removeAllViews();
                    if (mediaController != null) {
                        mediaController.reset();
                        mediaController = null;
                    }
                    if (adListener != null) {
                        adListener.onAdClose(GdtNativeResponse.this);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });

        container.addView(closeView);
    }

    private void notifyNoAd(AdError error) {
        if (adListener != null) {
            adListener.onNoAD(error);
        }
    }


    /**
     * notificationSent is set before reporting, so each response sends at most one notice.
     * noticeType is 1 for a win and 0 for a loss, and both reportBidNotice and
     * reportBidNoticeEvent receive it.
     */
    private void reportWinLoss(AdItem2 model, int noticeType, int price, int lossReason) {
        if (!notificationSent) {
            notificationSent = true;
            model.setNoticeType(noticeType);
            AdReportUtil.reportBidNotice(model, noticeType, price, lossReason, adToken);
            AdReportUtil.reportBidNoticeEvent(model, noticeType, price, lossReason, adToken);
        }
    }


    @Override
    public IActionView getActionView() {
        return null;
    }

    @Override
    public int getAppDownloadState() {
        return -1;
    }

    @Override
    public AppElement getAppMiitInfo() {
        return null;
    }
}
