/*
 * Builds a small strip showing an app's name, developer, version, size and a privacy/permission
 * view from an AppElement, in one row (initViewSingle) or two rows (initViewMultiple).
 * changeLineColor only affects children created after it is called, because colors are applied as
 * each child is built. Once the strip has children and grows wider than its maximum width,
 * onSizeChanged posts a single resetWidthSize pass. That pass subtracts the fixed-width parts from
 * the maximum and divides what remains among the stretchable text views. The maximum comes from a
 * dimension resource unless an init method is given a non-zero width.
 */
package com.vivo.hybrid.game.feature.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.fiveelement.AppElement;
import com.vivo.ad.fiveelement.PrivacyAndPermissionView;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.FontSizeUtils;

public class GameNativeAdAppMiitInfoView extends LinearLayout{

    private LinearLayout mLinearLayout1;

    private PrivacyAndPermissionView mPermissionView;

    private TextView mTvName;

    private TextView mTvDev;

    private TextView mTvVersion;

    private TextView mTvSize;

    // 第一条线
    private View mTvDiv1;

    // 第二条线
    private View mTvDiv2;

    /**
     * Picks the lighter color set for dividers and text. It is read only in setViewStyle and
     * setTextStyle, so it must be set before an init method runs.
     */
    private boolean mChangeLineCorlor;

    /**
     * Width budget in pixels that resetWidthSize divides up.
     */
    private float m_max_width;

    /**
     * Makes sure the width adjustment runs at most once for the life of this view.
     */
    private boolean mIsResetWidth;

    /**
     * Set only at the end of an init method, so size changes before the children exist never
     * trigger an adjustment.
     */
    private boolean mIsAddView;

    /**
     * Chooses which branch of resetWidthSize applies, matching the init method last called.
     */
    private boolean mIsSingleType = false;

    public GameNativeAdAppMiitInfoView(Context context) {
        super(context);
        init();
    }

    public GameNativeAdAppMiitInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameNativeAdAppMiitInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        m_max_width = getContext().getResources().getDimension(R.dimen.width130);
    }

    public void changeLineColor(){
        mChangeLineCorlor = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the adjustment runs after the current layout pass, when the children's
        // measured widths are known, instead of changing sizes from inside onSizeChanged.
        if (w > m_max_width && !mIsResetWidth && mIsAddView) {
            mIsResetWidth = true;
            post(new Runnable() {
                     @Override
                     public void run() {
                         resetWidthSize();
                     }
                 }
            );
        }
    }

    private void resetWidthSize() {
        // Single row: dev, divider, size, divider, version, permission. Each divider counts its
        // width plus 4 dp margins on both sides, and the permission view counts as a fixed 90 dp.
        if(mIsSingleType){
            int tempWidth = 0;
            if (mTvDiv1 != null) {
                tempWidth += mTvDiv1.getMeasuredWidth() + DisplayUtil.dp2px(getContext(), 4f) * 2;
            }
            if (mTvDiv2 != null) {
                tempWidth += mTvDiv2.getMeasuredWidth() + DisplayUtil.dp2px(getContext(), 4f) * 2;
            }
            if (mPermissionView != null) {
                tempWidth += DensityUtils.dp2px(getContext(), 90);//隐私按钮算了
            }
            if(mTvVersion != null){
                tempWidth += mTvVersion.getMeasuredWidth();
            }
            // Example at density 2 with a 400 px budget: two dividers at 2 + 16 px each, 180 px
            // for permissions and a 60 px version give 276 px, leaving 124 px. Dev and size then
            // get 62 px each.
            int realWidth = (int)m_max_width - tempWidth;

            // No room left: developer and size collapse to zero width while the version keeps its
            // own width.
            if(realWidth <= 0){
                //三个View只会压缩两个
                if(mTvDev != null)
                    mTvDev.setMaxWidth(0);

                if(mTvSize != null)
                    mTvSize.setMaxWidth(0);

                return;
            }
            int count = 0;
            count = mTvDev == null ? 0 : 1;
            count = mTvSize == null ? count : count + 1;

            // count is 0 only when both views are null, which avoids dividing by zero.
            int perViewWidth = count == 0 ? 0 : realWidth / count;
            if(mTvDev != null)
                mTvDev.setMaxWidth(perViewWidth);

            if(mTvSize != null)
                mTvSize.setMaxWidth(perViewWidth);

        }else {
            // Two rows. The first row holds name, divider, developer, divider and version, so name
            // and developer share what is left after the dividers and version.
            int tempWidth = 0;
            if (mTvDiv1 != null) {
                tempWidth += mTvDiv1.getMeasuredWidth() + DisplayUtil.dp2px(getContext(), 4f) * 2;
            }
            if (mTvDiv2 != null) {
                tempWidth += mTvDiv2.getMeasuredWidth() + DisplayUtil.dp2px(getContext(), 4f) * 2;
            }
            if(mTvVersion != null){
                tempWidth += mTvVersion.getMeasuredWidth();
            }
            int realWidth = (int)m_max_width - tempWidth;

            if(realWidth <= 0){
                if(mTvDev != null){
                    mTvDev.setMaxWidth(0);
                }

                return;
            }

            int count = 0;
            count = mTvDev == null ? 0 : 1;
            count = mTvName == null ? count : count + 1;

            int perViewWidth = count == 0 ? 0 : realWidth / count;
            if(mTvDev != null) {
                // setWidth fixes the width rather than only capping it, so name and developer take
                // equal columns.
                mTvDev.setWidth(perViewWidth);
                mTvDev.setMaxWidth(perViewWidth);
                mTvDev.requestLayout();
                mTvDev.invalidate();
            }

            if(mTvName != null) {
                mTvName.setWidth(perViewWidth);
                mTvName.setMaxWidth(perViewWidth);
                mTvName.requestLayout();
                mTvName.invalidate();
            }

            // Second row holds size and permissions. When the permission view has not been
            // measured yet, 90 dp stands in for its width.
            int secondRowWidth = 0;
            if(mTvSize != null){
                secondRowWidth += mTvSize.getMeasuredWidth();
            }
            if(mPermissionView != null){
                secondRowWidth += mPermissionView.getMeasuredWidth() == 0 ? DensityUtils.dp2px(getContext(), 90) : mPermissionView.getMeasuredWidth();//隐私按钮算了
            }
            // The budget subtracts the size view's own current width, and what is left becomes
            // that view's cap.
            realWidth = (int)m_max_width - secondRowWidth;

            if(realWidth <= 0){
                return;
            }

            if(mTvSize != null){
                mTvSize.setMaxWidth(realWidth);
            }
        }
    }

    public void initViewMultiple(AppElement appElement, int width) {
        mIsSingleType = false;
        // A width of 0 keeps the budget taken from the dimension resource in init.
        if(width != 0){
            m_max_width = width;
        }
        // A null element hides the whole strip and creates no children, so mIsAddView stays false.
        if (appElement == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        setOrientation(VERTICAL);
        mLinearLayout1 = new LinearLayout(getContext());
        mLinearLayout1.setOrientation(HORIZONTAL);
        // Each text view is added only when its value is non-empty, and a divider follows name and
        // developer. The fields for missing parts stay null, which resetWidthSize checks.
        if(!TextUtils.isEmpty(appElement.getName())) {
            mTvName = new TextView(getContext());
            // setEms fixes the width at 6 ems here; the single-row layout only caps it with
            // setMaxEms.
            mTvName.setEms(6);
            mTvName.setText(appElement.getName());

            mTvDiv1 = new View(getContext());
            setViewStyle(mTvDiv1);

            setTextStyle(mTvName, false);
            mLinearLayout1.addView(mTvName, getParams());
            mLinearLayout1.addView(mTvDiv1);
        }

        if(!TextUtils.isEmpty(appElement.getDeveloper())) {
            mTvDev = new TextView(getContext());
            mTvDev.setEms(6);
            mTvDev.setText(appElement.getDeveloper());

            mTvDiv2 = new View(getContext());
            setViewStyle(mTvDiv2);

            setTextStyle(mTvDev, false);
            mLinearLayout1.addView(mTvDev, getParams());
            mLinearLayout1.addView(mTvDiv2);
        }

        if(!TextUtils.isEmpty(appElement.getVersionName())){
            mTvVersion = new TextView(getContext());
            mTvVersion.setEms(3);
            mTvVersion.setText("v" + appElement.getVersionName());
            setTextStyle(mTvVersion, false);
            mLinearLayout1.addView(mTvVersion, getParams());
        }

        addView(mLinearLayout1, getParams());

        LinearLayout linearLayout2 = new LinearLayout(getContext());
        linearLayout2.setOrientation(HORIZONTAL);
        // Size is shown only when positive.
        if(appElement.getSize() > 0) {
            mTvSize = new TextView(getContext());
            mTvSize.setText(formatSize(appElement.getSize()));
            setTextStyle(mTvSize, false);
            linearLayout2.addView(mTvSize, getParams());
        }

        // The permission view is always added, even when every text field is empty.
        mPermissionView = new PrivacyAndPermissionView(getContext());
        linearLayout2.addView(mPermissionView, getParams());

        addView(linearLayout2, getParams());
        mIsAddView = true;
    }

    public void initViewSingle(AppElement appElement, int width) {
        mIsSingleType = true;
        if(width != 0){
            m_max_width = width;
        }
        if(appElement == null){
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        setOrientation(LinearLayout.HORIZONTAL);

        // developer
        if(!TextUtils.isEmpty(appElement.getDeveloper())) {
            mTvDev = new TextView(getContext());
            // Only a maximum here, so a short developer name takes less than 6 ems.
            mTvDev.setMaxEms(6);
            mTvDev.setText(appElement.getDeveloper());
            mTvDiv1 = new View(getContext());
            setViewStyle(mTvDiv1);
            setTextStyle(mTvDev, false);
            addView(mTvDev, getParams());
            addView(mTvDiv1);
        }

        //size
        if(appElement.getSize() > 0) {
            mTvSize = new TextView(getContext());
            mTvSize.setText(formatSize(appElement.getSize()));
            mTvDiv2 = new View(getContext());
            setViewStyle(mTvDiv2);
            setTextStyle(mTvSize, false);
            addView(mTvSize, getParams());
            addView(mTvDiv2);
        }

        if(!TextUtils.isEmpty(appElement.getVersionName())){
            mTvVersion = new TextView(getContext());
            mTvVersion.setEms(3);
            mTvVersion.setText("v" + appElement.getVersionName());
            setTextStyle(mTvVersion, false);
            addView(mTvVersion, getParams());
        }

        mPermissionView = new PrivacyAndPermissionView(getContext());
        addView(mPermissionView, getParams());
        mIsAddView = true;
    }

    public PrivacyAndPermissionView getPermissionView(){
        return mPermissionView;
    }

    /**
     * Returns a new wrap-content, vertically centered params object on each call, so no two
     * children share one.
     */
    private LinearLayout.LayoutParams getParams(){
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        return layoutParams;
    }

    /**
     * Turns a plain View into a 1 dp by 10 dp vertical divider with 4 dp margins on each side,
     * which is the spacing resetWidthSize adds per divider.
     */
    private void setViewStyle(View v){
        LayoutParams params = (LayoutParams) v.getLayoutParams();
        if(params == null){
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = DisplayUtil.dp2px(getContext(), 4f);
        params.rightMargin = DisplayUtil.dp2px(getContext(), 4f);
        params.width = DisplayUtil.dp2px(getContext(), 1f);
        params.height = DisplayUtil.dp2px(getContext(), 10f);

        int color;
        if (mChangeLineCorlor) {
           color = getResources().getColor(R.color.text_color_66FFFFFF);
        } else {
           color = getResources().getColor(R.color.text_color_99CCCCCC);
        }
        v.setBackgroundColor(color);
        v.setLayoutParams(params);
    }

    /**
     * Applies 9 sp single-line text that ends with an ellipsis when cut, then passes the view to
     * FontSizeUtils.limitFontSize with 3. Every call here passes false for addMargin.
     */
    private void setTextStyle(TextView textView, boolean addMargin) {
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        if(params == null){
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        int color;
        if (mChangeLineCorlor) {
            color = getResources().getColor(R.color.text_color_99FFFFFF);
        } else {
            color = getResources().getColor(R.color.notice_view_text_color);
        }
        textView.setTextColor(color);
        textView.setMaxLines(1);
        FontSizeUtils.limitFontSize(getContext(), textView, 3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if (addMargin) {
            params.leftMargin = DisplayUtil.dp2px(getContext(), 4f);
            params.rightMargin = DisplayUtil.dp2px(getContext(), 4f);
        }
        textView.setLayoutParams(params);
    }

    /**
     * Scales by 1024 up to at most GB using integer division, so the fraction is dropped. For
     * example, 500 gives "500" with no unit, 1536 gives "1KB" and 5242880 gives "5MB".
     */
    private String formatSize(long size) {
        long result = size;
        String bytes = null;
        if (result >= 1024) {
            result = result / 1024;
            bytes = "KB";
            if (result >= 1024) {
                result = result / 1024;
                bytes = "MB";
                if (result >= 1024) {
                    result = result / 1024;
                    bytes = "GB";
                }
            }
        }
        StringBuilder sizeText = new StringBuilder(Long.toString(result));
        if (bytes != null) {
            sizeText.append(bytes);
        }
        return sizeText.toString();
    }
}
