/*
 * Provides the base for the app's bottom-anchored prompt dialogs: callers configure a dialog
 * through the chained setters, and the framework then drives it through its lifecycle. onCreate
 * applies the no-title style and restores the saved settings, onCreateView inflates layoutId and
 * hands the view to the subclass's bindContent, and onStart pushes size, gravity, dim and cancel
 * rules onto the window. The settings live in protected fields that subclasses read while binding.
 * They are written to the saved-state Bundle so a recreated fragment can rebuild the same dialog.
 */
package org.brivirel.webviewfeature.prompt;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.webviewapp.util.DimensionUtil;
import org.brivirel.webviewfeature.R;

public abstract class CustomBaseDialog extends DialogFragment {
    protected int layoutId;

    protected int width;
    protected int height;
    protected int gravity;
    /**
     * Zero means the area behind the window is not dimmed; yOffset is in dp and is converted to
     * pixels in applyWindowParams.
     */
    protected float dimAmount = 0.0f;
    protected int yOffset = 16;

    protected boolean cancelableBack;
    protected boolean outCancel;

    protected Context context;

    protected String title;
    protected String icon = "success";
    protected String image;
    protected boolean mask = false;
    protected String content;
    protected boolean showCancel = true;
    protected String cancelText;
    protected String cancelColor;
    protected String confirmText;
    protected String confirmColor;
    protected String itemColor = "#000000";
    protected List<String> itemList = new ArrayList<>();

    ConfirmListener listener;

    /**
     * Defaults: the dialog sits at the bottom, the back key cancels it, and a touch outside does
     * not.
     */
    public CustomBaseDialog() {
        gravity = Gravity.BOTTOM;
        cancelableBack = true;
        outCancel = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // for api less than 23
    @Override
    public void onAttach(Activity activity) {
        // Below API 23 the framework calls only this overload, so context is set here. On newer
        // levels onAttach(Context) has already set it, hence the version check.
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.context = activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached fragment no longer holds its host.
        this.context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int theme = R.style.CustomDialogStyle;
        // Replaces the default dialog style before the dialog is built; the theme comes from the
        // feature's resources.
        setStyle(STYLE_NO_TITLE, theme);

        // The Bundle is null on first creation, so values from the setters stand. gravity and
        // yOffset are not saved, so after recreation they come from the constructor and field
        // initializers.
        if (savedInstanceState != null) {
            width = savedInstanceState.getInt("width");
            height = savedInstanceState.getInt("height");
            layoutId = savedInstanceState.getInt("layoutId");
            dimAmount = savedInstanceState.getFloat("dimAmount");

            cancelableBack = savedInstanceState.getBoolean("cancelableBack");
            outCancel = savedInstanceState.getBoolean("outCancel");

            title = savedInstanceState.getString("title");
            icon = savedInstanceState.getString("icon");
            image = savedInstanceState.getString("image");
            mask = savedInstanceState.getBoolean("mask");

            content = savedInstanceState.getString("content");
            showCancel = savedInstanceState.getBoolean("showCancel");
            cancelText = savedInstanceState.getString("cancelText");
            cancelColor = savedInstanceState.getString("cancelColor");
            confirmText = savedInstanceState.getString("confirmText");
            confirmColor = savedInstanceState.getString("confirmColor");

            itemList = savedInstanceState.getStringArrayList("itemList");
            itemColor = savedInstanceState.getString("itemColor");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // layoutId must name a valid layout by this point, or inflation fails; bindContent then
        // fills the inflated view.
        View view = inflater.inflate(layoutId, container, false);
        bindContent(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists only once the dialog has been created, so the window settings
        // are applied here rather than in onCreate.
        applyWindowParams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("width", width);
        outState.putInt("height", height);
        outState.putInt("layoutId", layoutId);
        outState.putFloat("dimAmount", dimAmount);

        outState.putBoolean("cancelableBack", cancelableBack);
        outState.putBoolean("outCancel", outCancel);

        outState.putString("title", title);
        outState.putString("icon", icon);
        outState.putString("image", image);
        outState.putBoolean("mask", mask);

        outState.putString("content", content);
        outState.putBoolean("showCancel", showCancel);
        outState.putString("cancelText", cancelText);
        outState.putString("cancelColor", cancelColor);
        outState.putString("confirmText", confirmText);
        outState.putString("confirmColor", confirmColor);

        // The cast holds because itemList starts as an ArrayList and getStringArrayList also
        // yields an ArrayList or null.
        outState.putStringArrayList("itemList", (ArrayList<String>) itemList);
        outState.putString("itemColor", itemColor);
    }

    /**
     * Converts the stored settings into WindowManager parameters. Dimensions are treated as dp,
     * and the two special values 0 and MATCH_PARENT pick screen-based or wrap sizing. The method
     * does nothing if the dialog or its window is absent, though the cancel rules still need a
     * dialog.
     */
    protected void applyWindowParams() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();

                params.dimAmount = dimAmount;
                params.gravity = gravity;
                // With yOffset 16 on a 3x density screen, this lifts the window 48 px from the
                // anchored edge.
                params.y = DimensionUtil.dp2px(context, yOffset);

                //set width
                if (width == 0) {
                    params.width = (int) (DimensionUtil.getScreenWidth(context) * 0.9);
                } else if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    params.width = DimensionUtil.dp2px(context, width);
                }

                //set height
                if (height == 0) {
                    params.height = DimensionUtil.getScreenHeight(context);
                } else if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    params.height = DimensionUtil.dp2px(context, height);
                }
                if (!mask) {
                    // This assignment replaces all window flags rather than adding one. A
                    // non-masking dialog therefore takes no focus and lets input reach what is
                    // behind it.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }

                window.setAttributes(params);
            }
            // cancelableBack governs the back key, and outCancel governs touches outside the
            // window.
            dialog.setCancelable(cancelableBack);
            dialog.setCanceledOnTouchOutside(outCancel);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A commit after the host has saved its state throws IllegalStateException; it is logged
        // and the dialog is simply not shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Log.e("CustomBaseDialog", "custom dialog show IllegalStateException:" + e);
        }
    }

    public CustomBaseDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomBaseDialog setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public CustomBaseDialog setImage(String image) {
        this.image = image;
        return this;
    }

    public CustomBaseDialog setMask(boolean mask) {
        this.mask = mask;
        return this;
    }

    public CustomBaseDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CustomBaseDialog setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public CustomBaseDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CustomBaseDialog setCancelColor(String cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public CustomBaseDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public CustomBaseDialog setConfirmColor(String confirmColor) {
        this.confirmColor = confirmColor;
        return this;
    }

    public CustomBaseDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Called from onCreateView with the freshly inflated layout; subclasses copy the fields into
     * their views and wire listener.
     */
    public abstract void bindContent(View view);

    /**
     * onResult receives true when the user confirms and false otherwise.
     */
    public interface ConfirmListener {
        void onResult(boolean confirm);
    }
}
