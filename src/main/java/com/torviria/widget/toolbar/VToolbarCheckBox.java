/*
 * A check box for a toolbar that takes its frame color from the action-button tint style, resolved
 * with night mode and the toolbar's global-theme flag, unless a custom color overrides it.
 * Select-type changes are posted to the view's message queue: the multi-status is applied first,
 * then the caller's listener is told after an animation delay. The box also registers itself for
 * its own status changes and forwards them to a separately set listener. Ordinary requestLayout
 * calls are ignored, so layout happens only through requestLayoutInternal.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.widget.selection.MultiStatusCheckable;
import com.torviria.widget.selection.VCheckBox;

public class VToolbarCheckBox extends VCheckBox implements MultiStatusCheckable.OnCheckedMultiStatusChangeListener {
    private static final String TAG = "VToolbarCheckBox";
    private OnCheckMultiStatusChangeListener mOnCheckedMultiStatusChangeListener;
    protected VToolbar mVToolbar;
    /**
     * Starts at -1 so the first setVCheckBoxSelectType call with any other value is applied; later
     * calls with the same value return early.
     */
    private int mselectType = -1;

    /**
     * Zero means no custom frame color, so passing 0 to setCustomCheckFrameColor falls back to the
     * tint resource.
     */
    private int mCustomCheckFrameColor = 0;
    private int mCustomCheckBackgroundColor = 0;


    private int menuIconTintResId;
    private Context mContext;


    public VToolbarCheckBox(Context context, VToolbar vtoolbar) {
        super(context);
        init(context, vtoolbar);
    }

    public VToolbarCheckBox(VToolbar vtoolbar, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, vtoolbar);
    }

    /**
     * Reads the tint resource id from the vActionButtonStyle attributes, falling back to the
     * default menu icon color. It then resolves that id through NightModeUtils, with the
     * global-theme flag taken as false when no toolbar is given.
     */
    public void init(Context mContext, VToolbar mVToolbar) {
        this.mContext = mContext;
        this.mVToolbar = mVToolbar;
        //开放icon tint资源id
        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.VActionMenuItemView, R.attr.vActionButtonStyle, 0);
        int attId = typedArray.getResourceId(R.styleable.VActionMenuItemView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5);
        menuIconTintResId = NightModeUtils.resolveResId(this.mContext, attId, mVToolbar != null && mVToolbar.isApplyGlobalTheme(), "window_Title_Color_light", "color", "vivo");
        typedArray.recycle();
        //内部对齐使用，用代码写死
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        setCheckFrameColor(ColorResUtils.getColor(getContext(), menuIconTintResId));
        //监听多选状态变化
        setCheckMultiStatusChangeListener(this);
        ColorTintUtils.applyTint(this);
        ColorTintUtils.setTintEnabled(this, false);
        ColorTintUtils.setTintMode(this, 2);
    }


    @Override
    protected int getCurrentCheckFrameColor(int mCurrentCheckedStatus) {
        // Ignores the checked status; the tint color is looked up again from the resource on each
        // call.
        if (mCustomCheckFrameColor != 0) {
            return mCustomCheckFrameColor;
        } else {
            return ColorResUtils.getColor(getContext(), menuIconTintResId);
        }
    }



    public void setCustomCheckFrameColor(int checkFrameColor) {
        // Turns off following the system color before storing the value, so
        // getCurrentCheckFrameColor returns it.
        setFollowSystemColor(false);
        mCustomCheckFrameColor = checkFrameColor;
        setCheckFrameColor(checkFrameColor);
    }

    public void setCustomCheckBackgroundColor(int checkBackgroundColor) {
        setFollowSystemColor(false);
        mCustomCheckBackgroundColor = checkBackgroundColor;
        setCheckBackgroundColor(checkBackgroundColor);
    }

    /**
     * @param listener 通知状态变化，并可指定动画延时
     */
    public void setVCheckBoxSelectType(int selectType, OnCheckMultiStatusChangeListener listener) {
        if (selectType == mselectType) {
            return;
        }
        mselectType = selectType;

        StringBuffer log = new StringBuffer();
        log.append("selectType = " + selectType + ";");
        long startTime = System.currentTimeMillis();
        // 先切换状态，等动画延时结束后再通知监听者，并记录各阶段耗时
        postDelayed(new Runnable() {
            @Override
            public void run() {
                long curTime1 = System.currentTimeMillis();
                log.append("run1-consume1 = " + (curTime1 - startTime) + ";");
                VToolbarCheckBox.this.setCheckMultiStatus(selectType);
                long curTime2 = System.currentTimeMillis();
                log.append("setCheckMultiStatus-consume2 = " + (curTime2 - curTime1) + ";");
                // The listener is notified only after the animation delay. With no listener the
                // delay is 150 ms; a listener returning 300 from getCheckBoxAnimDelay hears about
                // the change about 300 ms after the status is set.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long curTime3 = System.currentTimeMillis();
                        log.append("run2-consume3 = " + (curTime3 - curTime2) + ";");
                        if (listener != null) {
                            listener.onStatusChanged(VToolbarCheckBox.this, selectType);
                        }
                        long curTime4 = System.currentTimeMillis();
                        log.append("onStatusChanged-consume4 = " + (curTime4 - curTime3) + ";");
                        DebugLog.log(TAG, "setMenuItemVCheckBoxType-run: " + log);
                    }
                }, listener == null ? 150 : listener.getCheckBoxAnimDelay());
            }
        }, 0);

    }

    public interface OnCheckMultiStatusChangeListener {
        /**
         * Called when the VCheckbox has changed its status.
         */
        default void onStatusChanged(CompoundButton button, int type) {
        }

        /**
         * 动画延时
         *
         * @return 延时毫秒数
         */
        default long getCheckBoxAnimDelay() {
            return 150L;
        }
    }

    public int getVCheckBoxSelectType() {
        // Reads the base class status, which can still show the old type until the posted runnable
        // has run.
        return getCurrentCheckMultiStatus();
    }


    /**
     * Left empty so changes inside the box do not relayout it; use requestLayoutInternal when a
     * relayout is needed.
     */
    @Override
    public void requestLayout() {
        //禁止内部触发requestLayout，则用于children节点刷新位置
    }


    public void requestLayoutInternal() {
        super.requestLayout();
    }

    public VToolbar getVToolbar() {
        return this.mVToolbar;
    }

    public void setCheckTypeChangedListener(OnCheckMultiStatusChangeListener listener) {
        this.mOnCheckedMultiStatusChangeListener = listener;
    }

    @Override
    public void onStatusChanged(CompoundButton buttonView, int type) {
        // With no listener set through setCheckTypeChangedListener, the change is dropped.
        if (mOnCheckedMultiStatusChangeListener != null) {
            mOnCheckedMultiStatusChangeListener.onStatusChanged(buttonView, type);
        }
    }
}
