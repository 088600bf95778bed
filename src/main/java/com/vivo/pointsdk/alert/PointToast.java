/*
 * Builds a toast for a message and shows it once listeners allow, either as a plain system toast
 * or as a custom layout with an optional coin icon. present checks the global UI switch and moves
 * to the main thread, tryShow asks listeners for a delay through computeDelay, and scheduleShow
 * runs showToast at once or after that delay. showToast cancels the toast held in the static
 * currentToast, shows this one, notifies and reports it, then posts dismissTask to signal
 * dismissal after 3500 ms. The state field moves from initial to showing to dismissed and decides
 * which callback cancelPrevious sends when a newer toast takes over.
 */
package com.vivo.pointsdk.alert;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.R;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.CompatUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointExecutor;
import com.vivo.pointsdk.utils.PointReporter;
import com.vivo.pointsdk.utils.Task;

import java.lang.ref.WeakReference;

/**
 * toast提示
 */
public class PointToast extends PointUiAlert {

    private static final String TAG = "PointToast";

    /**
     * Most recently shown toast, shared by all instances; it is held weakly, so this field alone
     * does not keep that toast alive.
     */
    private static WeakReference<PointToast> currentToast;

    private static final int STATE_INITIAL = 1;
    private static final int STATE_SHOWING = 2;
    private static final int STATE_DISMISSED = 3;

    /**
     * Lifecycle state read by cancelPrevious; it only moves forward, and dismissed is final.
     */
    private int state = STATE_INITIAL;
    private Toast toast;
    private boolean showIcon = false;
    private ImageView iconView;
    private TextView messageView;
    private View rootView;
    private String sourceTag;
    private String pageId;
    private String extraInfo;

    /**
     * Kept as one instance so cancelPrevious can remove it from PointExecutor; when it runs it
     * reports dismissal and makes the toast final.
     */
    private final Task dismissTask = new Task() {
        @Override
        public void execute() {
            notifyDismissed();
            state = STATE_DISMISSED;
        }
    };

    /**
     * The early returns leave toast null and pointType at 0, and tryShow then reports the toast as
     * canceled instead of showing it.
     */
    private PointToast(String message, int toastType, String pageId, String sourceTag, String extraInfo) {
        super(1);
        Context context = PointSdk.getInstance().getContext();
        if (context == null) {
            return;
        }
        Activity activity = AppUtils.getTopActivity();
        if (activity == null) {
            return;
        }
        this.sourceTag = sourceTag;
        this.pointType = toastType;
        this.pageId = pageId;
        this.extraInfo = extraInfo;
        // With the plain toast, iconView, messageView and rootView stay null, so loadIcon and
        // setBackgroundColor do nothing.
        if (CompatUtils.shouldUsePlainToast()) {
            toast = Toast.makeText(activity, Html.fromHtml(message), Toast.LENGTH_LONG);
        } else {
            // Only type 3 picks the icon layout; it starts with the bundled coin drawable, which
            // loadIcon may replace.
            if (3 == toastType) {
                showIcon = true;
            }
            View toastLayout;
            if (showIcon) {
                toastLayout = LayoutInflater.from(activity).inflate(R.layout.pointsdk_toast_with_icon_layout, null);
                iconView = toastLayout.findViewById(R.id.iv_toast_icon);
                iconView.setImageResource(R.drawable.pointsdk_coin);
            } else {
                toastLayout = LayoutInflater.from(activity).inflate(R.layout.pointsdk_toast_no_icon_layout, null);
            }
            // No Toast is built when inflation gives null, and that also leads to the canceled
            // path.
            if (toastLayout != null) {
                rootView = toastLayout.findViewById(R.id.rl_toast_view);
                messageView = toastLayout.findViewById(R.id.tv_toast_msg);
                messageView.setText(Html.fromHtml(message));
                toast = new Toast(activity);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastLayout);
            }
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so callers must handle a null return, as
     * bindData in the snackbar does.
     */
    public static PointToast create(String message, int toastType, String pageId, String sourceTag, String extraInfo) {
        if (TextUtils.isEmpty(message)) {
            Logger.warn(TAG, "try make toast with empty text, return null");
            return null;
        }
        return new PointToast(message, toastType, pageId, sourceTag, extraInfo);
    }

    /**
     * The delay is clamped to 0..5000 ms, so -20 becomes 0 and 7000 becomes 5000. Only a zero
     * delay on the main thread shows at once; every other case goes through PointExecutor.
     */
    private void scheduleShow(int delay) {
        if (delay < 0) {
            delay = 0;
        }
        if (delay > 5000) {
            delay = 5000;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()
                || delay > 0) {
            PointExecutor.postDelayed(new Task() {
                @Override
                public void execute() {
                    showToast();
                }
            }, delay);
        } else {
            showToast();
        }
    }

    /**
     * Called on the old toast when a newer one is shown. A toast not yet shown reports canceled. A
     * showing toast loses its pending dismissTask and reports dismissed at once, so it reports no
     * second dismissal later.
     */
    private void cancelPrevious() {
        if (toast != null) {
            toast.cancel();
            switch (state) {
                case STATE_INITIAL:
                    notifyCanceled();
                    break;
                case STATE_SHOWING:
                    PointExecutor.cancel(dismissTask);
                    notifyDismissed();
                    break;
            }
            state = STATE_DISMISSED;
        }
    }

    /**
     * computeDelay returns the largest delay any listener asks for; with listeners answering 300
     * and 1200 the toast shows after 1200 ms, while any negative answer pushes it above 5000 and
     * cancels it.
     */
    private void tryShow() {
        int delay = computeDelay();
        if (toast != null
                && delay <= 5000) {
            scheduleShow(delay);
        } else {
            notifyCanceled();
        }
    }

    private void showToast() {
        try {
            // Runs before show() so the older toast is canceled before this one appears.
            replaceCurrent();
            toast.show();
            state = STATE_SHOWING;
            notifyShown();
            PointReporter.report(1,
                    getPointType(),
                    -1,
                    pageId,
                    sourceTag,
                    "",
                    extraInfo);
            // Listeners get onDismissed 3500 ms after the show unless a newer toast cancels this
            // task first.
            PointExecutor.postDelayed(dismissTask, 3500L);
        } catch (Throwable e) {
            // Any failure, including a null toast, ends in a canceled callback instead of an
            // exception.
            Logger.info(TAG, "error in show toast", e);
            notifyCanceled();
        }
    }

    private void replaceCurrent() {
        // If the previous toast has already been collected, get() returns null and nothing is
        // canceled.
        WeakReference<PointToast> toastRef = currentToast;
        if (toastRef != null) {
            PointToast lastToast = toastRef.get();
            if (lastToast != null) {
                lastToast.cancelPrevious();
            }
        }
        currentToast = new WeakReference<PointToast>(this);
    }

    /**
     * The load is posted through PointExecutor and does nothing unless the icon layout was used
     * and url is non-empty. It returns this so calls can be chained after create.
     */
    public PointToast loadIcon(final String url) {
        PointExecutor.post(new Task() {
            @Override
            public void execute() {
                if (null != iconView && !TextUtils.isEmpty(url)) {
                    Glide.with(iconView)
                            .load(url)
                            .placeholder(R.drawable.pointsdk_coin)
                            .dontAnimate()
                            .into(iconView);
                }
            }
        });
        return this;
    }

    /**
     * 弹出toast
     */
    public void present() {
        // When the switch is off, no listener callback is sent at all.
        if (!PointManager.getInstance().isEnabled()) {
            Logger.warn(TAG, "ui switch off. skip toast present.");
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            PointExecutor.post(new Task() {
                @Override
                public void execute() {
                    tryShow();
                }
            });
        } else {
            tryShow();
        }
    }

    /**
     * Paints rootView with a rounded rectangle of the parsed color. The radius falls back to 10 px
     * when no resources are available. Color.parseColor throws IllegalArgumentException for text
     * it cannot parse, and that is caught so the layout keeps its own background.
     */
    public PointToast setBackgroundColor(String backgroundColor) {
        if (null != rootView && !TextUtils.isEmpty(backgroundColor)) {
            try {
                GradientDrawable bgDrawable = new GradientDrawable();
                float cornerRadius = 10;
                Context context = PointSdk.getInstance().getContext();
                if (context != null) {
                    Resources resources = AppUtils.getResources();
                    if (resources != null) {
                        cornerRadius = resources.getDimension(R.dimen.pointsdk_radius_toast);
                    }
                }
                bgDrawable.setCornerRadius(cornerRadius);
                bgDrawable.setColor(Color.parseColor(backgroundColor));
                // setBackground exists from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.setBackground(bgDrawable);
                } else {
                    rootView.setBackgroundDrawable(bgDrawable);
                }
            } catch (Exception e) {
                Logger.info(TAG, "toastBackgroundColor: exception found. use default color", e);
            }
        }
        return this;
    }

}
