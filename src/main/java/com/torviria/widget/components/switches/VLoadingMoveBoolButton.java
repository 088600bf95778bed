package com.torviria.widget.components.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.FrameLayout;
import android.widget.Switch;

/**
 * A switch. Its listener ({@link CompatCheckedChangedListener}) hears every change of state with callback type 0, and only
 * the changes the user makes by tapping it with callback type 1, so that code setting the state
 * itself (setChecked) is not called back.
 */
public class VLoadingMoveBoolButton extends FrameLayout {

    /** Listener of the switch's state. */
    public interface CompatCheckedChangedListener {
        void onCheckedChanged(VLoadingMoveBoolButton button, boolean checked);
    }

    public static final int CALLBACK_TYPE_ALL = 0;
    public static final int CALLBACK_TYPE_USER = 1;

    private final VMoveBoolButton mSwitch;
    private CompatCheckedChangedListener mListener;
    private int mCallbackType = CALLBACK_TYPE_ALL;
    private boolean mSettingFromCode;
    private ProgressBar mLoadingView;

    public VLoadingMoveBoolButton(Context context) {
        this(context, null);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSwitch = new VMoveBoolButton(context);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mSettingDirectly) {
                    return;
                }
                if (mBBKListener != null) {
                    mBBKListener.onCheckedChanged(mSwitch, isChecked);
                }
                if (!mSettingFromCode || mCallbackType == CALLBACK_TYPE_ALL || mCheckedCallBack) {
                    if (mListener != null) {
                        mListener.onCheckedChanged(VLoadingMoveBoolButton.this, isChecked);
                    }
                    if (sCompatible && mComptListener != null) {
                        mComptListener.onCheckedChanged(VLoadingMoveBoolButton.this, isChecked);
                    }
                }
            }
        });
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        mSettingFromCode = true;
        try {
            mSwitch.setChecked(checked);
        } finally {
            mSettingFromCode = false;
        }
    }

    public void setCallbackType(int callbackType) {
        mCallbackType = callbackType;
    }

    public void setCompatCheckedChangedListener(CompatCheckedChangedListener listener) {
        mListener = listener;
    }

    /** true: the switch takes the theme's accent colour when on; false: the platform's default colours. */
    public void enableFollowSystemColor(boolean follow) {
        mFollowSystemColor = follow;
        if (follow) {
            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            int accent = a.getColor(0, 0);
            a.recycle();
            int[][] states = {{android.R.attr.state_checked}, {}};
            mSwitch.setThumbTintList(new ColorStateList(states, new int[]{accent, 0xFFF1F1F1}));
            mSwitch.setTrackTintList(new ColorStateList(states, new int[]{accent, 0xFFB0B0B0}));
        } else {
            mSwitch.setThumbTintList(null);
            mSwitch.setTrackTintList(null);
        }
    }

    /** Shows a progress circle in place of the switch, which takes no input until endLoading. */
    public void startLoading() {
        if (mLoadingView == null) {
            mLoadingView = new ProgressBar(getContext());
            int size = mSwitch.getMeasuredHeight() > 0 ? mSwitch.getMeasuredHeight() : LayoutParams.WRAP_CONTENT;
            addView(mLoadingView, new LayoutParams(size, size, Gravity.CENTER));
            if (mLoadingColor != null) {
                mLoadingView.setIndeterminateTintList(mLoadingColor);
            }
        }
        mLoadingView.setVisibility(VISIBLE);
        mSwitch.setVisibility(INVISIBLE);
        mSwitch.setEnabled(false);
    }

    public void endLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(GONE);
        }
        mSwitch.setVisibility(VISIBLE);
        mSwitch.setEnabled(isEnabled());
    }

    public boolean isLoading() {
        return mLoadingView != null && mLoadingView.getVisibility() == VISIBLE;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
    }

    /** Listener of the switch's state under the callback-compatible name (heard while setCompatible(true)). */
    public interface ComptCheckedChangedListener {
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

    private static boolean sCompatible;
    private ComptCheckedChangedListener mComptListener;
    private VMoveBoolButton.OnBBKCheckedChangeListener mBBKListener;
    private boolean mCheckedCallBack;
    private boolean mSettingDirectly;
    private boolean mFollowSystemColor;
    private ColorStateList mLoadingColor;

    /** true: the ComptCheckedChangedListener is called back as the CompatCheckedChangedListener is. */
    public static void setCompatible(boolean compatible) {
        sCompatible = compatible;
    }

    public void setComptCheckedChangedListener(ComptCheckedChangedListener listener) {
        mComptListener = listener;
    }

    public void setOnBBKCheckedChangeListener(VMoveBoolButton.OnBBKCheckedChangeListener listener) {
        mBBKListener = listener;
    }

    public VMoveBoolButton getMoveBoolButton() {
        return mSwitch;
    }

    /** true: the listeners also hear the state set from code (a waiting switch being settled). */
    public void setCheckedCallBack(boolean checkedCallBack) {
        mCheckedCallBack = checkedCallBack;
    }

    public void setNotWait(boolean notWait) {
        mSwitch.setNotWait(notWait);
    }

    /** Takes a VMoveBoolButton.OnWaitListener; anything else (null) clears it. */
    public void setOnWaitListener(Object listener) {
        mSwitch.setOnWaitListener(listener instanceof VMoveBoolButton.OnWaitListener
                ? (VMoveBoolButton.OnWaitListener) listener : null);
    }

    /** Sets the state at once, with no animation and no listener called back. */
    public void setCheckedDirectly(boolean checked) {
        mSettingDirectly = true;
        try {
            mSwitch.setChecked(checked);
            mSwitch.jumpDrawablesToCurrentState();
        } finally {
            mSettingDirectly = false;
        }
    }

    /** Ends a running thumb animation at its end state. */
    public void removeAnimation() {
        mSwitch.jumpDrawablesToCurrentState();
    }

    /** Applies again the colours enableFollowSystemColor chose (after a theme or colour change). */
    public void setColorFromSystem() {
        enableFollowSystemColor(mFollowSystemColor);
    }

    /** Type 0, the only one this switch draws: a progress circle in place of the switch. */
    public boolean setLoadingType(int type) {
        return type == 0;
    }

    public boolean setLoadingType(int type, int color) {
        if (!setLoadingType(type)) {
            return false;
        }
        mLoadingColor = ColorStateList.valueOf(color);
        if (mLoadingView != null) {
            mLoadingView.setIndeterminateTintList(mLoadingColor);
        }
        return true;
    }
}
