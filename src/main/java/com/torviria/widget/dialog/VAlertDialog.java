package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

/**
 * The library's alert dialog (built by {@link VAlertDialogBuilder}). Its content is: icon and title with an optional
 * subtitle or a custom title view, a scrolling area with the messages, an optional list, an
 * optional custom view, and up to three buttons. Like AlertDialog, the content is installed in
 * onCreate, so a subclass may set a view before calling super.onCreate.
 */
public class VAlertDialog extends Dialog implements OriginDialog {

    /** Back key listener: returning true consumes the key. */
    public interface BackPressedListener {
        boolean onBackPressed();
    }

    /** The scrolling message area; setScrollable(false) stops it from scrolling. */
    public static class ScrollableScrollView extends ScrollView {
        private boolean mScrollable = true;

        public ScrollableScrollView(Context context) {
            super(context);
        }

        public void setScrollable(boolean scrollable) {
            mScrollable = scrollable;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mScrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return mScrollable && super.onTouchEvent(ev);
        }
    }

    private static final float[] FILLET_RADIUS_DP = {0f, 4f, 12f, 17f, 24f};

    private final LinearLayout mRoot;
    private final FrameLayout mTitlePanel;
    private final LinearLayout mDefaultTitle;
    private final ImageView mIconView;
    private final TextView mTitleView;
    private final TextView mSubTitleView;
    private final ScrollableScrollView mTopScrollView;
    private final LinearLayout mMessagePanel;
    private final TextView mMessageView;
    private final ListView mListView;
    private final FrameLayout mCustomPanel;
    private final LinearLayout mButtonPanel;
    private final VButton mPositiveButton;
    private final VButton mNegativeButton;
    private final VButton mNeutralButton;
    private final GradientDrawable mWindowBackground = new GradientDrawable();
    private int mMaxFilletLevel = FILLET_RADIUS_DP.length - 1;
    private boolean mDismissible = true;
    private BackPressedListener mOnDialogBackPressedListener;

    public VAlertDialog(Context context) {
        this(context, 0);
    }

    /** Zero or a negative style kind (as the builders pass) keeps the context's own theme. */
    public VAlertDialog(Context context, int themeResId) {
        super(context, themeResId > 0 ? themeResId : 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = getContext();
        int pad = dp(24);
        mRoot = new LinearLayout(ctx);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setPadding(0, pad, 0, dp(16));

        mTitlePanel = new FrameLayout(ctx);
        mDefaultTitle = new LinearLayout(ctx);
        mDefaultTitle.setOrientation(LinearLayout.VERTICAL);
        mDefaultTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        mIconView = new ImageView(ctx);
        mIconView.setVisibility(View.GONE);
        mDefaultTitle.addView(mIconView, new LinearLayout.LayoutParams(dp(48), dp(48)));
        mTitleView = newText(ctx, 17, Color.BLACK);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setVisibility(View.GONE);
        mDefaultTitle.addView(mTitleView, wrapWidth());
        mSubTitleView = newText(ctx, 13, Color.GRAY);
        mSubTitleView.setGravity(Gravity.CENTER);
        mSubTitleView.setVisibility(View.GONE);
        mDefaultTitle.addView(mSubTitleView, wrapWidth());
        mTitlePanel.addView(mDefaultTitle);
        mTitlePanel.setPadding(pad, 0, pad, 0);
        mRoot.addView(mTitlePanel, wrapWidth());

        mTopScrollView = new ScrollableScrollView(ctx);
        mMessagePanel = new LinearLayout(ctx);
        mMessagePanel.setOrientation(LinearLayout.VERTICAL);
        mMessagePanel.setPadding(pad, dp(12), pad, 0);
        mMessageView = newText(ctx, 15, Color.DKGRAY);
        mMessageView.setVisibility(View.GONE);
        mMessagePanel.addView(mMessageView, wrapWidth());
        mTopScrollView.addView(mMessagePanel);
        mTopScrollView.setVisibility(View.GONE);
        mRoot.addView(mTopScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mListView = new ListView(ctx);
        mListView.setVisibility(View.GONE);
        mRoot.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mCustomPanel = new FrameLayout(ctx);
        mCustomPanel.setId(R.id.custom);
        mCustomPanel.setVisibility(View.GONE);
        mRoot.addView(mCustomPanel, wrapWidth());

        mButtonPanel = new LinearLayout(ctx);
        mButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        mButtonPanel.setPadding(pad, dp(16), pad, 0);
        mNegativeButton = newButton(ctx, DialogInterface.BUTTON_NEGATIVE);
        mNeutralButton = newButton(ctx, DialogInterface.BUTTON_NEUTRAL);
        mPositiveButton = newButton(ctx, DialogInterface.BUTTON_POSITIVE);
        mButtonPanel.setVisibility(View.GONE);
        mRoot.addView(mButtonPanel, wrapWidth());
    }

    public VAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context, 0);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mRoot.getParent() == null) {
            setContentView(mRoot);
        }
        Window window = getWindow();
        if (window != null) {
            mWindowBackground.setColor(Color.WHITE);
            applyFillet();
            window.setBackgroundDrawable(mWindowBackground);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    /** The dialog's panel, which carries all of its content. */
    public View getBackgroundView() {
        return mRoot;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitleView.setText(subTitle);
        mSubTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }

    public void setIcon(Drawable icon) {
        mIconView.setImageDrawable(icon);
        mIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    /** A custom title view replaces the icon, title and subtitle. */
    public void setCustomTitle(View customTitle) {
        mTitlePanel.removeAllViews();
        mTitlePanel.addView(customTitle == null ? mDefaultTitle : customTitle);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        updateScrollVisibility();
    }

    public TextView getMessageView() {
        return mMessageView;
    }

    /** Adds a view under the message in the scrolling area (the vigour messages and check box). */
    void addMessageView(View view) {
        mMessagePanel.addView(view, wrapWidth());
        updateScrollVisibility();
    }

    @Override
    public void setView(View view) {
        mCustomPanel.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mCustomPanel.addView(view);
        }
        mCustomPanel.setVisibility(view == null ? View.GONE : View.VISIBLE);
    }

    public ListView getListView() {
        return mListView;
    }

    public ScrollableScrollView getTopScrollView() {
        return mTopScrollView;
    }

    public void setButton(int whichButton, CharSequence text, final DialogInterface.OnClickListener listener) {
        final VButton button = getButton(whichButton);
        if (button == null) {
            throw new IllegalArgumentException("Button does not exist");
        }
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        final int which = whichButton;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(VAlertDialog.this, which);
                }
                dismiss();
            }
        });
        boolean any = false;
        for (int i = 0; i < mButtonPanel.getChildCount(); i++) {
            any |= mButtonPanel.getChildAt(i).getVisibility() == View.VISIBLE;
        }
        mButtonPanel.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    public VButton getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mPositiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return mNegativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return mNeutralButton;
            default:
                return null;
        }
    }

    /** Caps the window's corner radius: level 0 is square, each level up is rounder. */
    public void setMaxFilletLevel(int level) {
        mMaxFilletLevel = Math.max(0, Math.min(FILLET_RADIUS_DP.length - 1, level));
        applyFillet();
    }

    /** While false, dismiss() leaves the dialog showing; dismissDialog() still closes it. */
    public void setDialogDismissible(boolean dismissible) {
        mDismissible = dismissible;
    }

    @Override
    public void dismiss() {
        if (mDismissible) {
            super.dismiss();
        }
    }

    public void dismissDialog() {
        super.dismiss();
    }

    public void setOnDialogBackPressedListener(BackPressedListener listener) {
        mOnDialogBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (mOnDialogBackPressedListener != null && mOnDialogBackPressedListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** The corner radius (dp) of a fillet level. */
    static float filletRadiusDp(int level) {
        return FILLET_RADIUS_DP[Math.max(0, Math.min(FILLET_RADIUS_DP.length - 1, level))];
    }

    private void applyFillet() {
        mWindowBackground.setCornerRadius(dp(FILLET_RADIUS_DP[mMaxFilletLevel]));
    }

    private void updateScrollVisibility() {
        boolean any = false;
        for (int i = 0; i < mMessagePanel.getChildCount(); i++) {
            any |= mMessagePanel.getChildAt(i).getVisibility() == View.VISIBLE;
        }
        mTopScrollView.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    private VButton newButton(Context ctx, int which) {
        VButton button = new VButton(ctx);
        button.setVisibility(View.GONE);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            button.setDrawType(VButton.DRAW_TYPE_FILL);
        }
        button.setFollowColor(DialogSettings.isFollowAppColor());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMarginStart(dp(4));
        lp.setMarginEnd(dp(4));
        mButtonPanel.addView(button, lp);
        return button;
    }

    static TextView newText(Context ctx, float sp, int color) {
        TextView view = new TextView(ctx);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    static LinearLayout.LayoutParams wrapWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    int dp(float value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
