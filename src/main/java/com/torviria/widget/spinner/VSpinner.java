/*
 * A single-line text view that opens a ListPopupWindow list of choices when clicked and shows the
 * chosen item's formatted text. An adapter built by attachDataSource, or supplied through
 * setAdapter, feeds the list. showDropDown measures the items and decides whether the list opens
 * above or below the anchor. It then sizes and offsets the popup, shows it, and styles the list's
 * parent with colors, corner radius, shadow and blur. Clicking a row updates selectedIndex, the
 * adapter and the text, notifies listeners, and dismisses the popup. The arrow's drawable level is
 * animated between 0 and MAX_LEVEL to follow the open or closed state. Attach, detach and
 * configuration callbacks keep the arrow, the colors and the open popup consistent.
 */
package com.torviria.widget.spinner;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.torviria.core.blur.BlurEffectCallback;
import com.torviria.core.blur.BlurOptions;
import com.torviria.core.blur.BlurResultListener;
import com.torviria.core.shape.BlurHelper;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.RoundRectPathUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.VersionReporter;
import com.torviria.resmap.ResMapManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * ClassName:VSpinner <br/>
 * Function: spinner widget. <br/>
 */
public class VSpinner extends TextView implements View.OnClickListener {
    /**
     * Resource names passed to NightModeUtils.getGlobalThemeResId in init with the type "color".
     * The code treats a returned id of 0 as no themed color, and the non-themed path is used
     * instead.
     */
    public static final String GLOBAL_THEME_PRIMARY_3 = "title_btn_text_defualt_normal_light";
    public static final String GLOBAL_THEME_SECONDARY_1 = "text_menu_color";
    public static final String GLOBAL_THEME_SECONDARY_7 = "vigour_searchview_search_line";
    public static final String GLOBAL_THEME_SECONDARY_9 = "vivo_window_statusbar_bg_color";
    /**
     * Highlight modes stored in highLightStyle and handed to the adapter's setMode each time the
     * list opens.
     */
    public static final int HIGHLIGHT_NONE = 0;

    /** Tag used for debugging/logging */
    private static final String TAG = "VSpinner";
    /**
     * Index shown in the text and marked in the adapter. It is -1 after setNoSelected. Its default
     * of 0 makes attachDataSource display the first item of any non-empty list.
     */
    private int selectedIndex = 0; // 初始化默认选中第0个
    public static final int HIGHLIGHT_WITH_BACKGROUND = 1;
    public static final int HIGHLIGHT_WITH_TICK = 2;
    public static final int HIGHLIGHT_WITH_TEXT_COLOR = 3;
    private static final String SPACE_FEATURE = "vivo.software.spacesystem";
    private static final int VERTICAL_OFFSET = 1;
    private static final int NO_OFFSET = -1;

    /**
     * Context used for all later resource lookups. It is the view's own context under a global
     * theme, otherwise the context returned by ResMapManager.byRomVer.
     */
    private Context mContext;
    /**
     * Created lazily by initPopWindowIfNeed. It stays null until the first click, show or dismiss,
     * so every method that reads it must null-check it or create it first.
     */
    private ListPopupWindow mPopup;
    private SpinnerAdapter mAdapter;
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow. The dismiss listener and the
     * delayed re-show both check it so they do nothing on a detached view.
     */
    private boolean mIsAttached = false;

    /**
     * Set by calPopHeightPositionAndAnimation during showDropDown and read later in the same call
     * to turn the list's spring effect on or off. The sizing must therefore run before the list is
     * shown.
     */
    private boolean needSpring = false;
    /**
     * Color from the textTint attribute, with 0 meaning none. Each new adapter receives it, and it
     * is restored on configuration change when no global theme text color exists.
     */
    private int textColor = 0;
    /**
     * Last measured popup width, capped at maxWidth. It is reused to compute the horizontal offset
     * that right-aligns the popup.
     */
    private int mDropDownItemWidth;
    private int arrowDrawableResId;//箭头资源id
    private Drawable arrowDrawable;//箭头Drawable
    /**
     * Arrow-to-text gap in pixels. -1 selects the library dimension in setArrowDrawableOrHide.
     */
    private int arrowPadding = -1;//箭头与文字间的间距

    /**
     * Custom tick color for the selected row. 0 means the default highlight color from resources
     * is used.
     */
    private int tickHighlightColor = 0;

    /**
     * Tint applied when the arrow drawable is rebuilt. 0 means the default arrow color is used.
     */
    private int arrowDrawableTint = 0;//箭头着色

    private int dropDownListPaddingBottom = 0;//下拉列表底部间距

    /**
     * spinnerTextFormatter is handed to the adapter when attachDataSource builds it. Replacing the
     * field later does not change an adapter that already exists. selectedTextFormatter formats
     * the text shown on this view.
     */
    private ItemTextFormatter spinnerTextFormatter = new DefaultItemTextFormatter();
    private ItemTextFormatter selectedTextFormatter = new DefaultItemTextFormatter();

    private boolean isArrowHidden;

    /**
     * The most recent arrow animation. Each animateArrow call replaces it, so onDetachedFromWindow
     * can cancel only the latest one.
     */
    private ObjectAnimator arrowAnimator = null;
    /**
     * When true, checkFollowColor and checkFollowRadius take popup colors and corner radius from
     * the system theme. When false, fixed values are used.
     */
    private boolean followColor = true;
    private boolean followRadius = true;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    /**
     * Optional view the popup anchors to and measures space around. When null, this spinner is the
     * anchor.
     */
    private View anchorView = null;
    /**
     * -1 means unset. With -1, showDropDown computes the horizontal offset from alignStart and the
     * layout direction; any other value is used as given.
     */
    private int horizontalOffset = -1;//-1表示不设置
    private int verticalOffset = -1;
    /**
     * Popup drop-down gravity. It is applied only when not NO_GRAVITY (-1).
     */
    private int gravity = -1;// -1表示不设置
    /**
     * Chooses which edge of the spinner the popup lines up with when no explicit horizontal offset
     * is set. It also picks the animation variant, through alignLeft = !alignStart.
     */
    private boolean alignStart = true;

    private PopupStateListener stateListener;

    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private OnItemSelectedListener onSpinnerItemSelectedListener;

    /**
     * One of the HIGHLIGHT_* values, applied to the adapter on each open.
     */
    private int highLightStyle = HIGHLIGHT_NONE;
    /**
     * Popup width cap in pixels, loaded from a dimension in init. measureViewWidth also uses it to
     * constrain an item that measures wider than the cap.
     */
    private int maxWidth = -1;
    private static final int NO_GRAVITY = -1;
    /**
     * Maximum number of visible rows. Fractions are allowed, so 4.5 shows half of a fifth row. -1
     * means no limit.
     */
    private float maxItemCount = -1;
    /**
     * Gravity.TOP or Gravity.BOTTOM forces the direction the list opens. Any other value,
     * including 0, lets the available space decide.
     */
    private int popupGravity = 0;//0表示未设置，自动选择弹出方向
    /**
     * Result of NightModeUtils.isApplyGlobalTheme. It decides which context is used and is passed
     * on to the blur helper.
     */
    private boolean isApplyGlobalTheme = false;
    /**
     * Resolved global theme color resource ids. A value of 0 means no themed color, and each use
     * site falls back to its normal color.
     */
    private int globalThemeBackResId = 0;
    private int globalThemeTextResId = 0;
    private int globalThemeArrowResId = 0;
    private int globalThemeTickResId = 0;
    private int globalThemeScrollBarResId = 0;
    /**
     * Color set through setTextTintColor. When non-zero it overrides every other text color after
     * a configuration change.
     */
    private int customTextColor = 0;

    /**
     * Screen size in dp recorded at init and on each size change. onConfigurationChanged compares
     * against it to tell a size change from a theme-only change.
     */
    private int currentScreenWidth = 0;
    private int currentScreenHeight = 0;


    /**
     * Registered on the popup list's parent each time the list opens. On every layout it sets a
     * fixed elevation and shadow light values through reflective calls to View methods.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            try {
                // The light source methods are looked up by reflection. If any lookup or invoke
                // fails, control goes to the catch block, which uses the elevation and shadow
                // color from resources instead.
                Class<?> clazz = Class.forName("android.view.View");
                Method setLightSourceGeometryMethod = clazz.getMethod("setLightSourceGeometry", float.class, float.class, float.class, float.class);
                Method setLightSourceAlphaMethod = clazz.getMethod("setLightSourceAlpha", float.class, float.class);
                //使用新的阴影方式,设置高度
                v.setElevation(208.0f);
                setLightSourceGeometryMethod.setAccessible(true);
                //设置光源位置
                setLightSourceGeometryMethod.invoke(v, 0.0f, 0.0f, 10000.0f, 2650.0f);
                setLightSourceAlphaMethod.setAccessible(true);
                //这里设置的是阴影的透明度，可以根据需要进行修改，值在0-1之间
                float ambientShadowAlpha = 0.00f;
                float spotShadowAlpha = 0.13f;
                //设置阴影透明度
                setLightSourceAlphaMethod.invoke(v, ambientShadowAlpha, spotShadowAlpha);
                v.invalidate();
            } catch (Exception e) {
                // Fallback path: elevation comes from a dimension resource. The spot shadow color
                // is set only on API 28 and above, where setOutlineSpotShadowColor exists.
                v.setElevation(ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_spinner_popup_elevation_rom13_0));
                int color = mContext.getResources().getColor(R.color.torviria_vspinner_popup_shadow_color_rom13_0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    v.setOutlineSpotShadowColor(color);
                }
                DebugLog.error(TAG, "setLightSourceGeometry: ", e);
            }
        }
    };

    /**
     * All constructors delegate to init. The one-argument form passes null attributes, so only the
     * attribute defaults apply.
     */
    public VSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public VSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Sets up theme colors, text style, the arrow and XML entries from attributes, then registers
     * this view as its own click listener. The text color is resolved in priority order: global
     * theme text color, then the textTint attribute, then the default resource color.
     */
    private void init(Context context, AttributeSet attrs) {
        DebugLog.debug("vspinner_5.0.0.4", "init");
        // 全局主题/日夜间适配
        isApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(context);
        // Every later getColor, getDrawable and dimension lookup goes through mContext. Swapping
        // it here changes where all colors and drawables come from.
        mContext = isApplyGlobalTheme ? context : ResMapManager.byRomVer(context);
        // Each call resolves one themed color id from a resource name. The returned id is kept
        // only for use in the isApplyGlobalTheme case.
        globalThemeBackResId = NightModeUtils.getGlobalThemeResId(context, globalThemeBackResId, isApplyGlobalTheme, GLOBAL_THEME_SECONDARY_9, "color", "vivo");
        globalThemeTextResId = NightModeUtils.getGlobalThemeResId(context, globalThemeTextResId, isApplyGlobalTheme, GLOBAL_THEME_SECONDARY_1, "color", "vivo");
        globalThemeArrowResId = NightModeUtils.getGlobalThemeResId(context, globalThemeTextResId, isApplyGlobalTheme, GLOBAL_THEME_SECONDARY_1, "color", "vivo");
        globalThemeTickResId = NightModeUtils.getGlobalThemeResId(context, globalThemeTickResId, isApplyGlobalTheme, GLOBAL_THEME_PRIMARY_3, "color", "vivo");
        globalThemeScrollBarResId = NightModeUtils.getGlobalThemeResId(context, globalThemeScrollBarResId, isApplyGlobalTheme, GLOBAL_THEME_SECONDARY_7, "color", "vivo");
        // Stored in dp so onConfigurationChanged can tell a rotation or resize from a theme or
        // night-mode change.
        currentScreenWidth = context.getResources().getConfiguration().screenWidthDp;
        currentScreenHeight = context.getResources().getConfiguration().screenHeightDp;
        // The default cap on popup width. setMaxPopupWidth can replace it later.
        maxWidth = ColorResUtils.getDimensionPixelSize(context, R.dimen.torviria_spinner_popup_maxwidth_rom13_0);
        this.setMaxLines(1);
        this.setEllipsize(TextUtils.TruncateAt.END);

        getResources();
        // The TypedArray is read for text tint, arrow options, bottom padding and entries, and
        // must be recycled only after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VSpinner);
        this.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        this.setClickable(true);
        textColor = ta.getColor(R.styleable.VSpinner_textTint, 0);
        // The local copy shadows the field for the branch below. A textTint of 0 counts as unset
        // and falls through to the default color.
        int textColor = this.textColor;
        if (globalThemeTextResId != 0) {
            int color = ColorResUtils.getColor(mContext, globalThemeTextResId);
            setTextColor(color);
        } else {
            if (textColor == 0) {
                setTextColor(getDefaultTextColor(mContext));
            } else {
                setTextColor(textColor);
            }
        }

        // Arrow visibility, tint and resource come from attributes. The resource defaults to the
        // library's rotating arrow drawable, whose level animateArrow drives.
        isArrowHidden = ta.getBoolean(R.styleable.VSpinner_hideArrow, false);
        arrowDrawableTint = ta.getColor(R.styleable.VSpinner_arrowTint, 0);
        arrowDrawableResId = ta.getResourceId(R.styleable.VSpinner_arrowDrawable, R.drawable.torviria_vspinner_arrow_rotation_rom13_0);
        // A tint of 0 means no tint attribute, so the default arrow color is used.
        // initArrowDrawable ignores this argument when a global theme arrow color exists.
        if (arrowDrawableTint == 0) {
            arrowDrawable = initArrowDrawable(getDefaultArrowColor(mContext));
        } else {
            arrowDrawable = initArrowDrawable(arrowDrawableTint);
        }

        dropDownListPaddingBottom = ta.getDimensionPixelSize(R.styleable.VSpinner_dropDownListPaddingBottom, 0);
        // XML entries become the data source right away. Because selectedIndex starts at 0, the
        // first entry appears as the text.
        final CharSequence[] entries = ta.getTextArray(R.styleable.VSpinner_entries);
        if (entries != null) {
            attachDataSource(Arrays.asList(entries));
        }

        // Recycled after the last attribute read. The arrow is attached only afterwards, when its
        // padding and hidden state are known.
        ta.recycle();
        this.setOnClickListener(this);
        setArrowDrawableOrHide(arrowDrawable);
        TextWeightUtils.setMediumTextWeight(this);
        if (isOverseas()) {
            setTextSize(15f);
        } else {
            setTextSize(13f);
        }

        VersionReporter.reportVersion(this, "5.0.0.4");
    }

    /**
     * Creates the popup once with its style, animation, item click handler, modal flag and dismiss
     * handler. Later calls do nothing, so settings applied elsewhere to mPopup persist between
     * openings.
     */
    private void initPopWindowIfNeed(Context context) {
        if (mPopup == null) {
            mPopup = new ListPopupWindow(context, null, 0, R.style.Vigour_Widget_SpinnerPopup);
            mPopup.setAnimationStyle(R.style.Vigour_SpinnerPopup_Animation_DOWN);
            // On API 23 and below the window animation is turned off. showDropDown repeats this
            // because the height calculation sets a style on every open.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                mPopup.setAnimationStyle(0);
            }
            mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Selection order on a row click: the index, the adapter mark and the
                    // displayed text are updated first. Then this spinner's own listener and the
                    // two AdapterView listeners are notified, and finally the popup closes.
                    selectedIndex = position;
                    mAdapter.setSelectedPosition(position);
                    setTextInternal(mAdapter.getItem(position));
                    if (onSpinnerItemSelectedListener != null) {
                        onSpinnerItemSelectedListener.onItemSelected(VSpinner.this, view, position, id);
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(adapterView, view, position, id);
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(adapterView, view, position, id);
                    }
                    // Dismissing here triggers the dismiss listener, which reports
                    // POPUP_STATE_DISMISS while attached.
                    dismissDropDown();
                }
            });
            // Modal, so the popup takes focus and outside touches close it, as ListPopupWindow
            // defines for modal popups.
            mPopup.setModal(true);
            mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Skipped when detached. onDetachedFromWindow reports its own state and resets
                    // the arrow level directly instead of animating it.
                    if (mIsAttached) {
                        // 收起列表箭头复位
                        if (!isArrowHidden) {
                            animateArrow(false);
                        }
                        // 通知关闭弹窗
                        if (stateListener != null) {
                            stateListener.onStateChanged(POPUP_STATE_DISMISS);
                        }
                    }
                }
            });
        }
    }

    /**
     * Values passed to PopupStateListener.onStateChanged. DISMISS_WHEN_DETACHED is sent only from
     * onDetachedFromWindow.
     */
    public static final int POPUP_STATE_DISMISS = 0;
    public static final int POPUP_STATE_DISMISS_WHEN_DETACHED = 2;
    public static final int POPUP_STATE_SHOW = 1;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before the popup is dismissed below. The dismiss listener then skips its arrow
        // animation and its DISMISS report, and only DISMISS_WHEN_DETACHED is sent.
        mIsAttached = false;
        // 列表箭头复位
        if (arrowAnimator != null && arrowAnimator.isRunning()) {
            arrowAnimator.cancel();
        }
        // Level 0 is the closed arrow position, matching the end level of animateArrow(false).
        if (null != arrowDrawable) {
            arrowDrawable.setLevel(0);
        }
        // 收起弹窗
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            // 通知关闭
            if (stateListener != null) {
                stateListener.onStateChanged(POPUP_STATE_DISMISS_WHEN_DETACHED);
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // True when the screen size in dp differs from the recorded one, as after rotation or a
        // window resize. A night-mode or theme change keeps the size, so it takes the recolor
        // branch.
        boolean isOrientationChanged = newConfig.screenWidthDp != currentScreenWidth || newConfig.screenHeightDp != currentScreenHeight;
        if (!isOrientationChanged) {
            // Size unchanged: the open popup's colors and radius are reapplied. The text color and
            // arrow are then re-resolved from resources, which may now point to night or day
            // values.
            checkFollowColor();
            checkFollowRadius();
            //颜色及资源刷新
            if (globalThemeTextResId != 0) {
                int color = ColorResUtils.getColor(mContext, globalThemeTextResId);
                setTextColor(color);
            } else {
                if (textColor != 0) {
                    setTextColor(textColor);
                } else {
                    setTextColor(getDefaultTextColor(mContext));
                }
            }

            // Applied last, so a color set by setTextTintColor wins over the theme and attribute
            // colors chosen just above.
            if (customTextColor != 0) {
                setTextColor(customTextColor);
            }

            if (arrowDrawableTint == 0) {
                arrowDrawable = initArrowDrawable(getDefaultArrowColor(mContext));
            } else {
                arrowDrawable = initArrowDrawable(arrowDrawableTint);
            }
            setArrowDrawableOrHide(arrowDrawable);
            // The rebuilt arrow starts at level 0. If the list is still open it is set straight to
            // MAX_LEVEL so it keeps pointing in the open direction.
            if (mPopup != null && mPopup.isShowing() && null != arrowDrawable) {
                arrowDrawable.setLevel(MAX_LEVEL);
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        } else {

            // Size changed: the popup is closed without animation and reopened after 100 ms. The
            // reopened popup measures the new anchor position and free space.
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.setAnimationStyle(0);
                mPopup.dismiss();
                // Reopens only if still attached when the delay ends. The recorded size is updated
                // right away, below, not when the popup reopens.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsAttached) {
                            showDropDown();

                        }
                    }
                }, 100);
            }
            // Updated only in this branch, so a theme-only change never moves the baseline used
            // for the next comparison.
            currentScreenWidth = newConfig.screenWidthDp;
            currentScreenHeight = newConfig.screenHeightDp;
        }

    }

    /**
     * Loads and tints a fresh arrow from arrowDrawableResId. A global theme arrow color takes
     * precedence over the given tint. A tint of 0 or Integer.MAX_VALUE leaves the drawable
     * untinted. The method returns null only when no resource id is set, or when getDrawable
     * returns null.
     */
    private Drawable initArrowDrawable(int arrowTintResId) {
        if (globalThemeArrowResId != 0) {
            int arrowIntColor = ColorResUtils.getColor(mContext, globalThemeArrowResId);
            Drawable drawable = mContext.getDrawable(arrowDrawableResId);
            if (drawable != null) {
                // mutate gives this instance its own state. The tint and the animated level then
                // do not leak into other users of the same drawable resource.
                drawable.mutate();
                if (arrowIntColor != Integer.MAX_VALUE && arrowIntColor != 0) {
                    setTint(drawable, arrowIntColor);
                }
            }

            return drawable;
        } else {
            // A resource id of 0 yields no arrow. setArrowDrawableOrHide then removes the compound
            // drawables.
            if (arrowDrawableResId == 0) {
                return null;
            }


            Drawable drawable = mContext.getDrawable(arrowDrawableResId);
            if (drawable != null) {
                drawable.mutate();
                if (arrowTintResId != Integer.MAX_VALUE && arrowTintResId != 0) {
                    setTint(drawable, arrowTintResId);
                }
            }
            return drawable;
        }

    }


    /**
     * Places the arrow at the start in RTL and at the end otherwise, or removes all compound
     * drawables when hidden or null. Padding uses arrowPadding, or the library dimension when it
     * is -1.
     */
    private void setArrowDrawableOrHide(Drawable drawable) {
        if (isArrowHidden || drawable == null) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // With RTL, the left slot holds the arrow, so it still sits after the text in reading
            // order.
            if (isRtl(mContext)) {
                this.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
            if (arrowPadding == -1) {
                setCompoundDrawablePadding(mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_spinner_drawable_padding_rom13_0));
            } else {
                setCompoundDrawablePadding(arrowPadding);
            }

        }
    }

    private int getDefaultTextColor(Context context) {
        return context.getResources().getColor(R.color.torviria_vspinner_item_normal_text_color_rom13_0);

    }

    private int getDefaultArrowColor(Context context) {
        return context.getResources().getColor(R.color.torviria_vspinner_arrow_color_rom13_0);
    }

    /**
     * Also remembered in customTextColor, so the color survives the recoloring done on
     * configuration changes.
     */
    public void setTextTintColor(int color) {
        customTextColor = color;
        setTextColor(color);

    }

    /**
     * Stored so that later arrow swaps or shows keep this gap instead of returning to the default
     * dimension.
     */
    public void setArrowPadding(int paddingPx) {
        arrowPadding = paddingPx;
        setCompoundDrawablePadding(paddingPx);
    }

    public Object getItemAtPosition(int position) {
        return mAdapter.getItem(position);
    }

    /**
     * Reads the adapter at selectedIndex. It needs an adapter to be attached first.
     */
    public Object getSelectedItem() {
        return mAdapter.getItem(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Rebuilds the arrow from the new resource with the current tint, or the default color when no
     * tint is set. The animation then acts on the new drawable.
     */
    public void setArrowDrawable(int resourceId) {
        arrowDrawableResId = resourceId;
        arrowDrawable = initArrowDrawable(arrowDrawableTint == 0 ? getDefaultArrowColor(mContext) : arrowDrawableTint);
        setArrowDrawableOrHide(arrowDrawable);
    }

    /**
     * The drawable is used exactly as passed, with no mutate and no tint.
     */
    public void setArrowDrawable(Drawable drawable) {
        arrowDrawable = drawable;
        setArrowDrawableOrHide(arrowDrawable);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public ListPopupWindow getListPopupWindow() {
        return mPopup;
    }

    /**
     * Forwarded to the adapter. It has no effect until an adapter exists.
     */
    public void setShowDivider(int position, boolean showDivider) {
        if (mAdapter != null) {
            mAdapter.setDividerVisible(position, showDivider);

        }
    }


    /**
     * Stores the adapter and applies the current text colors. It is attached to the popup only
     * when showDropDown calls setAdapterInternal. Unlike attachDataSource, it does not reapply
     * selectedIndex.
     */
    public void setAdapter(SpinnerAdapter adapter) {

        mAdapter = adapter;

        adapter.setTextColor(textColor);
        mAdapter.setCustomTextColor(ColorResUtils.getColor(mContext, globalThemeTextResId));

    }

    /**
     * Set the current selection of the spinner.
     * <p>
     * Calling this method does not call
     * {@link AdapterView.OnItemSelectedListener}.
     *
     * @param position Position to set as selected; lower than adapter count.
     * @throws IllegalArgumentException if position is negative or not lower than the adapter count
     */
    public void setSelection(int position) {
        // Rejects negative positions and positions not below the adapter count. With no adapter,
        // the call is ignored.
        if (mAdapter != null) {
            // Rejects negative positions and positions at or past the count. For example, with 3
            // items, 3 throws and 2 is accepted. The adapter, index and text are then updated
            // without calling any listener.
            if (position < 0 || position >= mAdapter.getCount()) {
                throw new IllegalArgumentException("Position must be lower than adapter count!");
            }
            mAdapter.setSelectedPosition(position);
            selectedIndex = position;
            setTextInternal(mAdapter.getItem(position));
        }
    }

    /**
     * @see #setSelection
     */
    public int getSelectedItemPosition() {
        return selectedIndex;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    /**
     * Both the visible text and the content description come from the same formatted value. With a
     * null formatter, toString is used.
     */
    private void setTextInternal(Object item) {
        if (selectedTextFormatter != null) {
            setText(selectedTextFormatter.format(item));
            setContentDescription(selectedTextFormatter.format(item));
        } else {
            setText(item.toString());
            setContentDescription(item.toString());
        }
    }

    public void setContentDescriptionNewly(CharSequence contentDescription) {
        setContentDescription(contentDescription);
    }

    /**
     * Same checks and effects as setSelection. No listener is called.
     */
    public void setSelectedIndex(int position) {
        if (mAdapter != null) {
            if (position < 0 || position >= mAdapter.getCount()) {
                throw new IllegalArgumentException("Position must be lower than adapter count!");
            }
            mAdapter.setSelectedPosition(position);
            selectedIndex = position;
            setTextInternal(mAdapter.getItem(position));
        }
    }

    /**
     * Clears the adapter mark and sets the index to -1 but leaves the displayed text unchanged.
     */
    public void setNoSelected() {
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(-1);
            selectedIndex = -1;
        }
    }

    /**
     * 设置列表高亮样式
     *
     * @param highLightStyle 高亮样式
     */
    public void setHighlightStyle(int highLightStyle) {
        this.highLightStyle = highLightStyle;
    }

    /**
     * 设置tick颜色
     *
     * @param tickHighlightColor
     */
    public void setTickHighlightColor(int tickHighlightColor) {
        this.tickHighlightColor = tickHighlightColor;
    }

    @Deprecated
    public void addOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Register a callback to be invoked when an item in this AdapterView has
     * been selected.
     *
     * @param listener The callback that will run
     */
    @Deprecated
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Replaces any previous adapter with one built from the list, the current textColor and
     * spinnerTextFormatter. The old selectedIndex is kept if it still fits. For example, index 4
     * with a new 3-item list is left as is, and the text is not changed.
     */
    public SpinnerAdapter attachDataSource(List dataList) {
        mAdapter = new SpinnerAdapter<>(mContext, dataList, textColor, spinnerTextFormatter);
        //设置当前的选中项目
        if (selectedIndex >= 0 && selectedIndex < mAdapter.getCount()) {
            setSelectedIndex(selectedIndex);
        }
        return mAdapter;
    }

    /**
     * Same as the single-list form, with the extra name list passed to the adapter constructor.
     */
    public SpinnerAdapter attachDataSource(List dataList, List<String> appNameList) {
        mAdapter = new SpinnerAdapter<>(mContext, dataList, appNameList, textColor, spinnerTextFormatter);
        //设置当前的选中项目
        if (selectedIndex >= 0 && selectedIndex < mAdapter.getCount()) {
            setSelectedIndex(selectedIndex);
        }
        return mAdapter;
    }

    /**
     * Refreshes the list and recomputes the popup width, capped at maxWidth. It does nothing
     * before the popup has been created by a first open.
     */
    public void notifyDataSourceChanged() {
        if (mAdapter != null && mPopup != null) {
            mAdapter.notifyDataSetChanged();
            mDropDownItemWidth = measureContentWidth(mAdapter);
            mPopup.setWidth(Math.min(mDropDownItemWidth, maxWidth));
            mPopup.setHorizontalOffset(getPaddingStart());
        }

    }

    /**
     * Gives the popup the adapter on every open, so a replaced adapter is used the next time the
     * list opens. The themed text color is reapplied each time.
     */
    private void setAdapterInternal(SpinnerAdapter adapter) {
        if (adapter.getCount() >= 0) {
            mPopup.setAdapter(adapter);
        }
        adapter.setCustomTextColor(ColorResUtils.getColor(mContext, globalThemeTextResId));
    }

    @Override
    public void onClick(View v) {

        // Without an adapter a click does nothing. A disabled spinner also ignores clicks.
        if (mAdapter == null) {
            return;
        }

        if (isEnabled()) {
            initPopWindowIfNeed(mContext);
            // Toggles: a closed popup with items opens. An open popup, or a closed one with zero
            // items, goes to dismissDropDown, which returns early when nothing is showing.
            if (!mPopup.isShowing() && mAdapter.getCount() > 0) {
                showDropDown();
            } else {
                dismissDropDown();
            }
        }
    }

    private static final int MAX_LEVEL = 10000;

    /**
     * 列表收展箭头动效
     */
    private void animateArrow(boolean showList) {
        // Open animates the drawable level from 0 to MAX_LEVEL (10000, the top of the Drawable
        // level range). Close animates from MAX_LEVEL to 0. The rotating arrow drawable maps these
        // levels to its angle.
        int showListStart = 0;
        int showListEnd = MAX_LEVEL;
        int notShowListStart = MAX_LEVEL;
        int notShowListEnd = 0;
        int startLevel = showList ? showListStart : notShowListStart;
        int endLevel = !showList ? notShowListEnd : showListEnd;
        // 初始化动画
        arrowAnimator = ObjectAnimator.ofInt(arrowDrawable, "level", startLevel, endLevel);
        arrowAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        if (animatorUpdateListener != null) {
            arrowAnimator.addUpdateListener(animatorUpdateListener);
        }
        arrowAnimator.start();
    }

    /**
     * Collapse a drop-down if visible.
     */
    public void dismissDropDown() {
        // Ensures mPopup exists before it is read. Calling this before any open is then harmless
        // and returns at the isShowing check.
        initPopWindowIfNeed(mContext);
        if (!mPopup.isShowing()) {
            return;
        }

        if (!isArrowHidden) {
            animateArrow(false);
        }
        mPopup.dismiss();
    }

    public void setPopupStateListener(PopupStateListener listener) {
        stateListener = listener;
    }

    public void addArrowAnimatorListener(ValueAnimator.AnimatorUpdateListener diyAnimatorUpdateListener) {
        animatorUpdateListener = diyAnimatorUpdateListener;
    }

    public void setAnchorView(View anchor) {
        anchorView = anchor;
    }

    public void setVerticalOffset(int offset) {
        verticalOffset = offset;
    }

    public void setHorizontalOffset(int offset) {
        horizontalOffset = offset;
    }

    public void setMaxPopupWidth(int width) {
        maxWidth = width;
    }

    public void setMaxHeightItemCount(float count) {
        maxItemCount = count;
    }

    public void setPopupGravity(int gravity) {
        popupGravity = gravity;
    }

    public void setDropDownGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setPopupWindowAlignStart(boolean start) {
        alignStart = start;
    }

    /**
     * Shows the drop down if not showing already.
     */
    public void showDropDown() {
        // Opens the list only when an adapter with items exists and no popup is showing. The order
        // matters: arrow animation, adapter setup, width and height sizing, offsets and anchor,
        // show, then list and background styling, which need the shown ListView.
        if (mAdapter == null) {
            return;
        }
        initPopWindowIfNeed(mContext);
        if (mPopup.isShowing() || mAdapter.getCount() == 0) {
            return;
        }
        // 展开列表箭头变换
        if (!isArrowHidden) {
            // Starts the open animation before sizing. The sizing only computes popup parameters
            // and does not depend on the arrow.
            animateArrow(true);
        }
        // 设置适配器项目个数
        setAdapterInternal(mAdapter);
        //设置高亮样式
        mAdapter.setMode(highLightStyle);
        // 测量最大宽度
        mDropDownItemWidth = measureContentWidth(mAdapter);
        // Caps the widest item at maxWidth. For example, items measuring 520 px with a 400 px cap
        // give a 400 px popup.
        mDropDownItemWidth = mDropDownItemWidth < maxWidth ? mDropDownItemWidth : maxWidth;
        mPopup.setWidth(mDropDownItemWidth);
        // Chooses up or down, the height, the vertical offset and the animation style, and sets
        // needSpring for use after show.
        calPopHeightPositionAndAnimation(measureContentHeight(mAdapter));

        // Without an explicit offset, the popup lines up with the spinner's padding edge. For
        // example, in LTR with alignStart false, width 300, paddingEnd 20 and a 200 px popup, the
        // offset is 300 - 20 - 200 = 80, so the popup's right edge meets the text end.
        if (horizontalOffset == -1) {
            if (!alignStart) {
                if (isRtl(mContext)) {
                    mPopup.setHorizontalOffset(getPaddingStart());
                } else {
                    mPopup.setHorizontalOffset(getWidth() - getPaddingEnd() - mDropDownItemWidth);
                }
            } else {
                if (isRtl(mContext)) {
                    // RTL with alignStart: the popup's right edge is placed at width minus
                    // paddingStart. For example, width 300, paddingStart 16 and popup 200 give
                    // -200 + 300 - 16 = 84.
                    mPopup.setHorizontalOffset(-mDropDownItemWidth + getWidth() - getPaddingStart());
                } else {
                    mPopup.setHorizontalOffset(getPaddingStart());
                }
            }
        } else {
            mPopup.setHorizontalOffset(horizontalOffset);
        }
        //下拉列表中内容的摆放位置
        if (gravity != NO_GRAVITY) {
            // Applied only when a gravity was set. Otherwise ListPopupWindow keeps its own
            // default.
            mPopup.setDropDownGravity(gravity);
        }
        //设置锚点View
        if (anchorView == null) {
            mPopup.setAnchorView(this);
        } else {
            mPopup.setAnchorView(anchorView);
        }

        // Repeated here because calPopHeightPositionAndAnimation has just set an animation style.
        // Old platforms must end with no animation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mPopup.setAnimationStyle(0);
        }
        // The ListView exists only after show. All list styling below must come after this call.
        mPopup.show();
        // Resets scroll and removes scroll bars, fading edges, the divider and the pressed
        // selector. The adapter's rows draw their own dividers and highlight.
        ListView listView = mPopup.getListView();
        if (listView != null) {

            //设置popWindow的滚动面板位置
            listView.scrollTo(0, 0);
            //去掉滚动面板的滚动条
            listView.setHorizontalScrollBarEnabled(false);

            listView.setVerticalFadingEdgeEnabled(false);
            listView.setHorizontalFadingEdgeEnabled(false);

            //避免弹出窗口出现默认分割线
            listView.setDividerHeight(0);
            listView.setDivider(null);

            //设置item的背景颜色
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // The spring effect is toggled by a reflective setSpringEffect call. It is on only
            // when the content did not fit in the chosen space.
            if (needSpring) {
                ReflectUtils.invokeMethod(listView, "setSpringEffect", new Class[]{boolean.class}, new Object[]{true});
            } else {
                ReflectUtils.invokeMethod(listView, "setSpringEffect", new Class[]{boolean.class}, new Object[]{false});
            }
        }
        // The list's parent is the popup background view. The shadow, colors, corner radius and
        // blur are applied to it.
        if (listView != null && listView.getParent() != null) {
            //设置popWindow的圆角和背景阴影
            View parent = (View) listView.getParent();
            if (parent != null) {
                checkSpaceShadow(parent);
            }

            checkFollowColor();
            checkFollowRadius();
        }

        // The state listener is told about the open only after the popup is fully shown and
        // styled.
        if (stateListener != null) {
            stateListener.onStateChanged(POPUP_STATE_SHOW);
        }
    }

    /**
     * On API 29 and above, sets a tinted thumb and a touch listener that hides the scroll bar on
     * touch down. The bar appears again only after a drag of more than 50 px. Each call replaces
     * the list's previous touch listener.
     */
    private void setVerticalScrollBarThumbDrawable(int vividResId) {
        ListView listView = mPopup.getListView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && listView != null) {
            //设置滚动条颜色
            Drawable drawable = mContext.getDrawable(R.drawable.torviria_vspinner_scroller_bar_vertical_rom13_0);
            if (null != drawable && vividResId != Integer.MAX_VALUE && vividResId != 0) {
                setTint(drawable, vividResId);
            }
            listView.setVerticalScrollbarThumbDrawable(drawable);
            //设置滚动条显示逻辑
            listView.setOnTouchListener(new OnTouchListener() {
                // Y position of the last ACTION_DOWN, kept per listener instance.
                int downY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener returns false so the ListView still gets every event and
                    // scrolls normally.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downY = (int) event.getY();
                        v.setVerticalScrollBarEnabled(false);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        int deltaY = (int) event.getY() - downY;
                        if (Math.abs(deltaY) > 50) {
                            v.setVerticalScrollBarEnabled(true);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Cached after the first successful lookup, so the reflection cost is paid once per spinner.
     */
    private Method isFeatureSupportMethod = null;

    /**
     * Calls a feature-check method found by reflection with SPACE_FEATURE. Any failure, including
     * the class or method being absent, is logged and yields false.
     */
    private boolean isSpaceShadowSupport() {
        boolean isSupport = false;

        try {
            if (isFeatureSupportMethod == null) {
                Class<?> clazz = Class.forName("android.util.FtFeature");
                Method method = clazz.getDeclaredMethod("isFeatureSupport", String.class);
                method.setAccessible(true);
                isFeatureSupportMethod = method;
            }

            // Static method, hence the null receiver. The result is cast to boolean and fails into
            // the catch block if it is not one.
            isSupport = (boolean) isFeatureSupportMethod.invoke(null, SPACE_FEATURE);
        } catch (Exception e) {
            DebugLog.warn(TAG, "isFeatureSupport failed: " + e.toString());
        }

        return isSupport;
    }


    /**
     * 多巴胺新阴影方案
     *
     * @param view
     */
    private void checkSpaceShadow(View view) {
        // Adds the shared layout listener, so the shadow is applied on the background view's next
        // layout and on every layout after it.
        view.addOnLayoutChangeListener(layoutChangeListener);
    }


    /**
     * Returns early until the popup has been shown and its list has a parent. It clears the list
     * background so only the parent's color shows. The parent color, tick color, divider and
     * scroll bar come from the ThemeIconUtils callbacks, and global theme colors override them
     * afterwards.
     */
    private void checkFollowColor() {
        if (mPopup == null) {
            return;
        }
        ListView listView = mPopup.getListView();
        if (listView == null || listView.getParent() == null) {
            return;
        }
        //设置popWindow的圆角和背景阴影
        View popupParent = (View) listView.getParent();
        // Without this, the list's own background would cover the parent color and its rounded
        // corners.
        listView.setBackground(null);
        ThemeIconUtils.applySystemColors(mContext, followColor,
                new ThemeIconUtils.ThemeColorCallback() {
                    @Override
                    public void setViewDefaultColor() {
                        // An explicit tick color wins. Otherwise the highlight color resource is
                        // used.
                        if (tickHighlightColor != 0) {
                            mAdapter.setSelectedColor(tickHighlightColor);
                        } else {
                            mAdapter.setSelectedColor(mContext.getResources().getColor(R.color.torviria_vspinner_highlight_color_rom13_0));
                        }
                        popupParent.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vspinner_menu_background_rom13_0));
                        mAdapter.setDividerColor(mContext.getResources().getColor(R.color.torviria_vspinner_divider_color_rom13_0));
                        setVerticalScrollBarThumbDrawable(mContext.getResources().getColor(R.color.torviria_vspinner_scrollbar_thumbDrawable_color_rom13_0));
                    }

                    @Override
                    public void setSystemColorRom13AndLess(float rom) {

                        if (tickHighlightColor != 0) {
                            mAdapter.setSelectedColor(tickHighlightColor);
                        } else {
                            mAdapter.setSelectedColor(mContext.getResources().getColor(R.color.torviria_vspinner_highlight_color_rom13_0));
                        }
                        popupParent.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vspinner_menu_background_rom13_0));

                        // From version 13.0 up, the system primary color replaces the tick color
                        // when supported and not -1. It even replaces an explicit
                        // tickHighlightColor chosen above.
                        if (rom >= 13.0) {
                            boolean isSystemColorSupported = ThemeIconUtils.isSystemColorSupported();
                            int primaryColor = ThemeIconUtils.getSystemPrimaryColor();
                            if (isSystemColorSupported && primaryColor != -1) {
                                mAdapter.setSelectedColor(primaryColor);
                            }
                        }

                        mAdapter.setDividerColor(mContext.getResources().getColor(R.color.torviria_vspinner_divider_color_rom13_0));
                        setVerticalScrollBarThumbDrawable(mContext.getResources().getColor(R.color.torviria_vspinner_scrollbar_thumbDrawable_color_rom13_0));
                    }

                    @Override
                    public void setSystemColorByDayModeRom14(int[] systemColors) {

                        // In this day-mode callback, entry 2 of the system color array becomes the
                        // tick color and the background is plain white.
                        int tickColor = systemColors[2];
                        mAdapter.setSelectedColor(tickColor);

                        int backgroundColor = Color.WHITE;
                        popupParent.setBackgroundColor(backgroundColor);
                        mAdapter.setDividerColor(mContext.getResources().getColor(R.color.torviria_vspinner_divider_color_rom13_0));
                        setVerticalScrollBarThumbDrawable(mContext.getResources().getColor(R.color.torviria_vspinner_scrollbar_thumbDrawable_color_rom13_0));
                    }

                    @Override
                    public void setSystemColorNightModeRom14(int[] systemColors) {
                        int bgColor = systemColors[5];
                        int tickColor = systemColors[1];
                        mAdapter.setSelectedColor(tickColor);
                        popupParent.setBackgroundColor(bgColor);
                        mAdapter.setDividerColor(mContext.getResources().getColor(R.color.torviria_vspinner_divider_color_rom13_0));
                        setVerticalScrollBarThumbDrawable(mContext.getResources().getColor(R.color.torviria_vspinner_scrollbar_thumbDrawable_color_rom13_0));
                    }
                });

        // Global theme colors are applied after the callback, so they override the background,
        // text, tick and scroll bar colors it set.
        if (globalThemeBackResId != 0) {
            int color = ColorResUtils.getColor(mContext, globalThemeBackResId);
            popupParent.setBackgroundColor(color);
        }

        if (globalThemeTextResId != 0) {
            int color = ColorResUtils.getColor(mContext, globalThemeTextResId);
            mAdapter.setCustomTextColor(color);
        }


        if (globalThemeTickResId != 0) {
            int color = ColorResUtils.getColor(mContext, globalThemeTickResId);
            mAdapter.setSelectedColor(color);
        }

        // Builds a separately tinted thumb from the same drawable resource. It is applied only on
        // API 29 and above, where setVerticalScrollbarThumbDrawable exists.
        if (globalThemeScrollBarResId != 0) {
            int color = ColorResUtils.getColor(mContext, globalThemeScrollBarResId);
            Drawable drawable = mContext.getDrawable(R.drawable.torviria_vspinner_scroller_bar_vertical_rom13_0);
            if (null != drawable && color != Integer.MAX_VALUE && color != 0) {
                setTint(drawable, color);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                listView.setVerticalScrollbarThumbDrawable(drawable);
            }

        }

    }

    /**
     * Picks the popup corner radius and applies it to the list's parent, then blurs that
     * background with the same radius. It needs a shown popup whose list has a parent.
     */
    private void checkFollowRadius() {
        if (mPopup == null) {
            return;
        }
        ListView listView = mPopup.getListView();
        if (listView == null || listView.getParent() == null) {
            return;
        }
        //设置popWindow的圆角和背景阴影
        View popupParent = (View) listView.getParent();
        float backgrundViewRadius = 0.0f;
        // With followRadius, the system fillet level picks the radius: 0 gives 6 dp, 2 gives 24
        // dp, 3 gives 34 dp, and any other level gives 17 dp. Without followRadius, the radius is
        // always 17 dp.
        float radii = ColorResUtils.dp2Px(17);
        if (isOverseas()) {
            float rom = RomVersionUtils.getRomVersion(mContext);
            int normalItemYRadius = 17;
            if (rom < 6) {
                normalItemYRadius = 8;
            }
            backgrundViewRadius = ColorResUtils.dp2Px(normalItemYRadius);
            setPopupBackgroundViewRadius(popupParent, backgrundViewRadius);
        } else {
            if (!followRadius) {
                backgrundViewRadius = ColorResUtils.dp2Px(17);
                setPopupBackgroundViewRadius(popupParent, backgrundViewRadius);
            } else {
                int radius = ThemeIconUtils.getSystemFilletLevel();
                if (radius == 0) {
                    backgrundViewRadius = ColorResUtils.dp2Px(6);
                    setPopupBackgroundViewRadius(popupParent, backgrundViewRadius);
                } else if (radius == 2) {
                    backgrundViewRadius = ColorResUtils.dp2Px(24);
                    setPopupBackgroundViewRadius(popupParent, backgrundViewRadius);
                } else if (radius == 3) {
                    backgrundViewRadius = ColorResUtils.dp2Px(34);
                    setPopupBackgroundViewRadius(popupParent, backgrundViewRadius);
                } else {
                    backgrundViewRadius = ColorResUtils.dp2Px(17);
                    setPopupBackgroundViewRadius(popupParent, ColorResUtils.dp2Px(17));
                }
            }
        }

        // The blur receives the radius truncated to int, so the blurred area's corners follow the
        // rounded background.
        blurPopupBackgroundView((int) backgrundViewRadius);

    }

    /**
     * 获取peopupWindow的父View
     *
     * @return
     */
    private View getAppRootView() {
        // The root of the anchor's view tree, used for its screen position and visible display
        // frame.
        return anchorView == null ? getRootView() : anchorView.getRootView();
    }

    /**
     * 获取弹窗动画
     *
     * @param showTop   显示在顶部
     * @param alignLeft 左对齐
     * @return 弹窗动画id
     */
    private int getAnimationStyle(boolean showTop, boolean alignLeft) {
        // RTL swaps the LEFT and plain variants. For example, showing below in LTR with alignStart
        // true gives alignLeft false, which returns DOWN. The same case in RTL returns DOWN_LEFT.
        if (showTop) {
            if (alignLeft) {
                return isRtl(mContext) ? R.style.Vigour_SpinnerPopup_Animation_UP : R.style.Vigour_SpinnerPopup_Animation_UP_LEFT;
            } else {
                return isRtl(mContext) ? R.style.Vigour_SpinnerPopup_Animation_UP_LEFT : R.style.Vigour_SpinnerPopup_Animation_UP;
            }
        } else {
            if (alignLeft) {
                return isRtl(mContext) ? R.style.Vigour_SpinnerPopup_Animation_DOWN : R.style.Vigour_SpinnerPopup_Animation_DOWN_LEFT;
            } else {
                return isRtl(mContext) ? R.style.Vigour_SpinnerPopup_Animation_DOWN_LEFT : R.style.Vigour_SpinnerPopup_Animation_DOWN;
            }
        }
    }

    /**
     * 计算popup窗口的高度，位置动画
     *
     * @param contentHeight 内容高度
     */
    private void calPopHeightPositionAndAnimation(int contentHeight) {
        //锚点view在屏幕中的位置
        int anchorInScreenTop;
        int anchorInScreenLeft;
        //锚点view的宽高
        int anchorWidth;
        int anchorHeight;
        int anchorPaddingTop;
        int anchorPaddingBottom;

        //对齐方向
        boolean alignLeft;

        // Stays false unless a branch below finds the content taller than the height it gets.
        boolean isSpringEnable = false;
        if (anchorView == null) {
            anchorWidth = getMeasuredWidth();
            anchorHeight = getMeasuredHeight();
            anchorPaddingTop = getPaddingTop();
            anchorPaddingBottom = getPaddingBottom();

            int[] location = new int[2];
            getLocationOnScreen(location);
            anchorInScreenTop = location[1];
            anchorInScreenLeft = location[0];
        } else {
            int[] location = new int[2];

            anchorView.getLocationOnScreen(location);
            anchorInScreenLeft = location[0];
            anchorInScreenTop = location[1];

            anchorWidth = anchorView.getMeasuredWidth();
            anchorHeight = anchorView.getMeasuredHeight();
            anchorPaddingTop = anchorView.getPaddingTop();
            anchorPaddingBottom = anchorView.getPaddingBottom();
        }

        // Measures free space above and below the anchor inside the window's visible display
        // frame.
        Rect displayFrame = new Rect();
        int[] rootviewLocationArray = new int[2];
        getAppRootView().getLocationOnScreen(rootviewLocationArray);

        int[] rootAnchorLocationArray = new int[2];
        rootAnchorLocationArray[0] = anchorInScreenLeft - rootviewLocationArray[0];
        rootAnchorLocationArray[1] = anchorInScreenTop - rootviewLocationArray[1];
        // The expression reduces to the root view's screen top.
        int anchorRootInScreenTop = anchorInScreenTop - (anchorInScreenTop - rootviewLocationArray[1]);

        // Reduces to anchorInScreenTop + anchorHeight, the anchor's bottom on screen. For example,
        // anchor top 500 and height 120 give 620.
        int anchorRootInScreenBottom = rootAnchorLocationArray[1] + anchorHeight + anchorRootInScreenTop;

        int spaceAbove;
        int spaceBelow;
        getAppRootView().getWindowVisibleDisplayFrame(displayFrame);
        // When either frame edge equals one of these values, the frame is not used. Space above is
        // then the anchor's screen top, and space below is the root height minus the anchor's
        // bottom.
        if (displayFrame.top == -100000 || displayFrame.bottom == 100000) {
            spaceAbove = anchorInScreenTop;
            spaceBelow = getAppRootView().getHeight() - anchorHeight - anchorInScreenTop;
        } else {
            // Otherwise, space above is the anchor top minus the frame top, and space below is the
            // frame bottom minus the anchor bottom. For example, anchor 500–620 in a frame 80–2300
            // gives 420 above and 1680 below.
            spaceAbove = anchorRootInScreenBottom - anchorHeight - displayFrame.top;
            spaceBelow = displayFrame.bottom - anchorRootInScreenBottom;
        }

        DebugLog.debug(TAG, "displayFrame:" + displayFrame.toString());
        DebugLog.debug(TAG, "anchorInScreenTop:" + anchorInScreenTop + "anchorInScreenLeft:" + anchorInScreenLeft);
        DebugLog.debug(TAG, "anchorRootInScreenTop:" + rootviewLocationArray[1] + "anchorRootInScreenLeft:" + rootviewLocationArray[0]);
        DebugLog.debug(TAG, "spaceAbove:" + spaceAbove + "spaceBelow:" + spaceBelow);

        // The anchor's padding is added on the side next to the popup. The popup is positioned
        // relative to the padded content, as the offsets below show.
        spaceAbove = spaceAbove + anchorPaddingBottom;
        spaceBelow = spaceBelow + anchorPaddingTop;
        //传入到PopupWindow的高度和Y坐标都需要去掉算上Popup的上下边距
        spaceAbove = spaceAbove - ColorResUtils.dp2Px(28);
        // Both spaces lose 28 dp for the popup's own top and bottom margins, applied just before
        // to spaceAbove too.
        spaceBelow = spaceBelow - ColorResUtils.dp2Px(28);


        // Forced upward opening. The popup height is the smaller of the content height, or the
        // limited height when maxItemCount is set, and the space above minus the top margin
        // dimension. A zero or negative space falls back to WRAP_CONTENT.
        if (popupGravity == Gravity.TOP) {
            int contentLimitedHeight;
            int actualHeight;
            // A fractional row limit shortens the list. contentHeight > contentLimitedHeight then
            // also enables the spring effect, because rows are cut off.
            if (maxItemCount != -1) {
                contentLimitedHeight = measureContentLimitedHeight(mAdapter);
                actualHeight = Math.min(contentLimitedHeight, contentHeight);
                alignLeft = !alignStart;
                mPopup.setAnimationStyle(getAnimationStyle(true, alignLeft));

                // Default placement. ListPopupWindow opens below the anchor, so the offset is
                // negative: padding top - margin - popup height - anchor height. For example, 10 -
                // 24 - 300 - 120 = -434 lifts the popup above the anchor.
                if (verticalOffset == -1) {
                    int popupWindowH = Math.min(actualHeight, spaceAbove - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                    // For example, 300 px of content with 250 px of space and a 24 px margin gives
                    // 226 px, a scrolling list with the spring effect on.
                    if (popupWindowH <= 0) {
                        mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                    } else {
                        mPopup.setHeight(popupWindowH);
                    }
                    // The min() here repeats the height computation above, without the
                    // WRAP_CONTENT fallback.
                    mPopup.setVerticalOffset(anchorPaddingTop - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0) - Math.min(actualHeight, spaceAbove - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0)) - anchorHeight);
                    // True when the rows exceed the space they get, or when the row limit hides
                    // some rows.
                    isSpringEnable = actualHeight > spaceAbove - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0) || contentHeight > contentLimitedHeight;
                } else {

                    // With an explicit verticalOffset, the height is limited by the space above
                    // minus the anchor height and the offset. The offset itself subtracts the
                    // height and anchor height to move the popup above the anchor.
                    int popupWindowH = Math.min(actualHeight, spaceAbove - anchorHeight - verticalOffset);
                    if (popupWindowH <= 0) {
                        mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                    } else {
                        mPopup.setHeight(popupWindowH);
                    }
                    // The height term here uses the margin dimension rather than verticalOffset,
                    // so it can differ from the height set just above.
                    mPopup.setVerticalOffset(verticalOffset - Math.min(actualHeight, spaceAbove - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0)) - anchorHeight);
                    isSpringEnable = actualHeight > spaceAbove - anchorHeight - verticalOffset || contentHeight > contentLimitedHeight;
                }

            } else {
                // Same upward sizing as above without a row limit: the full content height is
                // capped by the space above.
                alignLeft = !alignStart;
                mPopup.setAnimationStyle(getAnimationStyle(true, alignLeft));

                if (verticalOffset == -1) {
                    int popupWindowH = Math.min(contentHeight, spaceAbove - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                    if (popupWindowH <= 0) {
                        mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                    } else {
                        mPopup.setHeight(popupWindowH);
                    }
                    mPopup.setVerticalOffset(anchorPaddingTop - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0) - Math.min(contentHeight, spaceAbove - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0)) - anchorHeight);
                    isSpringEnable = contentHeight > spaceAbove - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0);
                } else {
                    int popupWindowH = Math.min(contentHeight, spaceAbove - anchorHeight - verticalOffset);
                    if (popupWindowH <= 0) {
                        mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                    } else {
                        mPopup.setHeight(popupWindowH);
                    }
                    mPopup.setVerticalOffset(verticalOffset - Math.min(contentHeight, spaceAbove - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0)) - anchorHeight);
                    isSpringEnable = contentHeight > spaceAbove - anchorHeight - verticalOffset;
                }
            }

        } else if (popupGravity == Gravity.BOTTOM) {
            // Forced downward opening. The height is capped by the space below minus the margin
            // dimension, and the offset only moves the popup down by the margin minus the anchor's
            // bottom padding.
            int contentLimitedHeight;
            int actualHeight;
            if (maxItemCount != -1) {
                contentLimitedHeight = measureContentLimitedHeight(mAdapter);
                actualHeight = Math.min(contentLimitedHeight, contentHeight);
                alignLeft = !alignStart;
                mPopup.setAnimationStyle(getAnimationStyle(false, alignLeft));

                if (verticalOffset == -1) {
                    int popupWindowH = Math.min(actualHeight, spaceBelow - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                    if (popupWindowH <= 0) {
                        mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                    } else {
                        mPopup.setHeight(popupWindowH);
                    }
                    // For example, a margin of 24 px and bottom padding of 10 px give an offset of
                    // 14, placing the popup 14 px below the anchor.
                    mPopup.setVerticalOffset(-anchorPaddingBottom + mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                    isSpringEnable = actualHeight > spaceBelow - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0) || contentHeight > contentLimitedHeight;
                } else {
                    int popupWindowH = Math.min(actualHeight, spaceBelow - verticalOffset);
                    if (popupWindowH <= 0) {
                        mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                    } else {
                        mPopup.setHeight(popupWindowH);
                    }
                    // An explicit offset is used unchanged. The height is limited by the space
                    // below minus that offset.
                    mPopup.setVerticalOffset(verticalOffset);
                    isSpringEnable = actualHeight > spaceBelow - verticalOffset || contentHeight > contentLimitedHeight;
                }
            } else {
                alignLeft = !alignStart;
                mPopup.setAnimationStyle(getAnimationStyle(false, alignLeft));

                if (verticalOffset == -1) {
                    int popupWindowH = Math.min(contentHeight, spaceBelow - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                    if (popupWindowH <= 0) {
                        mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                    } else {
                        mPopup.setHeight(popupWindowH);
                    }
                    mPopup.setVerticalOffset(-anchorPaddingBottom + mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                    isSpringEnable = contentHeight > spaceBelow - mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0);
                } else {
                    int popupWindowH = Math.min(contentHeight, spaceBelow - verticalOffset);
                    if (popupWindowH <= 0) {
                        mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                    } else {
                        mPopup.setHeight(popupWindowH);
                    }
                    mPopup.setVerticalOffset(verticalOffset);
                    isSpringEnable = contentHeight > spaceBelow - verticalOffset;
                }
            }

        } else {
            int contentLimitedHeight;
            int actualHeight;
            // Automatic direction. The list opens upward only when there is at least as much room
            // above as below and the content does not fit below. For example, 800 px above, 300 px
            // below, a 24 px margin and 500 px of content open upward, since 500 >= 276.
            if (spaceAbove >= spaceBelow && contentHeight >= spaceBelow - mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0)) {
                if (maxItemCount != -1) {
                    contentLimitedHeight = measureContentLimitedHeight(mAdapter);
                    actualHeight = Math.min(contentLimitedHeight, contentHeight);
                    alignLeft = !alignStart;
                    mPopup.setAnimationStyle(getAnimationStyle(true, alignLeft));

                    if (verticalOffset == -1) {
                        int popupWindowH = Math.min(actualHeight, spaceAbove - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                        if (popupWindowH <= 0) {
                            mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                        } else {
                            mPopup.setHeight(popupWindowH);
                        }
                        mPopup.setVerticalOffset(anchorPaddingTop - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0) - Math.min(actualHeight, spaceAbove - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0)) - anchorHeight);
                        isSpringEnable = actualHeight > spaceAbove - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0) || contentHeight > contentLimitedHeight;
                    } else {

                        int popupWindowH = Math.min(actualHeight, spaceAbove - anchorHeight - verticalOffset);
                        if (popupWindowH <= 0) {
                            mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                        } else {
                            mPopup.setHeight(popupWindowH);
                        }

                        mPopup.setVerticalOffset(verticalOffset - Math.min(actualHeight, spaceAbove - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0)) - anchorHeight);
                        isSpringEnable = actualHeight > spaceAbove - anchorHeight - verticalOffset || contentHeight > contentLimitedHeight;
                    }

                } else {
                    alignLeft = !alignStart;
                    mPopup.setAnimationStyle(getAnimationStyle(true, alignLeft));

                    if (verticalOffset == -1) {
                        int popupWindowH = Math.min(contentHeight, spaceAbove - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                        if (popupWindowH <= 0) {
                            mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                        } else {
                            mPopup.setHeight(popupWindowH);
                        }

                        mPopup.setVerticalOffset(anchorPaddingTop - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0) - Math.min(contentHeight, spaceAbove - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0)) - anchorHeight);
                        isSpringEnable = contentHeight > spaceAbove - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0);
                    } else {
                        int popupWindowH = Math.min(contentHeight, spaceAbove - anchorHeight - verticalOffset);
                        if (popupWindowH <= 0) {
                            mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                        } else {
                            mPopup.setHeight(popupWindowH);
                        }
                        mPopup.setVerticalOffset(verticalOffset - Math.min(contentHeight, spaceAbove - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0)) - anchorHeight);
                        isSpringEnable = contentHeight > spaceAbove - anchorHeight - verticalOffset;
                    }
                }
            } else {
                // Opening downward: more room below, or the content fits below, as with 200 px of
                // content and 276 px free.
                if (maxItemCount != -1) {
                    contentLimitedHeight = measureContentLimitedHeight(mAdapter);
                    actualHeight = Math.min(contentLimitedHeight, contentHeight);
                    alignLeft = !alignStart;
                    mPopup.setAnimationStyle(getAnimationStyle(false, alignLeft));

                    if (verticalOffset == -1) {
                        int popupWindowH = Math.min(actualHeight, spaceBelow - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                        if (popupWindowH <= 0) {
                            mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                        } else {
                            mPopup.setHeight(popupWindowH);
                        }
                        mPopup.setVerticalOffset(-anchorPaddingBottom + mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                        isSpringEnable = actualHeight > spaceBelow - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0) || contentHeight > contentLimitedHeight;
                    } else {
                        int popupWindowH = Math.min(actualHeight, spaceBelow - verticalOffset);
                        if (popupWindowH <= 0) {
                            mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                        } else {
                            mPopup.setHeight(popupWindowH);
                        }
                        mPopup.setVerticalOffset(verticalOffset);
                        isSpringEnable = actualHeight > spaceBelow - verticalOffset || contentHeight > contentLimitedHeight;
                    }

                } else {
                    alignLeft = !alignStart;
                    mPopup.setAnimationStyle(getAnimationStyle(false, alignLeft));

                    if (verticalOffset == -1) {
                        int popupWindowH = Math.min(contentHeight, spaceBelow - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                        if (popupWindowH <= 0) {
                            mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                        } else {
                            mPopup.setHeight(popupWindowH);
                        }
                        mPopup.setVerticalOffset(-anchorPaddingBottom + mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0));
                        isSpringEnable = contentHeight > spaceBelow - mContext.getResources()
                                .getDimensionPixelOffset(R.dimen.torviria_spinner_popup_margin_top_rom13_0);
                    } else {
                        int popupWindowH = Math.min(contentHeight, spaceBelow - verticalOffset);
                        if (popupWindowH <= 0) {
                            mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                        } else {
                            mPopup.setHeight(popupWindowH);
                        }
                        mPopup.setVerticalOffset(verticalOffset);
                        isSpringEnable = contentHeight > spaceBelow - verticalOffset;
                    }
                }
            }
        }

        // Read after mPopup.show() in showDropDown to turn the list's spring effect on or off.
        needSpring = isSpringEnable;
    }

    /**
     * Also updates an existing adapter. A later attachDataSource builds a new adapter and does not
     * set this flag on it here.
     */
    public void setFollowSystemColor(boolean isFollowColor) {
        this.followColor = isFollowColor;
        if (mAdapter != null) {
            mAdapter.followColor = isFollowColor;
        }
    }

    /**
     * Read the next time checkFollowRadius runs, which happens on open or on a theme-only
     * configuration change.
     */
    public void setFollowSystemFillet(boolean isFollowRadius) {
        this.followRadius = isFollowRadius;
    }

    /**
     * @param isFollowColor
     * @see #setFollowSystemColor(boolean isFollowColor);
     */
    @Deprecated
    public void setFollowColor(boolean isFollowColor) {
        this.followColor = isFollowColor;
        if (mAdapter != null) {
            mAdapter.followColor = isFollowColor;
        }
    }

    /**
     * @param isFollowRadius
     * @see #setFollowSystemFillet(boolean isFollowRadius)
     */
    @Deprecated
    public void setFollowRadius(boolean isFollowRadius) {
        this.followRadius = isFollowRadius;
    }

    /**
     * @param colorId
     * @see #setArrowTintColor(int arrowTint)
     */
    @Deprecated
    public void setTintColor(int colorId) {
        // Resolves a color resource id and tints the current arrow. The tint is not stored, so a
        // rebuilt arrow loses it.
        if (arrowDrawable != null && !isArrowHidden) {
            setTint(arrowDrawable, mContext.getResources().getColor(colorId));
        }
    }

    /**
     * 设置箭头颜色
     *
     * @param arrowTint
     */
    public void setArrowTintColor(int arrowTint) {
        // Stored, so arrows rebuilt by setArrowDrawable(int) or on configuration change keep this
        // tint. It is applied now only when an arrow is showing.
        arrowDrawableTint = arrowTint;
        if (arrowDrawable != null && !isArrowHidden) {
            setTint(arrowDrawable, arrowTint);
        }
    }

    /**
     * 隐藏箭头图标
     */
    public void hideArrow() {
        // Removes the compound drawable. animateArrow is also skipped on open and close while
        // hidden.
        isArrowHidden = true;
        setArrowDrawableOrHide(arrowDrawable);
    }

    /**
     * 显示箭头图标
     */
    public void showArrow() {
        isArrowHidden = false;
        setArrowDrawableOrHide(arrowDrawable);
    }

    /**
     * 箭头图标是否隐藏
     *
     * @return isArrowHidden true隐藏， false 不隐藏
     */
    public boolean isArrowHidden() {
        return isArrowHidden;
    }

    /**
     * 设置窗口底部的内间距
     *
     * @param bottomPadding
     */
    public void setDropDownListPaddingBottom(int bottomPadding) {
        dropDownListPaddingBottom = bottomPadding;
    }

    /**
     * 获取窗口底部的内间距
     *
     * @return bottomPadding 底部内间距
     */
    public int getDropDownListPaddingBottom() {
        return dropDownListPaddingBottom;
    }

    /**
     * 设置未选择状态下列表选项的formatter
     *
     * @param itemTextFormatter
     */
    public void setSpinnerTextFormatter(ItemTextFormatter itemTextFormatter) {
        spinnerTextFormatter = itemTextFormatter;
    }

    /**
     * 设置选择后显示内容的formatter
     *
     * @param itemTextFormatter
     */
    public void setSelectedTextFormatter(ItemTextFormatter itemTextFormatter) {
        selectedTextFormatter = itemTextFormatter;
    }

    /**
     * 强制选择某个位置的列表子项
     *
     * @param position 子项位置
     */
    public void performItemClick(int position, boolean needShow) {
        // Selects without calling any selection listener. needShow only opens the popup first, and
        // the popup stays open afterwards.
        if (needShow) {
            showDropDown();
        }
        setSelectedIndex(position);
    }

    /**
     * 强制选择某个位置的列表子项
     *
     * @param position 子项位置
     */
    public void performItemClick(View view, int position, int id) {
        // Opens the list and clicks the row through the ListView. The click reaches the popup's
        // item click handler, which updates the selection, notifies all listeners and dismisses.
        // mPopup is null if the popup was never created, as when no adapter is set.
        showDropDown();
        ListView listView = mPopup.getListView();
        if (listView != null) {
            listView.performItemClick(view, position, id);
        }

    }

    /**
     * Return the callback that will run
     *
     * @return
     */
    public OnItemSelectedListener getOnSpinnerItemSelectedListener() {
        return onSpinnerItemSelectedListener;
    }

    /**
     * Register a callback to be invoked when an item in this AdapterView has
     * been selected.
     *
     * @param listener The callback that will run
     */
    public void setOnSpinnerItemSelectedListener(OnItemSelectedListener listener) {
        this.onSpinnerItemSelectedListener = listener;
    }

    /**
     * Receives POPUP_STATE_SHOW, POPUP_STATE_DISMISS or POPUP_STATE_DISMISS_WHEN_DETACHED.
     */
    public interface PopupStateListener {
        /**
         * Called when an AdapterView's popup has been opened or dismissed.
         *
         * @param state
         */
        void onStateChanged(int state);
    }

    /**
     * Posted to the view's queue, so the rounding runs after the current pass, when the background
     * view has its final size.
     */
    private void setPopupBackgroundViewRadius(View popupBackgrundView, float radii) {
        popupBackgrundView.post(new Runnable() {
            @Override
            public void run() {
                RoundRectPathUtils.setRoundCorner(popupBackgrundView, radii);
            }
        });
    }

    /**
     * On API 21 and above, any drawable is tinted. On older versions, only GradientDrawable is
     * recolored and other drawables are left unchanged.
     */
    private void setTint(Drawable drawable, int tintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setTint(tintColor);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(tintColor);
        }
    }


    /**
     * 计算子项的内容宽度
     *
     * @param adapter item 适配器
     * @return
     */
    private int measureContentWidth(SpinnerAdapter adapter) {
        // Returns the widest measured row. It reuses one convertView per run of equal view types
        // and one FrameLayout parent so that getView can inflate with layout params. An empty
        // adapter yields 0.
        int maxWidth = 0;
        int count = adapter.getCount();
        int width;
        View itemView = null;
        int itemType = 0;
        FrameLayout layout = null;

        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A new view type drops the reused view, so getView never receives a convertView of
            // the wrong type.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (layout == null) {
                layout = new FrameLayout(mContext);
            }

            // The FrameLayout is passed only as the parent for inflation and is never added to any
            // window.
            itemView = adapter.getView(i, itemView, layout);
            int[] size = measureViewWidth(itemView);
            width = size[0];
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * Measures a row unconstrained and returns [width, height]. A row wider than the maxWidth
     * field is re-measured with an AT_MOST limit, so the reported width never exceeds the cap and
     * its height reflects the wrapped text.
     */
    private int[] measureViewWidth(View view) {
        int[] size = new int[2];
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        view.setLayoutParams(params);
        // UNSPECIFIED lets the row report its natural size. Rows without layout params get
        // WRAP_CONTENT in both directions first.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        int averageWidth = view.getMeasuredWidth();
        // This maxWidth is the field. The local of the same name exists only in
        // measureContentWidth.
        if (averageWidth > maxWidth) {
            view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), heightMeasureSpec);
        }
        size[0] = view.getMeasuredWidth();
        size[1] = view.getMeasuredHeight();
        return size;
    }

    /**
     * 计算子项的内容高度
     *
     * @param adapter item 适配器
     * @return
     */
    private int measureContentHeight(SpinnerAdapter adapter) {
        // Sums the measured heights of all rows, giving the full list height before any space or
        // row limit. A fresh FrameLayout parent is used per row.
        int totalHeight = 0;
        int count = adapter.getCount();
        int itemType = 0;
        View itemView = null;

        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            ViewGroup layout = new FrameLayout(mContext);
            itemView = adapter.getView(i, itemView, layout);
            int[] size = measureViewWidth(itemView);
            totalHeight += size[1];
        }
        return totalHeight;
    }

    /**
     * 计算按最大显示条目数限制后的内容高度
     *
     * @param adapter
     * @return
     */
    private int measureContentLimitedHeight(SpinnerAdapter adapter) {
        // Sums row heights up to maxItemCount rows, adding a fraction of the next row for a
        // fractional count. Fewer rows than the limit just give their total.
        int totalHeight = 0;
        int count = adapter.getCount();
        int itemType = 0;
        View itemView = null;
        boolean isLimited = false;
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            ViewGroup layout = new FrameLayout(mContext);
            itemView = adapter.getView(i, itemView, layout);
            int[] size = measureViewWidth(itemView);
            // For example, maxItemCount 4.5 with 100 px rows: rows 0–3 pass i < 3.5 and add 400.
            // At row 4 the else branch adds 100 × 0.5, giving 450, and the loop stops.
            if (i < maxItemCount - 1) {
                totalHeight += size[1];
            } else {
                isLimited = true;
                // With a whole count such as 3, the last row adds its full height: 200 + 100 × (3
                // − 2) = 300.
                totalHeight = (int) (totalHeight + size[1] * (maxItemCount - i));
            }

            if (isLimited) {
                break;
            }
        }

        return totalHeight;
    }

    private int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        } else {
            return color & 16777215 | alpha << 24;
        }
    }

    /**
     * Reads the layout direction from the context's configuration, not from the view. A null
     * context counts as left-to-right.
     */
    private boolean isRtl(Context context) {
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return true;
        }
        return false;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Labels the click action with an expand string and sets a role description extra from a
        // string resource, so screen readers announce the spinner as a list.
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), getResources().getString(R.string.torviria_spinner_expand_rom_13_0)));
        info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", getResources().getString(R.string.torviria_spinner_list_rom_13_0));
    }

    /**
     * 弹窗背景模糊
     *
     * @param radius
     */
    private void blurPopupBackgroundView(int radius) {
        // Blurs the popup background view with a callback carrying the corner radius. The result
        // listener ignores whether the blur was applied.
        BlurEffectCallback blurEffectCallback = new BlurEffectCallback(radius);
        BlurOptions blurOptions = new BlurOptions();
        blurOptions.setCallback(blurEffectCallback);
        // Requires a shown popup whose list has a parent. Callers reach this only from
        // checkFollowRadius after its null checks.
        BlurHelper.applyBlur((View) mPopup.getListView().getParent(), 3, blurOptions, true, true, isApplyGlobalTheme, false, new BlurResultListener() {
            @Override
            public void onBlurResult(boolean didBlur) {
            }
        });
    }

    private boolean isOverseas() {
        return false;
    }
}
