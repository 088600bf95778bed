/*
 * Vertical block that shows an ad's app details (name, size, version and developer) in one or two
 * lines and positions itself through RelativeLayout rules in its parent. setInfo stores the
 * AppElement and an AppInfoPosition, then apply fills the text and chooses a placement. The
 * primary line goes through AdMarkTextView, which fits the items to the width. A custom offset
 * falls back to a bottom-start default when it would overflow the parent. onMeasure keeps the
 * width between 109 and 243 dp, and getViewShowState reports whether the block is shown, hidden,
 * covered or wider than its parent.
 */
package com.vivo.hybrid.ad.feed.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.ad.fiveelement.AppElement;
import com.vivo.hybrid.ad.feed.widget.position.AppInfoPosition;
import com.vivo.hybrid.ad.feed.widget.position.PositionBase;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppInfoView extends LinearLayout {
    private static final String TAG = "AppInfoView";
    /**
     * Padding and size constants are in dp and are converted to pixels with DensityUtils.dipToPx
     * at each use; the right padding is 0.
     */
    private static final int PADDING_LEFT = 14;
    private static final int PADDING_TOP = 10;
    private static final int PADDING_BOTTOM = 10;
    private static final int APP_INFO_VIEW_MIN_WIDTH = 109;
    private static final int APP_INFO_VIEW_MAX_WIDTH = 243;

    /**
     * End margin in dp applied by applyDefaultPosition.
     */
    private static final int APP_INFO_DEFAULT_POSITION_MARGIN_RIGHT = 109;
    private static final int APP_INFO_VIEW_TEXT_SIZE = 11;
    private static final String APP_INFO_VIEW_TEXT_COLOR = "#999999";

    /**
     * Holds the fitted name, size, version and, in one-line style, developer; mSecondaryText shows
     * only the developer, and only in two-line style.
     */
    private AdMarkTextView mPrimaryText;
    private AppCompatTextView mSecondaryText;

    private AppElement mAppElement;
    private AppInfoPosition mPosition;

    public AppInfoView(Context context) {
        this(context, null);
    }

    public AppInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Both the block and its primary line keep a 109 dp minimum width.
        setMinimumWidth(DensityUtils.dipToPx(getContext(), APP_INFO_VIEW_MIN_WIDTH));
        setOrientation(VERTICAL);
        setPadding(DensityUtils.dipToPx(getContext(), PADDING_LEFT),
                DensityUtils.dipToPx(getContext(), PADDING_TOP),
                0,
                DensityUtils.dipToPx(getContext(), PADDING_BOTTOM));

        mPrimaryText = new AdMarkTextView(getContext());
        mPrimaryText.setMinimumWidth(DensityUtils.dipToPx(getContext(), APP_INFO_VIEW_MIN_WIDTH));
        mPrimaryText.setLines(1);
        mPrimaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, APP_INFO_VIEW_TEXT_SIZE);
        mPrimaryText.setTextColor(Color.parseColor(APP_INFO_VIEW_TEXT_COLOR));
        mSecondaryText = new AppCompatTextView(getContext());
        mSecondaryText.setLines(1);
        mSecondaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, APP_INFO_VIEW_TEXT_SIZE);
        mSecondaryText.setTextColor(Color.parseColor(APP_INFO_VIEW_TEXT_COLOR));
        // Only the developer line uses an end ellipsis; the primary line shortens its own text
        // inside AdMarkTextView.
        mSecondaryText.setEllipsize(TextUtils.TruncateAt.END);

        addView(mPrimaryText, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addView(mSecondaryText, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the width at 243 dp. An AT_MOST spec keeps its mode with the smaller size, while a
        // larger EXACTLY or UNSPECIFIED spec becomes EXACTLY at the cap. At density 3, AT_MOST
        // 1000 px becomes AT_MOST 729 px.
        if (MeasureSpec.getSize(widthMeasureSpec) > DensityUtils
                .dipToPx(getContext(), APP_INFO_VIEW_MAX_WIDTH)) {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        DensityUtils.dipToPx(getContext(), APP_INFO_VIEW_MAX_WIDTH),
                        MeasureSpec.AT_MOST);
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        DensityUtils.dipToPx(getContext(), APP_INFO_VIEW_MAX_WIDTH),
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the width was not forced, a result under 109 dp is measured again at exactly 109
        // dp, so at density 3 a 200 px result becomes 327 px.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            if (getMeasuredWidth() < DensityUtils.dipToPx(getContext(), APP_INFO_VIEW_MIN_WIDTH)) {
                int minWidthSpec = MeasureSpec.makeMeasureSpec(DensityUtils
                        .dipToPx(getContext(), APP_INFO_VIEW_MIN_WIDTH), MeasureSpec.EXACTLY);
                if (widthMeasureSpec != minWidthSpec) {
                    super.onMeasure(minWidthSpec, heightMeasureSpec);
                }
            }
        }
    }

    /**
     * The element and position must be stored before apply reads them. A null element leaves the
     * text as it was, but the position is still applied.
     */
    public void setInfo(AppElement element, PositionBase position) {
        setAppElement(element);
        setPosition(position);
        apply();
    }

    private void setAppElement(AppElement element) {
        mAppElement = element;
    }

    private void setPosition(PositionBase position) {
        // Any other position type, including null, is ignored, and the earlier AppInfoPosition
        // stays in use.
        if (position instanceof AppInfoPosition) {
            mPosition = (AppInfoPosition) position;
        }
    }

    private void apply() {
        if (mAppElement != null) {
            // A line count of 2 selects two-line style; 1, the initial 0 or no position give one
            // line.
            if (mPosition != null && mPosition.getLines() == 2) {
                applyTwoLineStyle(mAppElement);
            } else {
                applyOneLineStyle(mAppElement);
            }
        }
        if (mPosition != null) {
            // A set offset attribute wins over the remote default. If neither applies, the current
            // layout rules and visibility stay as they are.
            if (mPosition.isCustomized()) {
                applyCustomPosition();
            } else if (mPosition.isDefaultPositionEnabled()) {
                applyDefaultPosition();
            }
        }
    }

    /**
     * line1    name + size + versionName + developer
     * line2
     *
     * @param element app info
     */
    private void applyOneLineStyle(AppElement element) {
        // The developer joins the fitted primary line instead of getting a line of its own.
        mSecondaryText.setVisibility(GONE);
        List<String> mDescText = new ArrayList<>();
        mDescText.add(element.getName());
        mDescText.add(formatSize(element.getSize()));
        mDescText.add(element.getVersionName());
        mDescText.add(element.getDeveloper());
        // Failures while setting text are logged and swallowed, so apply still goes on to place
        // the view.
        try {
            mPrimaryText.setTextList(mDescText);
        } catch (Exception e) {
            Logger.e(TAG, "applyOneLineStyle set text error.");
        }
    }


    /**
     * line1 name + size + versionName
     * line2 developer
     *
     * @param element app info
     */
    private void applyTwoLineStyle(AppElement element) {
        mSecondaryText.setVisibility(VISIBLE);
        List<String> mDescText = new ArrayList<>();
        mDescText.add(element.getName());
        mDescText.add(formatSize(element.getSize()));
        mDescText.add(element.getVersionName());
        try {
            mPrimaryText.setTextList(mDescText);
            // Only the developer text goes to the second line; it is ellipsized at the end, not
            // fitted.
            mSecondaryText.setText(element.getDeveloper());
        } catch (Exception e) {
            Logger.e(TAG, "applyTwoLineStyle set text error.");
        }
    }


    /**
     * 使用自定义位置，超出父布局时回退到默认位置
     */
    private void applyCustomPosition() {
        // The default alignment rules are removed first, so the translation counts from the
        // unaligned layout position. The cast requires RelativeLayout.LayoutParams.
        cancelDefaultPosition();
        setTranslationX(mPosition.getOffsetX());
        setTranslationY(mPosition.getOffsetY());
        setVisibility(VISIBLE);
        mViewShowState = 1;
        // Checks after the next layout, once getRight and getBottom reflect the new params; the
        // parent must still exist then. For example, right 300 plus translation 100 against a
        // parent width of 360 gives 400 > 360, so the default position is used instead.
        post(() -> {
            ViewGroup parent = (ViewGroup) getParent();
            int right = getRight();
            int parentWidth = parent.getWidth();
            int bottom = getBottom();
            int parentHeight = parent.getHeight();
            float tx = getTranslationX();
            float ty = getTranslationY();
            if (right + tx > parentWidth
                    || bottom + ty > parentHeight) {
                applyDefaultPosition();
            }
        });
    }

    private void cancelDefaultPosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.setMarginEnd(0);
        setLayoutParams(layoutParams);
    }

    private void applyDefaultPosition() {
        // Clears the translation so a rejected custom offset no longer shifts the aligned block.
        setTranslationX(0);
        setTranslationY(0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.setMarginEnd(DensityUtils
                .dipToPx(getContext(), APP_INFO_DEFAULT_POSITION_MARGIN_RIGHT));
        setVisibility(VISIBLE);
        setLayoutParams(layoutParams);
        mViewShowState = 1;
    }

    /**
     * Divides by 1024 with integer truncation, at most three times. So 900 gives 900 with no unit,
     * 1536 gives 1KB and 5242880 gives 5MB. Larger values stay in GB, for example 2048GB.
     */
    private String formatSize(long size) {
        String unit = null;
        long tmp;

        tmp = size;
        if (tmp >= 1024) {
            unit = "KB";
            size = tmp / 1024;
            tmp = size;
            if (tmp >= 1024) {
                unit = "MB";
                size = tmp / 1024;
                tmp = size;
                if (tmp >= 1024) {
                    unit = "GB";
                    size = tmp / 1024;
                }
            }
        }

        StringBuilder sb = new StringBuilder(Long.toString(size));
        if (unit != null) {
            sb.append(unit);
        }

        return sb.toString();
    }

    // 0 initial, 1 shown, 2 covered, 3 not shown, 4 intercepted
    private int mViewShowState = 0;

    /**
     * State 3 marks a deliberate hide; checkCovered keeps it, but checkIntercepted can still
     * replace it with 4.
     */
    public void setNotShow() {
        setVisibility(GONE);
        mViewShowState = 3;
    }

    private void checkIntercepted() {
        // Needs an attached parent; state 4 means the parent is narrower than this view. This
        // check never moves the state back.
        ViewGroup parent = (ViewGroup) getParent();
        int parentViewWidth = parent.getWidth();
        int viewWidth = getWidth();
        if (parentViewWidth < viewWidth) {
            mViewShowState = 4;
        }
    }

    private void checkCovered() {
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible on screen, and
        // that is recorded as state 2.
        boolean success = getGlobalVisibleRect(rect);
        if (!success && mViewShowState != 3) {
            mViewShowState = 2;
        }
    }


    public int getViewShowState() {
        // Checks for intercepted before covered, so a view that is both ends as 2. States 2 and 4
        // persist until a position method sets 1 again.
        checkIntercepted();
        checkCovered();
        return mViewShowState;
    }

}
