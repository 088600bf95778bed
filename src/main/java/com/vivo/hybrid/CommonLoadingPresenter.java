/*
 * Shows, restyles and removes a loading page for one activity. showLoading inflates either a small
 * progress layout that replaces the activity content or a full page with app icon and name that is
 * laid over that content. Later calls to setAppName, setAppIcon and applyUiMode act only while
 * that view exists. hideLoading detaches the view and clears the cached references, so a later
 * showLoading inflates a new view. In night mode the navigation bar is turned black while loading
 * and dark grey once hidden.
 */
package com.vivo.hybrid;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.FontUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.platform.adapter.R;

import org.brivirel.common.utils.LoadingUtils;
import org.brivirel.runtime.NightModeHelper;

public class CommonLoadingPresenter {
    private Activity activity;
    private View loadingView;
    private SimpleDraweeView appIconView;
    private TextView appNameView;
    private TextView messageView;
    private ImageView sloganView;
    private int uiMode;
    private boolean hasCustomIcon;

    public CommonLoadingPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the loading view. A simple layout replaces the activity content, otherwise the full
     * loading page is added on top of it.
     */
    public void showLoading(boolean isSimple) {
        // Calling this again while the page is visible keeps the existing view instead of
        // inflating a second one.
        if (isShowing()) {
            return;
        }

        if (isSimple) {
            loadingView = LayoutInflater.from(activity).inflate(R.layout.vivo_loading_progress_layout, null);
            loadingView.setBackgroundColor(activity.getResources().getColor(R.color.common_loading_page_bg_color));
            // Replaces the whole activity content, so anything already set there is detached.
            activity.setContentView(loadingView);
        } else {
            LoadingUtils.prepare(activity);
            loadingView = LayoutInflater.from(activity).inflate(R.layout.common_loading, null);

            if (SystemPropertiesUtils.isTablet()) {
                // On tablets the error view is shifted up by 25 dp, converted to pixels for this
                // screen density.
                float densityY = DensityUtils.dpToPx(activity, 25.0F);
                View errorView = loadingView.findViewById(R.id.error_view);
                errorView.setTranslationY(-densityY);
            }

            TextView textAppName = (TextView) loadingView.findViewById(R.id.text_app_name);
            textAppName.setTypeface(FontUtils.getTypeface(activity, 70, 0));

            SimpleDraweeView quickAppIcon = (SimpleDraweeView) loadingView.findViewById(R.id.quick_app_icon);
            RoundingParams roundingParams = quickAppIcon.getHierarchy().getRoundingParams();
            // The overlay color is read from the loading view's background, which has to be a
            // ColorDrawable or this cast throws; the overlay fills the area outside the icon's
            // rounded corners with the page color.
            roundingParams.setOverlayColor(((ColorDrawable) loadingView.getBackground()).getColor());
            quickAppIcon.getHierarchy().setRoundingParams(roundingParams);
            activity.setTitle(" ");
            // Added full-size on top of the current content rather than replacing it.
            activity.addContentView(loadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        setNavigationBarBlack();
    }

    public boolean isShowing() {
        // A view that exists but has been hidden counts as not showing.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    public void hideLoading() {
        if (loadingView == null) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        // Removing the view from its parent and nulling the fields lets the next showLoading start
        // from a fresh view; appIconView is cleared so it is not reused from the old layout.
        ViewParent parent = loadingView.getParent();

        if (parent != null) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(loadingView);
        }
        loadingView = null;
        appIconView = null;

        setNavigationBarGray();
    }

    public void setAppName(String appName) {
        if (loadingView == null || appName == null) {
            return;
        }

        TextView textAppName = (TextView) loadingView.findViewById(R.id.text_app_name);
        if (textAppName != null) {
            textAppName.setText(appName);
            textAppName.setContentDescription(appName);
            // Overrides the typeface set in showLoading with the default bold one.
            textAppName.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public void setAppIcon(String iconPath, boolean isCustomIcon) {
        if (loadingView == null || iconPath == null) {
            return;
        }

        // The icon view lookup is cached until hideLoading clears it.
        if (appIconView == null) {
            appIconView = (SimpleDraweeView) loadingView.findViewById(R.id.quick_app_icon);
            if (appIconView == null) {
                Log.e("CommonLoadingPresenter", "AppIcon is null");
                return;
            }
        }
        appIconView.setImageURI(iconPath);
        // Once true, hasCustomIcon is never reset here, so applyUiMode leaves the custom icon
        // alone for as long as this presenter exists.
        if (isCustomIcon) {
            hasCustomIcon = true;
        }
    }

    private void setNavigationBarBlack() {
        // The navigation bar color changes only for a live activity in night mode; in day mode
        // both helpers leave it alone.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()
                && NightModeHelper.isNightMode(activity.getApplicationContext())) {
            activity.getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
    }

    private void setNavigationBarGray() {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()
                && NightModeHelper.isNightMode(activity.getApplicationContext())) {
            activity.getWindow().setNavigationBarColor(Color.parseColor("#1b1b1b"));
        }
    }

    public void applyUiMode(int uiMode) {
        // Keeps only the night bits, e.g. UI_MODE_NIGHT_YES | UI_MODE_TYPE_NORMAL (0x21) becomes
        // 0x20, so changes in the type bits alone do not trigger a restyle.
        uiMode = uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // The stored mode is updated even when the page is not showing, so a later call with the
        // same mode does nothing.
        if (uiMode == this.uiMode) {
            return;
        } else {
            this.uiMode = uiMode;
        }

        if (!isShowing()) {
            return;
        }

        // Colors and drawables are fetched again here so they resolve against the current night or
        // day configuration.
        loadingView.setBackgroundColor(activity.getResources().getColor(R.color.common_loading_page_bg_color));

        // A default icon is reset to the placeholder for the new mode; an icon set with
        // isCustomIcon true is left as it is.
        if (!hasCustomIcon) {
            if (appIconView == null) {
                appIconView = (SimpleDraweeView) loadingView.findViewById(R.id.quick_app_icon);
            }

            if (appIconView != null) {
                appIconView.setImageResource(R.drawable.ic_loading_placeholder);
            }
        }

        appNameView = (TextView) loadingView.findViewById(R.id.text_app_name);
        if (appNameView != null) {
            appNameView.setTextColor(activity.getResources().getColor(R.color.common_loading_app_name_text_color));
        }

        messageView = (TextView) loadingView.findViewById(R.id.loading_message);
        if (messageView != null) {
            messageView.setTextColor(activity.getResources().getColor(R.color.common_loading_loading_msg_text_color));
        }

        sloganView = (ImageView) loadingView.findViewById(R.id.vivo_hybrid_slogan);
        if (sloganView != null) {
            sloganView.setImageResource(R.drawable.loading_vivo_slogan);
        }
    }
}
