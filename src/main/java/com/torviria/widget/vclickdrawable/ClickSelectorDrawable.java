/*
 * Paints a press highlight over a LayerDrawable background. onStateChange folds the view's state
 * flags into one pressed flag, and setPressedState starts an OpacityClickEffect fading in on
 * press. On release it moves that effect into rippleEffects to fade out, and the next press gets a
 * new one. draw paints the layers, prunes finished ripples, then paints each ripple and the live
 * effect with one shared paint whose color comes from clickColor. updateColors picks the press
 * color through ThemeIconUtils callbacks, and setShapeType, setRadius and setFillColor rebuild the
 * background shape.
 */
package com.torviria.widget.vclickdrawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.RoundRectDrawable;
import com.torviria.core.shape.ThemeIconUtils;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClickSelectorDrawable extends LayerDrawable {

    private  final static boolean DEBUG = DebugLog.DEBUG;
    /**
     * Alpha of clickColor's pressed-state color, cached by setPressColor; OpacityClickEffect fades
     * between 0 and this value, so it stays 0 until setPressColor runs.
     */
    private int pressAlpha = 0;
    /**
     * Default press colors until setPressColor or an inflated click_color attribute replaces them;
     * getPaint reads the entry for the current state.
     */
    ColorStateList clickColor = ColorStateList.valueOf(-855310);
    /**
     * Press colors chosen by the constructors; updateColors falls back to them when no global
     * theme applies and in the setSystemColorRom13AndLess callback.
     */
    private ColorStateList baseColorStateList;
    /**
     * Never changed here, so the selected and activated states always count as pressed in
     * onStateChange.
     */
    private boolean pressedAnimateEnabled = true;
    /**
     * Last pressed flag derived by onStateChange; setPressedState acts only when it flips, so
     * repeated state updates do not restart animations.
     */
    private boolean isPressedState = false;
    /**
     * Released effects that are still fading out. Only the first rippleCount slots are live, and
     * the array is created with 10 slots on the first release.
     */
    private ClickEffect[] rippleEffects;
    /**
     * Effect for the current press, created in startEnterAnimation and cleared on release or when
     * effects are cancelled.
     */
    private OpacityClickEffect opacityEffect;
    private boolean animateEnabled = false;
    /**
     * Set only by the (pressColor, normalColor) constructor; setBackgroundColor recolors it.
     */
    private Drawable backgroundDrawable;
    private ColorStateList fillColor = ColorStateList.valueOf(Color.WHITE);
    /**
     * Corner radius in pixels for built shapes and for rounded overlay drawing; zero unless the
     * shape constructor or setRadius sets it.
     */
    private int radius;
    private int rippleCount = 0;
    private Context context;
    /**
     * Enter and exit tuning handed to each OpacityClickEffect; zero durations and null
     * interpolators make the effect use its own defaults.
     */
    private int enterDuration = 0;
    private int exitDuration = 0;
    private int animType = 0;
    private PathInterpolator enterInterpolator,exitInterpolator;
    /**
     * Starts at -1, so draw uses the plain rectangle path. The shape constructor forces 4 when the
     * fill color is fully transparent.
     */
    private int shapeType = -1; // 1=全圆角, 2=上圆角, 3=下圆角, 其他=全直角
    private boolean animateOnState = true; // true=点击动画, false=不响应状态变化

    /**
     * Whether NightModeUtils reported a global theme at construction; it selects themed color
     * resources in the constructors and in updateColors.
     */
    protected boolean globalThemeEnabled;
    /**
     * True for the (int, int) and shape constructors and false for the ColorStateList constructor
     * and those delegating to it. Under a global theme it decides whether updateColors passes
     * globalThemeEnabled or true when resolving the press color.
     */
    protected boolean isCustomColor;
    /**
     * Passed to ThemeIconUtils.applySystemColors; setGlobalTheme recomputes colors only when it
     * changes.
     */
    private boolean applyGlobalTheme = ThemeIconUtils.isColorEnabled();
    /**
     * Starts true, so rounded overlays are drawn only after the shape constructor finds a newer
     * ROM. It also picks the background color resource in updateColors.
     */
    private boolean isRom13AndLess = true;
    /**
     * Uses one ColorDrawable layer in normalColor and pressColor as the base press color, unless a
     * global theme replaces both.
     */
    public ClickSelectorDrawable(Context context, int pressColor, int normalColor){
        super(new Drawable[]{new ColorDrawable(normalColor)});
        // Must be set before the theming below, because setBackgroundColor only recolors this
        // stored layer.
        backgroundDrawable = getDrawable(0);
        this.context = context;
        ColorStateList baseColorStateList = ColorStateList.valueOf(pressColor);
        if (baseColorStateList == null) {
            throw new IllegalArgumentException("VivoListViewSelectorDrawable requires a non-null color");
        }
        this.globalThemeEnabled = NightModeUtils.isApplyGlobalTheme(context);
        if (globalThemeEnabled) {
            //使用全局主题时强制设置背景色
            this.setBackgroundColor(ColorResUtils.getColor(context, NightModeUtils.getGlobalIdentifier(this.context,
                    R.color.torviria_vclickdrawable_card_click_background_global_theme, globalThemeEnabled,
                    "torviria_vclickdrawable_card_click_background_global_theme")));
            // Under a global theme, the themed click background replaces the caller's pressColor.
            baseColorStateList = ColorStateList.valueOf(ColorResUtils.getColor(context,
                    NightModeUtils.getGlobalIdentifier(this.context, R.color.torviria_vclickdrawable_card_click_background, globalThemeEnabled,
                            "torviria_vclickdrawable_card_click_background")));
        }
        this.baseColorStateList = baseColorStateList;
        isCustomColor = true;

        // May replace the press color again, depending on which callback ThemeIconUtils runs.
        updateColors(context);

        DebugLog.logInfo("vclickdrawable_5.0.0.5", "vclickdrawable_5.0.0.5");
    }


    /**
     * Builds the only layer as a RoundRectDrawable in the themed default color, then resolves
     * press and fill colors from resources.
     */
    public ClickSelectorDrawable(Context context, int shapeType, boolean animateOnState) {
        // The layer is built by a static helper because no instance field can be set before super
        // runs; the helper repeats the color lookup done below.
        super(new Drawable[]{createShapeDrawable(context, shapeType)});

        this.shapeType = shapeType;
        this.context = context;
        this.animateOnState = animateOnState;

        radius = ColorResUtils.getDimensionPixelSize(context, R.dimen.torviria_vclickdrawable_radius);

        // Only this constructor can clear the flag that makes draw use rounded overlay paths.
        this.isRom13AndLess = RomVersionUtils.isRom13AndLess(RomVersionUtils.getRomVersion(context));

        this.globalThemeEnabled = NightModeUtils.isApplyGlobalTheme(context);
        int blueColor;
        int greyColor = R.color.torviria_vclickdrawable_card_default_background;
        if (globalThemeEnabled) {
            greyColor = NightModeUtils.getGlobalIdentifier(this.context,
                    R.color.torviria_vclickdrawable_card_click_background_global_theme, globalThemeEnabled,
                    "torviria_vclickdrawable_card_click_background_global_theme");
            blueColor = NightModeUtils.getGlobalIdentifier(this.context, R.color.torviria_vclickdrawable_card_click_background, globalThemeEnabled,
                    "torviria_vclickdrawable_card_click_background");
        } else {
            blueColor = R.color.torviria_vclickdrawable_card_click_background;
        }
        int pressColor = ColorResUtils.getColor(context, blueColor);
        int normalColor = ColorResUtils.getColor(context,greyColor);
        // Type 4 affects only later rebuilds and overlay drawing; the layer already built in super
        // keeps the caller's type.
        if(Color.alpha(normalColor) == 0) this.shapeType = 4;
        // Stored so setShapeType and setRadius can rebuild the layer with the same fill.
        fillColor = ColorStateList.valueOf(normalColor);
        baseColorStateList = ColorStateList.valueOf(pressColor);

        isCustomColor = true;
        updateColors(context);
        DebugLog.logInfo("vclickdrawable_5.0.0.5", "vclickdrawable_5.0.0.5");
    }

    /**
     * Wraps any drawable as the only layer and uses colorStateList as the base press color.
     */
    public ClickSelectorDrawable(Context context, ColorStateList colorStateList, Drawable drawable){
        super(new Drawable[]{drawable});

        this.context = context;
        ColorStateList baseColorStateList = colorStateList;
        if (baseColorStateList == null) {
            throw new IllegalArgumentException("VivoListViewSelectorDrawable requires a non-null color");
        }
        this.baseColorStateList = baseColorStateList;
        isCustomColor = false;
        updateColors(context);
        DebugLog.logInfo("vclickdrawable_5.0.0.5", "vclickdrawable_5.0.0.5");
    }

    /**
     * Chooses a default press color by ROM version, then goes through the (pressColor)
     * constructor, which adds an empty ColorDrawable layer.
     */
    public ClickSelectorDrawable(Context context) {
        this(context,
                ColorResUtils.getColor(context,
                        RomVersionUtils.isRom13AndLess(RomVersionUtils.getRomVersion(context)) ? R.color.torviria_vclickdrawable_background_rom13_5 : R.color.torviria_vclickdrawable_background_rom15_0));
    }

    public ClickSelectorDrawable(Context context, int pressColor) {
		this(context, ColorStateList.valueOf(pressColor), new ColorDrawable());
	}

    /**
     * Rebuilds the shape from the current radius and fillColor. On API 23 and above it replaces
     * the layer at index 0; below that it replaces the layer with id 0.
     */
    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setDrawable(0, buildShapeDrawable());
        } else {
            this.setDrawableByLayerId(0, buildShapeDrawable());
        }
        invalidateSelf();
    }

    /**
     * draw also passes radius to rounded overlays, so the change reaches both the layer and the
     * press highlight.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setDrawable(0, buildShapeDrawable());
        } else {
            this.setDrawableByLayerId(0, buildShapeDrawable());
        }
        invalidateSelf();
    }

    /**
     * 动态设置填充颜色
     *
     * @param fillColor 填充颜色
     */
    public void setFillColor(ColorStateList fillColor) {
        // buildShapeDrawable reads only the default color of this list, so it must not be null.
        this.fillColor = fillColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setDrawable(0, buildShapeDrawable());
        } else {
            this.setDrawableByLayerId(0, buildShapeDrawable());
        }
        invalidateSelf();
    }

    /**
     * Any type other than 1 to 3, including -1 and 4, gets radius 0, so its corner flags have no
     * visible effect.
     */
    private Drawable buildShapeDrawable() {
        RoundRectDrawable shape;
        if (shapeType == 1) {
            shape = new RoundRectDrawable(radius, fillColor.getDefaultColor());
        } else if (shapeType == 2) {
            shape = new RoundRectDrawable(radius, fillColor.getDefaultColor());
            shape.setRoundedCorners(true, true, false, false);
        } else if (shapeType == 3) {
            shape = new RoundRectDrawable(radius, fillColor.getDefaultColor());
            shape.setRoundedCorners(false, false, true, true);
        } else {
            shape = new RoundRectDrawable(0, fillColor.getDefaultColor());
            shape.setRoundedCorners(false, false, true, true);
        }
        return shape;
    }

    /**
     * Same mapping as buildShapeDrawable, but colors are resolved from the context because it runs
     * before the instance exists. Under a global theme the fill is the themed click background.
     */
    private static Drawable createShapeDrawable(Context context, int shapeType) {

        boolean globalThemeEnabled = NightModeUtils.isApplyGlobalTheme(context);
        int radius = ColorResUtils.getDimensionPixelSize(context, R.dimen.torviria_vclickdrawable_radius);

        int greyColor = R.color.torviria_vclickdrawable_card_default_background;
        if (globalThemeEnabled) {
            greyColor = NightModeUtils.getGlobalIdentifier(context,
                    R.color.torviria_vclickdrawable_card_click_background_global_theme, globalThemeEnabled,
                    "torviria_vclickdrawable_card_click_background_global_theme");
        }
        int normalColor = ColorResUtils.getColor(context, greyColor);

        RoundRectDrawable shape;
        if (shapeType == 1) {
            shape = new RoundRectDrawable(radius, normalColor);
        } else if (shapeType == 2) {
            shape = new RoundRectDrawable(radius, normalColor);
            shape.setRoundedCorners(true, true, false, false);
        } else if (shapeType == 3) {
            shape = new RoundRectDrawable(radius, normalColor);
            shape.setRoundedCorners(false, false, true, true);
        } else {
            shape = new RoundRectDrawable(0, normalColor);
            shape.setRoundedCorners(false, false, true, true);
        }

        return shape;
    }

    /**
     * Read at the next onStateChange; turning it off does not stop an effect that is already
     * running.
     */
    public void setAnimateOnState(boolean animateOnState) {
        this.animateOnState = animateOnState;
    }

    /**
     * Ending the live effect's animators jumps its alpha to their end value, and every fading
     * ripple is dropped. opacityEffect itself stays assigned.
     */
    @Override
    public void jumpToCurrentState() {
		super.jumpToCurrentState();

		if (this.opacityEffect != null) {
			this.opacityEffect.cancel();
		}

		resetRipples();
	}

    /**
     * Caches the pressed-state alpha, falling back to the default color when the list has no
     * pressed entry. Example: a pressed color with alpha 0x33 gives pressAlpha 51, the peak an
     * effect fades to.
     */
    public void setPressColor( ColorStateList color){
        if (color == null) {
            throw new IllegalArgumentException("color cannot be null");
        }
        this.clickColor = color;
        pressAlpha = Color.alpha(this.clickColor.getColorForState(new int[]{android.R.attr.state_pressed}, this.clickColor.getDefaultColor()));
        if(DEBUG)
        DebugLog.logInfo("vclickdrawable_5.0.0.5", "pressColor:" + Integer.toHexString(this.clickColor.getColorForState(new int[]{android.R.attr.state_pressed}, this.clickColor.getDefaultColor())) + "  mPressAlpha:" + pressAlpha + " this:" + this);
        invalidateSelf();
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
		// attrs reflects the root element only while the parser is still there, so the array is
		// read before super.inflate moves on and is applied after it.
		TypedArray a = obtainStyledAttributes(r, theme, attrs, R.styleable.ColorDrawable);
		setPaddingMode(LayerDrawable.PADDING_MODE_STACK);
		super.inflate(r, parser, attrs, theme);
		this.applyTypedArray(a);
		a.recycle();
    }

    @Override
    public boolean setDrawableByLayerId(int id, Drawable drawable) {
        return super.setDrawableByLayerId(id, drawable);
    }

    @Override
    public void setPaddingMode(int mode) {
        super.setPaddingMode(mode);
    }

    /**
     * Keeps the current clickColor when the attribute is absent.
     */
    private void applyTypedArray(TypedArray a) throws XmlPullParserException {
		ColorStateList pressColors = a.getColorStateList(R.styleable.ColorDrawable_click_color);
		if (pressColors != null) {
			this.clickColor = pressColors;
		}
    }

    @Override
    public void draw(Canvas canvas) {
        // Layers are painted first so the overlays tint over the background.
        super.draw(canvas);
        // Compacts the array so the loop below sees only unfinished ripples.
        this.removeFinishedRipples();
        int rippleCount = this.rippleCount;
        if (this.opacityEffect != null || rippleCount > 0) {
            // One paint serves every effect. getPaint resets its color for the current state, and
            // each effect overwrites the alpha before drawing.
            Paint paint = this.getPaint();
            if (rippleCount > 0) {
                ClickEffect[] ripples = this.rippleEffects;

                for(int i = 0; i < rippleCount; ++i) {
                    // Rounded paths are used only with a shape type set and the shape
                    // constructor's ROM check cleared; otherwise the full bounds rectangle is
                    // used.
                    if (shapeType >= 1 && !isRom13AndLess) {
                        ripples[i].drawRounded(shapeType, radius, canvas, paint);
                    } else {
                        ripples[i].draw(canvas, paint);
                    }
                }
            }

            // The live press effect is painted after the fading ripples, so it lies on top.
            if (this.opacityEffect != null) {
                if (shapeType >= 1 && !isRom13AndLess) {
                    this.opacityEffect.drawRounded(shapeType, radius, canvas, paint);
                } else {
                    this.opacityEffect.draw(canvas, paint);
                }
            }
        }
    }

    /**
     * Cancelling an effect ends its animators; the slots are then cleared and the drawable
     * redrawn.
     */
    private void resetRipples() {
        int count = this.rippleCount;
        ClickEffect[] ripples = this.rippleEffects;

        for(int i = 0; i < count; ++i) {
            ripples[i].cancel();
        }

        if (ripples != null) {
            // Clearing the slots drops the references while the array is kept for later releases.
            Arrays.fill(ripples, 0, count, null);
        }

        this.rippleCount = 0;
        this.invalidateInternal(false);
    }

    /**
     * Example: {enabled, hovered} yields pressed and starts the enter fade, while {pressed}
     * without enabled yields released. state_active counts as selected.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = false;
        boolean enabled = false;
        boolean focused = false;
        boolean pressed = false;
        boolean hovered = false;
        boolean selected = false;
        boolean activated = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused) {
                focused = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            } else if (state == android.R.attr.state_hovered) {
                hovered = true;
            } else if (state == android.R.attr.state_selected || state == android.R.attr.state_active) {
                selected = true;
            } else if (state == android.R.attr.state_activated) {
                activated = true;
            }
        }

        if (DEBUG) {
            DebugLog.logInfo("vclickdrawable_5.0.0.5", "enabled:" + enabled + " focused:" + focused + " pressed:" + pressed + " hovered:" + hovered + " selected:" + selected + " activated:" + activated + " color:" + Integer.toHexString(this.clickColor.getColorForState(getState(), -855310)));
        }
        if (animateOnState) { // 判断是否启用动画效果
        // Selected and activated count only while pressedAnimateEnabled is true.
        changed = enabled && pressed;
        changed = changed || enabled && hovered;
        changed = changed || enabled && selected && this.pressedAnimateEnabled;
        changed = changed || enabled && activated && this.pressedAnimateEnabled;

        this.setPressedState(changed);
        }

        // The result is the layers' own state change; the overlay redraws through its animators'
        // invalidations instead.
        return super.onStateChange(stateSet);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void getOutline(Outline outline) {
        // Example: getAlpha 128 gives an outline alpha of about 0.5.
        outline.setRect(this.getBounds());
        outline.setAlpha((float)this.getAlpha() / 255.0F);
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter goes on the overlay paint only; the layers keep their own.
        this.getPaint().setColorFilter(colorFilter);
        this.invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Reporting stateful makes the framework keep delivering state changes to onStateChange.
        return true;
    }

    /**
     * A press starts the enter fade, and a release hands the live effect to the ripple list.
     */
    private void setPressedState(boolean isPressed) {
        if (this.isPressedState != isPressed) {
            this.isPressedState = isPressed;
            if (isPressed) {
                this.startEnterAnimation();
            } else {
                this.startExitAnimation();
            }
        }

    }

    private void startEnterAnimation() {
        // With 10 ripples still fading, a press starts no effect.
        if (this.rippleCount >= 10 /*MAX_RIPPLES*/) {
        } else {
            // An existing live effect is reused, for example when setVisible restarts it, and its
            // tuning is refreshed before start.
            if (this.opacityEffect == null) {
                this.opacityEffect = new OpacityClickEffect(this, this.animateEnabled);
            }
            this.opacityEffect.setEnterDuration(enterDuration);
            this.opacityEffect.setEnterInterpolator(enterInterpolator);
            this.opacityEffect.setAnimType(animType);
            this.opacityEffect.refresh();
            this.opacityEffect.start();
        }
    }

    private void startExitAnimation() {
        // Without a live effect there is nothing to release, for example after a press skipped
        // because 10 ripples were fading.
        if (this.opacityEffect != null) {
            if (this.rippleEffects == null) {
                // Ten slots, matching the cap checked in startEnterAnimation.
                this.rippleEffects = new ClickEffect[10 /*MAX_RIPPLES*/];
            }
            // The effect keeps drawing from the ripple array while it fades out.
            this.rippleEffects[this.rippleCount++] = this.opacityEffect;
            if (opacityEffect != null) {
                // The exit tuning must be in place before exit, because animateExit reads it.
                this.opacityEffect.setExitDuration(exitDuration);
                this.opacityEffect.setExitInterpolator(exitInterpolator);
                this.opacityEffect.setAnimType(animType);
            }
            this.opacityEffect.exit();
            // Cleared so the next press creates a new effect.
            this.opacityEffect = null;
        }

    }

    /**
     * Compacts in place, keeping order. Example: with rippleCount 3 and only the middle one
     * finished, the slots become r0, r2, null and rippleCount becomes 2. A null array is fine
     * while rippleCount is 0, since neither loop runs.
     */
    private void removeFinishedRipples() {
        ClickEffect[] ripples = this.rippleEffects;
        int rippleCount = this.rippleCount;
        int rippleSwapIndex = 0;

        int i;
        for(i = 0; i < rippleCount; ++i) {
            if (!ripples[i].isFinished()) {
                ripples[rippleSwapIndex++] = ripples[i];
            }
        }

        for(i = rippleSwapIndex; i < rippleCount; ++i) {
            ripples[i] = null;
        }

        this.rippleCount = rippleSwapIndex;
    }

    /**
     * Creates the anti-aliased fill paint once. On each call it sets the color to clickColor's
     * entry for the current state, falling back to the same constant used as clickColor's default.
     */
    public Paint getPaint() {
        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
        }

        int touchColor = this.clickColor.getColorForState(getState(), -855310);
        Paint paint = this.paint;
        paint.setColor(touchColor);
        return paint;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The live effect and every ripple invalidate the owner, then the drawable invalidates
        // once more.
        super.onBoundsChange(bounds);
        if (this.opacityEffect != null) {
            this.opacityEffect.onBoundsChanged();
        }

        int rippleCount = this.rippleCount;
        if (rippleCount > 0) {
            ClickEffect[] ripples = this.rippleEffects;
            for (int i = 0; i < rippleCount; ++i) {
                ripples[i].onBoundsChanged();
            }
        }
        this.invalidateSelf();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // Hiding drops every effect, and it clears the pressed flag if a live effect existed.
        if (!visible) {
            this.cancelEffects();
        } else if (changed) {
            // When still pressed, the enter fade is restarted, and jumpToCurrentState then ends it
            // at full press alpha.
            if (this.isPressedState) {
                startEnterAnimation();
            }
            this.jumpToCurrentState();
        }

        return changed;
    }

    private void cancelEffects() {
        if (this.opacityEffect != null) {
            this.opacityEffect.cancel();
            this.opacityEffect = null;
            this.isPressedState = false;
        }

        this.resetRipples();
    }

    /**
     * Created lazily by getPaint and shared by all effects.
     */
    private Paint paint;
    @Override
    public void invalidateSelf() {
        this.invalidateInternal(true);
    }

    void invalidateInternal(boolean invalidateMask) {
        super.invalidateSelf();
    }

    /**
     * Applies the theme when one is supplied, plain resource attributes otherwise; no default
     * style or style resource is used.
     */
    protected static TypedArray obtainStyledAttributes(Resources res, Resources.Theme theme, AttributeSet attrs, int[] attrId) {
        return theme == null ? res.obtainAttributes(attrs, attrId) : theme.obtainStyledAttributes(attrs, attrId, 0, 0);
    }


    /**
     * ThemeIconUtils picks which callback runs. Each one ends in setPressColor, so pressAlpha and
     * the paint follow whichever palette applies.
     */
    public void updateColors(final  Context context) {
        ThemeIconUtils.applySystemColors(context, applyGlobalTheme, new ThemeIconUtils.ThemeColorCallback() {

            @Override
            public void setViewDefaultColor() {
                // Under a global theme the press color comes from the ROM-dependent background
                // resource mapped through getGlobalIdentifier, and baseColorStateList is not used.
                if (NightModeUtils.isApplyGlobalTheme(context)) {
                    int currentColor;
                    DebugLog.logInfo("vclickdrawable_5.0.0.5", "isApplyGlobalTheme is true, mBackgroundDrawable == null");
                    if (isRom13AndLess) {
                        currentColor = R.color.torviria_vclickdrawable_background_rom13_5;
                    } else {
                        currentColor = R.color.torviria_vclickdrawable_background_rom15_0;
                    }
                    if (isCustomColor) {
                        int blueColor = NightModeUtils.getGlobalIdentifier(ClickSelectorDrawable.this.context, currentColor,
                                globalThemeEnabled,
                                "torviria_vclickdrawable_card_click_background");
                        ClickSelectorDrawable.this.setPressColor(ColorResUtils.getColorStateList(context, blueColor));
                    } else {
                        ClickSelectorDrawable.this.setPressColor(ColorResUtils.getColorStateList(context, NightModeUtils.getGlobalIdentifier(context, currentColor, true , "torviria_vclickdrawable_card_click_background")));
                    }
                } else {
                    ClickSelectorDrawable.this.setPressColor(baseColorStateList);
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float romVersion) {
                //设置按压颜色
                ClickSelectorDrawable.this.setPressColor(baseColorStateList);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                //设置按压背景颜色
                ClickSelectorDrawable.this.setPressColor(ColorStateList.valueOf(colors[12]));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                //设置按压背景颜色
                ClickSelectorDrawable.this.setPressColor(ColorStateList.valueOf(colors[6]));
            }
        });
    }

    /**
     * Recomputes colors only on a real change, using the given context rather than the stored one.
     */
    public void setGlobalTheme(Context context, boolean applyGlobalTheme) {
        if (this.applyGlobalTheme != applyGlobalTheme) {
            this.applyGlobalTheme = applyGlobalTheme;
            updateColors(context);
        }
    }

    /**
     * Read by OpacityClickEffect at the start of each enter and exit fade as the peak alpha.
     */
    public int getPressAlpha() {
        return pressAlpha;
    }

    /**
     * Does nothing unless the (pressColor, normalColor) constructor created the drawable, the only
     * place backgroundDrawable is set.
     */
    public void setBackgroundColor(int color) {
        if(backgroundDrawable != null && backgroundDrawable instanceof ColorDrawable) {
            ((ColorDrawable) backgroundDrawable).setColor(color);
        }
    }

}
