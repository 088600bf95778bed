/*
 * Builds, fills and styles the points snackbar alert that subclasses show, hide and dismiss.
 * Instances come from make(), which delegates creation to SnackBarPopWin.create and stores the
 * given type as the duration. Callers then chain setters that write straight into the bound views;
 * each setter skips work when its view is null or the input is empty. reset() drops every view and
 * animation reference, so any later view setter does nothing. prepareAnimation() needs parentView
 * and pointsText to be bound, and only builds the points fade-and-slide set without starting it.
 */
package com.vivo.pointsdk.alert;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torviria.widget.button.VButton;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.R;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointExecutor;
import com.vivo.pointsdk.utils.Task;

public abstract class PointSnackBar extends PointUiAlert {
    private static final String TAG = "PointSnackBar";
    /**
     * Receives the user's action and close events; reset() drops it along with the views.
     */
    protected SnackBarListener listener;
    protected String extra;
    protected String title;
    protected String bottomText;
    protected String subtitle;
    protected String action;
    protected String url;
    protected ImageView iconImage;
    protected TextView titleText;
    protected VButton actionButton;
    protected TextView pointsText;
    protected AnimatorSet animatorSet;
    protected View parentView;
    protected ImageView decorImage;
    protected View rootView;
    protected AnimationDrawable boxAnimation;
    protected AnimationDrawable secondaryAnimation;
    protected ImageView closeIcon;
    /**
     * Stores the type argument given to make(), not a time measured here.
     */
    private int duration;

    public PointSnackBar() {
        super(2);
    }

    /**
     * Returns null when SnackBarPopWin.create yields none; the elapsed-time log covers creation
     * plus setDuration.
     */
    public static PointSnackBar make(String message, long points, String title,
                                     String action, int type, String source) {
        long startTime = SystemClock.elapsedRealtime();
        PointSnackBar view = SnackBarPopWin.create(message, points, title, action, source);
        if (view != null) {
            view.setDuration(type);
        }
        Logger.info(TAG, "PointSnackBar make cost: " + AppUtils.costSince(startTime));
        return view;
    }

    /**
     * A null snackbar is ignored, so callers may pass the result of make() without checking it.
     */
    public static void fill(PointSnackBar pointSnackBar, String title, String message,
                            String action, long points, String bottomText) {
        if (pointSnackBar != null) {
            pointSnackBar
                    .setMessage(title)
                    .setTitle(message)
                    .setAction(action)
                    .setPoints(points)
                    .setSubtitle(bottomText);
        }
    }

    /**
     * Replaces the button background with a rounded solid-colour shape. An empty string leaves the
     * default. A string Color.parseColor rejects throws, is caught and logged, and the button
     * keeps its current look. The radius falls back to 13 px when the SDK context or resources are
     * unavailable.
     */
    private void applyButtonColor(String buttonColor) {
        if (TextUtils.isEmpty(buttonColor)) {
            return;
        }
        try {
            GradientDrawable gd = new GradientDrawable();
            float buttonRadius = 13f;
            int color = Color.parseColor(buttonColor);
            Context context = PointSdk.getInstance().getContext();
            if (context != null) {
                Resources res = AppUtils.getResources();
                if (res != null) {
                    buttonRadius = res.getDimension(R.dimen.pointsdk_radius_button);
                }
            }
            gd.setCornerRadius(buttonRadius);
            gd.setColor(color);
            // setDrawType(1) is applied before a custom background, in the same way the video
            // style does.
            actionButton.setDrawType(1);
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                actionButton.setBackground(gd);
            } else {
                actionButton.setBackgroundDrawable(gd);
            }
        } catch (Exception e) {
            Logger.error(TAG, "buttonBackgroundColor: exception found. use default color.", e);

        }

    }

    /**
     * Uses the fixed video-button shape drawable and ignores any colour string.
     */
    private void applyVideoButtonStyle() {
        actionButton.setDrawType(1);
        actionButton.setBackgroundResource(R.drawable.pointsdk_shape_video_button);
    }

    public PointSnackBar setType(int type) {
        this.pointSubType = type;
        return this;
    }

    /**
     * Only positive points are shown with a plus sign, for example 5 becomes "+5". Zero or a
     * negative value clears the text.
     */
    public PointSnackBar setPoints(long points) {
        if (pointsText != null) {
            pointsText.setText(points > 0 ? ("+" + points) : "");
        }
        return this;
    }

    public PointSnackBar setListener(SnackBarListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The message is parsed as HTML, so markup such as bold tags is rendered. An empty message
     * keeps the existing title text.
     */
    public PointSnackBar setMessage(String message) {
        if (titleText != null && !TextUtils.isEmpty(message)) {
            titleText.setText(Html.fromHtml(message));
        }
        return this;
    }

    /**
     * Gives the root view a rounded background in the given colour. A pointViewType of 1 uses the
     * shop toast radius; any other value uses the normal toast radius. If the context or resources
     * are missing, the radius stays at 10 px. An unparseable colour is caught and logged, leaving
     * the default background and elevation.
     */
    public PointSnackBar setBackgroundColor(String backgroundColor, int pointViewType) {
        if (rootView != null && !TextUtils.isEmpty(backgroundColor)) {
            try {
                GradientDrawable gd = new GradientDrawable();
                float cornerRadius = 10f;
                Context context = PointSdk.getInstance().getContext();
                if (context != null) {
                    Resources res = AppUtils.getResources();
                    if (res != null) {
                        cornerRadius = res.getDimension(pointViewType == 1 ?
                                R.dimen.pointsdk_radius_toast_shop :
                                R.dimen.pointsdk_radius_toast);
                    }
                }
                gd.setCornerRadius(cornerRadius);
                gd.setColor(Color.parseColor(backgroundColor));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.setBackground(gd);
                } else {
                    rootView.setBackgroundDrawable(gd);
                }
                // setOutlineSpotShadowColor exists only from API 28. There the shadow gets a
                // dimension-based elevation and a tinted colour, while older versions get a plain
                // 1 dp elevation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ViewCompat.setElevation(rootView, rootView.getResources()
                            .getDimensionPixelSize(R.dimen.pointsdk_snackBar_shadow_elevation));
                    rootView.setOutlineSpotShadowColor(ResourcesCompat.getColor(
                            rootView.getResources(),
                            R.color.pointsdk_snackBar_shadow_color,
                            null));
                } else {
                    ViewCompat.setElevation(rootView, AppUtils.dpToPx(1.0f));
                }
            } catch (Exception e) {
                Logger.error(TAG, "snackBarBackgroundColor: exception found. use default color.", e);
            }
        }
        return this;
    }

    /**
     * The video style wins over buttonColor, which is then ignored.
     */
    public PointSnackBar setButtonColor(String buttonColor, boolean isVideoStyle) {
        if (actionButton != null) {
            if (isVideoStyle) {
                applyVideoButtonStyle();
            } else {
                applyButtonColor(buttonColor);
            }
        }
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PointSnackBar setLevel(int coinType) {
        this.pointType = coinType;
        return this;
    }

    public PointSnackBar setButtonText(String text) {
        if (actionButton != null && !TextUtils.isEmpty(text)) {
            actionButton.setText(text);
        }
        return this;
    }

    /**
     * With no URL, the placeholder is shown at once: the wukong drawable for pointViewType 1,
     * otherwise the coin. With a URL, the Glide load is posted through PointExecutor, so the
     * logged cost covers only posting, not loading.
     */
    public PointSnackBar setTaskImage(final String imageUrl, final int pointViewType) {
        long startTime = SystemClock.elapsedRealtime();
        if (iconImage == null) {
            return this;
        }
        int holderRes = pointViewType == 1 ? R.drawable.pointsdk_wukong : R.drawable.pointsdk_coin;
        if (TextUtils.isEmpty(imageUrl)) {
            iconImage.setImageResource(holderRes);
        } else {
            PointExecutor.post(new Task() {
                @Override
                public void execute() {
                    // The views may have been reset between posting and execution, so iconImage is
                    // checked again before loading.
                    if (iconImage != null && !TextUtils.isEmpty(imageUrl)) {
                        Glide.with(iconImage)
                                .load(imageUrl)
                                .placeholder(holderRes)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model,
                                                                   Target<Drawable> target, DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        // For animated GIF results, the loop count is set before
                                        // display.
                                        if (resource instanceof GifDrawable) {
                                            ((GifDrawable) resource).setLoopCount(0);
                                        }
                                        // Returning false lets Glide go on and set the drawable on
                                        // the ImageView itself.
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model,
                                                                Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false on failure leaves Glide's normal failure
                                        // handling, so the placeholder stays.
                                        return false;
                                    }
                                })
                                .into(iconImage);
                    }
                }
            });
        }
        Logger.info(TAG, "PointSnackBar set task image cost: " + AppUtils.costSince(startTime));
        return this;
    }

    public String getAction() {
        return action;
    }

    /**
     * Only the value 1 sets the cross icon. Any other value leaves the close icon as it was and
     * does not hide it.
     */
    public PointSnackBar setCloseVisible(int closeVisible) {
        if (closeIcon != null) {
            if (closeVisible == 1) {
                closeIcon.setBackgroundResource(R.drawable.pointsdk_cross);
            }
        }
        return this;
    }

    /**
     * Only stores the string; no view is updated here.
     */
    public PointSnackBar setTitle(String title) {
        this.title = title;
        return this;
    }

    public abstract void show();

    public PointSnackBar setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public abstract void hide();

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public PointSnackBar setAction(String action) {
        this.action = action;
        return this;
    }

    public abstract void dismiss();

    public PointSnackBar setBottomText(String bottomText) {
        this.bottomText = bottomText;
        return this;
    }

    /**
     * Releases all view and animation references so the alert holds no views after it closes. The
     * text fields and duration are kept, and later view setters become no-ops because of their
     * null checks.
     */
    public void reset() {
        Logger.info(TAG, "clear");
        rootView = null;
        iconImage = null;
        titleText = null;
        actionButton = null;
        pointsText = null;
        listener = null;
        closeIcon = null;
        animatorSet = null;
        boxAnimation = null;
        parentView = null;
        decorImage = null;
        secondaryAnimation = null;
    }

    /**
     * Has no empty check, so an empty or invalid colour makes parseColor throw. The exception is
     * logged and the button keeps its text colour.
     */
    public PointSnackBar setButtonTextColor(String textColor) {
        if (actionButton != null) {
            try {
                int color = Color.parseColor(textColor);
                actionButton.setTextColor(color);
            } catch (Exception e) {
                Logger.error(TAG, "buttonTextColor: exception found. use default color.", e);
            }
        }
        return this;
    }

    /**
     * Restores the coin icon and the default collect-points button label, skipping the label when
     * the SDK context is null.
     */
    protected void applyDefaultStyle() {
        if (iconImage != null) {
            iconImage.setImageResource(R.drawable.pointsdk_coin);
        }
        Context context = PointSdk.getInstance().getContext();
        if (actionButton != null && context != null) {
            actionButton.setText(
                    context.getResources().getString(R.string.pointsdk_default_collect_points_button));
        }
    }

    /**
     * Empty values are ignored, so a previously set URL is kept.
     */
    public PointSnackBar setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
        return this;
    }

    /**
     * Builds, but does not start, the points animation. The points text fades from alpha 0 to 1
     * while sliding from the bottom-margin offset back to its current translationY. Both run for
     * 300 ms with acceleration, and the pair starts 1200 ms after the set is started. It returns
     * early when the required views or resources are missing.
     */
    protected void prepareAnimation() {
        if (parentView == null || pointsText == null) {
            return;
        }
        Resources resources = AppUtils.getResources();
        if (resources == null) {
            return;
        }
        // Keeps the box image's background frame animation so a subclass can start it; the
        // background must be an AnimationDrawable.
        boxAnimation = (AnimationDrawable) parentView.findViewById(R.id.iv_box)
                .getBackground();

        // The current translation is read before animating so the slide ends where the layout
        // placed the text.
        float originPointsY = pointsText.getTranslationY();


        ObjectAnimator pointsPopAnimator = ObjectAnimator.ofFloat(pointsText, "translationY",
                resources.getDimensionPixelSize(R.dimen.pointsdk_margin_bottom_plus_points),
                originPointsY);
        pointsPopAnimator.setDuration(300);
        pointsPopAnimator.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator pointsShowAnimator = ObjectAnimator.ofFloat(pointsText, "alpha", 0, 1);
        pointsShowAnimator.setInterpolator(new AccelerateInterpolator());
        pointsShowAnimator.setDuration(300);

        Logger.info(TAG, "init mPreparedAnimatorSet");
        animatorSet = new AnimatorSet();
        animatorSet.play(pointsShowAnimator).with(pointsPopAnimator).after(1200);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Like setUrl, an empty value never overwrites an earlier one.
     */
    public PointSnackBar setExtra(String extra) {
        if (!TextUtils.isEmpty(extra)) {
            this.extra = extra;
        }
        return this;
    }

    public abstract void bindData(String mAlertId);

    /**
     * onClose has an empty default, so only onAction must be implemented.
     */
    public static abstract class SnackBarListener {
        public void onClose() {
        }

        public abstract void onAction();
    }

}
