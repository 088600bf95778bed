/*
 * Floating points icon with a close button, inflated from a layout into this FrameLayout. Screen
 * size, status bar height and base icon sizes are read once at construction;
 * setPointsIconViewParams stores position and zoom strings, and updatePointsLayoutParams later
 * turns them into icon sizes and this view's own layout params, so the strings must be set before
 * that call to take effect. Clicks on the icon or close button and attachment to a window are
 * passed to the single PointsViewActionListener, when one is set.
 */
package com.vivo.hybrid.points.icon;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.component.constants.Attributes;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.HapEngine;

/**
 *@类的用途：积分悬浮View
 */
public class PointsEntranceView extends FrameLayout {

    private ImageView mPointIcon;//积分图标
    private ImageView mPointClose;//积分关闭按钮

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    //展示图标宽高
    private int mIconWidth = 0;
    /**
     * Both start as the dimension resources and change only in updateIconParams; mIconWidth also
     * serves as the icon height in the bounds checks, since the icon is laid out square.
     */
    private int mIconCloseWidth = 0;

    //参数
    private String mLeftMargin;
    /**
     * Like mLeftMargin, a raw string: a value ending in "%" is read as a fraction of the screen,
     * anything else goes through Attributes.getInt; each stays null until set with non-empty text.
     */
    private String mTopMargin;
    private String mZoomSize;
    private float mStatusBarHeight;//状态栏高度

    private PointsViewActionListener mPointsViewActionListener;//与外界交互的Listener

    /**
     * The two click callbacks come from the listeners set in init, and onAttached from
     * onAttachedToWindow; each is skipped while no listener is set.
     */
    public interface PointsViewActionListener {
        void onIconClicked();

        void onCloseClicked();

        void onAttached();
    }

    public PointsEntranceView(Context context) {
        this(context, null);
    }

    public PointsEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointsEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor ends here, so init runs once for each instance.
     */
    public PointsEntranceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Measured once here and reused by every later position calculation.
        mStatusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        mScreenWidth = DensityUtils.getScreenWidth(context);
        mScreenHeight = DensityUtils.getScreenHeight(context);
        mIconWidth = getResources().getDimensionPixelSize(R.dimen.points_icon_width);
        mIconCloseWidth = getResources().getDimensionPixelSize(R.dimen.points_close_width);

        // Inflated with attachToRoot true, so the icon and close views become children of this
        // FrameLayout and can be found right after.
        LayoutInflater.from(context).inflate(R.layout.view_points_float, this, true);
        mPointIcon = findViewById(R.id.points_icon_iv);
        mPointClose = findViewById(R.id.points_close_iv);

        // FIT_XY stretches the loaded drawable to the square size set in updateIconParams.
        mPointIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        mPointClose.setOnClickListener(view -> {
            if (mPointsViewActionListener != null) {
                mPointsViewActionListener.onCloseClicked();
            }
        });

        mPointIcon.setOnClickListener(view -> {
            if (mPointsViewActionListener != null) {
                mPointsViewActionListener.onIconClicked();
            }
        });
    }

    public void setPointsViewClickListener(PointsViewActionListener listener) {
        mPointsViewActionListener = listener;
    }

    /**
     * Empty or null arguments leave the earlier value in place, so a partial update keeps the
     * other settings; a value cannot be cleared through this method.
     */
    public void setPointsIconViewParams(String left, String top, String zoomSize) {
        if (!TextUtils.isEmpty(left)) {
            mLeftMargin = left;
        }

        if (!TextUtils.isEmpty(top)) {
            mTopMargin = top;
        }

        if (!TextUtils.isEmpty(zoomSize)) {
            mZoomSize = zoomSize;
        }
    }

    /**
     * The request is used only for its HapEngine, which Attributes.getInt needs for non-percent
     * values. Icon sizes are updated first because the bounds checks below depend on mIconWidth.
     */
    public void updatePointsLayoutParams(ActionRequest request) {
        HapEngine hapEngine = request.hapEngine();

        updateIconParams();
        // A new params object on each call means margins and gravity from an earlier show are not
        // carried over.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Example for the default: on a 2000 px tall screen the top margin is 1540 px, with 24px
        // converted through Attributes.getInt as the right margin.
        if (TextUtils.isEmpty(mLeftMargin) && TextUtils.isEmpty(mTopMargin)) {//默认定位屏幕右侧77%高度
            params.rightMargin = Attributes.getInt(hapEngine, "24px");
            params.topMargin = (int) (mScreenHeight * 0.77);
            params.gravity = Gravity.END;

        } else {

            if (!TextUtils.isEmpty(mLeftMargin)) {
                if (mLeftMargin.endsWith("%")) {
                    float leftViewPercent = Attributes.getPercent(mLeftMargin, 0f);
                    // A fraction of 1 or more, or one that would push the icon past the right
                    // edge, pins it to the right instead. With width 1080 and icon 150 the limit
                    // is 930: 0.5 gives leftMargin 540, while 0.9 gives 972 and so Gravity.END.
                    if (!(leftViewPercent >= 1) && !(leftViewPercent * mScreenWidth > mScreenWidth - mIconWidth)) {
                        params.leftMargin = (int) (mScreenWidth * leftViewPercent);
                    } else {
                        params.gravity = Gravity.END;
                    }
                } else {
                    int leftViewValue = Attributes.getInt(hapEngine, mLeftMargin);
                    // Same rule for absolute values: beyond screen width minus icon width the icon
                    // is pinned right rather than given a margin.
                    if (leftViewValue > (mScreenWidth - mIconWidth)) {
                        params.gravity = Gravity.END;
                    } else {
                        params.leftMargin = leftViewValue;
                    }
                }
            }

            if (!TextUtils.isEmpty(mTopMargin)) {
                if (mTopMargin.endsWith("%")) {
                    float topViewPercent = Attributes.getPercent(mTopMargin, 0f);
                    // The top limit also subtracts the status bar, and a top beyond it drops the
                    // icon to the bottom, keeping END if the left check set it. With height 2000,
                    // status bar 80 and icon 150 the limit is 1770; 0.5 gives topMargin 80 + 1000
                    // = 1080.
                    if ((topViewPercent >= 1) || ((mScreenHeight * topViewPercent) > (mScreenHeight - mStatusBarHeight - mIconWidth))) {
                        if (params.gravity == Gravity.END) {
                            params.gravity = Gravity.END | Gravity.BOTTOM;
                        } else {
                            params.gravity = Gravity.BOTTOM;
                        }
                    } else {
                        params.topMargin = (int) (mStatusBarHeight + mScreenHeight * topViewPercent);
                    }
                } else {
                    float topViewValue = Attributes.getInt(hapEngine, mTopMargin);
                    if (topViewValue > (mScreenHeight - mStatusBarHeight - mIconWidth)) {
                        if (params.gravity == Gravity.END) {
                            params.gravity = Gravity.END | Gravity.BOTTOM;
                        } else {
                            params.gravity = Gravity.BOTTOM;
                        }
                    } else {
                        // Absolute top values are measured below the status bar, so its height is
                        // added to the margin.
                        params.topMargin = (int) (mStatusBarHeight + topViewValue);
                    }
                }
            }
        }

        // Set on this view itself; the container applies these params when laying out its
        // children.
        setLayoutParams(params);
    }

    /**
     * Computes widths from mZoomSize when it is set, clamps them to the resource limits, then
     * loads the drawable with Glide and gives both children square RelativeLayout params.
     */
    private void updateIconParams() {
        if (!TextUtils.isEmpty(mZoomSize)) {
            double zoom = Attributes.getDouble(mZoomSize, 1);
            // 以原始尺寸为基准缩放，避免多次展示时重复缩放
            int zoomWidth = (int) (getResources().getDimensionPixelSize(R.dimen.points_icon_width) * zoom);
            int zoomCloseWidth = (int) (getResources().getDimensionPixelSize(R.dimen.points_close_width) * zoom);

            int iconWidthMin = getResources().getDimensionPixelSize(R.dimen.points_icon_width_min);
            int iconWidthMax = getResources().getDimensionPixelSize(R.dimen.points_icon_width_max);
            int closeWidthMin = getResources().getDimensionPixelSize(R.dimen.points_close_width_min);

            // If the base width were 150 px, zoom 1.2 gives 180, kept when within min and max.
            // Above the maximum only the icon width changes and the close width keeps its current
            // value; below the minimum both take their minimum sizes.
            if (zoomWidth > iconWidthMax) {
                mIconWidth = iconWidthMax;
            } else if (zoomWidth < iconWidthMin) {
                mIconWidth = iconWidthMin;
                mIconCloseWidth = closeWidthMin;
            } else {
                mIconWidth = zoomWidth;
                mIconCloseWidth = zoomCloseWidth;
            }

        }

        //设置图标的宽高、图标的位置
        Glide.with(getContext()).load(R.drawable.icon_points).into(mPointIcon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mIconWidth, mIconWidth);
        mPointIcon.setLayoutParams(params);

        // ALIGN_END puts the close button's end edge on the icon's end edge, at the close width
        // just chosen.
        RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(mIconCloseWidth, mIconCloseWidth);
        paramsClose.addRule(RelativeLayout.ALIGN_END, R.id.points_icon_iv);
        mPointClose.setLayoutParams(paramsClose);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPointsViewActionListener != null) {
            mPointsViewActionListener.onAttached();
        }
    }

}
