/*
 * Shows a bottom popup saying an app is installed and counting down seconds, then opens that app
 * through AdShowChecker.openApp with the ad id when the count ends. One self-rescheduling task on
 * TaskExecutor owns the countdown field. showPopup starts it, each tick decrements the count and
 * redraws the label in InstallPromptView, and reaching zero opens the app and dismisses the popup.
 * InstallPromptView watches its own visibility and its window's and reports through
 * VisibilityListener, so the countdown pauses while hidden and resumes when shown. The cancel
 * button stops the task and dismisses without opening anything.
 */
package com.vivo.ad.mobilead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vivo.ad.view.AdGifImageView;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DisplayUtils;

public class InstallJumpPopup {
    private String adId;
    private Context context;
    private PopupWindow popupWindow;
    private InstallPromptView contentView = null;
    /**
     * Seconds left. It is 5 unless the constructor gets a positive value, and only countdownTask
     * decrements it.
     */
    private int countdown = 5;
    private SafeRunnable countdownTask = new SafeRunnable() {
        @Override
        public void safelyRun() {
            // The count is decremented before it is tested. Starting from 5, the ticks show 4, 3,
            // 2 and 1, and the fifth tick, about five seconds after showPopup, reaches 0 and opens
            // the app.
            InstallJumpPopup.this.countdown--;
            if (InstallJumpPopup.this.countdown <= 0) {
                // The app opens only while ActivityTracker reports the top activity as not paused.
                // Either way the popup is dismissed and the countdown ends.
                if (!ActivityTracker.getInstance().isTopActivityPaused()) {
                    AdShowChecker.openApp(InstallJumpPopup.this.context, InstallJumpPopup.this.adId);
                }
                // Clears any copy of the task still queued, so no further tick follows the
                // dismissal.
                TaskExecutor.removeTask(InstallJumpPopup.this.countdownTask);
                InstallJumpPopup.this.dismissPopup();
                return;
            }
            InstallJumpPopup.this.contentView.updateCountdown(InstallJumpPopup.this.countdown);
            // One tick per 1000 ms; the task re-posts itself only while the count is still
            // positive.
            TaskExecutor.postDelayed(InstallJumpPopup.this.countdownTask, 1000L);
        }
    };

    public InstallJumpPopup(Context context, String packageName, String appName, String adId, int seconds) {
        this.context = context;
        this.adId = adId;
        // Zero or negative seconds keep the default 5, the same fallback InstallPromptView uses
        // for its first label, so the label and the count agree.
        if (seconds > 0) {
            this.countdown = seconds;
        }
        this.popupWindow = new PopupWindow(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Colour 0 is fully transparent, so only the rounded container inside the content view is
        // visible.
        gradientDrawable.setColor(0);
        this.popupWindow.setBackgroundDrawable(gradientDrawable);
        // -1 is MATCH_PARENT. For any other value returned by DisplayUtils.getOrientation, the
        // width is set to the screen-height value instead; the height (-2) is WRAP_CONTENT.
        if (DisplayUtils.getOrientation(context) == 1) {
            this.popupWindow.setWidth(-1);
        } else {
            this.popupWindow.setWidth(DisplayUtils.getScreenHeight(context));
        }
        this.popupWindow.setHeight(-2);
        InstallPromptView installPromptView = new InstallPromptView(context, packageName, appName, seconds);
        this.contentView = installPromptView;
        this.popupWindow.setContentView(installPromptView);
        // Hiding removes the pending tick, which freezes countdown at its current value. Showing
        // again resumes ticking from that value one second later, unless the count has already run
        // out.
        this.contentView.setListener(new VisibilityListener() {
            @Override
            public void onHide() {
                TaskExecutor.removeTask(InstallJumpPopup.this.countdownTask);
            }

            @Override
            public void show() {
                if (InstallJumpPopup.this.countdown > 0) {
                    // Removing before posting keeps a single tick chain; two queued copies would
                    // decrement the count twice per second.
                    TaskExecutor.removeTask(InstallJumpPopup.this.countdownTask);
                    TaskExecutor.postDelayed(InstallJumpPopup.this.countdownTask, 1000L);
                }
            }
        });
        this.contentView.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the task before dismissing means no tick that is still pending can open
                // the app after a cancel.
                TaskExecutor.removeTask(InstallJumpPopup.this.countdownTask);
                InstallJumpPopup.this.dismissPopup();
            }
        });
    }

    public void dismissPopup() {
        Context context;
        PopupWindow popupWindow = this.popupWindow;
        // Skipped unless the context is an Activity that is not finishing, which is also the
        // condition showPopup needs to show the popup at all.
        if (popupWindow == null || (context = this.context) == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        this.popupWindow.dismiss();
    }

    public void showPopup() {
        Window window;
        PopupWindow popupWindow = this.popupWindow;
        // Does nothing while the popup is already showing, so repeated calls neither re-show it
        // nor restart the countdown.
        if (popupWindow != null && !popupWindow.isShowing()) {
            Context context = this.context;
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                window = ((Activity) this.context).getWindow();
                if (window != null && window.getDecorView() != null) {
                    // Gravity 80 is Gravity.BOTTOM, so the popup is anchored to the bottom of the
                    // activity's decor view with no offset.
                    this.popupWindow.showAtLocation(window.getDecorView(), 80, 0, 0);
                }
                // Restarts ticking from the current count, with the first tick one second later.
                TaskExecutor.removeTask(this.countdownTask);
                TaskExecutor.postDelayed(this.countdownTask, 1000L);
            }
        }
    }

    /**
     * Called from InstallPromptView.dispatchVisibility: show when both visibility flags are true,
     * onHide otherwise.
     */
    public interface VisibilityListener {
        void onHide();

        void show();
    }

    /**
     * Popup content: a rounded row holding the app icon, a text column with the installed message
     * and the countdown label, and a cancel button. It keeps two flags, viewShown (from isShown(),
     * checked before each draw) and windowVisible (from window visibility changes), and counts as
     * visible only when both are true.
     */
    private static class InstallPromptView extends FrameLayout {
        private TextView cancelButton;
        private LinearLayout container;
        private TextView countdownText;
        private String countdownSeconds = null;
        private String installedText = null;
        private String packageName = null;
        private VisibilityListener listener = null;
        private boolean viewShown = false;
        private boolean windowVisible = false;
        /**
         * Runs before every draw while attached. When the combined flag differs from isShown(), it
         * stores isShown() into viewShown and reports the resulting state; returning true lets the
         * draw go ahead.
         */
        private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (InstallPromptView.this.isVisibleToUser() != InstallPromptView.this.isShown()) {
                    InstallPromptView installPromptView = InstallPromptView.this;
                    installPromptView.viewShown = installPromptView.isShown();
                    InstallPromptView.this.dispatchVisibility();
                    return true;
                }
                return true;
            }
        };

        public InstallPromptView(Context context, String packageName, String appName, int seconds) {
            this(context);
            // An empty or null app name gives the message without a name; otherwise the name is
            // inserted in quotes.
            if (TextUtils.isEmpty(appName)) {
                this.installedText = "您已安装";
            } else {
                this.installedText = String.format("您已安装\"%s\"", appName);
            }
            if (seconds > 0) {
                this.countdownSeconds = String.valueOf(seconds);
            } else {
                this.countdownSeconds = String.valueOf(5);
            }
            this.packageName = packageName;
            // packageName is stored first because buildLayout uses it to look up the icon.
            buildLayout(context);
            // Both flags are set after the layout is built, so the view counts as visible until a
            // pre-draw check or a window change says otherwise.
            this.viewShown = true;
            this.windowVisible = true;
        }

        public InstallPromptView(Context context) {
            // This constructor on its own builds no layout, leaving countdownText and cancelButton
            // null, a case updateCountdown and setCancelClickListener check for.
            this(context, null, 0);
        }

        public InstallPromptView(Context context, AttributeSet attributeSet, int defStyleAttr) {
            super(context, attributeSet, defStyleAttr);
        }

        private void dispatchVisibility() {
            VisibilityListener visibilityListener = this.listener;
            if (visibilityListener != null) {
                if (isVisibleToUser()) {
                    this.listener.show();
                } else {
                    visibilityListener.onHide();
                }
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The pre-draw listener is registered only while attached and removed on detach, so
            // the observer stops calling into a detached view.
            getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            boolean visible = true;
            // 0 is View.VISIBLE, so INVISIBLE and GONE both count as hidden. Only a change of
            // state is reported, not a repeat.
            if (visibility != 0) {
                visible = false;
            }
            if (visible != this.windowVisible) {
                this.windowVisible = visible;
                dispatchVisibility();
            }
        }

        private void buildLayout(Context context) {
            setBackgroundColor(0);
            this.container = new LinearLayout(context);
            this.container.setOrientation(LinearLayout.HORIZONTAL);
            this.container.setGravity(Gravity.CENTER_VERTICAL);
            this.container.setBackground(DrawableUtils.createRoundRectDrawable(context, 16.0f, "#CC000000"));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int margin = DisplayUtils.dpToPx(context, 16.0f);
            layoutParams.rightMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;
            this.container.setLayoutParams(layoutParams);
            int padding = DisplayUtils.dpToPx(context, 15.0f);
            this.container.setPadding(padding, padding, padding, padding);
            addView(this.container);
            final AdGifImageView adGifImageView = new AdGifImageView(context, DisplayUtils.dpToPx(context, 12.0f));
            int iconSize = DisplayUtils.dpToPx(context, 46.0f);
            adGifImageView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
            // The icon is looked up by package name. A result with a URL goes to setImageMaterial,
            // a result without one uses its bitmap, and a null result or a load failure falls back
            // to the bundled default icon.
            AdImageManager.getInstance().loadImage(this.packageName, new ImageCallback() {
                @Override
                public void onImageLoaded(ImageLoadResult imageLoadResult) {
                    if (imageLoadResult != null) {
                        if (imageLoadResult.hasUrl()) {
                            adGifImageView.setImageMaterial(imageLoadResult);
                            return;
                        } else {
                            adGifImageView.setImageBitmap(imageLoadResult.bitmap);
                            return;
                        }
                    }
                    adGifImageView.setImageDrawable(AssetsTool.getDrawable(context, "vivo_module_icon_default.png"));
                }

                @Override
                public void onImageLoadFailed(VivoAdError vivoAdError) {
                    adGifImageView.setImageDrawable(AssetsTool.getDrawable(context, "vivo_module_icon_default.png"));
                }
            });
            this.container.addView(adGifImageView);
            LinearLayout linearLayout = new LinearLayout(context);
            // MATCH_PARENT width with weight 1 lets the text column take the space left between the icon and
            // the cancel button.
            LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textColumnParams.weight = 1.0f;
            textColumnParams.leftMargin = DisplayUtils.dpToPx(context, 11.0f);
            textColumnParams.rightMargin = DisplayUtils.dpToPx(context, 11.0f);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            this.container.addView(linearLayout, textColumnParams);
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            textView.setTextColor(Color.parseColor("#C0C0C0"));
            textView.setIncludeFontPadding(false);
            textView.setText(this.installedText);
            // A 4dp bottom padding separates the message from the countdown line; the message
            // wraps to at most two lines.
            textView.setPadding(0, 0, 0, DisplayUtils.dpToPx(context, 4.0f));
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            linearLayout.addView(textView);
            this.countdownText = new TextView(context);
            this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            this.countdownText.setIncludeFontPadding(false);
            String format = String.format("%ss后为您自动打开", this.countdownSeconds);
            int length = format.length();
            // the seconds and the following "s" are highlighted, the rest uses the plain text color
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(format);
            // With countdownSeconds "5" the first span covers indices 0 to 2, which is "5s", and
            // the second runs from index 2 to the string's length.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#F44327")), 0, this.countdownSeconds.length() + 1, 34);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FEFFFF")), this.countdownSeconds.length() + 1, length, 34);
            this.countdownText.setText(spannableStringBuilder);
            linearLayout.addView(this.countdownText);
            this.cancelButton = new TextView(context);
            this.cancelButton.setTextColor(Color.parseColor("#FFFFFF"));
            this.cancelButton.setIncludeFontPadding(false);
            this.cancelButton.setText("取消");
            this.cancelButton.setGravity(Gravity.CENTER);
            // The button is 54dp by 26dp, and the radius of 13 is half its height.
            this.cancelButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 54.0f), DisplayUtils.dpToPx(context, 26.0f)));
            this.cancelButton.setBackground(DrawableUtils.createRoundRectDrawable(context, 13.0f, "#5C81FF"));
            this.container.addView(this.cancelButton);
        }

        /**
         * Rebuilds the label with the same two spans. With seconds = 10 the red span covers "10s",
         * indices 0 to 3. Does nothing if the layout was never built.
         */
        public void updateCountdown(int seconds) {
            if (this.countdownText != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(seconds);
                String suffix = "";
                sb.append(suffix);
                String secondsText = String.valueOf(sb.toString());
                StringBuilder secondsArg = new StringBuilder();
                secondsArg.append(seconds);
                secondsArg.append(suffix);
                String format = String.format("%ss后为您自动打开", secondsArg.toString());
                int length = format.length();
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(format);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#F44327")), 0, secondsText.length() + 1, 34);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FEFFFF")), secondsText.length() + 1, length, 34);
                this.countdownText.setText(spannableStringBuilder);
            }
        }

        public boolean isVisibleToUser() {
            return this.viewShown && this.windowVisible;
        }

        public void setListener(VisibilityListener visibilityListener) {
            this.listener = visibilityListener;
        }

        public void setCancelClickListener(View.OnClickListener onClickListener) {
            TextView textView = this.cancelButton;
            // Ignored when the layout was never built or the listener is null. InstallJumpPopup
            // calls this after the full constructor, so the button exists by then.
            if (textView == null || onClickListener == null) {
                return;
            }
            textView.setOnClickListener(onClickListener);
        }
    }
}
