/*
 * Builds and shows a dialog anchored to the bottom of the screen, with one tappable text row for
 * each entry of a JSON title array plus a cancel row, and reports taps through
 * ActionSheetListener. Builder collects the titles, row color, listener and outside-touch flag;
 * its show() inflates the layout, adds the rows, wraps the view in an ActionSheet, raises the
 * window to system level and displays it. Each click handler calls the listener first and then
 * dismisses through the builder's mActionSheet field, which show() assigns before the dialog
 * becomes visible. Cancelling by back key or outside touch also reaches the listener, as
 * onCancelButtonClick.
 */
package com.vivo.hybrid.game.feature.ui.alliance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;

import org.json.JSONArray;

public class ActionSheet {

    private static final String TAG = "ActionSheet";
    private Dialog mDialog;

    public ActionSheet(Context context, View dialogView, boolean cancelable,
                       boolean canceledOnTouchOutside) {
        // With a null context mDialog stays null, so dismiss and show do nothing and getDialog
        // returns null.
        if (context == null) {
            return;
        }
        mDialog = new Dialog(context);
        mDialog.setContentView(dialogView);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = mDialog.getWindow();
        // The display's full width is copied into the window attributes so the sheet spans the
        // screen, and BOTTOM gravity pins it to the lower edge.
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽用
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = d.getWidth();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.GameBottomDialogStyle);
        // A transparent window background means only the inflated layout is drawn, without the
        // dialog's default frame around it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void dismiss() {
        // The isShowing checks make repeated dismiss or show calls harmless no-ops.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * get dialog
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * create builder
     */
    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    public interface ActionSheetListener {
        void onOtherButtonClick(int index);

        void onCancelButtonClick();
    }

    public static class Builder {
        private Context mContext;
        private String mOtherButtonColor;
        private JSONArray mOtherButtonTitles;
        private ActionSheetListener mListener;
        private boolean mCancelableOnTouchOutside = true;
        /**
         * The sheet this builder last built. The click handlers read it at click time, so they
         * dismiss whichever sheet show() created.
         */
        ActionSheet mActionSheet;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setOtherButtonColor(String color) {
            // Null or empty input becomes "#000000". The stored string is later passed to
            // Color.parseColor, so it must be in a format that method accepts, such as "#RRGGBB".
            this.mOtherButtonColor = TextUtils.isEmpty(color) ? "#000000" : color;
            return this;
        }

        public Builder setOtherButtonTitles(JSONArray titles) {
            this.mOtherButtonTitles = titles;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        /**
         * show actionsheet
         */
        public ActionSheet show() {
            View view = View.inflate(mContext, R.layout.dialog_actionsheet, null);
            LinearLayout mlLayOther = (LinearLayout) view.findViewById(R.id.llay_other);
            TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
            // A null or empty array adds no rows, leaving only the cancel row.
            if (mOtherButtonTitles != null && mOtherButtonTitles.length() != 0) {
                for (int i = 0; i < mOtherButtonTitles.length(); i++) {
                    TextView textView = new TextView(mContext);
                    textView.setText(mOtherButtonTitles.optString(i));
                    textView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setTextColor(Color.parseColor(mOtherButtonColor));
                    textView.setTextSize(16);
                    // Converts 10dp to pixels with rounding. For example, at density 2.75 this
                    // gives 27.5 + 0.5 = 28 px of top and bottom padding.
                    int px10 = (int) (10.0f * mContext.getResources()
                            .getDisplayMetrics().density + 0.5f);
                    textView.setPadding(0, px10, 0, px10);
                    textView.setGravity(Gravity.CENTER);
                    // Copies the loop index so the anonymous listener can capture it. It is the
                    // zero-based position of the title in the array.
                    final int finalI = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onOtherButtonClick(finalI);
                            }
                            if (mActionSheet != null) {
                                mActionSheet.dismiss();
                            }
                        }
                    });
                    mlLayOther.addView(textView);
                }
            }

            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCancelButtonClick();
                    }
                    if (mActionSheet != null) {
                        mActionSheet.dismiss();
                    }
                }
            });
            // The single flag drives both cancelable and canceledOnTouchOutside, so passing false
            // also stops the back key from cancelling the sheet.
            mActionSheet = new ActionSheet(mContext, view,
                    mCancelableOnTouchOutside,
                    mCancelableOnTouchOutside);
            AbstractHybridFeature.setWindowAsSystemLevel(mActionSheet.getDialog().getWindow());
            mActionSheet.show();
            // The cancel row dismisses the dialog rather than cancelling it, so this listener
            // fires only for the back key or an outside touch, and onCancelButtonClick is not
            // reported twice for one action.
            mActionSheet.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtils.logInfo(TAG, "ActionSheet getDialog onCancel!");
                    if (mListener != null) {
                        mListener.onCancelButtonClick();
                    }
                }
            });
            return mActionSheet;
        }
    }
}
