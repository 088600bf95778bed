package com.vivo.hybrid.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.Set;
import java.util.TreeSet;

public class HybridSnackbar extends com.torviria.widget.snackbar.SnackbarBuilder {

    private ActionCallback callback;
    /**
     * Tags are kept sorted and duplicates are dropped.
     */
    private Set<String> tags = new TreeSet<>();
    private boolean autoDismissDisabled = false;
    private Dialog dialog;
    // The quick app the snackbar was shown for.
    private String rpkPackage;

    private HybridSnackbar(Context context, ViewGroup govView,
                           String text, int duration) {
        super(context, govView, text, duration);
    }

    /**
     * Get preferred {@link HybridSnackbar} instance.
     *
     * @param context the context let passed us in.
     * @param anchorView we identify valid parent view from this anchor view.
     * @param text Message you pass
     * @param actionText Action text you pass
     * @param listener Action callback, here just only onclick method.
     * @return The {@link HybridSnackbar} instance constructed according to parameters passed.
     */
    public static HybridSnackbar make(Context context, View anchorView,
                                      String text, String actionText,
                                      View.OnClickListener listener) {
        // Throws when neither the anchor nor any ancestor is a FrameLayout, so a null anchor also
        // throws.
        ViewGroup v = findSnackbarParent(anchorView);
        if (v == null) {
            String msg = "No suitable parent found from the given view. Please provide a valid view.";
            throw new java.lang.IllegalArgumentException(msg);
        }
        // Both factories pass a duration of 0.
        final HybridSnackbar re = new HybridSnackbar(context, v, text, 0);
        re.build().setAction(actionText, listener);
        // This call is skipped on extreme aspect ratio displays.
        if(!SystemPropertiesUtils.isExtremeAspectRatio(context)) {
            re.setWindowInsetEffect(false);
        }
        return re;
    }

    public static HybridSnackbar make(Context context, View anchorView,
                                      String text) {
        ViewGroup v = findSnackbarParent(anchorView);
        if (v == null) {
            String msg = "No suitable parent found from the given view. Please provide a valid view.";
            throw new java.lang.IllegalArgumentException(msg);
        }
        final HybridSnackbar re = new HybridSnackbar(context, v, text, 0);
        re.build();
        if(!SystemPropertiesUtils.isExtremeAspectRatio(context)) {
            re.setWindowInsetEffect(false);
        }
        return re;
    }

    /**
     * Every action label set through here gets two leading spaces before reaching the superclass.
     */
    @Override
    public com.torviria.widget.snackbar.SnackbarBuilder setAction(CharSequence actionText,
                                              View.OnClickListener listener) {
        return super.setAction("  " + actionText, listener);
    }

    /**
     * We identify valid parent view from this anchor view.
     *
     * @param view The view you passed.
     * @return The parent used to add {@link HybridSnackbar} as a child.
     */
    private static ViewGroup findSnackbarParent(View view) {
        // Walks from the view itself up through its ancestors. The content frame is returned as
        // soon as it is met; otherwise the outermost FrameLayout seen is returned, or null if
        // there was none.
        ViewGroup re = null;
        do {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return ((ViewGroup)view);
                } else {
                    re = ((ViewGroup)view);
                }
            }
            // Search parent from current view
            if (view != null) {
                final ViewParent parent = view.getParent();
                view = (parent instanceof View) ? ((View)parent) : null;
            }
        } while (view != null);
        return re;
    }

    /**
     * Register a {@link HybridSnackbar} call back.
     *
     * @param callback Callback you custom.
     */
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the dialog this snackbar is associated with.
     * @param dialog Current dialog instance.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns the dialog given to setDialog, or null before that call or after release.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * After release, getTags returns null and addTag throws NullPointerException.
     */
    public void release() {
        dialog = null;
        tags = null;
        callback = null;
    }

    public void setRpkPackage(String rpkPackage) {
        this.rpkPackage = rpkPackage;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * A callback for snackbar.
     */
    public interface ActionCallback {
    }

    public boolean isAutoDismiss() {
        return !autoDismissDisabled;
    }

}
