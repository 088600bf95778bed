/*
 * Builds and shows a modal dialog that asks whether to open an installed app. The constructor
 * creates a title-less Dialog with a transparent window background and a fixed dp width. It fills
 * the dialog with a private LinearLayout that holds a message and a row with cancel and confirm
 * buttons. The button listeners are attached once that view exists. Both buttons go through
 * dismiss, and confirm then passes the stored context and clickUrl to AdShowChecker.openApp. show
 * and dismiss act only when the context is an Activity that is not finishing.
 */
package com.vivo.ad.mobilead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * Asks whether to open an installed app. Both buttons close the dialog, and confirm then passes
 * clickUrl (the package PendingTaskManager hands in) to AdShowChecker.openApp.
 */
public class IdConfirmDialog {
    /**
     * Serves two roles: show and dismiss check its Activity state, and confirm passes it to
     * openApp.
     */
    private Context context;
    private Dialog dialog;
    private DialogContentView contentView;
    private String clickUrl;

    public IdConfirmDialog(Context context, String appName, String clickUrl) {
        this.context = context;
        this.clickUrl = clickUrl;
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = new DialogContentView(context, appName);
        this.dialog.setContentView(this.contentView);
        Window window = this.dialog.getWindow();
        if (window != null) {
            // A ColorDrawable of 0 is fully transparent, so only the content view's background
            // from AdMarkLogoInserter.createLogo is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                // -2 is WRAP_CONTENT, so the height follows the message and button row, while the
                // width is given as 328 dp and then converted to pixels.
                params.height = -2;
                params.width = 328;
                params.width = DisplayUtils.dpToPx(context, (float) params.width);
                window.setAttributes(params);
            }
        }

        // Tapping outside does not close the dialog, so the user has to pick a button or press
        // back.
        this.dialog.setCanceledOnTouchOutside(false);
        this.contentView.setCancelListener(new OnClickListener() {
            public void onClick(View v) {
                IdConfirmDialog.this.dismiss();
            }
        });
        this.contentView.setConfirmListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the app is opened; if the Activity is finishing,
                // dismiss returns early but openApp still runs.
                IdConfirmDialog.this.dismiss();
                AdShowChecker.openApp(IdConfirmDialog.this.context, IdConfirmDialog.this.clickUrl);
            }
        });
    }

    public void show() {
        // Repeated calls do nothing while the dialog is showing. With a non-Activity context it is
        // never shown, and a finishing Activity is skipped.
        if (this.dialog != null && !this.dialog.isShowing() && this.context != null) {
            if (this.context instanceof Activity) {
                if (((Activity)this.context).isFinishing()) {
                    return;
                }

                this.dialog.show();
            }

        }
    }

    public void dismiss() {
        // Uses the same Activity guards as show, but unlike show it does not check isShowing.
        if (this.dialog != null && this.context != null) {
            if (this.context instanceof Activity) {
                if (((Activity)this.context).isFinishing()) {
                    return;
                }

                this.dialog.dismiss();
            }

        }
    }

    /**
     * Lays out the message on top, with a horizontal row below it holding cancel, a thin divider
     * and confirm. Only the appName constructor creates the child views, so on an instance built
     * any other way the listener setters do nothing.
     */
    private static class DialogContentView extends LinearLayout {
        private TextView titleView;
        private String message;
        private LinearLayout buttonRow;
        private TextView cancelView;
        private TextView confirmView;

        public DialogContentView(Context context) {
            this(context, (AttributeSet)null, 0);
        }

        /**
         * A null or empty appName selects the fixed message; otherwise appName is inserted at %s.
         * The message must be set before buildLayout, which copies it into the title.
         */
        public DialogContentView(Context context, String appName) {
            this(context);
            if (TextUtils.isEmpty(appName)) {
                this.message = "\u60a8\u5df2\u5b89\u88c5\n\u73b0\u5728\u8981\u6253\u5f00\u5417";
            } else {
                this.message = String.format("\u60a8\u5df2\u5b89\u88c5\"%s\"\u73b0\u5728\u8981\u6253\u5f00\u5417?", appName);
            }

            this.buildLayout(context);
        }

        public DialogContentView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        private void buildLayout(Context context) {
            // The title sits above the button row, which is horizontal.
            this.setOrientation(LinearLayout.VERTICAL);
            this.setBackground(AdMarkLogoInserter.createLogo(context));
            this.titleView = new TextView(context);
            this.buttonRow = new LinearLayout(context);
            this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            this.cancelView = new TextView(context);
            this.confirmView = new TextView(context);
            // In dp, the text size does not follow the user's font scale.
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            this.titleView.setTextColor(Color.parseColor("#171616"));
            this.titleView.setIncludeFontPadding(false);
            this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            int padding = DisplayUtils.dpToPx(context, 26.67F);
            int topPadding = DisplayUtils.dpToPx(context, 32.0F);
            int bottomPadding = DisplayUtils.dpToPx(context, 20.0F);
            this.titleView.setPadding(padding, topPadding, padding, bottomPadding);
            this.titleView.setGravity(Gravity.CENTER);
            this.titleView.setText(this.message);
            // Long app names are cut to two lines with a trailing ellipsis, which keeps the dialog
            // height bounded.
            this.titleView.setMaxLines(2);
            this.titleView.setEllipsize(TruncateAt.END);
            this.addView(this.titleView);
            this.addView(this.buttonRow);
            // Both buttons share this one LayoutParams instance, so their equal weights split the
            // row evenly around the divider, and any edit to it changes both.
            LayoutParams weightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            weightParams.weight = 1.0F;
            // Both buttons get the same vertical padding, so they have the same height.
            int vPadding = DisplayUtils.dpToPx(context, 17.3F);
            this.cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            this.cancelView.setTextColor(Color.parseColor("#666666"));
            this.cancelView.setIncludeFontPadding(false);
            this.cancelView.setText("\u53d6\u6d88");
            this.cancelView.setGravity(Gravity.CENTER);
            this.cancelView.setPadding(0, vPadding, 0, vPadding);
            this.buttonRow.addView(this.cancelView, weightParams);
            View splitView = new View(context);
            splitView.setBackgroundColor(Color.parseColor("#E9EAF1"));
            LayoutParams splitParams = new LayoutParams(DisplayUtils.dpToPx(context, 1.0F), DisplayUtils.dpToPx(context, 20.0F));
            // With the 16dp bottom margin, the 1x20dp divider sits low in
            // the row.
            splitParams.gravity = Gravity.BOTTOM;
            splitParams.bottomMargin = DisplayUtils.dpToPx(context, 16.0F);
            this.buttonRow.addView(splitView, splitParams);
            this.confirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            this.confirmView.setTextColor(Color.parseColor("#456FFF"));
            this.confirmView.setIncludeFontPadding(false);
            this.confirmView.setText("\u6253\u5f00");
            this.confirmView.setGravity(Gravity.CENTER);
            this.confirmView.setPadding(0, vPadding, 0, vPadding);
            this.buttonRow.addView(this.confirmView, weightParams);
        }

        public void setCancelListener(OnClickListener listener) {
            // The null check only matters for an instance that skipped buildLayout, in which case
            // the listener is silently dropped.
            if (this.cancelView != null) {
                this.cancelView.setOnClickListener(listener);
            }

        }

        public void setConfirmListener(OnClickListener listener) {
            if (this.confirmView != null) {
                this.confirmView.setOnClickListener(listener);
            }

        }
    }
}
