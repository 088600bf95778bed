package com.torviria.widget.privacycompliance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VAlertDialogBuilder;

/**
 * Privacy compliance dialog, as PrivacyComplianceDialog: a wrapper
 * whose shown window is the inner dialog built by {@link VAlertDialogBuilder}; show and dismiss go to it. The
 * message may hold ClickableSpans (links to the policy pages).
 */
public class PrivacyComplianceAlertDialog extends Dialog {
    private final TextView stateTextView;
    private final VAlertDialog dialog;

    protected PrivacyComplianceAlertDialog(Context context, int themeResId, int icon, CharSequence title, CharSequence message,
                  CharSequence positiveText, CharSequence negativeText, final PrivacyComplianceCallback callback,
                  boolean forceRom14) {
        super(context, themeResId);
        // ROM 13 and later, or forced, show the icon in the dialog header; older ROMs above
        // the message.
        boolean overRomVersion = RomVersionUtils.getRomVersion(context) >= 13 || forceRom14;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (icon != 0 && !overRomVersion) {
            ImageView appIcon = new ImageView(context);
            appIcon.setImageResource(icon);
            content.addView(appIcon, new LinearLayout.LayoutParams(DensityUtils.dp2px(48), DensityUtils.dp2px(48)));
        }
        stateTextView = new TextView(context);
        stateTextView.setTextSize(13);
        if (!TextUtils.isEmpty(message)) {
            stateTextView.setText(message);
        }
        // Lets ClickableSpans inside the message receive clicks.
        stateTextView.setMovementMethod(LinkMovementMethod.getInstance());
        content.addView(stateTextView);
        ScrollView scrollerContent = new ScrollView(context);
        scrollerContent.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        scrollerContent.addView(content);

        VAlertDialogBuilder builder = new VAlertDialogBuilder(context, themeResId);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (callback != null) {
                    callback.onPositiveClick();
                    callback.onButtonClick(dialogInterface, which);
                }
            }
        });
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (callback != null) {
                        callback.onNegativeClick();
                        callback.onButtonClick(dialogInterface, which);
                    }
                }
            });
        }
        builder.setOnDialogShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onShow();
                }
            }
        });
        if (icon != 0 && overRomVersion) {
            builder.setIcon(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(scrollerContent);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return callback != null && callback.onKey(dialogInterface, keyCode, event);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onCancel(dialogInterface);
                }
            }
        });
    }

    /**
     * The message view.
     */
    public TextView getMessageView() {
        return stateTextView;
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private int icon;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private PrivacyComplianceCallback callback;
        private boolean forceRom14 = false;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /**
         * Shows the ROM 14 style even on older ROMs.
         */
        public Builder setForceRom14(boolean force) {
            forceRom14 = force;
            return this;
        }

        public Builder setIcon(int iconId) {
            icon = iconId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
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

        public PrivacyComplianceAlertDialog build() {
            return new PrivacyComplianceAlertDialog(context, themeResId, icon, title, message, positiveText, negativeText, callback,
                    forceRom14);
        }
    }
}
