/*
 * Shows a text view that, when tapped, reports its text through an optional callback and then
 * opens a full-width popup beneath itself with a tip string. The tip comes from the tip_text
 * attribute or from setTipText, and each new popup gets a copy of it. After the popup's first
 * layout, autoAdjustArrowPos moves its up arrow under the anchor's end drawable, using the
 * drawable width read at construction. The current popup is kept in mPopupWindow, which
 * hideDisclaimer can dismiss.
 */
package org.dornetor.vivo.main.traffic.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.functions.Function2;

import org.dornetor.vivo.R;

/**
 * 流量提示组件
 */
public class DisclaimerView extends AppCompatTextView {
    private static final String TAG = "Traffic.DisclaimerView";
    private PopupWindow mPopupWindow;
    private String mTipText;
    /**
     * End drawable width, read once at construction; it stays 0 when there is no end drawable or
     * its bounds are empty.
     */
    private float mDrawableEndWidth;
    /**
     * Called with the view's text and -1 before each popup opens; when null, nothing is reported.
     */
    private Function2<String, Integer, Void> mClickEventReportMethod;

    public DisclaimerView(Context context) {
        this(context, null);
    }

    public DisclaimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisclaimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 2 of the relative compound drawables is the end drawable.
        Drawable drawable = getCompoundDrawablesRelative()[2];
        if (drawable != null) {
            mDrawableEndWidth = drawable.getBounds().width() ;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DisclaimerView, defStyleAttr, 0);
        mTipText = a.getString(R.styleable.DisclaimerView_tip_text);
        a.recycle();

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickEventReportMethod != null) {
                    mClickEventReportMethod.invoke(String.valueOf(getText()), -1);
                }
                showTipPopupWindow(DisclaimerView.this);
            }
        });
    }

    public void showTipPopupWindow(final TextView anchor) {
        // Calls made while a popup is showing return early, so popups never stack.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
        final View popupView = inflater.inflate(R.layout.dornetor_popup_content_top_arrow_layout, null);

        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        popupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        TextView tipsText = popupView.findViewById(R.id.tip_text);
        tipsText.setText(mTipText);

        // 布局完成后调整箭头位置
        final ViewTreeObserver observer = popupView.getViewTreeObserver();
        // The listener removes itself, so the arrow is placed only once per popup.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                autoAdjustArrowPos(mPopupWindow, popupView, anchor);
                popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // popup will dismiss after click outside.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(anchor, 0, 0, Gravity.CENTER_HORIZONTAL);
    }

    private void autoAdjustArrowPos(PopupWindow popupWindow, View tipView, TextView anchor) {
        View upArrow = tipView.findViewById(R.id.up_arrow);
        if (upArrow == null){
            return;
        }
        boolean isAnchorRtl =  anchor.getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        Resources resources = getResources();
        int delta = resources.getDisplayMetrics().widthPixels;
        int screenWidth = delta;
        // The arrow is hidden when the popup sits above the anchor; INVISIBLE keeps its space in
        // the layout.
        upArrow.setVisibility(popupWindow.isAboveAnchor() ? View.INVISIBLE : View.VISIBLE);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
        int[] location =new int[2];
        anchor.getLocationOnScreen(location);

        // The start margin aims the arrow's centre at the end drawable's centre, measured from the
        // popup's start edge, and the popup spans the screen width. LTR: anchor left 100, width
        // 200, arrow 20, drawable 40 gives 100 + 200 - 10 - 20 = 270. RTL on a 1080 px screen with
        // anchor left 700 gives 1080 - 700 - 10 - 20 = 350.
        float x = 0.0f;
        if (isAnchorRtl){
            x = screenWidth - location[0] - upArrow.getWidth()*0.5f;
            x = x - mDrawableEndWidth*0.5f;
        }else{
            x = location[0]+anchor.getWidth()*1.0f - upArrow.getWidth()*0.5f;
            x = x - mDrawableEndWidth*0.5f;
        }
        param.setMarginStart((int) x);
        upArrow.setLayoutParams(param);
    }

    public void setTipText(String tipText) {
        // Only popups built after this call get the new text; an open popup keeps its old text.
        mTipText = tipText;
    }

    public void setClickEventReportMethod(Function2<String, Integer, Void> clickEventReportMethod) {
        mClickEventReportMethod = clickEventReportMethod;
    }

    public void hideDisclaimer(){
        // Does nothing if no popup has been shown yet or if it is already closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }
}
