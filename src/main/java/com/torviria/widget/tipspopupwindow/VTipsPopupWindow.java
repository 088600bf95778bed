/*
 * Shows a tip bubble with an arrow as a PopupWindow placed next to an anchor view, as either a
 * text tip built by setTipsText or a tool tip. Placement runs through showAtAnchor, which picks
 * drop-down offsets and clamps the scroll height from the arrow gravity, then into the
 * showAsDropDown override. That override gates on the mAnimating and mDismissing flags and
 * registers a window-attach listener. When the popup attaches, the listener grabs the popup's root
 * view, builds an arrow-shaped outline for tool tips and starts a scale-and-fade enter animation
 * from the arrow tip. dismiss plays the reverse animation before the real dismiss, and detaching
 * the anchor or the window skips the animation.
 */
package com.torviria.widget.tipspopupwindow;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.RoundRectPathUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;

import java.lang.reflect.Method;

public class VTipsPopupWindow extends PopupWindow {

    /**
     * Distance from the popup's side edge to the arrow tip for corner gravities; showAtAnchor,
     * showWithMaxWidth and computeArrowTopPoint all assume this same value, so changing one place
     * alone moves the arrow off the anchor's centre.
     */
    private static final int ARROW_MARGIN = ColorResUtils.dpToPx(28);

    /**
     * Extra shift of the arrow tip along its edge, applied in applyArrowOffset; it stays at the
     * default 0 unless assigned.
     */
    private int arrowOffset;

    /**
     * 容器布局，用于包含提示窗口的内容和箭头。
     */
    private VTipsContainer mContainer = null;

    /**
     * 提示布局，包含实际显示的提示内容。
     */
    private VTipsLayout mTipsLayout = null;

    /**
     * The popup's own root view, the parent of mContainer, captured in onWindowAttached; the
     * animations and the outline act on it, and it stays null until the first attach.
     */
    private View mPopupView;

    /**
     * 箭头的方向，使用重力常量来指示。
     */
    private int mArrowGravity = Gravity.TOP;

    /**
     * Holder that setTipsContentView empties and refills; its background drawable is faded in step
     * with the popup during both animations.
     */
    private RelativeLayout mContentLayout = null;

    /**
     * Click handler that setTipsText gives the close button; when null the button runs the
     * animated dismiss instead.
     */
    private View.OnClickListener mCloseListener;

    /**
     * Remembered so a later setTipsText builds its close button with the current visibility.
     */
    private boolean mCloseIconVisible = true;

    private ViewTreeObserver mTreeObserver = null;

    private ViewTreeObserver.OnWindowAttachListener mWindowAttachListener = null;

    /**
     * True from the moment a show call is accepted until the enter animation ends or is cancelled;
     * while it is set, the show overrides ignore further show requests.
     */
    private boolean mAnimating = false;

    /**
     * Set by dismiss and cleared when the exit animation finishes, so repeated dismiss calls
     * during the exit do not start a second animation.
     */
    private boolean mDismissing = false;

    /**
     * Holder of the views built by setTipsText; showWithMaxWidth needs it and fails on a null
     * holder, while showAtAnchor only uses it for the height clamp.
     */
    private TipsViewHolder mViewWrap;

    private boolean mFollowSystemColor = true;

    private boolean mFollowSystemRadius = true;

    /**
     * 提示类型：0 为文本提示，1 为工具提示。
     */
    private int mTipType = -1;

    private Context mContext;

    /**
     * Fixed maximum width for the tip text from the two-argument constructor; -1 means none, and
     * setTipsText then leaves the text view's own maximum in place.
     */
    private int mMaxWidth = -1;

    /**
     * Upper bound for the title width in showWithMaxWidth, set in the constructor to 438dp on
     * large screens and 312dp otherwise.
     */
    private int mMaxWidthLimit;

    /**
     * 是否显示在第二个显示屏上。
     */
    private boolean mSecondaryDisplay = false;

    /**
     * 基础高度，用于限制提示内容的最大高度。
     */
    private int mBaseHeight = ColorResUtils.dpToPx(184);

    private boolean mAnimationDisabled = false;

    /**
     * Registered by setupOutline, so it only runs for outlined tool tips on Android 14 and later,
     * and it reruns on every layout of the popup view.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
            // Both light-source methods are looked up by reflection on View. If either lookup or
            // call throws, the catch applies a dimension-based elevation and, on Android 9 and
            // later, a fixed spot-shadow colour, and logs the error.
            try {
                Class viewClass = Class.forName("android.view.View");
                Method setLightSourceGeometry = viewClass.getMethod("setLightSourceGeometry", float.class, float.class, float.class, float.class);
                Method setLightSourceAlpha = viewClass.getMethod("setLightSourceAlpha", float.class, float.class);
                // The elevation depends on whether the constructor detected a secondary display.
                view.setElevation(mSecondaryDisplay ? 150.0f : 208.0f);
                setLightSourceGeometry.setAccessible(true);
                setLightSourceGeometry.invoke(view, 0.0f, 0.0f, 10000.0f, 2650.0f);
                setLightSourceAlpha.setAccessible(true);
                setLightSourceAlpha.invoke(view, 0.0f, 0.13f);
                view.invalidate();
            } catch (Exception e) {
                view.setElevation(ColorResUtils.getDimenPx(mContext, R.dimen.torviria_vtipspopupwindow_elevation_rom14_0));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    view.setOutlineSpotShadowColor(Color.parseColor("#64000000"));
                }
                DebugLog.e("VTipsPopupWindow", "setLightSourceGeometry: ", e);
            }
        }
    };

    /**
     * Added to the anchor by showAtAnchor so that removing the anchor from its window closes the
     * popup at once, with no exit animation.
     */
    private final View.OnAttachStateChangeListener mAttachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {

        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Removing itself first means the listener does not stay attached to the anchor after
            // the popup is gone.
            view.removeOnAttachStateChangeListener(this);
            dismissImmediately();
        }
    };

    /**
     * Runs on the main looper. A message with what 0 starts the animated dismiss, and dismiss
     * removes pending what-0 messages, so a queued request cannot fire again after dismissal has
     * begun.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the container and caches its tips layout and content holder for later calls. Size is
     * wrap-content in both directions, touches outside the popup reach the window, and the popup
     * never takes focus. Animation style 0 turns off the window animation, so only this class's
     * own animations play.
     */
    public VTipsPopupWindow(Context context) {
        DebugLog.i("vtipspopupwindow_5.0.0.3", "new instance");
        mContext = context;
        // Checked once here; only the elevation chosen in mLayoutChangeListener reads the result.
        mSecondaryDisplay = isOnSecondaryDisplay(context);
        mContainer = new VTipsContainer(context);
        mTipsLayout = mContainer.getVTips();
        mContentLayout = mContainer.getVTipsContent();
        mTipsLayout.setContentBackground();
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(false);
        setContentView(mContainer);
        setAnimationStyle(0);

        mMaxWidthLimit = ColorResUtils.dpToPx(ResultCallback.isLargeScreen() ? 438 : 312);
    }

    public VTipsPopupWindow(Context context, int maxWidth) {
        this(context);
        mMaxWidth = maxWidth;
    }

    /**
     * Returns true only on Android 11 and later, when ResultCallback reports support and the first
     * display from DisplayManager has id 1. Any exception, such as an empty display array, is
     * swallowed and gives false.
     */
    private boolean isOnSecondaryDisplay(Context context) {
        boolean isSecondaryDisplaySupported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                isSecondaryDisplaySupported = ResultCallback.isSecondaryDisplaySupported() && displayManager.getDisplays(null)[0].getDisplayId() == 1;
            } catch (Exception ignored) {
            }
        }
        return isSecondaryDisplaySupported;
    }

    /**
     * The container gets the flag now, and setTipsContentView passes it again so a later content
     * view keeps the setting.
     */
    public void setFollowSystemColor(boolean follow) {
        mFollowSystemColor = follow;
        mContainer.setFollowSystemColor(follow);
    }

    /**
     * Replaces the content with the given view and pushes the current tip type and holder into the
     * container. For type 0 the popup gets a transparent background and zero elevation. For type 1
     * it gets elevation from a dimension resource and a background that depends on the platform.
     * Any other type, including the initial -1, leaves background and elevation untouched. Both
     * typed branches hide the container from accessibility.
     */
    public View setTipsContentView(View view) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view);
        mContainer.setTipType(mTipType);
        mContainer.setViewWrap(mViewWrap);
        if (mTipType == 0) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setElevation(0f);
            disableAccessibility();
        } else if (mTipType == 1) {
            // On Android 14 and later the tool tip gets a solid background colour, because
            // setupOutline clips it to the arrow shape.
            if (shouldUseOutline()) {
                setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0)));
            } else {
                // Below Android 14 the ColorDrawable keeps its colour value but overrides draw to
                // paint only a transparent rectangle, so the colour itself is never drawn.
                setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_shadow_color_rom_14_0)) {
                    @Override
                    public void draw(Canvas canvas) {
                        final Rect r = getBounds();
                        Paint paintTransparent=new Paint();
                        paintTransparent.setColor(Color.TRANSPARENT);
                        canvas.drawRect(r, paintTransparent);
                    }
                });
            }
            setElevation(ColorResUtils.getDimenPx(mContext, R.dimen.torviria_vtipspopupwindow_elevation_rom14_0));
            disableAccessibility();
        }
        mContainer.setFollowSystemColor(mFollowSystemColor);
        mContainer.setFollowSystemRadius(mFollowSystemRadius);
        return view;
    }

    /**
     * Hides the container and all its descendants from accessibility services. For tool tips the
     * title is instead announced by sendAccessibilityAnnouncement.
     */
    public void disableAccessibility() {
        mContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * 显示提示信息在指定的锚点视图上。
     *
     * @param anchorView 锚点视图，提示将相对于此视图显示。
     * @param x          X轴偏移量，调整提示的水平位置。
     * @param y          Y轴偏移量，调整提示的垂直位置。
     */
    public void showAtAnchor(View anchorView, int x, int y) {
        // Converts the arrow gravity into offsets for showAsDropDown, which places the popup
        // relative to the anchor's bottom-left corner. For example, with Gravity.TOP, a 100 px
        // anchor and 300 px content, the x offset is (100 - 300) / 2 = -100, which centres the
        // popup under the anchor. With Gravity.BOTTOM, a 48 px anchor, 120 px content and a 10 px
        // arrow, the y offset is -178, which lifts the popup above the anchor. The caller's x and
        // y are added last. Any unlisted gravity gives 0, 0.
        anchorView.addOnAttachStateChangeListener(mAttachStateListener);
        int anchorWidth = anchorView.getMeasuredWidth();
        int anchorHeight = anchorView.getMeasuredHeight();
        int paddingHorizontal;
        int paddingVertical;
        Size contentSize = getContentSize();
        switch (mArrowGravity) {
            // The arrow edge faces the anchor, so Gravity.TOP puts the popup below the anchor and
            // Gravity.LEFT puts it to the anchor's right.
            case Gravity.TOP -> {
                paddingVertical = 0;
                paddingHorizontal = (-contentSize.getWidth() + anchorWidth) / 2;
            }
            case Gravity.BOTTOM -> {
                paddingVertical = -anchorHeight - contentSize.getHeight() - getArrowHeight();
                paddingHorizontal = (-contentSize.getWidth() + anchorWidth) / 2;
            }
            case Gravity.LEFT -> {
                paddingHorizontal = anchorWidth;
                paddingVertical = -(contentSize.getHeight() + anchorHeight) / 2;
            }
            case Gravity.RIGHT -> {
                paddingHorizontal = -(contentSize.getWidth() + getArrowHeight());
                paddingVertical = -(contentSize.getHeight() + anchorHeight) / 2;
            }
            // The corner cases keep the arrow over the anchor's centre. For TOP|LEFT the arrow
            // sits ARROW_MARGIN from the popup's left edge, and the offset anchorWidth / 2 -
            // ARROW_MARGIN moves that point to anchorWidth / 2. For TOP|RIGHT the arrow sits at
            // width - ARROW_MARGIN, and the negated offset lands it at the same spot.
            case Gravity.TOP | Gravity.LEFT -> {
                paddingVertical = 0;
                paddingHorizontal = anchorWidth / 2 - ARROW_MARGIN;
            }
            case Gravity.TOP | Gravity.RIGHT -> {
                paddingVertical = 0;
                paddingHorizontal = (contentSize.getWidth() - anchorWidth / 2 - ARROW_MARGIN) * -1;
            }
            case Gravity.BOTTOM | Gravity.LEFT -> {
                paddingVertical = -anchorHeight - contentSize.getHeight() - getArrowHeight();
                paddingHorizontal = anchorWidth / 2 - ARROW_MARGIN;
            }
            case Gravity.BOTTOM | Gravity.RIGHT -> {
                paddingVertical = -anchorHeight - contentSize.getHeight() - getArrowHeight();
                paddingHorizontal = (contentSize.getWidth() - anchorWidth / 2 - ARROW_MARGIN) * -1;
            }
            default -> {
                paddingVertical = 0;
                paddingHorizontal = 0;
            }
        }

        if (isRtl(mContext)) {
            // In right-to-left layouts the horizontal offset is moved left by one more anchor
            // width.
            paddingHorizontal -= anchorWidth;
        }

        // Height clamp, only when a text holder exists. The space below the anchor and above it is
        // capped at mBaseHeight + 10dp + arrow height, and adjusted by y. If the content is taller
        // than the space on its side, the scroll view's height is cut to that space minus a title
        // allowance.
        if (mViewWrap != null && mViewWrap.getRootView() != null) {
            int[] locationOnScreen = new int[2];
            int[] bounds = new int[]{anchorView.getMeasuredWidth(), anchorView.getMeasuredHeight()};
            anchorView.getLocationOnScreen(locationOnScreen);
            Rect location = new Rect();
            anchorView.getRootView().getWindowVisibleDisplayFrame(location);
            int[] rootViewLocation = new int[2];
            anchorView.getRootView().getLocationOnScreen(rootViewLocation);
            // Anchor position relative to its root view. top is then just the root view's screen
            // y, so bottom works out to the anchor's bottom edge in screen coordinates.
            int[] location1 = new int[]{locationOnScreen[0] - rootViewLocation[0], locationOnScreen[1] - rootViewLocation[1]};
            int top = locationOnScreen[1] - (locationOnScreen[1] - rootViewLocation[1]);
            int bottom = location1[1] + bounds[1] + top;
            // Example at density 2 with a 16 px arrow: the cap is 368 + 20 + 16 = 404. With 300 px
            // free below the anchor and y = 0 this is 300, and content taller than 280 is cut to
            // 300 - (84 + 16) = 200 px.
            int availableHeightBottom = Math.min((mBaseHeight + ColorResUtils.dpToPx(10) + getArrowHeight()), location.bottom - bottom) - y;
            int availableHeightTop = Math.min((mBaseHeight + ColorResUtils.dpToPx(10) + getArrowHeight()), bottom - bounds[1] - location.top) + y;
            ViewGroup.LayoutParams layoutParams = mViewWrap.getRootView().getLayoutParams();
            // Reset to wrap-content before the checks, so a clamp from an earlier show does not
            // carry over when there is now enough room.
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT; // 默认值，WRAP_CONTENT
            mViewWrap.getRootView().setLayoutParams(layoutParams);
            switch (mArrowGravity) {
                case Gravity.BOTTOM, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT -> {
                    int titleHeight = ColorResUtils.dpToPx(42) + getArrowHeight();
                    if (mViewWrap.getContainerLayout() != null) {
                        titleHeight += mViewWrap.getContainerLayout().getMeasuredHeight();
                    }
                    if (getContentSize().getHeight() > availableHeightTop - ColorResUtils.dpToPx(10)) {
                        layoutParams.height = availableHeightTop - titleHeight;
                        mViewWrap.getRootView().setLayoutParams(layoutParams);
                        // The popup sits above the anchor here, so the y offset is recomputed from
                        // the new content size to keep its bottom against the anchor.
                        paddingVertical = -anchorHeight - getContentSize().getHeight() - getArrowHeight();
                    }
                }
                case Gravity.LEFT, Gravity.RIGHT -> {
                    int titleHeight = ColorResUtils.dpToPx(52) + getArrowHeight();
                    if (mViewWrap.getContainerLayout() != null) {
                        titleHeight += mViewWrap.getContainerLayout().getMeasuredHeight();
                    }
                    // A side arrow centres the popup on the anchor vertically, so it may use the
                    // space both above and below the anchor plus the anchor's height.
                    if (getContentSize().getHeight() > availableHeightBottom + availableHeightTop + bounds[1] - ColorResUtils.dpToPx(20)) {
                        layoutParams.height = availableHeightBottom + availableHeightTop + bounds[1] - titleHeight;
                        mViewWrap.getRootView().setLayoutParams(layoutParams);
                        paddingVertical = -(getContentSize().getHeight() + anchorHeight) / 2;
                    }
                }
                case Gravity.TOP, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT -> {
                    int titleHeight = ColorResUtils.dpToPx(42) + getArrowHeight();
                    if (mViewWrap.getContainerLayout() != null) {
                        titleHeight += mViewWrap.getContainerLayout().getMeasuredHeight();
                    }
                    if (getContentSize().getHeight() > availableHeightBottom - ColorResUtils.dpToPx(10)) {
                        layoutParams.height = availableHeightBottom - titleHeight;
                        mViewWrap.getRootView().setLayoutParams(layoutParams);
                    }
                }
                default -> {
                }
            }
        }
        showAsDropDown(anchorView, paddingHorizontal + x, paddingVertical + y);
    }

    /**
     * 显示带指定最大宽度的锚点视图。
     *
     * @param anchorView 用作锚点的视图。
     * @param x          X坐标偏移量。
     * @param y          Y坐标偏移量。
     */
    public void showWithMaxWidth(View anchorView, int x, int y) {
        // 获取锚点视图在窗口中的位置和尺寸
        int[] anchorLocation = new int[2];
        // Sets the title's maximum width from the room beside the anchor, 24dp from each window
        // edge, capped by mMaxWidthLimit, minus the value the holder stores as arrow gravity (65dp
        // from setTipsText), then calls showAtAnchor. It needs a holder from setTipsText, and an
        // unlisted gravity leaves the maximum width unchanged.
        int[] anchorSize = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        anchorSize[0] = anchorView.getMeasuredWidth();
        anchorSize[1] = anchorView.getMeasuredHeight();

        // 计算可用宽度
        int availableWidthLeft = anchorLocation[0] - ColorResUtils.dpToPx(24);
        // Space right of the anchor. Example: root width 1080, anchor at x 100 with width 80, 24dp
        // = 48 px gives 1080 - 100 - 80 - 48 = 852, while the left space is 100 - 48 = 52.
        int availableWidthRight = anchorView.getRootView().getMeasuredWidth() - anchorLocation[0] - anchorSize[0] - ColorResUtils.dpToPx(24);

        // 根据箭头方向设置标题视图的最大宽度
        switch (mArrowGravity) {
            case Gravity.LEFT -> {
                int desiredWidth = Math.min(availableWidthRight - getArrowHeight(), mMaxWidthLimit);
                mViewWrap.getTitleView().setMaxWidth(desiredWidth - mViewWrap.getArrowGravity());
            }
            case Gravity.RIGHT -> {
                int desiredWidth = Math.min(availableWidthLeft - getArrowHeight(), mMaxWidthLimit);
                mViewWrap.getTitleView().setMaxWidth(desiredWidth - mViewWrap.getArrowGravity());
            }
            case Gravity.TOP | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT -> {
                // A left-corner popup begins ARROW_MARGIN left of the anchor's centre and extends
                // right, so it may use the right space plus half the anchor plus ARROW_MARGIN.
                int desiredWidth = Math.min(availableWidthRight + anchorSize[0] / 2 + ARROW_MARGIN, mMaxWidthLimit);
                mViewWrap.getTitleView().setMaxWidth(desiredWidth - mViewWrap.getArrowGravity());
            }
            case Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.RIGHT -> {
                int desiredWidth = Math.min(availableWidthLeft + anchorSize[0] / 2 + ARROW_MARGIN, mMaxWidthLimit);
                mViewWrap.getTitleView().setMaxWidth(desiredWidth - mViewWrap.getArrowGravity());
            }
            case Gravity.BOTTOM -> {
                // A centred popup is limited by the narrower side: with the numbers above, min(52,
                // 852) * 2 + 80 = 184 before the cap.
                int desiredWidth = Math.min(Math.min(availableWidthLeft, availableWidthRight) * 2 + anchorSize[0], mMaxWidthLimit);
                mViewWrap.getTitleView().setMaxWidth(desiredWidth - mViewWrap.getArrowGravity());
            }
            case Gravity.TOP -> {
                int desiredWidth = Math.min(Math.min(availableWidthLeft, availableWidthRight) * 2 + anchorSize[0], mMaxWidthLimit);
                mViewWrap.getTitleView().setMaxWidth(desiredWidth - mViewWrap.getArrowGravity());
            }
        }

        // 显示提示窗口
        showAtAnchor(anchorView, x, y);
    }

    /**
     * 设置文本布局监听器，以动态调整提示视图和图标视图的布局。
     */
    private void setupTextLayoutListener() {
        // Adds a listener to the current title view; each setTipsText call builds a new title
        // view, so listeners do not pile up on one view.
        if (mViewWrap == null) {
            return;
        }
        mViewWrap.getTitleView().addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) -> {
            // When the title wraps to several lines the icon aligns to the top; on one line it is
            // centred vertically. The listener changes the layout params in place and calls no
            // layout request.
            if (mViewWrap.getTitleView().getLineCount() > 1) {
                ((LinearLayout.LayoutParams) mViewWrap.getIconView().getLayoutParams()).gravity = Gravity.TOP;
            } else {
                ((LinearLayout.LayoutParams) mViewWrap.getIconView().getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            }
        });
    }

    /**
     * 调整按钮布局，以适应标题视图的宽度。
     */
    private void adjustButtonLayout() {
        // Runs before each accepted show, and only when the holder has a container layout. All
        // three views are measured with no size limit. If the message and action views, plus a
        // 10dp gap, are wider than the title, they are stacked vertically; otherwise they share
        // one row.
        if (mViewWrap == null) {
            return;
        }

        LinearLayout containerLayout = mViewWrap.getContainerLayout();
        if (containerLayout != null) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mViewWrap.getTitleView().measure(widthMeasureSpec, heightMeasureSpec);
            mViewWrap.getMessageView().measure(widthMeasureSpec, heightMeasureSpec);
            mViewWrap.getActionView().measure(widthMeasureSpec, heightMeasureSpec);

            // 如果消息和操作按钮宽度之和加上间距大于标题宽度，则调整布局为垂直方向
            if (mViewWrap.getMessageView().getMeasuredWidth() + mViewWrap.getActionView().getMeasuredWidth() + ColorResUtils.dpToPx(10) > mViewWrap.getTitleView().getMeasuredWidth()) {
                containerLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams actionLayoutParams = (LinearLayout.LayoutParams) mViewWrap.getActionView().getLayoutParams();
                actionLayoutParams.setMarginStart(0); // 设置按钮的起始边距为0
                // In the stacked layout the message gets 12dp of bottom padding only when the
                // action view is visible, so a hidden action leaves no gap.
                if (mViewWrap.getActionView().getVisibility() == View.VISIBLE) {
                    mViewWrap.getMessageView().setPadding(0, 0, 0, ColorResUtils.dpToPx(12));
                }
                mViewWrap.getActionView().setLayoutParams(actionLayoutParams);
            } else {
                // 否则使用水平方向布局
                containerLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams actionLayoutParams = (LinearLayout.LayoutParams) mViewWrap.getActionView().getLayoutParams();
                actionLayoutParams.setMarginStart(ColorResUtils.dpToPx(10)); // 设置按钮的起始边距为10dp
                mViewWrap.getMessageView().setPadding(0, 0, 0, ColorResUtils.dpToPx(16));
                mViewWrap.getActionView().setLayoutParams(actionLayoutParams);
            }
        }
    }

    /**
     * 设置提示文本。
     * @param text 要显示的提示文本。
     * @return TipsViewHolder 包含提示视图的包装对象。
     */
    public TipsViewHolder setTipsText(CharSequence text) {
        // mTipType must be set before setTipsContentView, which reads it. Each call builds a new wrap
        // and view; without a close listener, the close button runs the animated dismiss.
        mTipType = 0;
        // Inflates without a parent, so the view takes its size from the content holder once
        // setTipsContentView adds it.
        View tipsView = LayoutInflater.from(mContext).inflate(mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0), null, false);
        TextView tipsText = tipsView.findViewById(R.id.tips_text);
        View scrollView = tipsView.findViewById(R.id.scroll_view);
        if (mMaxWidth != -1) {
            // 如果设置了最大宽度，则使用该宽度
            tipsText.setMaxWidth(mMaxWidth);
        }
        TextWeightUtils.setNormalTextWeight(tipsText);
        ImageButton tipsImage = tipsView.findViewById(R.id.tips_img);
        if (mCloseListener != null) {
            tipsImage.setOnClickListener(mCloseListener);
        } else {
            tipsImage.setOnClickListener(v -> dismiss());
        }
        tipsImage.setVisibility(mCloseIconVisible ? View.VISIBLE : View.GONE);
        mViewWrap = new TipsViewHolder();
        mViewWrap.setTipsView(tipsView);
        mViewWrap.setIconView(tipsImage);
        mViewWrap.setTitleView(tipsText);
        mViewWrap.setRootView(scrollView);
        mViewWrap.setArrowGravity(ColorResUtils.dpToPx(65));
        // 设置文本内容
        if (tipsText != null) {
            // The text is set after the holder is filled; a layout lacking the tips_text id skips
            // this line and leaves the text empty.
            tipsText.setText(text);
        }
        // 设置文本布局监听器
        setupTextLayoutListener();
        // 应用按钮颜色
        ColorTintUtils.tintButton(tipsImage);
        // setTipsContentView runs last so it sees tip type 0 and the new holder.
        setFocusable(false);
        setTipsContentView(tipsView);
        return mViewWrap;
    }

    /** Shows or hides the close button of the text tip, now and for later setTipsText calls. */
    public void setCloseIconVisible(boolean visible) {
        mCloseIconVisible = visible;
        if (mViewWrap != null && mViewWrap.getIconView() != null) {
            mViewWrap.getIconView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both arrow getters return 0 when there is no tips layout, and the offset and height maths
     * then treat the arrow as having no size.
     */
    public int getArrowWidth() {
        if (mTipsLayout != null) {
            return mTipsLayout.getArrowWidth();
        }
        return 0;
    }

    public int getArrowHeight() {
        if (mTipsLayout != null) {
            return mTipsLayout.getArrowHeight();
        }
        return 0;
    }

    /**
     * 设置箭头的重力方向。
     * @param gravity 箭头的重力方向；START/END 相关的方向会按布局方向转换为 LEFT/RIGHT。
     */
    public void setArrowGravity(int gravity) {
        // Relative gravities are resolved against the context's layout direction, so START becomes
        // RIGHT in right-to-left layouts. Plain LEFT and RIGHT values are not equal to START and
        // END and go to the default branch unchanged. The popup and its tips layout are always
        // given the same value.
        switch (gravity) {
            case Gravity.START -> {
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.RIGHT;
                    mTipsLayout.setArrowGravity(Gravity.RIGHT);
                } else {
                    mArrowGravity = Gravity.LEFT;
                    mTipsLayout.setArrowGravity(Gravity.LEFT);
                }
            }
            case Gravity.END -> {
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.LEFT;
                    mTipsLayout.setArrowGravity(Gravity.LEFT);
                } else {
                    mArrowGravity = Gravity.RIGHT;
                    mTipsLayout.setArrowGravity(Gravity.RIGHT);
                }
            }
            case Gravity.START | Gravity.TOP -> {
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.TOP | Gravity.RIGHT;
                    mTipsLayout.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
                } else {
                    mArrowGravity = Gravity.TOP | Gravity.LEFT;
                    mTipsLayout.setArrowGravity(Gravity.TOP | Gravity.LEFT);
                }
            }
            case Gravity.END | Gravity.TOP -> {
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.TOP | Gravity.LEFT;
                    mTipsLayout.setArrowGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    mArrowGravity = Gravity.TOP | Gravity.RIGHT;
                    mTipsLayout.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
                }
            }
            case Gravity.START | Gravity.BOTTOM -> {
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.BOTTOM | Gravity.RIGHT;
                    mTipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.RIGHT);
                } else {
                    mArrowGravity = Gravity.BOTTOM | Gravity.LEFT;
                    mTipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.LEFT);
                }
            }
            case Gravity.END | Gravity.BOTTOM -> {
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.BOTTOM | Gravity.LEFT;
                    mTipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.LEFT);
                } else {
                    mArrowGravity = Gravity.BOTTOM | Gravity.RIGHT;
                    mTipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.RIGHT);
                }
            }
            default -> {
                mArrowGravity = gravity;
                if (mTipsLayout != null) {
                    mTipsLayout.setArrowGravity(gravity);
                }
            }
        }
    }

    /**
     * Returns a new Size with the tips layout's width and height, or null when there is no tips
     * layout; showAtAnchor reads it without a null check.
     */
    public Size getContentSize() {
        if (mTipsLayout != null) {
            Size tipsSize = mTipsLayout.getContentSize();
            int contentHeight  = tipsSize.getHeight() ;
            int contentWidth = tipsSize.getWidth();
            return new Size(contentWidth, contentHeight);
        }
        return null;
    }

    /**
     * 开始进入动画效果。
     */
    private void startEnterAnimation() {
        animateIn();
    }

    /**
     * 播放进入动画。
     */
    private void animateIn() {
        // When the system animator scale is "0", or the local flag is set, the tip becomes visible
        // at full alpha at once and is announced. Otherwise a 300 ms animation grows the popup
        // from 0.8 to 1.0 scale, around the arrow tip, while fading it and its content background
        // in.
        if (isAnimationDisabled() || mAnimationDisabled) {
            if (mTipsLayout != null) {
                mTipsLayout.setVisibility(View.VISIBLE);
            }
            if (mPopupView != null) {
                mPopupView.setAlpha(1);
            }
            mAnimating = false;
            sendAccessibilityAnnouncement();
        } else {
            if (mPopupView != null) {
                mDismissing = false;
                // The pivot is the arrow tip from the tips layout, so the popup appears to grow
                // out of its arrow.
                PointF arrowTopPoint = mTipsLayout.getArrowTopPoint();
                mPopupView.setPivotX(arrowTopPoint.x);
                mPopupView.setPivotY(arrowTopPoint.y);
                ValueAnimator animator = ValueAnimator.ofFloat(0.00f, 1.00f);
                animator.setDuration(300);
                PathInterpolator interpolator = new PathInterpolator(0.28f, 0.85f, 0.3f, 1.0f);
                animator.setInterpolator(interpolator);
                animator.setRepeatCount(0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Example: at progress 0.5 the scale is 0.5 * 0.2 + 0.8 = 0.9, the view
                        // alpha is 0.5 and the background alpha is (int) 127.5 = 127.
                        float animatedProgress = (float) animation.getAnimatedValue();
                        mPopupView.setScaleX(animatedProgress * 0.2f + 0.8f);
                        mPopupView.setScaleY(animatedProgress * 0.2f + 0.8f);
                        mPopupView.setAlpha(animatedProgress);
                        Drawable drawable = mContentLayout.getBackground();
                        drawable.setAlpha((int) (animatedProgress * 255f));
                        drawable.invalidateSelf();
                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The tips layout is made visible only when the animation starts, with the
                        // popup alpha at 0, so the first frame does not flash at full opacity.
                        mTipsLayout.setVisibility(View.VISIBLE);
                        if (mPopupView != null) {
                            mPopupView.setAlpha(0);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAnimating = false;
                        sendAccessibilityAnnouncement();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        }
    }

    /**
     * 播放退出动画。
     */
    private void animateOut() {
        // Mirror of the enter animation, going from 1 to 0 over 300 ms with a different curve. The
        // window is only truly dismissed through super.dismiss when the animation ends or is
        // cancelled, which also clears mDismissing. With system animations off it dismisses at
        // once and clears both flags.
        if (isAnimationDisabled()) {
            super.dismiss();
            mAnimating = false;
            mDismissing = false;
        } else {
            if (mPopupView != null) {
                PointF arrowTopPoint = mTipsLayout.getArrowTopPoint();
                mPopupView.setPivotX(arrowTopPoint.x);
                mPopupView.setPivotY(arrowTopPoint.y);
                ValueAnimator animator = ValueAnimator.ofFloat(1.00f, 0.00f);
                animator.setDuration(300);
                PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
                animator.setInterpolator(interpolator);
                animator.setRepeatCount(0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedProgress = (float) animation.getAnimatedValue();
                        // 根据动画进度更新PopupView的缩放和透明度
                        mPopupView.setScaleX(animatedProgress * 0.2f + 0.8f);
                        mPopupView.setScaleY(animatedProgress * 0.2f + 0.8f);
                        mPopupView.setAlpha(animatedProgress);

                        // 根据动画进度更新背景透明度
                        Drawable drawable = mContentLayout.getBackground();
                        drawable.setAlpha((int) (animatedProgress * 255f));
                        drawable.invalidateSelf();
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        VTipsPopupWindow.super.dismiss();
                        mTipsLayout.setVisibility(View.INVISIBLE);
                        mDismissing = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        VTipsPopupWindow.super.dismiss();
                        mTipsLayout.setVisibility(View.INVISIBLE);
                        mDismissing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // mAnimating is cleared before the exit starts, so once this animation finishes, a
                // new show can be accepted.
                mAnimating = false;
                animator.start();
            }
        }
    }

    /**
     * 立即关闭提示窗口。
     */
    public void dismissImmediately() {
        // Skips the animation and both flags. The anchor-detach and window-detach listeners use
        // this because a view that has left its window cannot run the exit animation.
        super.dismiss();
    }

    /**
     * 关闭提示窗口。
     */
    @Override
    public void dismiss() {
        // Only a showing popup that is not already dismissing starts the exit. Pending what-0
        // handler messages are removed first so a queued request cannot restart it.
        if (isShowing() && !mDismissing && mTipsLayout != null) {
            mDismissing = true;
            mHandler.removeMessages(0);
            animateOut();
        }
    }

    /**
     * 在指定的父视图中显示提示窗口，并设置其位置。
     * @param parent 父视图，锚点
     * @param gravity 锚点中的 Gravity 常量、Gravity.NO_GRAVITY 不使用重力常量设置弹出窗口的位置。
     * @param x 弹窗应定位在锚点的哪一侧相对于锚点的 Gravity 由 gravity 指定的 x 坐标偏移。
     * @param y 弹出窗口应定位在锚点哪一侧的 y 坐标偏移量相对于锚点，由重力指定。
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Both show overrides accept a request only when the popup is hidden, not animating and
        // not dismissing. They then set mAnimating and register the attach listener before calling
        // the framework show, so the listener is in place when the window attaches.
        if (!isShowing() && !mAnimating && !mDismissing && mTipsLayout != null) {
            adjustButtonLayout();
            mAnimating = true;
            registerWindowAttachListener();
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * 在指定的锚点视图下方显示提示窗口。
     * @param anchor 当前观察的视图,锚点视图，通常是触发弹窗显示的视图。
     * @param xoff x 弹出窗口起始位置的偏移量。
     * @param yoff y 弹出窗口起始位置的偏移量。
     * @param gravity 重力对于弹出窗口，有效的值是水平方向上的重力：左、右和居中以及垂直方向：顶部、底部和居中。
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The three-argument showAsDropDown used by showAtAnchor goes through this override, with
        // the framework's default gravity.
        if (!isShowing() && !mAnimating && !mDismissing && mTipsLayout != null) {
            adjustButtonLayout();
            mAnimating = true;
            registerWindowAttachListener();
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

    /**
     * Arrow tip in the popup view's coordinates, placed on the edge given by mArrowGravity and
     * then shifted by arrowOffset; the outline triangle is drawn toward this point.
     */
    private PointF getArrowAnchorPoint(View view) {
        return applyArrowOffset(computeArrowTopPoint(view));
    }

    /**
     * Coordinates are in the popup view's own space; an unlisted gravity gives (0, 0). Corner x
     * values must match the ARROW_MARGIN placement in showAtAnchor.
     */
    private PointF computeArrowTopPoint(View view) {
        // Example: Gravity.BOTTOM on a 300 x 120 view gives (150, 120), and TOP|RIGHT gives (300 -
        // ARROW_MARGIN, 0).
        PointF arrowAnchorPoint = new PointF(0, 0);
        int measuredWidth = view.getWidth();
        int measuredHeight = view.getHeight();
        switch (mArrowGravity) {
            case Gravity.TOP -> {
                arrowAnchorPoint.x = measuredWidth / 2f;
                arrowAnchorPoint.y = 0;
            }
            case Gravity.BOTTOM -> {
                arrowAnchorPoint.x = measuredWidth / 2f;
                arrowAnchorPoint.y = measuredHeight;
            }
            case Gravity.LEFT -> {
                arrowAnchorPoint.x = 0;
                arrowAnchorPoint.y = measuredHeight / 2f;
            }
            case Gravity.RIGHT -> {
                arrowAnchorPoint.x = measuredWidth;
                arrowAnchorPoint.y = measuredHeight / 2f;
            }
            case Gravity.TOP | Gravity.LEFT -> {
                arrowAnchorPoint.x = ARROW_MARGIN;
                arrowAnchorPoint.y = 0;
            }
            case Gravity.TOP | Gravity.RIGHT -> {
                arrowAnchorPoint.x = (measuredWidth - ARROW_MARGIN);
                arrowAnchorPoint.y = 0;
            }
            case Gravity.BOTTOM | Gravity.LEFT -> {
                arrowAnchorPoint.x = ARROW_MARGIN;
                arrowAnchorPoint.y = measuredHeight;
            }
            case Gravity.BOTTOM | Gravity.RIGHT -> {
                arrowAnchorPoint.x = (measuredWidth - ARROW_MARGIN);
                arrowAnchorPoint.y = measuredHeight;
            }
        }
        return arrowAnchorPoint;
    }

    /**
     * Moves the point along the edge that carries the arrow: along x for top and bottom edges,
     * along y for side edges; other gravities are returned unchanged.
     */
    private PointF applyArrowOffset(PointF arrowAnchorPoint) {
        switch (mArrowGravity) {
            case Gravity.TOP, Gravity.BOTTOM, Gravity.TOP | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.RIGHT -> {
                arrowAnchorPoint.x += arrowOffset;
            }
            case Gravity.LEFT, Gravity.RIGHT -> {
                arrowAnchorPoint.y += arrowOffset;
            }
        }
        return arrowAnchorPoint;
    }

    /**
     * Only on Android 14 and later. Clips the popup view to one path made of a rounded body and an
     * arrow triangle, and adds the elevation listener. The corner radius is 12dp unless the radius
     * follows the system and the ROM version is 14 or more. Fillet levels 0 to 3 then give 4, 12,
     * 17 or 24dp, and any other level keeps 12dp.
     */
    private void setupOutline(View view) {
        if (shouldUseOutline()) {
            view.addOnLayoutChangeListener(mLayoutChangeListener);
            int cornerRadius = ColorResUtils.dpToPx(12);
            if (mFollowSystemRadius && ((RomVersionUtils.getRomVersion(mContext) >= 14))) {
                switch (ThemeIconUtils.getSystemFilletLevel()) {
                    case 0 -> {
                        cornerRadius = ColorResUtils.dpToPx(4);
                    }
                    case 1 -> {
                        cornerRadius = ColorResUtils.dpToPx(12);
                    }
                    case 2 -> {
                        cornerRadius = ColorResUtils.dpToPx(17);
                    }
                    case 3 -> {
                        cornerRadius = ColorResUtils.dpToPx(24);
                    }
                }
            }
            int finalCornerRadius = cornerRadius;
            mPopupView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is rebuilt from the view's current size each time the framework
                    // asks for it, so it follows layout changes.
                    PointF arrowPoint = getArrowAnchorPoint(view);
                    Path shadowPath = new Path();
                    Path arrowPath = new Path();

                    switch (mArrowGravity) {
                        case Gravity.TOP, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT -> {
                            // The body leaves out the arrow's strip on the arrow side. If the
                            // smooth-corner path helper returns null, a plain rounded rectangle of
                            // the same bounds is used.
                            Path clipShadowPath = RoundRectPathUtils.getG2RoundCornerPath(0, getArrowHeight(),
                                    view.getWidth(), view.getHeight(), finalCornerRadius);
                            if (clipShadowPath != null) {
                                shadowPath.set(clipShadowPath);
                            } else {
                                final RectF shadowRect = new RectF(0, getArrowHeight(), view.getWidth(), view.getHeight());
                                shadowPath.addRoundRect(shadowRect, finalCornerRadius, finalCornerRadius, Path.Direction.CW);
                            }

                            // The triangle's base reaches 3 px into the body, so the two shapes
                            // overlap and their union has no seam. Example: a top arrow 20 px wide
                            // and 10 px high at x 150 gives points (140, 13), (150, 0) and (160,
                            // 13).
                            arrowPath.moveTo(arrowPoint.x - getArrowWidth() / 2f, (float) getArrowHeight() + 3);
                            arrowPath.lineTo(arrowPoint.x, arrowPoint.y);
                            arrowPath.lineTo(arrowPoint.x + getArrowWidth() / 2f, (float) getArrowHeight() + 3);
                        }
                        case Gravity.BOTTOM, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT -> {
                            Path clipShadowPath = RoundRectPathUtils.getG2RoundCornerPath(0, 0,
                                    view.getWidth(), view.getHeight() - getArrowHeight(), finalCornerRadius);
                            if (clipShadowPath != null) {
                                shadowPath.set(clipShadowPath);
                            } else {
                                final RectF shadowRect = new RectF(0, 0, view.getWidth(), view.getHeight() - getArrowHeight());
                                shadowPath.addRoundRect(shadowRect, finalCornerRadius, finalCornerRadius, Path.Direction.CW);
                            }

                            arrowPath.moveTo(arrowPoint.x - getArrowWidth() / 2f, arrowPoint.y - getArrowHeight() - 3);
                            arrowPath.lineTo(arrowPoint.x, arrowPoint.y);
                            arrowPath.lineTo(arrowPoint.x + getArrowWidth() / 2f, arrowPoint.y - getArrowHeight() - 3);
                        }
                        case Gravity.LEFT -> {
                            Path clipShadowPath = RoundRectPathUtils.getG2RoundCornerPath(getArrowHeight(), 0,
                                    view.getWidth(), view.getHeight(), finalCornerRadius);
                            if (clipShadowPath != null) {
                                shadowPath.set(clipShadowPath);
                            } else {
                                final RectF shadowRect = new RectF(getArrowHeight(), 0, view.getWidth(), view.getHeight());
                                shadowPath.addRoundRect(shadowRect, finalCornerRadius, finalCornerRadius, Path.Direction.CW);
                            }

                            arrowPath.moveTo(getArrowHeight() + 3, arrowPoint.y - getArrowWidth() / 2f);
                            arrowPath.lineTo(arrowPoint.x, arrowPoint.y);
                            arrowPath.lineTo(getArrowHeight() + 3, arrowPoint.y + getArrowWidth() / 2f);
                        }
                        case Gravity.RIGHT -> {
                            Path clipShadowPath = RoundRectPathUtils.getG2RoundCornerPath(0, 0,
                                    view.getWidth() - getArrowHeight(), view.getHeight(), finalCornerRadius);
                            if (clipShadowPath != null) {
                                shadowPath.set(clipShadowPath);
                            } else {
                                final RectF shadowRect = new RectF(0, 0, view.getWidth() - getArrowHeight(), view.getHeight());
                                shadowPath.addRoundRect(shadowRect, finalCornerRadius, finalCornerRadius, Path.Direction.CW);
                            }

                            arrowPath.moveTo(view.getWidth() - getArrowHeight() - 3, arrowPoint.y - getArrowWidth() / 2f);
                            arrowPath.lineTo(arrowPoint.x, arrowPoint.y);
                            arrowPath.lineTo(view.getWidth() - getArrowHeight() - 3, arrowPoint.y + getArrowWidth() / 2f);
                        }
                    }
                    arrowPath.close();
                    // Body and arrow are merged into one path, since an Outline takes a single
                    // path.
                    shadowPath.op(arrowPath, Path.Op.UNION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        outline.setPath(shadowPath);
                    }
                }
            });
            // The clip makes the popup's solid background take the bubble-and-arrow shape.
            mPopupView.setClipToOutline(true);
        }
    }

    /**
     * Android 14 is the line between the outlined tool-tip background and the drawable that paints
     * only transparent.
     */
    private boolean shouldUseOutline() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /**
     * 注册窗口附加监听器。
     */
    private void registerWindowAttachListener() {
        // Each accepted show makes a new attach listener. On attach it records the popup root
        // view. For tool tips it also hides that view and installs the outline, then starts the
        // enter animation 36 ms later through the container's message queue. On detach it removes
        // itself and dismisses at once.
        mTreeObserver = mContainer.getViewTreeObserver();
        mWindowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                // The container's parent is the popup's root view, which exists only after
                // attachment; that is why capturing it waits until now.
                mPopupView =  (View) mContainer.getParent();
                if (mPopupView != null && mTipType == 1) {
                    mPopupView.setAlpha(0);
                    setupOutline(mPopupView);
                }
                mContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startEnterAnimation();
                    }
                }, 36);
            }

            @Override
            public void onWindowDetached() {
                mContainer.getViewTreeObserver().removeOnWindowAttachListener(mWindowAttachListener);
                dismissImmediately();
            }
        };
        mTreeObserver.addOnWindowAttachListener(mWindowAttachListener);
    }

    /**
     * Only for tool tips, and only when accessibility with touch exploration is on. The title's
     * text goes into a notification-state event labelled with the Toast class name, so the tip can
     * still be read aloud while the container is hidden from accessibility.
     */
    private void sendAccessibilityAnnouncement() {
        if (mTipType == 1 && mViewWrap != null && mViewWrap.getTitleView() != null) {
            // Check if accessibility is enabled, announce message via Toast
            AccessibilityManager accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                event.setClassName(Toast.class.getName());
                event.setPackageName(mContext.getPackageName());
                mViewWrap.getTitleView().dispatchPopulateAccessibilityEvent(event);
                accessibilityManager.sendAccessibilityEvent(event);
            }
        }
    }

    /**
     * 检查系统设置中的动画持续时间是否被禁用。
     * @return 如果动画持续时间被设置为0，则返回true，表示动画被禁用；否则返回false。
     */
    private boolean isAnimationDisabled() {
        // 从系统设置中获取动画持续时间比例
        String animationDurationScale = Settings.Global.getString(mContext.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);
        // Only the exact string "0" counts as disabled; a missing setting or any other string,
        // "0.0" included, gives false.
        return TextUtils.equals("0", animationDurationScale);
    }

    /**
     * A null context counts as left-to-right.
     */
    private boolean isRtl(Context context) {
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
