/*
 * A privacy consent dialog that is never shown itself: the constructor builds an inner dialog, and
 * show and dismiss act only on that inner dialog. The content comes from one of three layouts.
 * With an operation view or without an icon, the layout with an operation area is used; otherwise
 * the icon layout for the detected ROM version is used. The message and the checkbox rows go into
 * the content, and the buttons, title and icon are set on a builder chosen by version. Every
 * button, show, key, dismiss, cancel and checkbox event is forwarded to the optional
 * PrivacyComplianceCallback. Builder gathers the settings and builds a new dialog on each call.
 */
package com.torviria.widget.privacycompliance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.dialog.AlertDialogBuilder;
import com.torviria.widget.dialog.BaseDialogBuilder;
import com.torviria.widget.dialog.CheckBoxBuilder;
import com.torviria.widget.dialog.LegacyDialogBuilder;
import com.torviria.widget.dialog.ModuleSpec;
import com.torviria.widget.dialog.OriginDialog;
import com.torviria.widget.dialog.VDialogCustomCheckBox;
import com.vivo.privacycompliance.R;

import java.util.ArrayList;

public class PrivacyComplianceDialog extends Dialog {
    private LinearLayout operationArea;
    private LinearLayout checkboxArea;
    private LinearLayout privacyStateContent;
    private final float textSize = 13;
    private ScrollView scrollerContent;
    private Context context;
    private TextView stateTextView;
    /**
     * Either an Integer resource id or a Drawable; any other type is ignored wherever the icon is
     * applied.
     */
    private Object icon;
    private CharSequence title;
    private CharSequence message;
    private View operationView;
    private ArrayList<String> checkboxTexts;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private PrivacyComplianceCallback callback;
    private int themeResId;
    /**
     * Applied to the positive button on every show.
     */
    private int themeColor = Color.WHITE;
    /**
     * Index of the checkbox checked at start; -1 or any value outside the list leaves all
     * unchecked.
     */
    private int checkedIndex = -1;
    private ImageView appIcon;
    private boolean forceRom14 = false;
    /**
     * The dialog that is actually displayed; this outer Dialog only forwards to it.
     */
    private Dialog dialog;


    // ROM版本不低于13或强制时使用rom14样式
    private boolean isOverRomVersion() {
        // Example: version 12 with forceRom14 set gives true, which selects the newer layout,
        // AlertDialogBuilder and the builder-set icon.
        return RomVersionUtils.getRomVersion(context) >= 13 || forceRom14;
    }

    protected PrivacyComplianceDialog(Context context, int themeResId, Object icon, CharSequence title,
                                      CharSequence message, View operationView,
                                      ArrayList<String> checkboxTexts,
                                      CharSequence positiveText,
                                      CharSequence negativeText,
                                      int themeColor,
                                      PrivacyComplianceCallback callback,
                                      int checkedIndex,
                                      boolean forceRom14) {
        super(context, themeResId);
        this.context = context;
        this.themeResId = themeResId;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.operationView = operationView;
        this.checkboxTexts = checkboxTexts;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.themeColor = themeColor;
        this.callback = callback;
        this.forceRom14 = forceRom14;
        this.checkedIndex = checkedIndex;
        initDialog();
    }

    private void initDialog() {
        View mainView = null;
        // 有操作区或没有图标时使用带操作区的布局，否则使用图标布局
        if (operationView != null || icon == null) {
            DebugLog.log("vprivacycompliance_4.1.0.5", "initDialog mOperationArea");
            mainView = getLayoutInflater().inflate(R.layout.torviria_dialog_b_privacycompliance_rom14, null);
            stateTextView = mainView.findViewById(R.id.privacyState);
            privacyStateContent = mainView.findViewById(R.id.privacyStateContent);
            operationArea = mainView.findViewById(R.id.operationArea);
            checkboxArea = mainView.findViewById(R.id.checkboxArea);
            // The view is added to operationArea, so it must not already have a parent, or addView
            // throws IllegalStateException.
            if (operationView != null) {
                operationArea.setVisibility(View.VISIBLE);
                operationArea.addView(operationView);
            }
            scrollerContent = mainView.findViewById(R.id.scrollerContent);
        } else {
            DebugLog.log("vprivacycompliance_4.1.0.5", "initDialog appIcon isOverRomVersion = " + isOverRomVersion());
            // The icon layout has a newer and an older variant; only the older one holds its own
            // icon view.
            if (isOverRomVersion()) {
                mainView = getLayoutInflater().inflate(R.layout.torviria_dialog_a_privacycompliance_rom14, null);
            } else {
                mainView = getLayoutInflater().inflate(R.layout.torviria_dialog_a_privacycompliance_rom13, null);
            }
            stateTextView = mainView.findViewById(R.id.privacyState);
            privacyStateContent = mainView.findViewById(R.id.privacyStateContent);
            checkboxArea = mainView.findViewById(R.id.checkboxArea);
            scrollerContent = mainView.findViewById(R.id.scrollerContent);
            // rom13自己在content区显示icon
            if (!isOverRomVersion()) {
                appIcon = mainView.findViewById(R.id.appIcon);
                // On the newer path the icon is given to the builder instead, after the buttons
                // are set.
                if (icon != null && icon instanceof Integer) {
                    appIcon.setImageResource((Integer) icon);
                } else if (icon != null && icon instanceof Drawable) {
                    appIcon.setImageDrawable((Drawable) icon);
                }
            }
        }
        // 0 is View's IMPORTANT_FOR_ACCESSIBILITY_AUTO value.
        ReflectUtils.setImportantForAccessibility(stateTextView, 0);
        // With an empty message the text view keeps the visibility the layout declares.
        if (!TextUtils.isEmpty(message)) {
            stateTextView.setText(message);
            stateTextView.setVisibility(View.VISIBLE);
        }
        // Lets ClickableSpans inside the message respond to taps.
        stateTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The checkboxes are built into checkboxArea before the builder exists, so they are
        // already in place when the content is attached.
        initCheckboxes(checkedIndex);
        // 设置字体粗细
        TextWeightUtils.setNormalTextWeight(stateTextView);
        // 设置弹性曲线
        VPrivacyComplianceView.callSpringEffect("com.vivo.springkit.nestedScroll.SpringEffectHelper", "setSpringEffect", new Class[]{Context.class, ScrollView.class, boolean.class}, context, scrollerContent, true);
        // Both scroll effects are requested by class and method name strings, each with the
        // context, the scroll view and true as arguments.
        VPrivacyComplianceView.callSpringEffect("com.vivo.springkit.nestedScroll.FlingEffectHelper", "setFlingEffect", new Class[]{Context.class, ScrollView.class, boolean.class}, context, scrollerContent, true);
        // Overscroll shows only when the content is tall enough to scroll.
        scrollerContent.setOverScrollMode(ScrollView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        final BaseDialogBuilder builder;
        if (isOverRomVersion()) {
            builder = new AlertDialogBuilder(context, themeResId);
        } else {
            builder = new LegacyDialogBuilder(context, themeResId);
        }
        // Each button fires the no-argument callback first and then the (dialog, which) variant;
        // without a callback the click reaches neither.
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (callback != null) {
                    callback.onPositiveClicked();
                    callback.onPositiveClick(dialogInterface, which);
                }
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (callback != null) {
                    callback.onNegativeClicked();
                    callback.onNegativeClick(dialogInterface, which);
                }
            }
        }).setOnDialogShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDialogShow();
                }
            }
        });

        // Only the newer path puts the icon in the dialog header; the older one showed it in the
        // content above.
        if (isOverRomVersion()) {
            if (icon != null && icon instanceof Integer) {
                builder.setIcon((int) icon);
            } else if (icon != null && icon instanceof Drawable) {
                builder.setIcon((Drawable) icon);
            }
        }
        // An empty or null title leaves the builder without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // From here on every listener is attached to the inner dialog, not to this one.
        dialog = builder.create();
        // Touching outside cancels the dialog, which reaches callback.onCancel through the cancel
        // listener below.
        dialog.setCanceledOnTouchOutside(true);
        // Both dialog types get the same content view; for any other type the content is not
        // attached.
        if (dialog instanceof OriginDialog) {
            ((OriginDialog) dialog).setView(mainView);
        } else if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setView(mainView);
        }
        // The callback decides whether the key is consumed; returning false lets default handling
        // such as back-to-cancel run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (callback != null) {
                    return callback.onKey(dialog, keyCode, event);
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(dialog);
                }
            }
        });
        // The null check covers the layout without an icon view and a window lookup that finds
        // none.
        if (getIconView() != null) {
            ReflectUtils.setImportantForAccessibility(getIconView(), 0);
        }
    }

    public TextView getStateTextView() {
        return stateTextView;
    }

    /**
     * Overridden so the inner dialog is shown instead; button color and font weight are set after
     * show because an AlertDialog creates its buttons only when shown.
     */
    @Override
    public void show() {
        if (dialog != null) {
            dialog.show();
            try {
                // The window title comes from a framework string looked up by name; if it is
                // missing, getString throws and the title is left as it was.
                dialog.getWindow().setTitle(context.getString(context.getResources().getIdentifier("popup_window_default_title", "string", "android")));
            } catch (Exception e) {

            }
            // Reapplies themeColor on each show.
            applyPositiveButtonColor(themeColor);
            if (dialog instanceof OriginDialog) {
                TextWeightUtils.setBoldTextWeight(((OriginDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getButtonTextView());
                TextWeightUtils.setNormalTextWeight(((OriginDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getButtonTextView());
                ((OriginDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).updateColorAndFillet();
            } else if (dialog instanceof AlertDialog) {
                TextWeightUtils.setBoldTextWeight(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                TextWeightUtils.setNormalTextWeight(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE));
            }
        }
    }

    /**
     * Dismisses only the inner dialog, the one show displayed.
     */
    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // 设置button颜色
    public void applyPositiveButtonColor(int color) {
        if (dialog != null) {
            if (dialog instanceof OriginDialog) {
                ((OriginDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setStrokeColor(color);
            } else if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            }
        }
    }


    /**
     * On the older path this returns the content-layout icon, which stays null when the
     * operation-area layout was chosen; on the newer path it searches the inner window for
     * android.R.id.icon.
     */
    public ImageView getIconView() {
        if (!isOverRomVersion()) {
            return appIcon;
        } else {
            return dialog.getWindow().findViewById(android.R.id.icon);
        }
    }

    // 初始化多选框
    private void initCheckboxes(int checkedIndex) {
        // A null or empty list leaves checkboxArea as the layout declares it.
        if (checkboxTexts != null && checkboxTexts.size() > 0) {
            checkboxArea.setVisibility(View.VISIBLE);
            for (int i = 0; i < checkboxTexts.size(); i++) {
                final String text = checkboxTexts.get(i);
                LinearLayout itemLayout = new LinearLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.START;
                // Every row after the first gets an 8 dp top margin.
                if (i != 0) {
                    params.topMargin = DensityUtils.dp2px(8);
                }
                // Each CheckBox sits inside its own row layout, so the whole row is clickable.
                final CheckBox checkBox = (CheckBox) CheckBoxBuilder.from(context).build();
                checkBox.setPaddingRelative(DensityUtils.dp2px(6.0f), 0, 0, 0);
                TextWeightUtils.setNormalTextWeight(checkBox);
                checkBox.setTextAppearance(context, R.style.VCheckBoxTextAppearance);
                if (checkBox instanceof VDialogCustomCheckBox) {
                    ((VDialogCustomCheckBox) checkBox).setTextColorResId(R.color.origin_privacy_view_checkbox_hint_color_rom13_5);
                }
                checkBox.setText(text);
                itemLayout.addView(checkBox);
                // A row tap toggles the box and reports the new state; a tap on the box reports
                // the state after the box's own toggle. The callback identifies a box only by its
                // text, so boxes with duplicate texts cannot be told apart.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                        if (callback != null) {
                            callback.onCheckedChanged(text, checkBox.isChecked());
                        }
                    }
                });
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onCheckedChanged(text, checkBox.isChecked());
                        }
                    }
                });
                // 默认选中
                if (checkedIndex == i) {
                    // setChecked does not trigger the OnClickListener, so the default selection
                    // sends no callback.
                    checkBox.setChecked(true);
                }
                // Rows are added in list order, so the index matches checkboxTexts.
                checkboxArea.addView(itemLayout, params);
            }
        }
    }

    /**
     * Collects the settings; build and createDialog both construct a new PrivacyComplianceDialog
     * each time they are called.
     */
    public static class Builder extends ModuleSpec {
        private Context context;
        private int themeResId;
        private Object icon;
        private CharSequence title;
        private CharSequence message;
        private View operationView;
        private ArrayList<String> checkboxTexts;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private PrivacyComplianceCallback callback;
        private int themeColor;
        private int checkedIndex = -1;

        private boolean forceRom14 = false;

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
            this.context = context;
            this.themeResId = themeResId;
            // The positive button color defaults to the theme accent color.
            themeColor = ThemeIconUtils.getThemeAccentColor(context);
        }

        /**
         * 强制使用rom14样式，即便在低版本也会使用高版本的样式
         *
         * @param force
         * @return
         */
        public Builder setForceRom14(boolean force) {
            forceRom14 = force;
            return this;
        }

        /**
         * The title is applied only when non-empty.
         */
        public Builder setTitle2(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * 设置应用图标资源
         *
         * @param id
         * @return
         */
        public Builder setIcon(int id) {
            // Autoboxed to Integer, so the dialog's instanceof Integer branches treat it as a
            // resource id.
            icon = id;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setCallback(PrivacyComplianceCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * All inflation and inner-dialog setup happen during construction; the caller still has to
         * call show.
         */
        public PrivacyComplianceDialog build() {
            return new PrivacyComplianceDialog(context, themeResId, icon, title, message, operationView, checkboxTexts,
                    positiveText, negativeText, themeColor, callback, checkedIndex, forceRom14);
        }

        @Override
        public Dialog createDialog() {
            // The same object as build(): a new dialog on each call.
            return build();
        }
    }
}
