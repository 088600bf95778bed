/*
 * Hosts the face-scan screen as a Fragment: it inflates one layout, keeps it in rootView and then
 * answers the scan flow's callbacks by resizing, recoloring, showing or hiding child views. The
 * callbacks cover camera preview, size change, photinus color phases, timer ticks, verify begin
 * and end, and message boxes. Every child lookup after inflation goes through findView, which
 * yields null until rootView exists, so most methods check the view before touching it.
 * onCameraSizeChanged chooses the landscape or portrait sizing routine. Each routine sizes the
 * scan frame from scanRatio and the camera aspect ratio, then fits the hole view, progress ring
 * and message text to it. Close taps and message-box buttons are passed on to callbacks supplied
 * from outside.
 */
package com.veldavan.face.ui.scan;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.face.DTFManager;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.api.IDTUICallBack;
import com.veldavan.face.api.IDTUIListener;
import com.veldavan.face.camera.utils.CameraDisplayUtils;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ui.UiStyleConfig;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.ui.widget.CircleHoleView;
import com.veldavan.face.ui.widget.RoundProgressBar;
import com.veldavan.face.utils.ResourceTextUtils;
import com.veldavan.face.utils.DisplayUtils;
import com.veldavan.face.utils.ThemeUtils;
import com.veldavan.face.verify.R;

public class ToygerFragment extends Fragment implements IDTFragment {

    /**
     * Inflated once in onCreateView and reused when the view is recreated; it stays null if
     * inflation threw, and then every findView call returns null.
     */
    public View rootView;

    /**
     * Set through setCloseCallBack and read only when the close button is tapped, so a callback
     * set after setupCloseButton still takes effect.
     */
    public IDTFragment.ICloseCallBack closeCallBack;

    public IDTFragment.IDTCallBack dtCallBack;

    /**
     * Share of the available space the scan frame takes: of the width in portrait, and of the
     * height minus a margin in landscape.
     */
    public double scanRatio = 0.6600000262260437;

    public int getLayoutId() {
        return R.layout.dtf_activity_toyger;
    }

    /**
     * The generic return lets callers assign to any View subtype without a cast; a mismatched
     * subtype fails with ClassCastException at the assignment. It returns null if rootView is null
     * or the id is absent.
     */
    public <T extends View> T findView(final int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /**
     * Sizes the frame from the height. Example: parent height 1000px, with the margin resolving to
     * 60px, gives 940 available; height = (int)(940 × 0.66) = 620; a 4:3 ratio gives width =
     * (int)(620 / 3 × 4) = 826.
     */
    public void adjustLandscapeLayout(double ratioWidth, double ratioHeight) {
        View parentFrame = findView(R.id.screen_main_frame);
        if (parentFrame != null) {
            // Uses the measured height, so the result depends on screen_main_frame having been
            // laid out already.
            final double availableHeight = parentFrame.getHeight() - (double) DisplayUtils.getDimension(R.dimen.margin_size_60);
            final FrameLayout mainPage = findView(R.id.toger_main_scan_frame);
            // This cast requires the scan frame's parent to be a LinearLayout; any other parent
            // type throws ClassCastException here.
            final LinearLayout.LayoutParams toygerMainLp = (LinearLayout.LayoutParams) mainPage.getLayoutParams();
            toygerMainLp.height = (int) (availableHeight * scanRatio);
            toygerMainLp.width = (int) ((toygerMainLp.height / (ratioHeight * 1.00)) * ratioWidth);

            // When top alignment is needed, the frame moves 50dp down, and the children below
            // clear their own top offsets.
            if (CameraDisplayUtils.needsTopAlignedLayout()) {
                toygerMainLp.topMargin = CameraDisplayUtils.dp2px(DTFManager.getInstance().getContext(), 50f);
            }
            mainPage.setLayoutParams(toygerMainLp);
            //holeview
            CircleHoleView holeView = findView(R.id.toyger_face_circle_hole_view);
            if (holeView != null) {
                FrameLayout.LayoutParams holeLp = (FrameLayout.LayoutParams) holeView.getLayoutParams();
                holeLp.width = toygerMainLp.width;
                holeLp.height = toygerMainLp.height;
                holeView.setLayoutParams(holeLp);
                // Both attributes get the frame height, so the shape is sized to the height even
                // though the view itself is 826 wide in the example.
                holeView.setWidthAttr(toygerMainLp.height);
                holeView.setHeightAttr(toygerMainLp.height);
                if (CameraDisplayUtils.needsTopAlignedLayout()) {
                    holeView.setTopAttr(0);
                }
                holeView.invalidate();
            }
            //tvMsg
            TextView tvMsg = getMessageCodeView();
            if (tvMsg != null) {
                FrameLayout.LayoutParams tvMsgLp = (FrameLayout.LayoutParams) tvMsg.getLayoutParams();
                // The message width matches the frame height, the same side length used for the
                // hole attributes and the progress ring.
                tvMsgLp.width = toygerMainLp.height;
                if (CameraDisplayUtils.needsTopAlignedLayout()) {
                    tvMsgLp.topMargin = 0;
                }
                tvMsg.setLayoutParams(tvMsgLp);
            }

            //progressbar
            RoundProgressBar progressBar = getProgressBar();
            if (progressBar != null) {
                FrameLayout.LayoutParams progressLp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
                progressLp.width = toygerMainLp.height;
                progressLp.height = toygerMainLp.height;
                if (CameraDisplayUtils.needsTopAlignedLayout()) {
                    progressLp.topMargin = 0;
                }
                progressBar.setLayoutParams(progressLp);
            }
        }
    }

    /**
     * Stops the ring's running progress. Passing true also zeroes it, which initUi,
     * onCameraPreviewEnd and onVerifyEnd all do so that the next scan starts empty.
     */
    public void stopScanProgress(boolean needRest) {
        RoundProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.stopProcess();
            if (needRest) {
                progressBar.setProgress(0);
            }
        }
    }

    /**
     * Runs right after inflation. A non-empty customTips replaces the tips text at a smaller font,
     * and onFaceTipsUpdateFace leaves that text in place afterwards.
     */
    public void initUi() {
        if (!TextUtils.isEmpty(UiStyleConfig.customTips)) {
            TextView tvTips = getTipsText();
            if (tvTips != null) {
                tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getDimension(R.dimen.dtf_comm_normal_small2_font_size));
                tvTips.setText(UiStyleConfig.customTips);
            }
        }

        TextView tvLoadingTip = findView(R.id.process_loading_text);
        if (tvLoadingTip != null) {
            tvLoadingTip.setText(
                ResourceTextUtils.getString("processing", R.string.dtf_face_processing));
        }
        stopScanProgress(true);
        setupCloseButton();
    }

    /**
     * Sizes the frame from the width. Example: 1080×1920 gives 1.78 < 1.8, so the width becomes
     * (int)(1920 / 1.8) = 1066; frame width = (int)(1066 × 0.66) = 703; a 3:4 ratio gives height =
     * (int)(703 / 3 × 4) = 937.
     */
    public void adjustPortraitLayout(double ratioWidth, double ratioHeight) {
        float circleMarginTop = DisplayUtils.getDimension(R.dimen.dtf_toyger_circle_tips_margin_top);
        View parentFrame = findView(R.id.screen_main_frame);
        if (parentFrame != null) {
            float fullHeight = parentFrame.getHeight();
            float fullWidth = parentFrame.getWidth();
            // Screens shorter than 1.8:1 get a narrower effective width, so the frame's
            // width-based size does not grow too large for the available height.
            if (fullHeight / fullWidth < 1.8f) {
                fullWidth = (int) (fullHeight / 1.8f);
            }
            //mainFrame
            final FrameLayout mainPage = findView(R.id.toger_main_scan_frame);
            final ViewGroup.LayoutParams toygerMainLp = mainPage.getLayoutParams();
            toygerMainLp.width = (int) (fullWidth * scanRatio);
            toygerMainLp.height = (int) ((toygerMainLp.width / (ratioWidth * 1.00)) * ratioHeight);

            mainPage.setLayoutParams(toygerMainLp);

            final int mainScanHeight = toygerMainLp.height;
            //holeView
            CircleHoleView holeView = findView(R.id.toyger_face_circle_hole_view);
            if (holeView != null) {
                ViewGroup.LayoutParams holeLp = holeView.getLayoutParams();
                holeLp.width = toygerMainLp.width;
                holeLp.height = toygerMainLp.height;
                holeView.setLayoutParams(holeLp);
                holeView.setWidthAttr(toygerMainLp.width);
                // The hole and the progress ring are both squares with the frame width as their
                // side, while the frame height follows the camera ratio.
                holeView.setHeightAttr(toygerMainLp.width);
                holeView.invalidate();
            }
            //progressbar
            int progressHeight = 0;
            RoundProgressBar progressBar = getProgressBar();
            if (progressBar != null) {
                ViewGroup.LayoutParams progressLp = progressBar.getLayoutParams();
                progressLp.width = toygerMainLp.width;
                progressLp.height = toygerMainLp.width;
                progressHeight = progressLp.height;
                progressBar.setLayoutParams(progressLp);
            }
            //tvMsg
            TextView tvMsg = getMessageCodeView();
            if (tvMsg != null) {
                ViewGroup.LayoutParams tvMsgLp = tvMsg.getLayoutParams();
                tvMsgLp.width = toygerMainLp.width;
                tvMsg.setLayoutParams(tvMsgLp);
            }

            // Checks whether the ring plus its top margin fits in the frame height; if not, it
            // only records the three values and changes no layout. With a 1:1 ratio the height
            // equals the ring side, so any positive margin triggers this.
            if (mainScanHeight < progressHeight + circleMarginTop) {
                RecordService.getInstance()
                    .recordEvent(RecordLevel.LOG_INFO, "FaceUiException",
                        "mainScanHeight", String.valueOf(mainScanHeight), "progressHeight",
                        String.valueOf(progressHeight), "circleMarginTop",
                        String.valueOf(circleMarginTop));
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden ring takes no space in the layout.
     */
    public void setProgressHidden(boolean isHidden) {
        RoundProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            if (!isHidden) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Disables the close button while the loading page shows; hideEyeLoading enables it again. If
     * the page is already visible it returns early without touching the button, and a missing page
     * still disables the button.
     */
    public void showEyeLoading() {
        LinearLayout llEyeLoading = findView(R.id.toyger_face_eye_loading_page);
        View closeButton = getCloseButton();
        if (llEyeLoading != null) {
            if (llEyeLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            llEyeLoading.setVisibility(View.VISIBLE);
        }
        if (closeButton != null) {
            closeButton.setEnabled(false);
        }
    }

    public void applyStatusBarPadding() {
        View toyger = findView(R.id.toyger_container);
        if (toyger != null) {
            int statusBarHeight = CameraDisplayUtils.getStatusBarHeight(getActivity());
            // setPadding replaces all four sides, so any left, right or bottom padding on the
            // container becomes 0.
            toyger.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Applies the listener's close-button placement and image, then always attaches the click
     * handler. An exception from the listener or a layout-param cast skips only the customization,
     * because the handler is attached after the try block.
     */
    public void setupCloseButton() {
        View close = getCloseButton();
        try {
            IDTUIListener uiListener = DTFManager.getInstance().getUIListener();
            if (uiListener != null) {
                // Moving the button to the right edge needs a FrameLayout parent for this gravity
                // cast.
                if (close != null && !uiListener.onIsPageScanCloseImageLeft()) {
                    FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) close.getLayoutParams();
                    layoutParams.gravity = Gravity.RIGHT;
                    close.setLayoutParams(layoutParams);
                }
                View closeImage = findView(R.id.close_toyger_icon);
                int resId = uiListener.onPageScanCloseImage();
                // A resource id of 0 or below means no custom image. An ImageView gets it as its
                // image; any other view gets it as its background.
                if (closeImage != null && resId > 0) {
                    if (closeImage instanceof ImageView) {
                        ((ImageView) closeImage).setImageResource(resId);
                    } else {
                        closeImage.setBackgroundResource(resId);
                    }
                }
            }
        } catch (Exception e) {
        }
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (closeCallBack != null) {
                        closeCallBack.onClose();
                    }
                }
            });
        }
    }

    @Override
    public FrameLayout getCameraContainer() {
        return findView(R.id.toyger_camera_container);
    }

    @Override
    public FrameLayout getPhotinusContainer() {
        return findView(R.id.toyger_photinus_container);
    }

    public void hideEyeLoading() {
        LinearLayout llEyeLoading = findView(R.id.toyger_face_eye_loading_page);
        if (llEyeLoading != null) {
            llEyeLoading.setVisibility(View.GONE);
        }
        View closeButton = getCloseButton();
        if (closeButton != null) {
            closeButton.setEnabled(true);
        }
    }

    @Override
    public boolean hasShowMessageBox() {
        // Reports true only when the overlay exists and is currently VISIBLE.
        return getMessageBox() != null && getMessageBox().getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideMessageBox() {
        CommAlertOverlay alertOverlay = getMessageBox();
        if (alertOverlay != null && alertOverlay.getVisibility() == View.VISIBLE) {
            alertOverlay.setVisibility(View.GONE);
        }
    }

    public CommAlertOverlay getMessageBox() {
        return findView(R.id.message_box_overlay);
    }

    @Override
    public boolean isActive() {
        // Tied to Fragment.isAdded, so this is false before attach and after the fragment is
        // removed.
        return isAdded();
    }

    public TextView getTipsText() {
        return findView(R.id.face_common_tips);
    }

    public RoundProgressBar getProgressBar() {
        return findView(R.id.scan_progress);
    }

    public TextView getMessageCodeView() {
        return findView(R.id.messageCode);
    }

    public View getCloseButton() {
        return findView(R.id.close_toyger_btn);
    }

    /**
     * Shows the main page and the close button once the camera preview starts.
     */
    @Override
    public void onCameraPreviewBegin() {
        LinearLayout mainPage = findView(R.id.toyger_main_page);
        if (mainPage != null) {
            mainPage.setVisibility(View.VISIBLE);
        }
        View close = getCloseButton();
        if (close != null) {
            close.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCameraPreviewEnd() {
        stopScanProgress(true);
    }

    /**
     * The orientation code from CameraDisplayUtils is routed as follows: 0 defers to the app
     * Configuration (landscape or else portrait), 1 and 4 go to the portrait routine, and 2, 3 and
     * any other value go to the landscape routine.
     */
    @Override
    public void onCameraSizeChanged(double ratioWidth, double ratioHeight) {
        int displayOrientation = CameraDisplayUtils.getDisplayOrientation(getActivity());
        switch (displayOrientation) {
            case 0:
                android.content.res.Configuration app_config = DisplayUtils.getConfiguration();
                if (app_config != null
                    && app_config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    adjustLandscapeLayout(ratioWidth, ratioHeight);
                } else {
                    adjustPortraitLayout(ratioWidth, ratioHeight);
                }
                break;
            case 1:
            case 4:
                adjustPortraitLayout(ratioWidth, ratioHeight);
                break;
            case 3:
            case 2:
            default:
                adjustLandscapeLayout(ratioWidth, ratioHeight);
                break;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call. A View can have only one parent, so on
        // later calls the cached view is first removed from its old parent; returning it while
        // still attached would make the new container throw when it adds it.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(getLayoutId(), container, false);
            } catch (Throwable e) {
                RecordService.getInstance()
                    .recordEvent(RecordLevel.LOG_INFO, "ToygerActivityInit", "msg",
                        Log.getStackTraceString(e));
            }
            initUi();
        } else {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        // Unlike initUi, the status-bar padding is applied on every call.
        if (DTFManager.getInstance().needStatusBarPadding()) {
            applyStatusBarPadding();
        }
        return rootView;
    }

    @Override
    public void onFaceTipsUpdateFace(String tips, String messageCode) {
        TextView tvMsg = getMessageCodeView();
        if (tvMsg != null && !TextUtils.isEmpty(messageCode)) {
            tvMsg.setText(messageCode);
        }
        TextView tvTips = getTipsText();
        if (tvTips != null && !TextUtils.isEmpty(tips)) {
            if (TextUtils.isEmpty(UiStyleConfig.customTips)) {
                tvTips.setText(tips);
            }
        }
    }

    /**
     * Each label is offered to the UI listener in turn, and a non-empty replacement wins.
     * hasCustomLabel is reset before each label, so the overlay is told per label whether it was
     * customized. Returns false, with nothing shown, when the overlay is missing.
     */
    @Override
    public boolean onMessageBoxShow(String title, String message, String okBtn, String cancelBtn,
        String errorTag, final IDTUICallBack.MessageBoxCallBack callBack) {
        CommAlertOverlay alertOverlay = getMessageBox();
        if (alertOverlay != null) {
            IDTUIListener uiListener = DTFManager.getInstance().getUIListener();
            boolean hasCustomLabel = false;
            if (uiListener != null) {
                String customTitle = uiListener.onAlertTitle(title);
                if (!TextUtils.isEmpty(customTitle)) {
                    title = customTitle;
                    hasCustomLabel = true;
                }
            }
            alertOverlay.setTitleText(title, hasCustomLabel);
            if (!TextUtils.isEmpty(message)) {
                hasCustomLabel = false;
                if (uiListener != null) {
                    String customMessage = uiListener.onAlertMessage(message);
                    if (!TextUtils.isEmpty(customMessage)) {
                        message = customMessage;
                        hasCustomLabel = true;
                    }
                }
                alertOverlay.setMessageText(message, hasCustomLabel);
            } else {
                // An empty message is still passed to the overlay, always flagged as not
                // customized.
                alertOverlay.setMessageText(message, false);
            }

            // A non-empty cancel label selects the two-button type; otherwise the overlay gets the
            // single-button type.
            if (!TextUtils.isEmpty(cancelBtn)) {
                alertOverlay.setButtonType(true);
                hasCustomLabel = false;
                if (uiListener != null) {
                    String customAlertCancel = uiListener.onAlertCancelButton(cancelBtn);
                    if (!TextUtils.isEmpty(customAlertCancel)) {
                        cancelBtn = customAlertCancel;
                        hasCustomLabel = true;
                    }
                }
                alertOverlay.setCancelText(cancelBtn, hasCustomLabel);
            } else {
                alertOverlay.setButtonType(false);
            }
            // The confirm label and its color are set only when okBtn is non-empty; otherwise the
            // overlay keeps whatever confirm text it had.
            if (!TextUtils.isEmpty(okBtn)) {
                hasCustomLabel = false;
                if (uiListener != null) {
                    String customAlertConfirm = uiListener.onAlertOKButton(okBtn);
                    if (!TextUtils.isEmpty(customAlertConfirm)) {
                        okBtn = customAlertConfirm;
                        hasCustomLabel = true;
                    }
                }
                alertOverlay.setConfirmText(okBtn, hasCustomLabel);
                alertOverlay.setConfirmColor(DisplayUtils.getColor(R.color.toyger_btn_txt_color));
            }
            alertOverlay.setVisibility(View.VISIBLE);
            // The listener is replaced on each call, so only the most recent box's callback
            // receives button presses.
            alertOverlay.setCommAlertOverlayListener(new CommAlertOverlay.CommAlertOverlayListener() {
                @Override public void onCancel() {
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                }

                @Override public void onConfirm() {
                    if (callBack != null) {
                        callBack.onOK();
                    }
                }
            });
            // The theme color is chosen from errorTag and applied last, after all texts are set.
            String themeColor = ThemeUtils.getThemeColor(errorTag);
            ThemeUtils.applyThemeColor(alertOverlay, themeColor);
            return true;
        }

        return false;
    }

    @Override
    public void onPhotinusBegin() {
        TextView tvMsg = getMessageCodeView();
        if (tvMsg != null) {
            // INVISIBLE keeps the message's space, so the layout does not shift during the color
            // phase. onPhotinusInterrupt shows it again, but onPhotinusEnd does not.
            tvMsg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPhotinusColorUpdate(int color) {
        CircleHoleView circleHoleView = findView(R.id.toyger_face_circle_hole_view);
        if (circleHoleView != null) {
            // Called for each color step; the hole's background takes the given color.
            circleHoleView.changeBackColor(color);
        }
    }

    @Override
    public void onPhotinusEnd() {
        CircleHoleView circleHoleView = findView(R.id.toyger_face_circle_hole_view);
        if (circleHoleView != null) {
            // Resets the background to white but leaves the message text hidden.
            circleHoleView.changeBackColor(Color.WHITE);
        }
    }

    @Override
    public void onPhotinusInterrupt() {
        TextView tvMsg = getMessageCodeView();
        if (tvMsg != null) {
            tvMsg.setVisibility(View.VISIBLE);
        }
        CircleHoleView circleHoleView = findView(R.id.toyger_face_circle_hole_view);
        if (circleHoleView != null) {
            circleHoleView.changeBackColor(Color.WHITE);
        }
    }

    @Override
    public void onRetry(int second) {
        RoundProgressBar progress = getProgressBar();
        if (progress != null) {
            String gradientColor = UiStyleConfig.progressGradientColor;
            if (gradientColor != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as one not in #RRGGBB form.
                progress.setGradientColor(Color.parseColor(gradientColor));
            }
            progress.setProgress(0);
        }
    }

    @Override
    public void onTimeChanged(int time, int max) {
        RoundProgressBar progress = getProgressBar();
        if (progress != null) {
            progress.setMax(max);
            // The ring fills as time falls: max 20 and time 15 give progress 5 of 20.
            progress.setProgress(max - time);
        }
    }

    /**
     * Applies theme colors to the scan views, using the given resource ids as fallbacks. It also
     * swaps in custom close and loading icons and inflates the notice stub when there is content
     * for it.
     */
    @Override
    public void onUILoadSuccess() {
        View view = findView(R.id.screen_main_frame);
        if (view != null) {
            view.setBackgroundColor(
                ThemeUtils.uiConfig.getFaceBgColor(R.color.dtf_toyger_circle_background));
        }
        CircleHoleView circleHoleView = findView(R.id.toyger_face_circle_hole_view);
        if (circleHoleView != null) {
            circleHoleView.changeBackColor(
                ThemeUtils.uiConfig.getFaceBgColor(R.color.dtf_toyger_circle_background));
        }

        FrameLayout photinus = findView(R.id.toyger_photinus_container);
        if (photinus != null) {
            photinus.setVisibility(View.VISIBLE);
            // A full-size child with the background color is appended, so it draws above any
            // earlier children; each call appends one more.
            View view2 = new View(getActivity(), null);
            view2.setBackgroundColor(
                ThemeUtils.uiConfig.getFaceBgColor(R.color.dtf_toyger_circle_background));
            photinus.addView(view2,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        TextView textview = getTipsText();
        if (textview != null) {
            textview.setTextColor(
                ThemeUtils.uiConfig.getFaceTitleColor(R.color.dtf_face_liveness_color));
        }
        TextView tvMsg = getMessageCodeView();
        if (tvMsg != null) {
            tvMsg.setTextColor(
                ThemeUtils.uiConfig.getCircleTxtColor(R.color.dtf_face_message_code_color));
            try {
                // Any failure while reading or setting this color leaves the message background as
                // it was.
                tvMsg.setBackgroundColor(ThemeUtils.uiConfig.getCircleTxtBgColor());
            } catch (Throwable e) {
            }
        }
        RoundProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setStartColor(ThemeUtils.uiConfig.getFaceProgressStartColor(
                R.color.dtf_toyger_circle_progress_background));
            progressBar.setGradientColor(ThemeUtils.uiConfig.getFaceProgressEndColor(
                R.color.toyger_circle_progress_foreground));
        }
        View closeImage = findView(R.id.close_toyger_icon);
        //ui style
        Bitmap map = ThemeUtils.getCloseIcon();
        if (map != null && closeImage instanceof ImageView) {
            ((ImageView) closeImage).setImageBitmap(map);
        }
        //loading
        View loadingView = this.findView(R.id.loading_view);
        Bitmap icon = ThemeUtils.getLoadingIcon();
        // A custom loading icon replaces the default loading view, which is hidden.
        if (icon != null) {
            ImageView ivCustomIcon = (ImageView) this.findView(R.id.iv_custom_icon);
            if (ivCustomIcon != null) {
                ivCustomIcon.setImageBitmap(icon);
                ivCustomIcon.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }

        TextView tvLoadingTxt = (TextView) this.findView(R.id.process_loading_text);
        if (tvLoadingTxt != null) {
            tvLoadingTxt.setTextColor(
                ThemeUtils.uiConfig.getSubmitTextColor(R.color.dtf_face_submit_txt_color));
        }

        ViewStub noticeView = (ViewStub) findView(R.id.stub_notice);

        if (noticeView != null) {
            if (UiStyleConfig.showNotice) {
                Bitmap noticeButtonIcon = ThemeUtils.getNoticeIcon();

                String verifyNotice = ResourceTextUtils.getString("verifyNotice",
                    -1);
                // The stub is inflated only when the notice is enabled and there is an icon or
                // text to show. Inflating replaces the stub in the hierarchy.
                if (noticeButtonIcon != null || !TextUtils.isEmpty(verifyNotice)) {
                    noticeView.inflate();
                }
            }
        }
    }

    @Override
    public void onVerifyBegin() {
        // Shows the ring and the loading page; showEyeLoading also disables the close button.
        setProgressHidden(false);
        showEyeLoading();
    }

    @Override
    public void onVerifyEnd() {
        // Resets the ring to 0 but keeps it visible. hideEyeLoading enables the close button
        // again.
        stopScanProgress(true);
        setProgressHidden(false);
        hideEyeLoading();
    }

    @Override
    public void setCloseCallBack(ICloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    @Override
    public void setDTCallBack(IDTCallBack dtCallBack) {
        this.dtCallBack = dtCallBack;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false reports the back press as not handled here.
        return false;
    }
}
