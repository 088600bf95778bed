/*
 * Shows a bottom sheet as a full-size layer inside the host layout rather than in a separate
 * window, and keeps itself GONE until shown. The setters only record the title, image,
 * description, buttons, content and footer in SheetDialogOptions. build() then creates the
 * container and its VBottomSheetBehavior if needed, assembles the title, content and footer inside
 * the sheet, and sets up hover handling on pads. show() makes the layer visible and springs the
 * sheet up from the parent's bottom edge, while cancel() and the behavior's callback drive hiding,
 * divider and handle-bar visibility, footer offset and hover state. Call the setters, then
 * build(), then show().
 */
package com.torviria.widget.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ContextUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.components.divider.VDivider;
import com.torviria.widget.responsive.IResponsive;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.responsive.BaseStateManager;
import com.vivo.springkit.animation.SpringAnimator;
import com.vivo.springkit.animation.StopListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * sheet弹框组件
 * 输入：以下所有方法均为可选方法
 * {@link #setTitle(int) } 标题
 * {@link #setImage(int) } 图标
 * {@link #setFixedFooterView(View) } 底部固定栏
 * {@link #setMainBtn(int, View.OnClickListener) } 标题左按钮
 * {@link #setSecondaryBtn(int, View.OnClickListener) } 标题右按钮
 * {@link #build()} 组装定制布局
 * {@link #setContentView(View)} 设置自定义布局
 * {@link #setState(int)} 设置初始展开高度状态
 * {@link #setCancelable(boolean)} 设置是否可下拉关闭
 * {@link #setDragMode(int)} 设置拖拽模式
 * {@link #getCloseBtn()}获取关闭按钮控件
 * {@link #getMainBtn()}获取标题左按钮控件
 * {@link #getSecondaryBtn()}获取标题右按钮控件
 * {@link #getTitleTextView()}获取标题文字控件
 * {@link #getDescriptionTextView()}获取描述文字控件
 * {@link #getTitleImageView()}获取标题图标控件
 * {@link #getBottomSheet()}获取sheet控件
 * {@link #getContainer()}获取外容器
 * {@link #getTouchOutSide()}获取点击空白区域控件
 * {@link #getTitleDividerView()}获取标题分隔线
 * {@link #setMaxHeight(int)} 设置sheet最大高度
 * {@link #setBackgroundColor(int)} 设置sheet背景色
 */
public class VBottomSheet extends FrameLayout implements IResponsive {
    private static final String TAG = "VBottomSheetDialog";
    /**
     * Recreated on each animated onStart; its update listener feeds the behavior's offset and its
     * end listener settles the sheet.
     */
    private SpringAnimator springShowAnimation;

    private boolean mFollowSystemDarkMode = true;
    /**
     * Used for every inflation, resource, setting and system-service lookup; the constructor keeps
     * the raw context when global theming is enabled and otherwise uses the one returned by
     * ResMapManager.byRomVer.
     */
    private Context mContext;
    /**
     * Read at event time by the outside-tap listener and the accessibility delegate, and given to
     * the behavior as its hideable flag; setCanceledOnTouchOutside(true) also forces it to true.
     */
    boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean canceledOnTouchOutsideSet;
    private boolean mApplyGlobalTheme = false;

    //参数管理类
    private SheetDialogOptions dialogParams;
    /**
     * Assigned only in build(), so before build it stays false and every hover branch in the
     * dispatch methods and the callback is skipped.
     */
    private boolean isPad;
    private HoverManager mHoverManager = new HoverManager();

    /**
     * When false, onTouchEvent consumes every touch and build() attaches the outside-tap cancel
     * listener; set it before build for the listener choice to apply.
     */
    private boolean mOutsideTouchable = false;
    /**
     * Once set, onDividerVisibilityChanged leaves the title divider untouched.
     */
    private boolean mHideDivider = false;
    /**
     * Read by build() and by onVisibilityChanged, which then keep the handle bar hidden.
     */
    private boolean mHideDragView = false;

    /**
     * Drag：当前无法拖拽
     */
    public static final int DRAG_MODE_NONE = 0;

    /**
     * Drag：仅折叠半展开拖拽
     */
    public static final int DRAG_MODE_NORMAL = 1;

    /**
     * Drag：折叠半展开全展开拖拽
     */
    public static final int DRAG_MODE_MORE = 2;
    /**
     * Read by the handle bar's click listener, which toggles states only in DRAG_MODE_NORMAL.
     */
    private int mDragMode = DRAG_MODE_NONE;

    /**
     * The bottom sheet is dragging.
     */
    public static final int STATE_DRAGGING = 1;

    public static final int STATE_SETTLING = 2;

    /**
     *  展示的状态.如果你定制实现的状态达到全面展示时，该状态代表了你定制的全面展示的状态。
     */
    public static final int STATE_EXPANDED = 3;

    /**
     * 默认折叠的状态
     */
    public static final int STATE_COLLAPSED = 4;

    /**
     * 关闭的状态
     */
    public static final int STATE_HIDDEN = 5;

    /**
     * 半展开的状态
     */
    public static final int STATE_HALF_EXPANDED = 6;

    /**
     * Created lazily by ensureContainerAndBehavior; getBehavior() and several setters trigger that
     * creation as a side effect.
     */
    private VBottomSheetBehavior<LinearLayout> behavior;

    private FrameLayout container;

    private CoordinatorLayout coordinator;

    private VCustomRoundRectLayout bottomSheet;
    private VDivider mDividerView;
    private View touchOutSide;

    private View mTitleLayout;
    private ImageView mTitleIv;
    private TextView mTitleTv;
    private TextView mDescriptionTv;
    private ViewGroup mSheetBtnContainer;
    private VHotspotButton mTitleMainBtn;
    private VHotspotButton mTitleSecondaryBtn;
    private VHotspotButton mTitleCloseBtn;
    private VSheetHandleBar mTitleDragView;
    private View mFooterView;

    /**
     * Stays -1 unless setMaxHeight runs before the behavior exists; it is passed to the behavior
     * once, when the behavior is created.
     */
    private int maxHeight = -1;

    private boolean followSystemRadius = true;
    boolean dismissWithAnimation;

    private boolean mIsHiding = false;

    private BaseStateManager mBaseStateManager;

    /**
     * Cached so that a behavior created after the responsive callbacks still receives the latest
     * state.
     */
    private ResponsiveState mResponsiveState;

    public VBottomSheet(@NonNull Context context) {
        this(context, null);
    }

    public VBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DebugLog.log_e("vsheet_5.0.0.5", "new instance");
        // The global-theme check runs twice, once to choose mContext and once to record
        // mApplyGlobalTheme, and both use the constructor's context.
        if (NightModeUtils.isGlobalThemeEnabled(context)) {
            mContext = context;
        } else {
            mContext = ResMapManager.byRomVer(context);
        }
        mApplyGlobalTheme = NightModeUtils.isGlobalThemeEnabled(context);
        dialogParams = new SheetDialogOptions();
        // The whole layer starts hidden; show() and showImmediately() are the only methods here
        // that set it VISIBLE.
        setVisibility(GONE);
        // onConfigurationChanged forwards every configuration to this manager, whether or not dark
        // mode is being followed.
        mBaseStateManager = new BaseStateManager();
        mBaseStateManager.bind(this);

        mBaseStateManager = new BaseStateManager();
        mBaseStateManager.bind(this);
    }


    /**
     * Inflating through mContext makes the inflated views resolve resources from the context
     * chosen in the constructor.
     */
    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    /**
     * A zero id is ignored. The coordinator is used only for layout params and the view is not
     * attached, and coordinator is still null until the container has been created.
     */
    public void setContentView(@LayoutRes int layoutResId) {
          if(layoutResId != 0) {
              dialogParams.customView = getLayoutInflater().inflate(layoutResId, coordinator, false);
          }
    }

    /**
     * Passes 0 as the layout id, so the content placed in the sheet is always the view stored by
     * setContentView.
     */
    public void build(){
        wrapInBottomSheet(0, dialogParams.customView, dialogParams.customLayoutParams);
        // hover重新初始化
        isPad = ResultCallback.isPad();
        // Hover areas are registered only on pads, and only after wrapInBottomSheet has looked up
        // the title buttons and the drag view.
        if (isPad) {
            if (mHoverManager != null) {
                mHoverManager.init(this, mContext);
                // The lists are index-aligned: each button is paired with the size entry at the
                // same index, and the same list is passed for both size arguments.
                List<View> buttons = new ArrayList<>();
                List<Integer> sizeList = new ArrayList<>();
                buttons.add(mTitleCloseBtn);
                buttons.add(mTitleMainBtn);
                buttons.add(mTitleSecondaryBtn);
                sizeList.add(36);
                sizeList.add(36);
                sizeList.add(36);
                mHoverManager.setDragViewHoverArea(mTitleDragView, 60, 20, 8);
                mHoverManager.setButtonsHoverArea(mSheetBtnContainer, buttons, sizeList, sizeList, 8);
            }
        }
    }

    /**
     * Replaces only the view; any layout params stored earlier stay in dialogParams and are used
     * on the next build.
     */
    public void setContentView(View contentView) {
        dialogParams.customView = contentView;
    }

    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        dialogParams.customView = contentView;
        dialogParams.customLayoutParams = params;
    }

    /**
     * Acts only on a change. With no behavior yet, ensureContainerAndBehavior later copies the
     * stored value into setHideable.
     */
    public void setCancelable(boolean cancelable) {
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable;
            if (behavior != null) {
                behavior.setHideable(cancelable);
            }
        }
    }

    public HoverManager getHoverManager() {
        return mHoverManager;
    }

    /**
     * getBehavior() creates the container and behavior if they are missing, so this can run before
     * build().
     */
    public void setDragMode(int dragMode) {
        this.mDragMode = dragMode;
        getBehavior().setDragMode(dragMode);
        switch (dragMode) {
            case DRAG_MODE_NORMAL:
                getBehavior().setPeekHeight(ColorResUtils.dp2px(150));
                break;
            case DRAG_MODE_MORE:
                getBehavior().setPeekHeight(ColorResUtils.dp2px(150));
                // DRAG_MODE_MORE differs from NORMAL only by switching fit-to-contents off; both
                // use a 150 dp peek height.
                getBehavior().setFitToContents(false);
                break;
            case DRAG_MODE_NONE:
            default:
                // NONE and any unknown value fall through to -1, the same peek height the behavior
                // gets when it is created.
                getBehavior().setPeekHeight(-1);
                break;
        }
    }

    /**
     * 默认弹起最高高度为屏幕高度*0.75
     *
     * @param context 上下文
     * @return 最大边界值
     */
    private int getMaxHeight(Context context) {
        // For example, a display 2400 px high gives (int)(2400 × 0.75) = 1800 px.
        return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.75f);
    }

    /**
     * Once the behavior exists, the value goes straight to it and the field is left unchanged.
     */
    public void setMaxHeight(int maxHeight) {
        if (behavior != null) {
            behavior.setMaxHeight(maxHeight);
        } else {
            this.maxHeight = maxHeight;
        }
    }

    public void registerState(int allowedState) {
        getBehavior().setAllowedState(allowedState);
    }

    public void setState(int state) {
        getBehavior().setState(state);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Hover forwarding happens only on pads and never mid-drag; in every case the event still
        // goes through normal dispatch.
        if (!isPad || getBehavior().isDragging()) {
            return super.dispatchGenericMotionEvent(event);
        }

        // Only sources that carry the pointer class bit, such as mouse or touchscreen input, reach
        // the hover manager; getAction() is compared directly against the hover action constants.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int actionMasked = event.getAction();
            switch (actionMasked) {
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    mHoverManager.onHoverEvent(event);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Mirrors dispatchGenericMotionEvent for DOWN, MOVE, UP and CANCEL, feeding the hover
        // manager before normal dispatch.
        if (!isPad || getBehavior().isDragging()) {
            return super.dispatchTouchEvent(event);
        }

        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int actionMasked = event.getAction();
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mHoverManager.onTouch(event);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mBaseStateManager.onConfigurationChanged(newConfig);
        // Refreshes the sheet color, reapplies blur with the same flag choice as onStart, and
        // resets the title colors.
        if (mFollowSystemDarkMode) {
            Resources resources = mContext.getResources();
            if (bottomSheet != null) {
                bottomSheet.refreshColor();
                if (setNightModeBlur) {
                    bottomSheet.setBlur(mBlurEnable, false, mNightModeBlur);
                } else {
                    bottomSheet.setBlur(mBlurEnable, false);
                }
            }
            setColors(resources);
        }
    }

    @Nullable
    @Override
    public Activity getResponsiveSubject() {
        return ContextUtils.getActivity(mContext);
    }

    @Override
    public void onResponsiveLayout(Configuration rawConfig, ResponsiveState responsiveState, boolean virtualDisplay) {
        // Cached for a behavior created later and pushed now when one exists; onBindResponsive
        // does the same.
        mResponsiveState = responsiveState;
        if (behavior != null) {
            behavior.setResponsiveState(mResponsiveState);
        }
    }

    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        mResponsiveState = responsiveState;
        if (behavior != null) {
            behavior.setResponsiveState(mResponsiveState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unless outside touches are enabled, the full-size layer consumes every touch, so views
        // beneath it receive none.
        if (mOutsideTouchable) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * Runs from show() after the layer is visible. It needs bottomSheet, so build() or
     * getBehavior() must have run first, or nothing visible happens.
     */
    protected void onStart() {
        // When the behavior is still in STATE_HIDDEN, for example after an earlier cancel,
        // STATE_COLLAPSED is passed to setAllowedState before the sheet is shown again.
        if (behavior != null && behavior.getState() == STATE_HIDDEN) {
            behavior.setAllowedState(STATE_COLLAPSED);
        }
        if (bottomSheet != null) {
            if (setNightModeBlur) {
                bottomSheet.setBlur(mBlurEnable, false, mNightModeBlur);
            } else {
                bottomSheet.setBlur(mBlurEnable, false);
            }
        }
        if (bottomSheet != null) {
            // If the system animator duration scale is 0, the spring is skipped and the sheet
            // settles and shows at once.
            if (VBottomSheet.this.isAnimatorDurationScaleDisable()) {
                getBehavior().settleAfterShow();
                bottomSheet.setVisibility(VISIBLE);
            } else {
                // Waits for the next layout pass so that the parent height and the sheet's top are
                // final before the start distance is measured.
                bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the animation is set up once per onStart even if more
                        // layout passes follow.
                        bottomSheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // This is the distance from the sheet's laid-out top down to the parent's
                        // bottom edge. For example, a parent 2000 px high with the sheet top at
                        // 1200 gives 800.
                        int startTranslationY = ((View) bottomSheet.getParent()).getHeight() - bottomSheet.getTop();
                        springShowAnimation = new SpringAnimator(bottomSheet, StopListener.SPRING_MODE, 0.0f);
                        springShowAnimation.setFromValue(startTranslationY);
                        springShowAnimation.getSpring().setStiffness(800.0F);
                        springShowAnimation.getSpring().setDamping(1.10f);
                        springShowAnimation.addUpdateListener(new StopListener.UpdateListener() {
                            @Override
                            public void onAnimationUpdate(StopListener animation, float value, float velocity) {
                                // Each frame reports top + value as the behavior's offset. With
                                // the numbers above, the first frame reports 2000, the parent's
                                // bottom edge, and the offset then moves toward the laid-out top
                                // as value falls. The sheet is made visible on the first frame
                                // only.
                                VBottomSheet.this.getBehavior().setCurrentOffset((int) (bottomSheet.getTop() + value));
                                if (bottomSheet.getVisibility() != VISIBLE) {
                                    bottomSheet.setVisibility(VISIBLE);
                                }
                            }
                        });
                            springShowAnimation.addEndListener(new StopListener.EndListener() {
                                @Override
                                public void onAnimationEnd(StopListener animation, boolean canceled, float value, float velocity) {
                                    // Runs whether or not the spring was canceled, so the behavior
                                    // always settles. On pads the drag view is then registered as
                                    // a hover target.
                                    VBottomSheet.this.getBehavior().settleAfterShow();
                                    if (mTitleDragView != null && isPad && mHoverManager != null) {
                                        mHoverManager.addHoverTarget(mTitleDragView);
                                        mHoverManager.refresh();
                                    }
                                }
                            });

                        // Posting delays the start until the current layout callback has returned.
                        bottomSheet.post(new Runnable() {
                            @Override
                            public void run() {
                                springShowAnimation.start();
                            }
                        });
                    }

                });
                // Forces a layout pass so that the one-shot listener above fires even if nothing
                // else requests layout.
                bottomSheet.requestLayout();
            }
        }
    }

    /**
     * Visibility is set before onStart so that the sheet is inside a visible layer when its layout
     * listener fires.
     */
    public void show() {
        setVisibility(VISIBLE);
        onStart();
    }

    /**
     * Needs a built sheet because it dereferences bottomSheet directly. It uses no spring: after
     * the next layout, the offset is set to the sheet's top and the behavior settles.
     */
    public void showImmediately() {
        this.setVisibility(VISIBLE);
        if (this.setNightModeBlur) {
            this.bottomSheet.setBlur(this.mBlurEnable, false, this.mNightModeBlur);
        } else {
            this.bottomSheet.setBlur(this.mBlurEnable, false);
        }

        if (this.behavior != null && this.behavior.getState() == VBottomSheet.STATE_HIDDEN) {
            this.behavior.setAllowedState(VBottomSheet.STATE_COLLAPSED);
        }

        if (this.bottomSheet.getVisibility() != VISIBLE) {
            this.bottomSheet.setVisibility(VISIBLE);
        }

        this.bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomSheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                VBottomSheet.this.getBehavior().setCurrentOffset(bottomSheet.getTop());
                VBottomSheet.this.getBehavior().settleAfterShow();
            }
        });
    }

    /**
     * The first call moves the behavior to STATE_HIDDEN. When the callback then reports
     * STATE_HIDDEN it calls cancel() again, and that call takes the else branch and hides both the
     * sheet and this layer.
     */
    public void cancel() {
        VBottomSheetBehavior<LinearLayout> behavior = getBehavior();
        if (behavior.state != STATE_HIDDEN) {
            behavior.setState(STATE_HIDDEN);
        } else {
            if (!mIsHiding) {
                bottomSheet.setVisibility(INVISIBLE);
                setVisibility(GONE);
            }
        }
    }

    /**
     * Only hides this layer; the behavior's state and the sheet's visibility are left as they are.
     */
    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * Reflects only this layer's visibility, not the sheet's state inside it.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Enabling it also sets cancelable to true by assigning the field, so setHideable on the
     * behavior is not called from here.
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if (canceledOnTouchOutside && !this.cancelable) {
            this.cancelable = true;
        }
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.canceledOnTouchOutsideSet = true;
    }

    /**
     * Lazily creates the container, sheet and behavior on first use; later calls return the same
     * behavior.
     */
    public VBottomSheetBehavior<LinearLayout> getBehavior() {
        if (behavior == null) {
            ensureContainerAndBehavior();
        }
        return behavior;
    }

    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    public void setDismissWithAnimation(boolean dismissWithAnimation) {
        this.dismissWithAnimation = dismissWithAnimation;
    }

    public boolean getDismissWithAnimation() {
        return dismissWithAnimation;
    }

    /**
     * Runs its body once, guarded by container. Everything after the inflate depends on the ids in
     * that layout.
     */
    private FrameLayout ensureContainerAndBehavior() {
        if (container == null) {
            // View.inflate with a non-null root attaches the layout and returns that root, so
            // container refers to this view, and later lookups search its subtree.
            container = (FrameLayout) View.inflate(getContext(), R.layout.torviria_sheet_container_rom14_0, this);
            coordinator = container.findViewById(R.id.coordinator);
            bottomSheet = container.findViewById(R.id.design_bottom_sheet);
            // Clipping to the outline keeps children inside the sheet's background shape.
            bottomSheet.setClipToOutline(true);
            // The outline spot shadow color API exists only from Android P, so older devices keep
            // the default shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bottomSheet.setOutlineSpotShadowColor(mContext.getResources().getColor(R.color.torviria_sheet_shadow_color_rom14_0));
            }

            behavior = VBottomSheetBehavior.from(bottomSheet);
            // Registers the default callback; removeDefaultCallback detaches this same instance.
            behavior.addBottomSheetCallback(bottomSheetCallback);

            // Copies values recorded before the behavior existed, namely cancelable, maxHeight and
            // any cached responsive state.
            behavior.setHideable(cancelable);
            behavior.setMaxHeight(maxHeight);
            behavior.setPeekHeight(-1);
            if (mResponsiveState != null) {
                behavior.setResponsiveState(mResponsiveState);
            }
            behavior.setExpandedMode(0);
            // The title views do not exist yet at this point, so only the null-checked parts of
            // setColors have any effect.
            setColors(mContext.getResources());
            bottomSheet.refreshColor();
        }
        return container;
    }

    private View wrapInBottomSheet(int layoutResId, View content, ViewGroup.LayoutParams params) {
        ensureContainerAndBehavior();
        CoordinatorLayout coordinator = container.findViewById(R.id.coordinator);
        // The inflate branch runs only for a non-zero id with no content view, and build() always
        // passes 0.
        if (layoutResId != 0 && content == null) {
            content = getLayoutInflater().inflate(layoutResId, coordinator, false);
        }

        initTitleLayout();
        // The sheet is emptied and refilled in a fixed order: title, then content, then footer.
        // The title layout is reused across builds because initTitleLayout creates it only once.
        bottomSheet.removeAllViews();
        if (mTitleLayout != null) {
            bottomSheet.addView(mTitleLayout);
        }
        if (null == params) {
            // With a footer and no explicit params, the content gets weight 1.0, so it fills the
            // leftover height and the footer stays after it.
            if (dialogParams.contentView != null) {
                LinearLayout.LayoutParams curParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
                bottomSheet.addView(content, curParams);
            } else {
                bottomSheet.addView(content);
            }
        } else {
            bottomSheet.addView(content, params);
        }

        // The footer is remembered in mFooterView so that onSlide can translate it.
        if (dialogParams.contentView != null) {
            mFooterView = dialogParams.contentView;
            bottomSheet.addView(mFooterView);
        }

        // With outside touches enabled, no tap listener is attached, and touchOutSide stays null
        // unless it was set by an earlier build.
        if (!mOutsideTouchable) {
            touchOutSide = coordinator.findViewById(R.id.touch_outside);
            touchOutSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags and the layer's visibility are checked at tap time, so later
                    // changes take effect without rebuilding.
                    if (cancelable && (getVisibility() == VISIBLE)) {
                        if (canceledOnTouchOutside) {
                            cancel();
                        }
                    }
                }
            });
        }


        // Handle accessibility events
        ViewCompat.setAccessibilityDelegate(
                bottomSheet,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View host, @NonNull AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        // cancelable is read each time node info is built, so the dismiss action
                        // follows the current value.
                        if (cancelable) {
                            info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                            info.setDismissable(true);
                        } else {
                            info.setDismissable(false);
                        }
                    }

                    @Override
                    public boolean performAccessibilityAction(View host, int action, Bundle args) {
                        // An accessibility dismiss follows the same cancel() path as the close
                        // button.
                        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && cancelable) {
                            cancel();
                            return true;
                        }
                        return super.performAccessibilityAction(host, action, args);
                    }
                });

        // Consuming every touch on the sheet keeps taps from reaching the outside-tap view beneath
        // it.
        bottomSheet.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Consume the event and prevent it from falling through
                        return true;
                    }
                });
        return container;
    }

    /**
     * Reads behavior directly, so call it only after getBehavior(), build() or a setter has
     * created the behavior.
     */
    public void removeDefaultCallback() {
        behavior.removeBottomSheetCallback(bottomSheetCallback);
    }

    private void initTitleLayout() {
        // A title view set through setTitleView replaces the generated one, and the lookups below
        // are then skipped, so the title getters return null.
        if (dialogParams.closeButtonView != null) {
            if(mTitleLayout == null) {
                mTitleLayout = dialogParams.closeButtonView;
            }
        } else {
            if(mTitleLayout == null){
                // The image-left layout is used when an icon, an image resource or a description
                // is set; otherwise titleStyle picks the left or center layout.
                if (dialogParams.icon ==null && dialogParams.gravity ==0 && dialogParams.description == null) {
                    if(dialogParams.titleStyle == 0) {
                        // With titleStyle 0, the left layout is chosen only when both a main
                        // button (image or mainButtonStyle) and a secondary button (mainButtonIcon
                        // or imageGravity) are set. For example, a main button alone gives the
                        // center layout.
                        if ((dialogParams.image != null || dialogParams.mainButtonStyle != 0) && (dialogParams.mainButtonIcon != null || dialogParams.imageGravity != 0)) {
                            mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                        } else {
                            mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                        }
                    }else if(dialogParams.titleStyle == Gravity.START |
                                                dialogParams.titleStyle == Gravity.LEFT){
                        mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                    }else{
                        mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                    }
                } else{
                    // Only this layout looks up mTitleIv and mDescriptionTv, so with the other
                    // layouts those fields stay null.
                    mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_image_left_rom14_0, null, false);
                    mTitleIv = mTitleLayout.findViewById(R.id.sheet_dialog_title_image);
                    ReflectUtils.setNightMode(mTitleIv, 0);
                    mDescriptionTv = mTitleLayout.findViewById(R.id.sheet_dialog_title_description);
                    ReflectUtils.setNightMode(mDescriptionTv, 0);
                    TextWeightUtils.setLightTextWeight(mDescriptionTv);
                }
            }
            // These lookups run on every build against the same mTitleLayout, so the fields stay
            // bound to the views of the first inflation.
            mSheetBtnContainer = mTitleLayout.findViewById(R.id.sheet_btn);
            mTitleDragView = mTitleLayout.findViewById(R.id.drag_hot);
            if(mHideDragView) {
                mTitleDragView.setVisibility(View.GONE);
            }
            // Tapping the handle in DRAG_MODE_NORMAL switches between collapsed and expanded; in
            // other modes or other states it does nothing.
            mTitleDragView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mDragMode == DRAG_MODE_NORMAL) {
                        if(getBehavior().getState() == STATE_COLLAPSED) {
                            getBehavior().animateToState(STATE_EXPANDED);
                        } else if(getBehavior().getState() == STATE_EXPANDED){
                            getBehavior().animateToState(STATE_COLLAPSED);
                        }
                    }
                }
            });
            // The handle bar gets the behavior here, and onStateChanged keeps its state in step.
            mTitleDragView.setBehavior(getBehavior());
            mDividerView = mTitleLayout.findViewById(R.id.divider);
            mDividerView.setFollowColor(false);
            // The divider color is replaced only when the ROM version is at least 15.0; otherwise
            // the layout's color stays.
            if(RomVersionUtils.getRomVersion(mContext) >= 15.0f) {
                mDividerView.setDividerColor(mContext.getResources().getColor(R.color.torviria_sheet_divider_color_rom15_0));
            }
            mTitleMainBtn = mTitleLayout.findViewById(R.id.sheet_dialog_main_button);
            mTitleSecondaryBtn = mTitleLayout.findViewById(R.id.sheet_dialog_secondary_button);
            mTitleCloseBtn = mTitleLayout.findViewById(R.id.sheet_dialog_close_button);
            mTitleTv = mTitleLayout.findViewById(R.id.sheet_dialog_title);
            TextWeightUtils.setHeavyTextWeight(mTitleTv);
            ReflectUtils.setNightMode(mTitleTv, 0);
            setNightMode(mTitleCloseBtn, 0);
            // setColors resets this same background on creation and on configuration changes.
            mTitleCloseBtn.setBackgroundResource(R.drawable.torviria_sheet_exit_rom14_0);
            // The default close action cancels only while visible; setCloseButtonClickListener
            // replaces this listener.
            mTitleCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getVisibility() == VISIBLE) {
                        cancel();
                    }
                }
            });
            mTitleCloseBtn.setContentDescription(getContext().getString(R.string.torviria_sheet_button_roledescription_rom14_0));
            // The drag handle's description comes from an explicit content description first, then
            // the title, and otherwise is left unset.
            if (mTitleDragView != null) {
                if (dialogParams.contentDescription != null) {
                    mTitleDragView.setContentDescription(dialogParams.contentDescription);
                } else {
                    if (dialogParams.title != null) {
                        mTitleDragView.setContentDescription(dialogParams.title);
                    }
                }
            }

            if (dialogParams.title != null) {
                if (mTitleTv != null) {
                    mTitleTv.setText(dialogParams.title);
                }
            }
            if (dialogParams.description != null) {
                if (mDescriptionTv != null) {
                    mDescriptionTv.setText(dialogParams.description);
                }
            }
            // If both an icon drawable and an image resource are set, the resource is applied
            // afterwards and replaces the background.
            if (dialogParams.icon != null) {
                if (mTitleIv != null) {
                    mTitleIv.setVisibility(VISIBLE);
                    mTitleIv.setBackground(dialogParams.icon);
                }
            }
            if (dialogParams.gravity != 0) {
                if (mTitleIv != null) {
                    mTitleIv.setVisibility(VISIBLE);
                    mTitleIv.setBackgroundResource(dialogParams.gravity);
                }
            }
            // Both main-button setters lead here. When both are set, the resource from
            // mainButtonStyle is applied second and wins. The listener is read from dialogParams
            // at click time.
            if (dialogParams.image != null) {
                if (mTitleMainBtn != null) {
                    mTitleMainBtn.setVisibility(VISIBLE);
                    mTitleMainBtn.setBackground(dialogParams.image);
                    mTitleMainBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogParams.mainButtonListener != null) {
                                dialogParams.mainButtonListener.onClick(VBottomSheet.this);
                            }
                        }
                    });
                }
            }
            if (dialogParams.mainButtonStyle != 0) {
                if (mTitleMainBtn != null) {
                    mTitleMainBtn.setVisibility(VISIBLE);
                    mTitleMainBtn.setBackgroundResource(dialogParams.mainButtonStyle);
                    mTitleMainBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogParams.mainButtonListener != null) {
                                dialogParams.mainButtonListener.onClick(VBottomSheet.this);
                            }
                        }
                    });
                }
            }

            // Same pattern as the main button: mainButtonIcon first, then imageGravity, with
            // secondaryButtonListener read at click time.
            if (dialogParams.mainButtonIcon != null) {
                if (mTitleSecondaryBtn != null) {
                    mTitleSecondaryBtn.setVisibility(VISIBLE);
                    mTitleSecondaryBtn.setBackground(dialogParams.mainButtonIcon);
                    mTitleSecondaryBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogParams.secondaryButtonListener != null) {
                                dialogParams.secondaryButtonListener.onClick(VBottomSheet.this);
                            }
                        }
                    });
                }
            }

            if (dialogParams.imageGravity != 0) {
                if (mTitleSecondaryBtn != null) {
                    mTitleSecondaryBtn.setVisibility(VISIBLE);
                    mTitleSecondaryBtn.setBackgroundResource(dialogParams.imageGravity);
                    mTitleSecondaryBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogParams.secondaryButtonListener != null) {
                                dialogParams.secondaryButtonListener.onClick(VBottomSheet.this);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Calls View.setNightMode(int) through reflection; any failure, including the method not
     * existing, is silently ignored.
     */
    private void setNightMode(View view, int mode) {
        try {
            Class<?> clazz = Class.forName("android.view.View");
            Method method = clazz.getDeclaredMethod("setNightMode", int.class);
            method.setAccessible(true);
            method.invoke(view, mode);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the level-1 radius unless followSystemRadius is set and the ROM version is at least
     * 14.0. In that case fillet levels 0–3 pick their own dimension and any other level falls back
     * to level 1.
     */
    public int getSystemRadius() {
        int cornerRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
        if (followSystemRadius && RomVersionUtils.getRomVersion(mContext) >= 14.0f) {
            int level = ThemeIconUtils.getSystemFilletLevel();
            switch (level) {
                case 0:
                    cornerRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
                    break;
                case 1:
                    cornerRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
                    break;
                case 2:
                    cornerRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2_rom13_5);
                    break;
                case 3:
                    cornerRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3_rom13_5);
                    break;
                default:
                    cornerRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
                    break;
            }
        }
        return cornerRadius;
    }

    /**
     * Any exception, such as a null drawable, falls back to the stock sheet background with top
     * corners rounded by radius.
     */
    private Drawable getRadiusDrawable(BitmapDrawable bgd, int radius) {
        try {
            Bitmap bitmap = bgd.getBitmap();
            return new BitmapDrawable(mContext.getResources(), getRoundBitmap(bitmap, radius));
        } catch (Exception e1) {
            DebugLog.logW(TAG, "Exception in clip drawable...");
            GradientDrawable background = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0);
            // GradientDrawable radii come in x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the top two corners are rounded.
            background.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
            return background;
        }
    }

    /**
     * A null bitmap gives null, which getRadiusDrawable then wraps in a BitmapDrawable without
     * throwing.
     */
    private Bitmap getRoundBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The output starts fully transparent at the source's size; only the painted path will
        // receive pixels.
        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        float r = 0;
        Path path = new Path();

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        // The path runs along the top edge with arcs of the given radius at the top corners and
        // square bottom corners; r is 0, so it adds nothing to any coordinate.
        path.moveTo(r + radius, r);
        path.lineTo(r + width - radius, r);
        path.arcTo(new RectF(r + width - radius * 2, r, r + width, r + radius * 2), -90f, 90f);
        path.lineTo(r + width, r + height);
        path.lineTo(r, r + height);
        path.lineTo(r, r + radius);
        path.arcTo(new RectF(r, r, r + radius * 2, r + radius * 2), -90f, -90f);
        path.close();
        canvas.drawPath(path, paint);
        // With SRC_IN, the source bitmap is kept only where the path was already painted, which
        // clips it to the shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return roundBitmap;
    }

    /**
     * Blur flags are read only when the sheet is shown or the configuration changes, so set them
     * before show().
     */
    private boolean mBlurEnable = true;
    private boolean setNightModeBlur = false;
    private boolean mNightModeBlur = false;

    public void setBlurEnable(boolean blurEnable) {
        mBlurEnable = blurEnable;
    }

    /**
     * Marks the night-mode value as explicit, which switches every setBlur call to the
     * three-argument form.
     */
    public void setNightModeBlur(boolean blur) {
        setNightModeBlur = true;
        mNightModeBlur = blur;
    }

    /**
     * Used instead of the generated title on the next build; the generated layout is then never
     * inflated.
     */
    public void setTitleView(View view) {
        dialogParams.closeButtonView = view;
    }
    /**
     * Stores the same field as setFooterView.
     */
    @Deprecated
    public void setFixedFooterView(View view) {
        dialogParams.contentView = view;
    }

    public void setFooterView(View view) {
        dialogParams.contentView = view;
    }

    /**
     * The resource-id overloads resolve the string immediately through mContext; titleStyle is
     * compared against 0, Gravity.START and Gravity.LEFT in initTitleLayout.
     */
    public void setTitle(int title) {
        dialogParams.title = mContext.getString(title);
    }

    public void setTitle(String title) {
        dialogParams.title = title;
    }

    public void setTitle(int title, int titleStyle) {
        dialogParams.title = mContext.getString(title);
        dialogParams.titleStyle = titleStyle;
    }

    public void setTitle(String title, int titleStyle) {
        dialogParams.title = title;
        dialogParams.titleStyle = titleStyle;
    }

    public void setDescription(int description) {
        dialogParams.description = mContext.getString(description);
    }

    public void setDescription(String description) {
        dialogParams.description = description;
    }

    /**
     * The resource form is stored in mainButtonStyle and the drawable form in image; both share
     * mainButtonListener.
     */
    public void setMainBtn(int mainButtonStyle,OnClickListener listener) {
        this.dialogParams.mainButtonStyle = mainButtonStyle;
        this.dialogParams.mainButtonListener = listener;
    }

    public void setMainBtn(Drawable mainButtonIcon, OnClickListener listener) {
        this.dialogParams.image = mainButtonIcon;
        this.dialogParams.mainButtonListener = listener;
    }

    /**
     * The resource form is stored in imageGravity and the drawable form in mainButtonIcon; both
     * share secondaryButtonListener.
     */
    public void setSecondaryBtn(int imageGravity, OnClickListener listener) {
        this.dialogParams.imageGravity = imageGravity;
        this.dialogParams.secondaryButtonListener = listener;
    }

    public void setSecondaryBtn(Drawable secondaryButtonIcon, OnClickListener listener) {
        this.dialogParams.mainButtonIcon = secondaryButtonIcon;
        this.dialogParams.secondaryButtonListener = listener;
    }
    /**
     * The resource form goes to gravity and the drawable form to icon; either one selects the
     * image-left title layout.
     */
    public void setImage(int gravity) {
        this.dialogParams.gravity = gravity;
    }

    public void setImage(Drawable icon) {
        this.dialogParams.icon = icon;
    }

    /**
     * There is no way to turn this back off; it must be called before build() to skip the
     * outside-tap listener.
     */
    public void setOutsideTouchable() {
        mOutsideTouchable = true;
    }

    /**
     * The title getters return null until build() has run, and also when a custom title view was
     * supplied.
     */
    public VHotspotButton getMainBtn() {
        return mTitleMainBtn;
    }

    public VHotspotButton getSecondaryBtn() {
        return mTitleSecondaryBtn;
    }

    public VHotspotButton getCloseBtn() {
        return mTitleCloseBtn;
    }

    public TextView getTitleTextView() {
        return mTitleTv;
    }

    public TextView getDescriptionTextView() {
        return mDescriptionTv;
    }

    public ImageView getTitleImageView() {
        return mTitleIv;
    }

    public LinearLayout getBottomSheet() {
        return bottomSheet;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public View getTouchOutSide() {
        return touchOutSide;
    }

    public VDivider getTitleDividerView() {
        return mDividerView;
    }

    public void setFollowSystemDarkMode(boolean followSystemDarkMode) {
        mFollowSystemDarkMode = followSystemDarkMode;
    }

    /**
     * Creates the sheet if needed and builds a mutated copy of the stock background, so other
     * users of that drawable keep their color. The corners use the current system radius.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (bottomSheet == null) {
            ensureContainerAndBehavior();
        }
        setNightMode(bottomSheet, 0);
        int radius = getSystemRadius();
        GradientDrawable background = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0).mutate();
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
        background.setColor(color);
        bottomSheet.setBackground(background);
    }

    /**
     * Chosen at compile time for a BitmapDrawable argument; the bitmap is copied into a
     * top-rounded bitmap using the current system radius.
     */
    public void setBackgroundDrawable(BitmapDrawable drawable) {
        if (bottomSheet == null) {
            ensureContainerAndBehavior();
        }
        setNightMode(bottomSheet, 0);
        int radius = getSystemRadius();
        bottomSheet.setBackground(getRadiusDrawable(drawable, radius));
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        if (bottomSheet == null) {
            ensureContainerAndBehavior();
        }
        setNightMode(bottomSheet, 0);
        bottomSheet.setBackground(drawable);
    }

    /**
     * getBehavior() already creates the sheet, so the null check after it always finds bottomSheet
     * set. getSystemRadius picks up the flag on its next call.
     */
    public void setFollowSystemRadius(boolean followSystemRadius) {
        this.followSystemRadius = followSystemRadius;
        getBehavior().setFollowSystemRadius(followSystemRadius);
        if (bottomSheet == null) {
            ensureContainerAndBehavior();
        }
        bottomSheet.setFollowSystemRadius(followSystemRadius);
    }

    /**
     * Only touches views that exist. Resetting the close button background replaces any tinted
     * drawable set through setCloseButtonColor.
     */
    private void setColors(Resources res) {
        if (mTitleTv != null) {
            mTitleTv.setTextColor(res.getColor(R.color.torviria_sheet_text_title_color_rom14_0));
        }
        if (mDescriptionTv != null) {
            mDescriptionTv.setTextColor(res.getColor(R.color.torviria_sheet_text_description_color_rom14_0));
        }
        if (mTitleDragView != null) {
            mTitleDragView.setBackground(res.getDrawable(R.drawable.torviria_sheet_handle_bar_rom14_0));
        }

        if (mTitleCloseBtn != null) {
            mTitleCloseBtn.setBackground(res.getDrawable(R.drawable.torviria_sheet_exit_rom14_0));
        }
    }

    /**
     * Has effect only after build() has bound the close button.
     */
    public void hideCloseButton() {
        if (mTitleCloseBtn != null){
            mTitleCloseBtn.setVisibility(View.GONE);
        }
    }

    public void hideTitleDividerWhenScroll() {
        mHideDivider = true;
    }

    /**
     * Must be called before build(); onVisibilityChanged also reads it and keeps the handle
     * hidden.
     */
    public void hideTitleDragView() {
        mHideDragView = true;
    }

    /**
     * Needs a built title. The given listener runs first, then the sheet cancels if visible,
     * replacing the default close action.
     */
    public void setCloseButtonClickListener(final View.OnClickListener listener) {
        if (mTitleCloseBtn != null) {
            mTitleCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    if (getVisibility() == VISIBLE) {
                        cancel();
                    }
                }
            });
        }
    }

    /**
     * Loads the stock close icon, tints it and sets it as the button background; later setColors
     * calls replace it.
     */
    public void setCloseButtonColor(int color) {
        if (mTitleCloseBtn != null) {
            VectorDrawable drawable = (VectorDrawable) mContext.getResources().getDrawable(R.drawable.torviria_sheet_exit_rom14_0);
            if (drawable != null) {
                drawable.setTint(color);
                mTitleCloseBtn.setBackground(drawable);
            }
        }
    }



    /**
     * Default behavior callback, registered when the behavior is created, that keeps the title,
     * footer and hover state in step with the sheet.
     */
    private VBottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new VBottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onDividerVisibilityChanged(boolean displayed) {
                    // INVISIBLE rather than GONE keeps the divider's space, so the title height
                    // does not change while scrolling.
                    if(mDividerView != null && !mHideDivider) {
                        if(displayed) {
                            mDividerView.setVisibility(View.VISIBLE);
                        } else {
                            mDividerView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onSettled() {
                    // Hover is switched off on pads once the sheet settles.
                    if (isPad) {
                        mHoverManager.setHoverEnabled(false);
                    }
                }

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int state) {
                    // Reaching STATE_HIDDEN calls cancel(), which then finds the hidden state and
                    // hides the views.
                    if (state == STATE_HIDDEN) {
                        cancel();
                    }
                    if(mTitleDragView != null) {
                        mTitleDragView.setState(state);
                    }
                    // On pads each state change re-registers the drag view as a hover target, and
                    // hover is disabled while dragging.
                    if (isPad && mHoverManager != null) {
                        mHoverManager.addHoverTarget(mTitleDragView);
                        mHoverManager.refresh();
                        if (state == STATE_DRAGGING) {
                            mHoverManager.setHoverEnabled(false);
                        }
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset, int newCurrentOffset, int oldCurrentOffset) {
                    // With getCollapsedOffset() at 400 and halfExpandedOffset at 900, offset 600
                    // gives translation 400 − 600 = −200. Offsets above 900 stay at −500, and
                    // offsets at or below 400 reset it to 0.
                    if (mFooterView != null) {
                        if (newCurrentOffset > getBehavior().getCollapsedOffset() && newCurrentOffset <= getBehavior().halfExpandedOffset) {
                            mFooterView.setTranslationY(getBehavior().getCollapsedOffset() - newCurrentOffset);
                        } else if (newCurrentOffset > getBehavior().halfExpandedOffset) {
                            mFooterView.setTranslationY(getBehavior().getCollapsedOffset() - getBehavior().halfExpandedOffset);
                        } else {
                            mFooterView.setTranslationY(0);
                        }
                    }
                }

                @Override
                public void onVisibilityChanged(@NonNull View bottomSheet, boolean isVisible) {
                    // The handle bar is shown only when the sheet is visible and
                    // hideTitleDragView() was not called.
                    if (mTitleDragView != null) {
                        if (isVisible && !mHideDragView) {
                            mTitleDragView.setVisibility(VISIBLE);
                        } else {
                            mTitleDragView.setVisibility(INVISIBLE);
                        }
                    }
                }
            };

    /**
     * True only when the global animator duration scale parses to 0. A missing or unparsable
     * setting throws inside the try and counts as false.
     */
    private boolean isAnimatorDurationScaleDisable() {
        String scale = Settings.Global.getString(mContext.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE);
        try {
            if (Float.parseFloat(scale) == 0.0f) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when accessibility is enabled and touch exploration is on.
     */
    boolean isTalkBackOpen() {
        AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * Textual form of the zero scale that isAnimatorDurationScaleDisable detects by parsing the
     * setting as a float.
     */
    private static final String ANIMATION_OFF_VALUE = "0";
    /**
     * Same value the code passes to setPeekHeight on creation and for DRAG_MODE_NONE.
     */
    private static final int DEFAULT_PEEK_HEIGHT = -1;
}
