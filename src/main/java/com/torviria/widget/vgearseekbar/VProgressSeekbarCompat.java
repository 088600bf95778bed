/*
 * A RelativeLayout that holds one seek bar chosen in init. It is a platform SeekBar when the ROM
 * version read at construction is below 14 and compatibility is requested, and a VProgressSeekbar
 * otherwise. The public methods forward to whichever child exists. Progress, thumb, listener and
 * style calls reach both children, while color, toast, tick, vibration and talkback settings act
 * only on VProgressSeekbar and do nothing otherwise. init must run before the other methods,
 * because both children are null until then.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.RomVersionUtils;

public class VProgressSeekbarCompat extends RelativeLayout {
    private static final String TAG = "VProgressSeekbarCompat";
    private Context mContext;
    private boolean isCompatible = false;
    /**
     * Both values are read once from RomVersionUtils: mRomVersion picks the child in init, and
     * mCurrentRomVersion decides whether the plain SeekBar gets the reflective setVigourStyle
     * call.
     */
    private float mRomVersion;
    private float mCurrentRomVersion;
    /**
     * Last value passed to setVigourStyle; setThumb applies it again.
     */
    private boolean vigourStyle = false;
    /**
     * After init, at most one of these is set; before init, both are null.
     */
    private SeekBar mSeekbar;
    private VProgressSeekbar mVProgressSeekbar;

    public VProgressSeekbarCompat(Context context) {
        super(context);
        initParams(context);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(context);
    }

    private void initParams(Context context) {
        mContext = context;
        mRomVersion = RomVersionUtils.getRomVersion(mContext);
        mCurrentRomVersion = RomVersionUtils.getCurrentRomVersion();
    }

    public void init(boolean isCompatible) {
        // Default layout is full width with wrapped height.
        init(isCompatible, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void init(boolean isCompatible, int width, int height) {
        this.isCompatible = isCompatible;
        // Removing the old child and clearing both references lets init be called again to switch
        // implementations.
        removeAllViews();
        mSeekbar = null;
        mVProgressSeekbar = null;
        try {
            // With ROM version 13 and isCompatible true, the child is a SeekBar. With version 13
            // and false, or with any version from 14 up, it is a VProgressSeekbar.
            if (mRomVersion < 14 && this.isCompatible) {
                // The system style is looked up by name. A result of 0 means it was not found, and
                // the bundled R.style.Widget_TorviRia_SeekBar is used instead.
                int resourceId = ColorResUtils.getResourceId(mContext, "vivo:style/Widget.Vigour.SeekBar.Light", "null", "vivo");
                mSeekbar = new SeekBar(mContext, null, 0,
                        resourceId != 0 ? resourceId : R.style.Widget_TorviRia_SeekBar);
                addView(mSeekbar, new ViewGroup.LayoutParams(width, height));
            } else {
                mVProgressSeekbar = new VProgressSeekbar(mContext, null, 0, R.style.Widget_TorviRia_SeekBar);
                addView(mVProgressSeekbar, new ViewGroup.LayoutParams(width, height));
                ReflectUtils.setViewFlag(mVProgressSeekbar, 0);
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown; any child created before the failure stays in
            // place.
            DebugLog.e(TAG, "vprogressSeekbar init error:" + e.getMessage());
        }
    }

    private boolean isRom14Style() {
        // The result depends on which child init created, not on the version, so the methods gated
        // by this check do nothing on the plain SeekBar.
        return mVProgressSeekbar != null;
    }

    /**
     * @deprecated 已拆分setFollowSystemColor，请使用
     */
    @Deprecated
    public void enableFollowSystemColor(boolean enable) {
        setFollowSystemColor(enable);
    }

    public void setFollowSystemColor(boolean enable) {
        if (isRom14Style()) {
            mVProgressSeekbar.setFollowSystemColor(enable);
        }
    }

    public void setOnSeekBarChangeListener(final OnProgressChangeListener listener) {
        // Each branch installs an adapter that passes events on with this wrapper as the source. A
        // null listener still installs an adapter, which then drops every event.
        if (isRom14Style()) {
            mVProgressSeekbar.setOnSeekBarChangeListener(new VigourSeekbar.SeekBarChangeListener() {
                @Override
                public void onProgressChanged(com.torviria.widget.vgearseekbar.VigourSeekbar vigourSeekbar, int progress, boolean fromUser) {
                    if (listener != null) {
                        listener.onProgressChanged(VProgressSeekbarCompat.this, progress, fromUser);
                    }
                }

                @Override
                public void onStartTrackingTouch(com.torviria.widget.vgearseekbar.VigourSeekbar vigourSeekbar) {
                    if (listener != null) {
                        listener.onStartTracking(VProgressSeekbarCompat.this);
                    }
                }

                @Override
                public void onStopTrackingTouch(com.torviria.widget.vgearseekbar.VigourSeekbar vigourSeekbar) {
                    if (listener != null) {
                        listener.onStopTracking(VProgressSeekbarCompat.this);
                    }
                }
            });
        } else {
            // This branch uses mSeekbar, so init must have created it.
            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if (listener != null) {
                        listener.onProgressChanged(VProgressSeekbarCompat.this, i, b);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (listener != null) {
                        listener.onStartTracking(VProgressSeekbarCompat.this);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (listener != null) {
                        listener.onStopTracking(VProgressSeekbarCompat.this);
                    }
                }
            });
        }
    }

    public void setProgress(int mProgress) {
        if (isRom14Style()) {
            // VProgressSeekbar is updated through setProgressInternal with both flags false.
            mVProgressSeekbar.setProgressInternal(mProgress, false, false);
        } else {
            mSeekbar.setProgress(mProgress);
        }
    }

    public int getProgress() {
        int progress = 0;
        if (isRom14Style()) {
            progress = mVProgressSeekbar.getProgress();
        } else {
            progress = mSeekbar.getProgress();
        }
        return progress;
    }

    public void setThumb(Drawable thumb) {
        if (isRom14Style()) {
            mVProgressSeekbar.setThumb(thumb);
        } else {
            mSeekbar.setThumb(thumb);
        }
        // The remembered style flag is applied again after each thumb change.
        setVigourStyle(vigourStyle);
    }

    public Drawable getThumb() {
        if (isRom14Style()) {
            return mVProgressSeekbar.getThumb();
        }
        return mSeekbar.getThumb();
    }

    public int getThumbOffset() {
        if (isRom14Style()) {
            return mVProgressSeekbar.getThumbOffset();
        }
        return mSeekbar.getThumbOffset();
    }

    public void setThumbOffset(int  padding) {
        if (isRom14Style()) {
            mVProgressSeekbar.setThumbOffset(padding);
        } else {
            mSeekbar.setThumbOffset(padding);
        }
    }

    public void setThumbColor(int normalColorId) {
        // The same color resource is used for both normal and pressed.
        setThumbColor(normalColorId, normalColorId);
    }

    public void setThumbColor(int normalColorId, int linPressedColorId) {
        if (isRom14Style()) {
            // The ids are resolved with Resources.getColor(int), with no theme; the plain SeekBar
            // ignores these colors.
            mVProgressSeekbar.setThumbColor(getResources().getColor(normalColorId), getResources().getColor(linPressedColorId));
        }
    }

    public void setProgressColor(int normalId, int disableColorId, int pressedId) {
        if (isRom14Style()) {
            mVProgressSeekbar.setProgressColor(getResources().getColor(normalId), getResources().getColor(disableColorId),
                    getResources().getColor(pressedId));
        }
    }

    public void setThumbColorInt(int normalColor) {
        setThumbColorInt(normalColor, normalColor);
    }

    public void setThumbColorInt(int normalColor, int linPressedColor) {
        if (isRom14Style()) {
            mVProgressSeekbar.setThumbColor(normalColor, linPressedColor);
        }
    }

    public void setProgressColorInt(int normalColor, int disableColor, int pressedColor) {
        if (isRom14Style()) {
            mVProgressSeekbar.setProgressColor(normalColor, disableColor, pressedColor);
        }
    }

    public void setEnableBackgroundCorner(boolean useRadius) {
        if (isRom14Style()) {
            mVProgressSeekbar.setEnableBackgroundCorner(useRadius);
        }
    }

    public void setUseDisableAlpha(boolean enableAlpha) {
        if (isRom14Style()) {
            mVProgressSeekbar.setUseDisableAlpha(enableAlpha);
        }
    }

    public void setVigourStyle(boolean vigourStyle) {
        // The flag is stored before branching so that setThumb can apply it again, even when no
        // child supports it.
        this.vigourStyle = vigourStyle;
        if (isRom14Style()) {
            // On VProgressSeekbar, setupVigourTheme runs before each setVigourStyle call.
            mVProgressSeekbar.setupVigourTheme();
            mVProgressSeekbar.setVigourStyle(vigourStyle);
        } else if (mCurrentRomVersion >= 13) {
            try {
                mSeekbar.getClass().getMethod("setVigourStyle", boolean.class).invoke(mSeekbar, vigourStyle);
            } catch (Exception e) {
            }
        }
    }

    public ProgressBar getProgressBar() {
        if (isRom14Style()) {
            // Both children are ProgressBar subclasses. The result is null when init did not
            // create a child.
            return mVProgressSeekbar;
        }
        return mSeekbar;
    }

    public void enableToast(boolean enableToast) {
        if (isRom14Style()) {
            mVProgressSeekbar.enableToast(enableToast);
        }
    }

    public void setToastColor(int color) {
        if (isRom14Style()) {
            mVProgressSeekbar.setToastColor(color);
        }
    }

    public void setToastTextColor(int textColor) {
        if (isRom14Style()) {
            mVProgressSeekbar.setToastTextColor(textColor);
        }
    }

    public void setToastListener(final ToastTextFormatter listener) {
        // A null formatter is ignored, so the one set earlier stays in place.
        if (listener != null && isRom14Style()) {
            mVProgressSeekbar.setToastListener(listener);
        }
    }

    public void dismissToast() {
        if (isRom14Style()) {
            mVProgressSeekbar.dismissToast();
        }
    }

    public void enableClickAnim(boolean enableClickAnim) {
        if (isRom14Style()) {
            mVProgressSeekbar.enableClickAnim(enableClickAnim);
        }
    }

    public void enableStrengthRound(boolean enableStrengthRound) {
        if (isRom14Style()) {
            mVProgressSeekbar.enableStrengthRound(enableStrengthRound);
        }
    }

    public void setTickProgress(int[] tickProgress) {
        if (isRom14Style()) {
            mVProgressSeekbar.setTickProgress(tickProgress);
        }
    }

    public void enableVibrator(boolean enableVibrator) {
        if (isRom14Style()) {
            mVProgressSeekbar.enableVibrator(enableVibrator);
        }
    }

    public void enableStick(boolean enableStick) {
        if (isRom14Style()) {
            mVProgressSeekbar.enableStick(enableStick);
        }
    }

    public void setCustomAnchor(ViewGroup anchor) {
        setCustomAnchor(anchor, false);
    }

    public void setCustomAnchor(ViewGroup anchor, boolean right) {
        if (isRom14Style()) {
            mVProgressSeekbar.setCustomAnchor(anchor, right);
        }
    }

    public void setThumbAllColor(int normalColorId, int pressedLinColorId) {
        // The normal color is also used as the disabled color.
        setThumbAllColor(normalColorId, normalColorId, pressedLinColorId);
    }

    public void setThumbAllColor(int normalColorId, int disableColorId, int pressedLinColorId) {
        if (isRom14Style()) {
            mVProgressSeekbar.setThumbColor(getResources().getColor(normalColorId), getResources().getColor(disableColorId),
                    getResources().getColor(pressedLinColorId));
        }
    }

    public void setThumbAllColorInt(int normalColor, int pressedLinColor) {
        setThumbAllColorInt(normalColor, normalColor, pressedLinColor);
    }

    public void setThumbAllColorInt(int normalColor, int disableColor, int pressedLinColor) {
        if (isRom14Style()) {
            mVProgressSeekbar.setThumbColor(normalColor, disableColor, pressedLinColor);
        }
    }

    public void setToastLeftPadding(int left) {
        if (isRom14Style()) {
            mVProgressSeekbar.setToastLeftPadding(left);
        }
    }

    public void setToastRightPadding(int right) {
        if (isRom14Style()) {
            mVProgressSeekbar.setToastRightPadding(right);
        }
    }

    public void setFollowSystemCallback(boolean follow) {
        if (isRom14Style()) {
            // Forwards to setFollowSystemTalkback.
            mVProgressSeekbar.setFollowSystemTalkback(follow);
        }
    }

    public void setSeekbarTalkbackCallback(final com.torviria.widget.vgearseekbar.ToastTextProvider listener) {
        if (isRom14Style()) {
            // Takes a ToastTextProvider, whereas setToastListener takes the nested
            // ToastTextFormatter.
            mVProgressSeekbar.setTalkbackCallback(listener);
        }
    }

    public void setMinSlidingValue(int value) {
        if (isRom14Style()) {
            mVProgressSeekbar.setMinSlidingValue(value);
        }
    }

    public void setBroadcastComponentName(String broadcastComponentName) {
        if (isRom14Style()) {
            mVProgressSeekbar.setBroadcastComponentName(broadcastComponentName);
        }
    }

    /**
     * The callbacks receive this wrapper rather than the inner bar, whichever child is active.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(VProgressSeekbarCompat vProgressSeekbar, int progress, boolean from);

        void onStartTracking(VProgressSeekbarCompat vProgressSeekbar);

        void onStopTracking(VProgressSeekbarCompat vProgressSeekbar);
    }

    /**
     * Same shape as ToastTextProvider but a separate type, so the two cannot be used in place of
     * each other.
     */
    public interface ToastTextFormatter {
        String formatToastText(int progress);
    }
}
