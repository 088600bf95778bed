/*
 * Loads one exit-popup ad, renders it, and shows it in a dialog card with a title prompt, the
 * rendered ad, two action buttons and a feedback link. onAdsLoaded checks the first ad item,
 * reports it, collects its icon, image or preview URLs and starts a DataMaterialRequestTask with
 * this object as its listener. onAdReady then binds an ExitPopUpsAdView, and adLoadListener wraps
 * the rendered view in a VivoNativeExpressView. showDialog needs that wrapper, so it returns false
 * until rendering has finished. Dismissing the dialog, whether by the close icon, the exit button
 * or an ad click, calls release, which sets destroyed so later load callbacks stop.
 */
package com.vivo.mobilead.unified.exitpopups;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.mobilead.AdClickHelper;
import com.vivo.ad.mobilead.AdDownloadManager;
import com.vivo.ad.mobilead.AdReporter;
import com.vivo.ad.mobilead.BaseAdView;
import com.vivo.ad.mobilead.DataMaterialRequestTask;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.AdReportState;
import com.vivo.ad.model.UrlStatus;
import com.vivo.ad.model.VideoInfo;
import com.vivo.ad.view.AdButton;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.ad.view.ExtendedWidgetClickListener;
import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.listener.AdClickInfo;
import com.vivo.mobilead.listener.Dispatcher2;
import com.vivo.mobilead.listener.MessageTask;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.AdLayoutStyle;
import com.vivo.mobilead.unified.UnLockListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.UnifiedReleasable;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.AdDataCallback;
import com.vivo.mobilead.unified.base.callback.SafeMediaListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.DisplayUtils2;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdClickComplianceUtil;
import com.vivo.mobilead.util.DSPReportUtils;
import com.vivo.mobilead.GlobalConfig2;

import java.util.ArrayList;
import java.util.List;

public class ExitPopupAd extends UnifiedReleasable {

    /**
     * Receives the load, show, click, close, exit and failure callbacks; every call on it is
     * null-checked.
     */
    private UnifiedVivoExitPopUpsListener exitListener;
    /**
     * Created on the first showDialog call and reused by later calls, dismissDialog and the click
     * handlers.
     */
    private ExitPopUpsDialog dialog;
    /**
     * Rendered view delivered by adLoadListener; closeClickListener calls close on it, so it must
     * be set before that listener fires.
     */
    private BaseAdView nativeAd;
    /**
     * Set only when rendering succeeds; showDialog attaches it to the card, and release destroys
     * it.
     */
    private VivoNativeExpressView expressView;
    /**
     * Written by videoListener.updateProgress; reportEndEvent converts it to whole seconds.
     */
    private long videoPosition; //视频播放进度(毫秒)
    private long videoStartTime; //视频开始play的时间戳
    /**
     * Keeps the video-end click report to at most once per instance, across completion, error and
     * release.
     */
    private boolean reported;
    /**
     * Set in release; onAdsLoaded, onAdReady and both onAdError overloads check it and stop once
     * the ad is released.
     */
    private boolean destroyed = false;
    /**
     * Created on the first handled click and reused for download registration on later clicks.
     */
    private AdClickHelper exposureHelper;

    /**
     * Set when the dialog is shown; closeClickListener subtracts it to get the stay duration.
     */
    private long openTime; //打开时间

    public ExitPopupAd(Context context, AdParams params, UnifiedVivoExitPopUpsListener exitListener) {
        super(context, params);
        this.exitListener = exitListener;
    }

    /**
     * Sends one video click report, and only when playback counts as complete and no click has
     * been reported yet. endType is "2" from completion and "1" from video error or release.
     */
    private void reportEndEvent(String endType) {
        AdItem2 adItem = this.adItem;
        if (adItem == null) {
            return;
        }
        // Integer division truncates, so 14 800 ms gives 14.
        int playTimer = (int) (videoPosition / 1000);
        boolean isComplete = false;
        VideoInfo videoInfo = adItem.getVideoInfo();
        if (videoInfo != null) {
            int videoLength = videoInfo.getVideoAttribution();
            // One second is added before comparing: 14 800 ms gives 15, which against a 15 s video
            // is not complete, while 15 000 ms gives 16 and is complete. A length of 0 never
            // counts as complete.
            playTimer++;
            isComplete = playTimer > videoLength && videoLength != 0;
        }

        AdReportState adReportState = adItem.getReportState();
        // Nothing is sent when the item has no report state or a click was already reported for
        // it.
        if (adReportState == null || adReportState.isReportClick()) {
            return;
        }
        //非全部播放 非播放完成
        if (!isComplete) {
            return;
        }

        if (reported) {
            return;
        }

        // The flag is set before the report call, so a completion followed by release does not
        // report twice.
        reported = true;
        AdReportUtil.reportVideoEvent(adItem,
                AdEventModel.ActionType.CLICK,
                2,
                String.valueOf(playTimer),
                String.valueOf(videoStartTime),
                String.valueOf(System.currentTimeMillis()),
                endType,
                AdEventModel.ClickType.CLICK,
                ""
        );
    }

    /**
     * Returns the ad title, or an empty string when there is no item or the title is empty, so
     * listener callbacks never get null.
     */
    private String getTitle() {
        String title = "";
        if (adItem != null) {
            title = adItem.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
        }
        return title;
    }

    /**
     * Builds the dialog card around the rendered express view and shows it, returning whether the
     * dialog is showing. It returns false when rendering has not delivered a view yet.
     */
    public boolean showDialog(String title) {
        if (expressView == null) {
            return false;
        }
        if (dialog == null) {
            dialog = new ExitPopUpsDialog(context, false);
        }
        // A parent means the view was attached by an earlier call; Android throws if a view with a
        // parent is added again, so the existing showing state is returned instead of rebuilding.
        if (expressView.getParent() != null) {
            return dialog.isShowing();
        }

        // Card root: a white 12dp rounded background holding a top-right close icon over a
        // vertical content column.
        FrameLayout frameLayout = new FrameLayout(context);
        Drawable shapeDrawable = createRoundedDrawable(DisplayUtils.dpToPx(context, 12), Color.parseColor("#FFFFFF"));
        frameLayout.setBackground(shapeDrawable);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(AssetsTool.getDrawable(context, "vivo_module_biz_ui_exit_pops_close_bg.png"));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 26), DisplayUtils.dpToPx(context, 26));
        int padding = DisplayUtils.dpToPx(context, 8);
        imageView.setPadding(padding, padding, padding, padding);
        closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        closeParams.topMargin = DisplayUtils.dpToPx(context, 10);
        closeParams.rightMargin = DisplayUtils.dpToPx(context, 10);
        frameLayout.addView(imageView, closeParams);
        // The close icon reports video end, notifies onCloseClicked and dismisses; the dismissal
        // then runs release through the dismiss listener.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DSPReportUtils.reportVideoEnd(adItem);
                if (exitListener != null) {
                    exitListener.onCloseClicked();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        //内容布局
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        //标题
        TextView titleTv = new TextView(context);
        titleTv.setLines(1);
        // An empty title gives the generic prompt; a longer title is cut to its first 12
        // characters plus "..." (a 15-character title becomes 12 characters and "..."), then
        // quoted inside the prompt. setLines(1) keeps the title on one line.
        if (TextUtils.isEmpty(title)) {
            titleTv.setText("真的要退出吗?");
        } else {
            //超过12个字
            if (title.length() > 12) {
                title = title.substring(0, 12) + "...";
            }
            String format = String.format("真的要退出\"%s\"吗?", title);
            titleTv.setText(format);
        }
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTv.setTextColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleParams.topMargin = DisplayUtils.dpToPx(context, 27.3f);
        titleParams.bottomMargin = DisplayUtils.dpToPx(context, 15.3f);
        linearLayout.addView(titleTv, titleParams);

        LinearLayout.LayoutParams expressViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(expressView, expressViewParams);

        // Defaults to 1 when there is no item or config; addActionButtons puts the buttons side by
        // side only for 2 or 3.
        int quitWinNo = 1;
        if (adItem != null) {
            AdConfig adConfig = adItem.getAdConfig();
            if (adConfig != null) {
                quitWinNo = adConfig.getQuitWinNo();
            }
        }
        addActionButtons(linearLayout, quitWinNo);

        // The feedback link only forwards to onHybridDislikeClicked and leaves the dialog open.
        TextView feedback = new TextView(context);
        feedback.setText("遇到问题?");
        feedback.setTextColor(Color.parseColor("#579CF8"));
        LinearLayout.LayoutParams feedbackParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        feedbackParams.gravity = Gravity.CENTER_HORIZONTAL;
        feedbackParams.topMargin = DisplayUtils.dpToPx(context, 21);
        feedbackParams.bottomMargin = DisplayUtils.dpToPx(context, 21);
        linearLayout.addView(feedback, feedbackParams);
        feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitListener != null) {
                    exitListener.onHybridDislikeClicked();
                }
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leftMargin = DisplayUtils.dpToPx(context, 18);
        linearLayout.setPadding(leftMargin, 0, leftMargin, 0);
        frameLayout.addView(linearLayout, linearLayoutParams);

        // Card width is the screen width minus 32dp when a width is known, for example 1080 px at
        // density 3 gives 1080 − 96 = 984 px. Otherwise it uses a fixed 320dp.
        int screenWidth = DisplayUtils2.getDefaultScreenWidth();
        if (screenWidth > 0) {
            dialog.addContentView(frameLayout, new ViewGroup.LayoutParams(screenWidth - DisplayUtils.dpToPxByTypedValue(context, 32f), ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            dialog.addContentView(frameLayout, new ViewGroup.LayoutParams(DisplayUtils.dpToPxByTypedValue(context, 320f), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // On show, the time is stored for the close-duration report and onPopShow is sent.
        dialog.setOnShowListener(new Dispatcher2<>(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                openTime = System.currentTimeMillis();
                if (exitListener != null) {
                    exitListener.onPopShow();
                }
            }
        }));
        // Every dismissal, from any button or an ad click, ends in release.
        dialog.setOnDismissListener(new MessageTask<>(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                release();
            }
        }));
        // show is skipped when the dialog is already up; the return value is the dialog's state
        // after that.
        if (!dialog.isShowing()) {
            dialog.show();
        }

        boolean result = dialog.isShowing();
        return result;
    }


    /**
     * Always uses render type 5, the same value onAdsLoaded writes into the item's report state.
     */
    @Override
    public void setRenderType() {
        super.setRenderType(5);
    }

    /**
     * Dismissing runs release through the dismiss listener set in showDialog.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public boolean isDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }


    /**
     * Returns true when the item is null or has neither a non-empty image URL list nor a non-empty
     * video URL; either one alone is enough to pass.
     */
    private boolean isMissingMaterial(AdItem2 adItem) {
        if (adItem == null) {
            return true;
        }

        //是否存在图文
        boolean hasImageUrls = true;
        if (adItem.getMaterial() == null) {
            hasImageUrls = false;
        } else if (adItem.getMaterial().getImageUrls() == null) {
            hasImageUrls = false;
        } else if (adItem.getMaterial().getImageUrls().isEmpty()) {
            hasImageUrls = false;
        }
        //是否存在视频
        boolean hasVideoInfo = true;
        if (adItem.getVideoInfo() == null) {
            hasVideoInfo = false;
        } else if (TextUtils.isEmpty(adItem.getVideoInfo().getVideoUrl())) {
            hasVideoInfo = false;
        }
        //既无视频又无图文
        if (hasImageUrls || hasVideoInfo) {
            return false;
        }
        return true;
    }

    /**
     * Only the first item is used. A null or empty list, or a null first item, fails with 40218
     * before anything is reported.
     */
    @Override
    public void onAdsLoaded(List<AdItem2> adItems) {
        if (adItems == null || adItems.size() == 0 || adItems.get(0) == null) {
            onAdError(new AdError(40218, "没有广告，建议过一会儿重试", null, null));

            return;
        }
        adItem = adItems.get(0);
        // Receipt is reported before the material check, so an item that then fails with 40219 is
        // still counted as received.
        AdReporter.reportReceived(adItem);

        if (adItem.getReportState() != null) {
            adItem.getReportState().setRenderType(5);
        }

        if (isMissingMaterial(adItem)) {
            onAdError(new AdError(40219, "没有广告素材，建议重试", adItem.getRequestId(), adItem.getPosId()));
            return;
        }
        // The show report is sent before the destroyed check, so a released instance still reports
        // this item.
        AdReportUtil.reportAdShow(adItem, params, requestFrom, adItem.getMaterialType());

        if (destroyed) {
            return;
        }


        // The icon URL comes first when present, followed by the URLs chosen by material type.
        List<String> materialUrls = new ArrayList<>();
        if (!TextUtils.isEmpty(AdInfoUtil.getIconUrl(adItem))) {
            materialUrls.add(AdInfoUtil.getIconUrl(adItem));
        }

        // Type 2 takes up to the first three image URLs.
        // Types 3 and 4 take the first image. Otherwise video data is used outside the sandbox, or
        // the first image as the last fallback.
        if (adItem.getMaterialType() == 2) {
            // min(3, size) keeps subList in range: 5 images give 3 URLs, 2 images give 2.
            materialUrls.addAll(adItem.getMaterial().getImageUrls().subList(0, Math.min(3, adItem.getMaterial().getImageUrls().size())));
        } else if (adItem.getMaterialType() == 3 || adItem.getMaterialType() == 4) {
            materialUrls.add(adItem.getMaterial().getImageUrls().get(0));
        } else if (adItem.getVideoInfo() != null && !GlobalConfig2.getInstance().isSandbox()) {
            String actionText = AdInfoUtil.getActionText(adItem);
            if (!TextUtils.isEmpty(actionText)) {
                materialUrls.add(actionText);
            }

            if (!TextUtils.isEmpty(adItem.getVideoInfo().getPreviewImgUrl())) {
                materialUrls.add(adItem.getVideoInfo().getPreviewImgUrl());
            }
        } else if (adItem.getMaterial() != null) {
            materialUrls.add(adItem.getMaterial().getImageUrls().get(0));
        }

        // Time already spent since the request started is taken out of the overall timeout. For
        // example, a 5000 ms timeout with 1200 ms elapsed leaves 3800 ms for the material task.
        long dataCGTurnTime = System.currentTimeMillis() - getStartTime();
        //素材获取开始时间
        loadStartTime = System.currentTimeMillis();
        long timeout = getTimeoutMillis();

        // The task reports back through this object's listener methods, which lead to onAdReady or
        // onAdError.
        TaskExecutor.execute(DataMaterialRequestTask.create()
                .setAdModel(adItem)
                .setTimeoutMillis(timeout - dataCGTurnTime)
                .setMaterialUrls(materialUrls)
                .setListener(this));
    }

    /**
     * Uses the same radius for all eight RoundRectShape values (x and y for each corner) and no
     * inner cut-out, filled with the given color.
     */
    private Drawable createRoundedDrawable(int radii, int color) {
        float[] innerRadii = new float[]{radii, radii, radii, radii, radii, radii, radii, radii};
        RoundRectShape roundRectShape = new RoundRectShape(innerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }


    /**
     * The base class handles the error first; the listener is told only while the ad is not
     * released, with the current title.
     */
    @Override
    public void onAdError(AdError error) {
        super.onAdError(error);
        if (destroyed) {
            return;
        }
        notifyAdFailed(getTitle(), new VivoAdError(error.getErrorCode(), error.getErrorMsg()));
    }

    /**
     * Same forwarding as the single-argument overload, after the base class records the time cost.
     */
    @Override
    public void onAdError(AdError error, long timeCost) {
        super.onAdError(error, timeCost);
        if (destroyed) {
            return;
        }
        notifyAdFailed(getTitle(), new VivoAdError(error.getErrorCode(), error.getErrorMsg()));
    }


    /**
     * Passed to the template view; it does nothing with the layout style it receives.
     */
    private AdDataCallback expressCallback = new AdDataCallback() {
        @Override
        public void onAdDataReady(AdLayoutStyle b) {
        }
    };

    /**
     * Stamps the load time and binds a new template view. If binding throws, adLoadListener
     * receives null, which becomes a 402126 failure.
     */
    @Override
    public void onAdReady(AdItem2 item) {
        super.onAdReady(adItem);

        if (destroyed) {
            return;
        }

        item.setLoadTime(System.currentTimeMillis());
        ExitPopUpsAdView adTemplateView = new ExitPopUpsAdView(context);
        adTemplateView.setListeners(closeClickListener, clickListener, expressCallback, adLoadListener, null);
        try {
            adTemplateView.bindAd(adItem, params);
        } catch (Exception e) {
            Logger.error("NativeAdTemplateFactory", "" + e.getMessage());
            if (adLoadListener != null) {
                adLoadListener.onLoaded(null);
            }
        }
    }

    /**
     * Handles clicks from the rendered ad and from the confirm button. Blocked clicks stop at the
     * compliance check; otherwise the touch position and click are reported first. With
     * actionUnLock set, handling waits for its result: true continues to handleClick, and false
     * only reports an unlock click.
     */
    private ExtendedWidgetClickListener clickListener = new ExtendedWidgetClickListener() {

        @Override
        public void onWidgetClick(View clickView, int localX, int localY, int rawX, int rawY, boolean fromVideo, AdEventModel.ClickType clickType) {
            if (AdClickComplianceUtil.shouldBlockClick(clickView, adItem)) {
                return;
            }
            DSPReportUtils.reportTouchPosition(clickView, adItem, AdEventModel.ActionType.VIDEO_DSP, localX, localY, rawX, rawY, null, clickType);
            DSPReportUtils.reportClick(adItem);
            if (actionUnLock != null) {
                actionUnLock.doAciton(new UnLockListener() {
                    @Override
                    public void unLock(boolean status) {
                        if (status) {
                            handleClick(clickView, localX, localY, rawX, rawY, fromVideo, clickType);
                        } else {
                            String extraParamsJSON = "";
                            if (params != null) {
                                extraParamsJSON = params.getExtraParamsJSON();
                            }
                            boolean viewMatchingAd = false;
                            if (adItem != null && adItem.getAdMaterial() != null) {
                                viewMatchingAd = AdTypeChecker.isViewMatchingAd(clickView, adItem);
                            }
                            AdReportUtil.reportUnlockClick(context, adItem, extraParamsJSON, viewMatchingAd);
                        }
                    }
                });
                return;
            }
            handleClick(clickView, localX, localY, rawX, rawY, fromVideo, clickType);
        }

        // The variant that carries a layout style is not acted on.
        @Override
        public void onWidgetClickWithAd(View clickView, int localX, int localY, int rawX, int rawY, boolean fromVideo, AdEventModel.ClickType clickType, AdLayoutStyle style) {

        }

        // Dismisses the dialog first, which also runs release, then notifies the listener even
        // when there is no item. AdClickInfo is built only for interactive ads, with source 2 for
        // video clicks and 1 otherwise. params is used without a null check here, so it must be
        // set.
        private void handleClick(View clickView, int localX, int localY, int rawX, int rawY, boolean fromVideo, AdEventModel.ClickType clickType) {
            if (dialog != null) {
                dialog.dismiss();
            }

            AdClickInfo adClickInfo = null;
            if (adItem != null && adItem.isInteractiveAd()) {
                adClickInfo = new AdClickInfo(fromVideo ? 2 : 1);
            }

            if (exitListener != null) {
                exitListener.onAdClicked(adClickInfo);
            }

            if (adItem == null) {
                return;
            }

            boolean viewMatchingAd = false;
            if (adItem.getAdMaterial() != null) {
                viewMatchingAd = AdTypeChecker.isViewMatchingAd(clickView, adItem);
            }

            // Registering the helper with the download manager lets it follow this item's
            // downloads; release unregisters the item.
            if (exposureHelper == null) {
                exposureHelper = new AdClickHelper(context, adItem);
            }
            AdDownloadManager.register(adItem, exposureHelper);
            // The jump type returned by the navigation call is passed into the click report below.
            int jumpType = JumpUtils.handleClick(context, adItem, params.getExtraParamsJSON(), params.getScene(), viewMatchingAd);

            int source = fromVideo ? 2 : 1;
            AdReportUtil.reportClickEvent(
                    viewMatchingAd,
                    adItem,
                    params.getExtraParamsJSON(),
                    source,
                    jumpType,
                    params.getScene(),
                    localX,
                    localY,
                    rawX,
                    rawY,
                    null);
            AdReportUtil.reportAdEvent(adItem,
                    AdEventModel.ActionType.CLICK,
                    localX,
                    localY,
                    rawX,
                    rawY,
                    -999,
                    -999,
                    -999,
                    -999,
                    clickType,
                    "");
        }
    };
    /**
     * Sends the close-duration report at most once, guarded by the report state's close flag. Stay
     * time is now minus openTime: shown at 10 000 and closed at 13 500 gives 3500 ms. It then
     * closes the rendered view and notifies onCloseClicked without dismissing the dialog.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adItem != null && adItem.getReportState() != null && !adItem.getReportState().isReportClose()) {
                adItem.getReportState().setReportClose(true);
                long stayTime = System.currentTimeMillis() - openTime;
                AdReportUtil.reportDuration(adItem, -1, -1, 13, params.getExtraParamsJSON(), stayTime);
            }
            nativeAd.close();
            if (exitListener != null) {
                exitListener.onCloseClicked();
            }
        }
    };

    /**
     * Does nothing when there is no exit listener, so expressView stays null and showDialog
     * returns false. A non-null view is wrapped with videoListener and announced through
     * onAdLoaded; a null view is reported as failure 402126.
     */
    private BaseAdView.LoadCallback adLoadListener = new BaseAdView.LoadCallback() {
        @Override
        public void onLoaded(BaseAdView adView) {
            if (exitListener != null) {
                if (adView != null) {
                    nativeAd = adView;
                    expressView = new VivoNativeExpressView(context, nativeAd, videoListener);
                    exitListener.onAdLoaded(getTitle());
                } else {
                    notifyAdFailed(getTitle(), new VivoAdError(402126, "渲染视图出现异常"));

                }
            }
        }
    };


    /**
     * Tracks video progress and start time for reportEndEvent; completion sends end type "2" and
     * error sends "1".
     */
    private SafeMediaListener videoListener = new SafeMediaListener() {

        @Override
        public void updateProgress(long progress, long duration) {
            videoPosition = progress;
        }


        @Override
        public void onVideoCompletion() {
            super.onVideoCompletion();
            reportEndEvent("2");
        }


        @Override
        public void onVideoError(AdError error) {
            super.onVideoError(error);
            reportEndEvent("1");
        }


        @Override
        public void onVideoStart() {
            super.onVideoStart();
            videoStartTime = System.currentTimeMillis();
        }
    };

    /**
     * Single path for failure callbacks, skipped when there is no listener.
     */
    private void notifyAdFailed(String title, VivoAdError adErrorInfo) {
        if (exitListener != null) {
            exitListener.onAdFailed(title, adErrorInfo);
        }
    }

    /**
     * Runs on every dialog dismissal. It sets destroyed before the end report so pending load
     * callbacks stop. The end report is sent only if playback counted as complete and nothing was
     * reported before.
     */
    @Override
    public void release() {
        DSPReportUtils.reportAdVideoClick(adItem, Boolean.TRUE);
        destroyed = true;
        reportEndEvent("1");
        if (expressView != null) {
            expressView.destroy();
        }
        AdDownloadManager.unregister(adItem);

    }

    @Override
    protected int getAdType() {
        return 5;
    }


    @Override
    protected String getAdPosition() {
        return  "4";
    }

    /**
     * Builds the confirm and exit buttons, then lays them out by style. Style 2 puts exit on the
     * left and confirm on the right; style 3 reverses that. Both are equal-weight halves with a
     * 16dp gap. Any other value stacks full-width confirm above exit.
     */
    private void addActionButtons(LinearLayout linearLayout, int style) {

        AdButton confirmButton = new AdButton(context);
        confirmButton.setText(AdActionUtils.getButtonText(context, adItem));
        // On API 21 and later, clearing the state list animator removes the default elevation
        // animation of pressed buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            confirmButton.setStateListAnimator(null);
        }

        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Overrides the text set just above whenever the item has material or takes the detail/H5
        // override.
        setActionText(confirmButton, adItem, context);
        confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
        confirmButton.setGravity(Gravity.CENTER);
        // Marks the click source as 2, then goes through clickListener, so compliance and unlock
        // checks still apply.
        confirmButton.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int downX, int downY, int upX, int upY, boolean probablyInvalidClick, AdEventModel.ClickType clickType) {
                if (clickListener != null) {
                    if (adItem != null) {
                        adItem.setClickSource(2);
                    }
                    clickListener.onWidgetClick(view, downX, downY, upX, upY, probablyInvalidClick, clickType);
                }
            }
        });

        AdButton exitButton = new AdButton(context);
        exitButton.setText("直接退出");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exitButton.setStateListAnimator(null);
        }
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        exitButton.setTextColor(Color.parseColor("#80000000"));
        exitButton.setGravity(Gravity.CENTER);
        // Notifies onExitClicked and dismisses, which runs release.
        exitButton.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int downX, int downY, int upX, int upY, boolean probablyInvalidClick, AdEventModel.ClickType clickType) {
                if (exitListener != null) {
                    exitListener.onExitClicked();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The 40dp buttons use 200dp radii here and 50dp in the stacked layout.
        if (style == 2 || style == 3) {
            LinearLayout buttonRow = new LinearLayout(context);
            LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonRowParams.topMargin = DisplayUtils.dpToPx(context, 23.16f);
            linearLayout.addView(buttonRow, buttonRowParams);

            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0, DisplayUtils.dpToPxByTypedValue(context, 40));
            confirmParams.weight = 1.0f;
            Drawable confirmShapeDrawable = createRoundedDrawable(DisplayUtils.dpToPx(context, 200), Color.parseColor("#579CF8"));
            confirmButton.setBackground(confirmShapeDrawable);


            LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(0, DisplayUtils.dpToPxByTypedValue(context, 40));
            exitParams.weight = 1.0f;
            Drawable closeShapeDrawable = createRoundedDrawable(DisplayUtils.dpToPx(context, 200), Color.parseColor("#F2F2F2"));
            exitButton.setBackground(closeShapeDrawable);
            if (style == 2) {
                //间距16dp
                exitParams.rightMargin = DisplayUtils.dpToPx(context, 16);
                buttonRow.addView(exitButton, exitParams);
                buttonRow.addView(confirmButton, confirmParams);
            } else if (style == 3) {
                confirmParams.rightMargin = DisplayUtils.dpToPx(context, 16);
                buttonRow.addView(confirmButton, confirmParams);
                buttonRow.addView(exitButton, exitParams);
            }
        } else {
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxByTypedValue(context, 40));
            confirmParams.topMargin = DisplayUtils.dpToPx(context, 23.3f);
            Drawable confirmShapeDrawable = createRoundedDrawable(DisplayUtils.dpToPx(context, 50), Color.parseColor("#579CF8"));
            confirmButton.setBackground(confirmShapeDrawable);
            linearLayout.addView(confirmButton, confirmParams);

            LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxByTypedValue(context, 40));
            exitParams.topMargin = DisplayUtils.dpToPx(context, 16.3f);
            Drawable closeShapeDrawable = createRoundedDrawable(DisplayUtils.dpToPx(context, 50), Color.parseColor("#F2F2F2"));
            exitButton.setBackground(closeShapeDrawable);
            linearLayout.addView(exitButton, exitParams);
        }
    }

    /**
     * Picks the confirm text in order. Appointment ads use quitWinTitle or "立即打开" when their
     * package is installed, and quitWinConfirmText or "立即预约" otherwise. An installed deep-link
     * package gives the description text when open status is 1, or the cancel text, with fixed
     * fallbacks. Other ads get the install text, taken from config only on vivo phones. adItem
     * must be non-null.
     */
    private void setActionText(AdButton actionText, AdItem2 adItem, Context context) {
        AdMaterial2 adMaterial = adItem.getAdMaterial();
        AdConfig adConfig = adItem.getAdConfig();
        if (adMaterial != null) {
            if (adItem.isAppointment()) {
                if (AdShowChecker.isInstalled(context, adMaterial.getPackageName())) {
                    if (adConfig != null && !TextUtils.isEmpty(adConfig.getQuitWinTitle())) {
                        actionText.setText(adConfig.getQuitWinTitle());
                    } else {
                        actionText.setText("立即打开");
                    }
                } else {
                    if (adConfig != null && !TextUtils.isEmpty(adConfig.getQuitWinConfirmText())) {
                        actionText.setText(adConfig.getQuitWinConfirmText());
                    } else {
                        actionText.setText("立即预约");
                    }
                }
            } else if (AdShowChecker.isInstalled(context, adMaterial.getDeepLinkPackage())) {
                UrlStatus deeplinkStatus = adItem.getOpenStatus();
                if (deeplinkStatus != null && 1 == deeplinkStatus.getStatus()) {
                    if (adConfig != null && !TextUtils.isEmpty(adConfig.getQuitWinDescription())) {
                        actionText.setText(adConfig.getQuitWinDescription());
                    } else {
                        actionText.setText("查看详情");
                    }
                } else {
                    if (adConfig != null && !TextUtils.isEmpty(adConfig.getQuitWinCancelText())) {
                        actionText.setText(adConfig.getQuitWinCancelText());
                    } else {
                        actionText.setText("立即打开");
                    }
                }
            } else {
                UrlStatus deeplinkStatus = adItem.getOpenStatus();
                String installPageButtonText = "立即安装";
                if (SystemUtils.isVivoPhone() && adConfig != null && !TextUtils.isEmpty(adConfig.getInstallButtonText())) {
                    installPageButtonText = adConfig.getInstallButtonText();
                }
                if (deeplinkStatus != null && 1 == deeplinkStatus.getStatus()) {
                    if (TextUtils.isEmpty(installPageButtonText)) {
                        if (adConfig != null && !TextUtils.isEmpty(adConfig.getQuitWinFooterText())) {
                            actionText.setText(adConfig.getQuitWinFooterText());
                        } else {
                            actionText.setText("立即安装");
                        }
                    } else {
                        actionText.setText(installPageButtonText);
                    }

                } else {
                    if (TextUtils.isEmpty(installPageButtonText)) {
                        if (adConfig != null && !TextUtils.isEmpty(adConfig.getQuitWinExtraText())) {
                            actionText.setText(adConfig.getQuitWinExtraText());
                        } else {
                            actionText.setText("立即安装");
                        }
                    } else {
                        actionText.setText(installPageButtonText);
                    }

                }
            }

        }
        // Last override: an item that shows detail with install status 1, or opens H5, gets
        // quitWinDescription or "查看详情", whatever was chosen above.
        UrlStatus isDownload = adItem.getInstallStatus();
        boolean installed = isDownload != null && 1 == isDownload.getStatus();
        if ((adItem.isShowDetail() && installed) || adItem.isOpenH5()) {
            if (adConfig != null && !TextUtils.isEmpty(adConfig.getQuitWinDescription())) {
                actionText.setText(adConfig.getQuitWinDescription());
            } else {
                actionText.setText("查看详情");
            }
        }
    }
}
