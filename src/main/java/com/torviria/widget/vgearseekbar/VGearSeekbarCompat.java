/*
 * Wraps one of three seekbar widgets in a RelativeLayout and routes its seekbar calls to whichever
 * one init created. The constructors only record the Context and read the ROM version, so no child
 * exists until init runs. init picks the platform SeekBar when the ROM version is below 14 and
 * compatible mode is requested. Otherwise it builds a VGearSeekbar, or a VAbsSeekbarNewStyle when
 * the new-style flag is set. Each forwarding method asks isRom14Style and then isNewStyle which
 * child to use. Gear-only features such as colors, vibration and toast settings are skipped for
 * the platform SeekBar, while tick calls reach it through reflection.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.RomVersionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * <p>Hosts either a system-styled SeekBar (older ROMs in compatible mode) or an TorviRia gear seekbar,
 * and forwards calls to whichever one was created.</p>
 */
public class VGearSeekbarCompat extends RelativeLayout {
    /**
     * Log tag passed to DebugLog when building a child in init throws.
     */
    private static final String TAG = "VGearSeekbarCompat";
    private Context mContext;

    private boolean isCompatible = false;
    /**
     * Read once at construction. init compares it against 14.0 and against exactly 13.5 to pick
     * the platform style, so a float equality decides the 13.5 case.
     */
    private float mRomVersion;
    /**
     * At most one of these three fields is non-null after init. isRom14Style relies on that: it
     * treats either gear field as the active child and otherwise falls back to mSeekbar.
     */
    private SeekBar mSeekbar;
    private VGearSeekbar mVGearSeekbar;
    private VAbsSeekbarNewStyle mVGearSeekbarNewStyle;
    /**
     * Set only by the four-argument init. The other init overloads leave the last value in place,
     * so re-initialising through them keeps the previous style choice.
     */
    private boolean isNewStyle = false;


    public VGearSeekbarCompat(Context context) {
        super(context);
        initParams(context);
    }

    public VGearSeekbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public VGearSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public VGearSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(context);
    }

    /**
     * Shared by all four constructors and builds no child. init must be called before any
     * forwarding method, because their platform branch dereferences mSeekbar.
     */
    private void initParams(Context context) {
        mContext = context;
        mRomVersion = RomVersionUtils.getRomVersion(mContext);
    }

    public void init(boolean isCompatible) {
        // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so the child fills
        // the width and wraps its height.
        init(isCompatible, -1, -2);
    }

    public void init(boolean isCompatible, int width, int height, boolean isNewStyle) {
        this.isNewStyle = isNewStyle;
        init(isCompatible, width, height);
    }

    public void init(boolean isCompatible, int width, int height) {
        this.isCompatible = isCompatible;
        // Calling init again drops the previous child before a new one is built. The fields that
        // held earlier children are cleared here as well.
        removeAllViews();
        mSeekbar = null;
        mVGearSeekbar = null;
        mVGearSeekbarNewStyle = null;
        try {
            // The platform SeekBar is used only when both conditions hold. For example, ROM 13.5
            // with isCompatible true gets the os2_5 system style and ROM 12.0 gets the plain level
            // style. ROM 14.0, or isCompatible false, always leads to a gear bar.
            if (mRomVersion < 14.0f && this.isCompatible) {
                if (mRomVersion == 13.5f) {
                    mSeekbar = new SeekBar(mContext, null, 0, com.vivo.widget.theme.R.style.Widget_Vigour_SeekBar_Level_os2_5);
                } else {
                    mSeekbar = new SeekBar(mContext, null, 0, com.vivo.widget.theme.R.style.Widget_Vigour_SeekBar_Level);
                }
                addView(mSeekbar, new ViewGroup.LayoutParams(width, height));
            } else {
                // isNewStyle matters only on this branch. In the platform branch above it has no
                // effect, and the forwarding methods never read it there because isRom14Style is
                // false.
                if (isNewStyle) {
                    mVGearSeekbarNewStyle = new VAbsSeekbarNewStyle(mContext, null, 0, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
                    // The new-style bar gets a maximum of 10000, so values passed to setProgress
                    // and read from getProgress are on that scale unless the caller changes it
                    // through getProgressBar.
                    mVGearSeekbarNewStyle.setMax(10000);
                    addView(mVGearSeekbarNewStyle, new ViewGroup.LayoutParams(width, height));
                } else {
                    mVGearSeekbar = new VGearSeekbar(mContext, null, 0, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
                    addView(mVGearSeekbar, new ViewGroup.LayoutParams(width, height));
                }
            }
        } catch (Exception e) {
            // A failed construction is only logged and nothing is rethrown, so the caller cannot
            // tell from init whether a child was added.
            DebugLog.error(TAG, "init VGearSeekbarCompat exception:" + e.getMessage());
        }
    }

    /**
     * True when a gear child exists. It is false both for the platform SeekBar and before init, so
     * false alone does not mean mSeekbar is set.
     */
    private boolean isRom14Style() {
        return mVGearSeekbar != null || mVGearSeekbarNewStyle != null;
    }

    /**
     * Kept as an alias that forwards to setFollowSystemColor.
     */
    @Deprecated
    public void enableFollowSystemColor(boolean enable) {
        setFollowSystemColor(enable);
    }

    public void setFollowSystemColor(boolean enable) {
        // Has no effect on the platform SeekBar.
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setFollowSystemColor(enable);
            } else {
                mVGearSeekbar.setFollowSystemColor(enable);
            }
        }
    }

    /**
     * Each adapter reports this compat view as the source instead of the inner bar, so callers
     * never see which child fired. A null listener is accepted, and its callbacks then do nothing.
     * The adapter is installed on the current child only, and a later init builds a new child
     * without it, so the listener must be set again after re-initialising.
     */
    public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setOnSeekBarChangeListener(new VAbsSeekbarNewStyle.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(VAbsSeekbarNewStyle seekBar, int progress, boolean fromUser) {
                        if (listener != null) {
                            listener.onCompatProgressChanged(VGearSeekbarCompat.this, progress, fromUser);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(VAbsSeekbarNewStyle seekBar) {
                        if (listener != null) {
                            listener.onCompatStartTrackingTouch(VGearSeekbarCompat.this);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(VAbsSeekbarNewStyle seekBar) {
                        if (listener != null) {
                            listener.onCompatStopTrackingTouch(VGearSeekbarCompat.this);
                        }
                    }
                });
            } else {
                mVGearSeekbar.setOnSeekBarChangeListener(new VAbsSeekbar.SeekbarChangeListener() {
                    @Override
                    public void onProgressChanged(VAbsSeekbar seekBar, int progress, boolean fromUser) {
                        if (listener != null) {
                            listener.onCompatProgressChanged(VGearSeekbarCompat.this, progress, fromUser);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(VAbsSeekbar seekBar) {
                        if (listener != null) {
                            listener.onCompatStartTrackingTouch(VGearSeekbarCompat.this);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(VAbsSeekbar seekBar) {
                        if (listener != null) {
                            listener.onCompatStopTrackingTouch(VGearSeekbarCompat.this);
                        }
                    }
                });
            }

        } else {
            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (listener != null) {
                        listener.onCompatProgressChanged(VGearSeekbarCompat.this, progress, fromUser);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (listener != null) {
                        listener.onCompatStartTrackingTouch(VGearSeekbarCompat.this);
                    }
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (listener != null) {
                        listener.onCompatStopTrackingTouch(VGearSeekbarCompat.this);
                    }
                }
            });
        }
    }

    /**
     * Reads from the active child. For the new-style bar the value is on the 10000 scale set in
     * init.
     */
    public int getProgress() {
        int progress = 0;
        if (isRom14Style()) {
            progress = isNewStyle ? mVGearSeekbarNewStyle.getProgress() : mVGearSeekbar.getProgress();
        } else {
            progress = mSeekbar.getProgress();
        }
        return progress;
    }

    public void setProgress(int progress) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setProgress(progress);
            } else {
                mVGearSeekbar.setProgress(progress);
            }
        } else {
            mSeekbar.setProgress(progress);
        }
    }

    /**
     * Forwarded to all three children, unlike the color setters below, which skip the platform
     * SeekBar.
     */
    public void setThumb(Drawable thumb) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumb(thumb);
            } else {
                mVGearSeekbar.setThumb(thumb);
            }
        } else {
            mSeekbar.setThumb(thumb);
        }
    }

    public Drawable getThumb() {
        Drawable drawable = null;
        if (isRom14Style()) {
            drawable = isNewStyle ? mVGearSeekbarNewStyle.getThumb() : mVGearSeekbar.getThumb();
        } else {
            drawable = mSeekbar.getThumb();
        }
        return drawable;
    }

    public int getThumbOffset() {
        int offset = 0;
        if (isRom14Style()) {
            offset = isNewStyle ? mVGearSeekbarNewStyle.getThumbOffset() : mVGearSeekbar.getThumbOffset();
        } else {
            offset = mSeekbar.getThumbOffset();
        }
        return offset;
    }

    public void setThumbOffset(int offset) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbOffset(offset);
            } else {
                mVGearSeekbar.setThumbOffset(offset);
            }
        } else {
            mSeekbar.setThumbOffset(offset);
        }
    }

    /**
     * Resolves a color resource id through ColorResUtils. The new-style bar takes two thumb
     * colors, so the single color is passed for both. The platform SeekBar is left unchanged.
     */
    public void setThumbColor(int thumbColorId) {
        if (isRom14Style()) {
            int thumbColor = ColorResUtils.getColor(mContext, thumbColorId);
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(thumbColor, thumbColor);
            } else {
                mVGearSeekbar.setThumbColor(thumbColor);
            }
        }
    }

    /**
     * Same routing as setThumbColor(int), but takes a color value rather than a resource id.
     */
    public void setThumbColorInt(int thumbColor) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(thumbColor, thumbColor);
            } else {
                mVGearSeekbar.setThumbColor(thumbColor);
            }
        }
    }

    /**
     * The plain gear bar accepts only one color here, so thumbColorIdEnd is used only by the
     * new-style bar.
     */
    public void setThumbColor(int thumbColorIdStart, int thumbColorIdEnd) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(ColorResUtils.getColor(mContext, thumbColorIdStart), ColorResUtils.getColor(mContext, thumbColorIdEnd));
            } else {
                mVGearSeekbar.setThumbColor(ColorResUtils.getColor(mContext, thumbColorIdStart));
            }
        }
    }

    public void setThumbColorInt(int thumbColorStart, int thumbColorEnd) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(thumbColorStart, thumbColorEnd);
            } else {
                mVGearSeekbar.setThumbColor(thumbColorStart);
            }
        }
    }

    /**
     * Maps two colors onto the new-style bar's three-color setter by repeating the start color.
     * Ids A and B become (A, A, B) there and (A, B) on the plain gear bar.
     */
    public void setThumbAllColor(int thumbColorIdStart, int thumbColorIdEnd) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(ColorResUtils.getColor(mContext, thumbColorIdStart), ColorResUtils.getColor(mContext, thumbColorIdStart), ColorResUtils.getColor(mContext, thumbColorIdEnd));
            } else {
                mVGearSeekbar.setThumbColor(ColorResUtils.getColor(mContext, thumbColorIdStart), ColorResUtils.getColor(mContext, thumbColorIdEnd));
            }
        }
    }

    /**
     * Same mapping as setThumbAllColor, with color values instead of resource ids: (start, start,
     * end) for the new-style bar and (start, end) for the plain gear bar.
     */
    public void setThumbAllColorInt(int thumbColorStart, int thumbColorEnd) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(thumbColorStart, thumbColorStart, thumbColorEnd);
            } else {
                mVGearSeekbar.setThumbColor(thumbColorStart, thumbColorEnd);
            }
        }
    }

    /**
     * The plain gear bar takes two thumb colors, so the press color is dropped. (normal, press,
     * secondary) becomes (normal, secondary) there, while the new-style bar gets all three.
     */
    public void setThumbAllColor(int thumbColorIdNormal, int thumbColorIdPress, int thumbColorIdSecondary) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(ColorResUtils.getColor(mContext, thumbColorIdNormal), ColorResUtils.getColor(mContext, thumbColorIdPress), ColorResUtils.getColor(mContext, thumbColorIdSecondary));
            } else {
                mVGearSeekbar.setThumbColor(ColorResUtils.getColor(mContext, thumbColorIdNormal), ColorResUtils.getColor(mContext, thumbColorIdSecondary));
            }
        }
    }

    public void setThumbAllColorInt(int thumbColorNormal, int thumbColorPress, int thumbColorSecondary) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(thumbColorNormal, thumbColorPress, thumbColorSecondary);
            } else {
                mVGearSeekbar.setThumbColor(thumbColorNormal, thumbColorSecondary);
            }
        }
    }

    /**
     * Progress colors exist only on the new-style bar; the plain gear and platform bars ignore the
     * call.
     */
    public void setProgressColor(int progressColorIdNormal, int progressColorIdPress, int progressColorIdSecondary) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setProgressColor(ColorResUtils.getColor(mContext, progressColorIdNormal), ColorResUtils.getColor(mContext, progressColorIdPress), ColorResUtils.getColor(mContext, progressColorIdSecondary));
            }
        }
    }

    /**
     * Despite the Id in the parameter names, these values are passed straight through as colors,
     * unlike setProgressColor, which resolves resource ids.
     */
    public void setProgressColorInt(int progressColorIdNormal, int progressColorIdPress, int progressColorIdSecondary) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setProgressColor(progressColorIdNormal, progressColorIdPress, progressColorIdSecondary);
            }
        }
    }

    public void setTickCount(int tickCount) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setTickCount(tickCount);
            } else {
                mVGearSeekbar.setTickCount(tickCount);
            }
        } else {
            // The platform SeekBar gets tick support only if its runtime class exposes a public
            // setTickCount(int). getMethod also finds inherited public methods. When no such
            // method exists, the exception is swallowed and the call does nothing.
            try {
                Method method = mSeekbar.getClass().getMethod("setTickCount", int.class);
                method.invoke(mSeekbar, tickCount);
            } catch (Exception ignored) {
            }
        }
    }

    public int getCurrentTickLevel() {
        int level = 0;
        if (isRom14Style()) {
            level = isNewStyle ? mVGearSeekbarNewStyle.getCurrentTickLevel() : mVGearSeekbar.getCurrentTickLevel();
        } else {
            // Same reflective lookup. If the method is missing or fails, level stays 0, which
            // looks the same as a real level 0.
            try {
                Method method = mSeekbar.getClass().getMethod("getCurrentTickLevel");
                level = (Integer) method.invoke(mSeekbar);
            } catch (Exception ignored) {
            }
        }
        return level;
    }

    /**
     * fromUser reaches only the plain gear bar; the new-style bar and the reflective platform path
     * take the level alone.
     */
    public void setCurrentTickLevel(int level, boolean fromUser) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setCurrentTickLevel(level);
            } else {
                mVGearSeekbar.setCurrentTickLevel(level, fromUser);
            }
        } else {
            try {
                Method method = mSeekbar.getClass().getMethod("setCurrentTickLevel", int.class);
                method.invoke(mSeekbar, level);
            } catch (Exception ignored) {
            }
        }
    }

    public void setCurrentTickLevel(int level) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setCurrentTickLevel(level);
            } else {
                // Passes fromUser as false, so this overload reports a programmatic change to the
                // plain gear bar.
                mVGearSeekbar.setCurrentTickLevel(level, false);
            }
        } else {
            try {
                Method method = mSeekbar.getClass().getMethod("setCurrentTickLevel", int.class);
                method.invoke(mSeekbar, level);
            } catch (Exception ignored) {
            }
        }
    }

    public void setTickMark(Drawable tickMark) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setTickMark(tickMark);
            } else {
                mVGearSeekbar.setTickMark(tickMark);
            }
        } else {
            // SeekBar.setTickMark was added in API 24 (N), so on older platforms the tick mark is
            // silently not set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mSeekbar.setTickMark(tickMark);
            }
        }
    }

    public void setTickContentDes(List<String> tickContentDes) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setTickContentDes(tickContentDes);
            } else {
                mVGearSeekbar.setTickContentDes(tickContentDes);
            }
        } else {
            try {
                // The lookup uses List.class as the parameter type, so the target must declare
                // setTickContentDes(List) with exactly that type.
                Method method = mSeekbar.getClass().getMethod("setTickContentDes", List.class);
                method.invoke(mSeekbar, tickContentDes);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the active child as a ProgressBar for APIs not forwarded here. It is null before
     * init, or when init failed to construct a child.
     */
    public ProgressBar getProgressBar() {
        ProgressBar progressBar;
        if (isRom14Style()) {
            progressBar = isNewStyle ? mVGearSeekbarNewStyle : mVGearSeekbar;
        } else {
            progressBar = mSeekbar;
        }
        return progressBar;
    }

    /**
     * 是否开启震动反馈
     *
     * @param enabled 开启
     */
    public void enableVibrator(boolean enabled) {
        // Forwarded to both gear variants; the platform SeekBar gets nothing.
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.enableVibrator(enabled);
            } else {
                mVGearSeekbar.enableVibrator(enabled);
            }
        }
    }

    /**
     * 是否使能档位显示
     *
     * @param enabled       true显示，false不显示
     */
    public void enableToast(boolean enabled) {
        // This and the following toast, click-animation and anchor settings exist only on the
        // new-style bar; the plain gear and platform bars ignore them.
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.enableToast(enabled);
            }
        }
    }

    /**
     * 自定义Toast颜色
     *
     * @param color       颜色
     */
    public void setToastColor(int color){
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setToastColor(color);
            }
        }
    }

    /**
     * 自定义Toast文字颜色
     *
     * @param color       颜色
     */
    public void setToastTextColor(int color){
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setToastTextColor(color);
            }
        }
    }

    /**
     * 设置自定义Toast文字显示
     *
     * @param listener       返回Toast文案
     */
    public void setToastListener(ToastTextListener listener){
        // A null listener is dropped rather than passed on, so this method cannot clear a listener
        // set earlier.
        if (listener != null && isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setToastListener(listener);
            }
        }
    }

    /**
     * 是否使能点击动效
     *
     * @param enabled true显示，false不显示
     */
    public void enableClickAnim(boolean enabled) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.enableClickAnim(enabled);
            }
        }
    }

    /**
     * 是否使能强震档形式
     */
    public void enableStrengthRound(boolean isEnable){
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.enableStrengthRound(isEnable);
            }
        }
    }

    public void setCustomAnchor(ViewGroup anchor) {
        // Defaults isNeedMove to false.
        setCustomAnchor(anchor, false);
    }

    public void dismissToast() {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.dismissToast();
            }
        }
    }

    public void setToastLeftPadding(int leftPadding) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setToastLeftPadding(leftPadding);
            }
        }
    }

    public void setToastRightPadding(int rightPadding) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setToastRightPadding(rightPadding);
            }
        }
    }

    public void setCustomAnchor(ViewGroup anchor, boolean isNeedMove) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setCustomAnchor(anchor, isNeedMove);
            }
        }
    }

    /**
     * Forwarded to both gear variants; the platform SeekBar keeps no component name.
     */
    public void setBroadcastComponentName(String componentName) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setBroadcastComponentName(componentName);
            } else {
                mVGearSeekbar.setBroadcastComponentName(componentName);
            }
        }
    }

    /**
     * Callback shape shared by all three children. The seekBar argument is always this compat
     * view, never the inner bar.
     */
    public interface SeekBarChangeListener {
        void onCompatProgressChanged(VGearSeekbarCompat seekBar, int progress, boolean fromUser);

        void onCompatStartTrackingTouch(VGearSeekbarCompat seekBar);

        void onCompatStopTrackingTouch(VGearSeekbarCompat seekBar);
    }

    /**
     * Supplied by the caller to produce toast text. Only the new-style bar receives it, through
     * setToastListener.
     */
    public interface ToastTextListener {
        String getToastText(int level, int key);
    }
}
