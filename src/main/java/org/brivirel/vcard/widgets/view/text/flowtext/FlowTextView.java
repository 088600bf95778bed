/*
 * A Yoga-laid-out container whose child views sit inline while one text string flows through the
 * horizontal gaps they leave, one text line at a time. Measuring records the line height, and the
 * first layout records the original height mode and measured height. After each layout the helper
 * turns child positions into line breakpoints, and each draw splits the free gaps into one-line
 * slots and fills them with text. A first, non-drawing pass counts the lines used; if they need
 * more height than the view has and the original height was not exact, it stores an EXACTLY spec
 * and requests layout so the next measure grows the view, otherwise a second pass paints. Child
 * drawing order puts static children before relative or absolute ones.
 */
package org.brivirel.vcard.widgets.view.text.flowtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.yoga.YogaConstants;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaNode;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.vcard.component.Component;
import org.brivirel.vcard.component.Container;
import org.brivirel.vcard.component.FixedComponent;
import org.brivirel.vcard.component.view.YogaLayout;
import org.brivirel.vcard.component.view.gesture.GestureHolder;
import org.brivirel.vcard.component.view.gesture.GestureHandler;
import org.brivirel.vcard.component.view.ComponentHolder;
import org.brivirel.vcard.component.view.state.ViewStyleHelper;
import org.brivirel.vcard.component.view.flexbox.PercentFlexboxLayout;
import org.brivirel.vcard.widgets.R;

public class FlowTextView extends YogaLayout implements ComponentHolder, GestureHolder {
    private static final String TAG = "MixtureTextView";
    /**
     * Negative means no limit; in drawText only zero (draw nothing) or a positive count cuts the
     * text.
     */
    private int mLineCountLimit = -1;
    private int mTextColor = Color.BLACK;
    /**
     * Passed straight to TextPaint.setTextSize, so the unit is pixels.
     */
    private int mTextSize = 12;
    private String mTextContent = "";
    private boolean mFirstInLayout = true;
    /**
     * True only while mTextContent is non-empty; it gates the text steps in measure, layout and
     * draw.
     */
    private boolean mNeedRenderText = false;
    /**
     * Height spec from the latest measure, read on the first layout to capture the original height
     * mode.
     */
    private int mHeightMeasureSpec;
    private int mLineHeight;
    private TextPaint mTextPaint;
    private FlowTextViewHelper mFlowTextViewHelper;

    private Component mComponent;
    private GestureHandler mGesture;

    // change child drawing order
    private List<Integer> mStaticArray;
    private List<Integer> mPositionArray;

    /**
     * Captured once on the first layout and never updated, so later EXACTLY specs from drawText do
     * not change it; the helper uses it to pick the bottom breakpoint and to decide whether the
     * view may grow.
     */
    private int mOriginHeightMeasureMode;
    /**
     * Height measured at the first layout; drawText only grows the view when the text needs more
     * than this.
     */
    private int mMinHeight;
    /**
     * Set by the helper's drawText and consumed by the next onMeasure, which then clears the flag.
     */
    private int mHeightReMeasureSpec;
    private boolean mNeedReMeasure;

    public FlowTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Row direction and shrink make children line up horizontally, so text can run beside
        // them.
        getYogaNode().setFlexDirection(YogaFlexDirection.ROW);
        getYogaNode().setFlexShrink(1);
        mFlowTextViewHelper = new FlowTextViewHelper();
        mTextPaint = new TextPaint();
        mTextPaint.setDither(true);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When not nested in another YogaLayout, sizes not fixed by the component are reset to
        // undefined for non-exact modes so Yoga derives them from content.
        if (!(getParent() instanceof YogaLayout)) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            YogaNode yogaNode = getYogaNode();
            if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
                if (!mComponent.isWidthDefined()) {
                    yogaNode.setWidth(YogaConstants.UNDEFINED);
                }
            }
            if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
                if (!mComponent.isHeightDefined()) {
                    yogaNode.setHeight(YogaConstants.UNDEFINED);
                }
            }
            final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // For the root with an AT_MOST width, the Yoga width is pinned to the offered width so
            // content wraps inside it.
            if (getId() == R.id.vcard_yoga_root && measuredWidth > 0 && widthMode == MeasureSpec.AT_MOST) {
                yogaNode.setWidth(measuredWidth);
            }
        }
        if (!mNeedRenderText) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Stored before measuring so the first onLayout can read its mode.
        mHeightMeasureSpec = heightMeasureSpec;
        // A pending remeasure replaces the parent's height spec with the EXACTLY height computed
        // by drawText; clearing the flag limits this to one measure.
        if (mNeedReMeasure) {
            super.onMeasure(widthMeasureSpec, mHeightReMeasureSpec);
            mNeedReMeasure = false;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // Recomputed on every text measure so a new text size changes the line grid.
        mLineHeight = mFlowTextViewHelper.measureLineHeight(mTextPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The root runs its own Yoga pass at the laid-out size: width exact, height unspecified so
        // content decides.
        if (getId() == R.id.vcard_yoga_root) {
            int width = r - l;
            int height = b - t;
            final int widthSpec =
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
            //重新根据最新的布局尺寸计算布局
            createLayout(widthSpec, heightMeasureSpec);
            applyLayoutRecursive(getYogaNode(), 0, 0);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
        if (mFirstInLayout) {
            mOriginHeightMeasureMode = MeasureSpec.getMode(mHeightMeasureSpec);
            mFirstInLayout = false;
            mMinHeight = getMeasuredHeight();
        }
        if (!mNeedRenderText) {
            return;
        }
        // Breakpoints are taken from the children's final positions, so this must follow the
        // layout pass above.
        mFlowTextViewHelper.computeLineBreaks(this, mLineHeight, mOriginHeightMeasureMode);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mNeedRenderText) {
            // layoutLines rebuilds the slot list from the current breakpoints; child views are
            // drawn through super only when it returns false.
            boolean chosen = mFlowTextViewHelper.layoutLines(this, mLineHeight);
            if (!chosen) {
                super.dispatchDraw(canvas);
            }
            // The measuring pass returns true only after it requested a taller remeasure; painting
            // is then skipped because a new layout follows, otherwise the second call paints.
            boolean success = mFlowTextViewHelper.drawText(
                    this, mTextPaint, mTextContent, canvas, mLineHeight, mLineCountLimit, false);
            if (success) {
                return;
            }
            mFlowTextViewHelper.drawText(
                    this, mTextPaint, mTextContent, canvas, mLineHeight, mLineCountLimit, true);
            return;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        ViewStyleHelper.apply(this, mComponent);
    }

    @Override
    public void setComponent(Component component) {
        mComponent = component;
    }

    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void requestLayout() {
        YogaNode yogaNode = getYogaNode();
        // Without a size defined by the component, the Yoga size is reset to undefined so the next
        // pass recomputes it from content, e.g. after a text change; GONE views and views without
        // a component skip this.
        if (mComponent != null && yogaNode != null && getVisibility() != View.GONE) {
            if (!mComponent.isWidthDefined()) {
                yogaNode.setWidth(YogaConstants.UNDEFINED);
            }
            if (!mComponent.isHeightDefined()) {
                yogaNode.setHeight(YogaConstants.UNDEFINED);
            }
        }
        super.requestLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Move yoga node if required
        YogaNode parent = getYogaNode();
        YogaNode node = getYogaNodeForView(child);

        // With an index before the last position, the child's Yoga node is moved to that index so
        // Yoga order follows the requested view index.
        if (index > -1) {
            if (index < parent.getChildCount() - 1) {
                parent.removeChildAt(parent.indexOf(node));
                parent.addChildAt(node, index);
            }
        }
        // Children other than PercentFlexboxLayout get the same row direction and shrink as this
        // view.
        if (!(child instanceof PercentFlexboxLayout)) {
            node.setFlexDirection(YogaFlexDirection.ROW);
            node.setFlexShrink(1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        GestureHandler gesture = mGesture;
        // The non-short-circuit OR makes the gesture handler see every event; the result is true
        // if either side handled it.
        return gesture != null ? handled | gesture.handleTouchEvent(ev) : handled;
    }

    @Override
    public void setGesture(GestureHandler gesture) {
        mGesture = gesture;
    }

    @Override
    public GestureHandler getGesture() {
        return mGesture;
    }

    @Override
    public void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // Maps drawing position to child index: static children first, then relative or absolute
        // ones. Fixed children are not counted, so later indices shift down. Example: [static,
        // fixed, absolute, static] gives static [0, 2] and position [1], so draw order is 0, 2, 1.
        Container container = (Container) mComponent;
        final int N = container.getChildCount();
        // The lists are reused but rebuilt on every call.
        if (mStaticArray == null) {
            mStaticArray = new ArrayList<>();
        } else {
            mStaticArray.clear();
        }
        if (mPositionArray == null) {
            mPositionArray = new ArrayList<>();
        } else {
            mPositionArray.clear();
        }
        int extraViews = 0;
        for (int i = 0; i < N; i++) {
            Component component = container.getChild(i);
            if (component.isFixed() || component instanceof FixedComponent) {
                extraViews++;
            } else {
                if (component.isStatic()) {
                    mStaticArray.add(i - extraViews);
                } else if (component.isRelative() || component.isAbsolute()) {
                    mPositionArray.add(i - extraViews);
                }
            }
        }
        int staticSize = mStaticArray.size();
        if (index < staticSize) {
            return mStaticArray.get(index);
        } else {
            return mPositionArray.get(index - staticSize);
        }
    }

    public void setText(String text) {
        // A null text fails equals and counts as empty in TextUtils.isEmpty, so it clears the
        // text.
        if (mTextContent.equals(text)) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            mNeedRenderText = false;
            mTextContent = "";
            requestLayout();
            return;
        }
        mNeedRenderText = true;
        mTextContent = text;
        requestLayout();
    }

    public void setTextColor(int textColor) {
        if (textColor == mTextColor) {
            return;
        }
        // Color only needs a redraw; size changes the line height, so setTextSize requests layout
        // instead.
        mTextPaint.setColor(textColor);
        mTextColor = textColor;
        invalidate();
    }

    public void setLineCountLimit(int lineCount) {
        if (lineCount == mLineCountLimit) {
            return;
        }
        mLineCountLimit = lineCount;
        requestLayout();
    }

    public void setTextSize(int textSize) {
        if (textSize == mTextSize) {
            return;
        }
        mTextPaint.setTextSize(textSize);
        mTextSize = textSize;
        requestLayout();
    }

    public int getTextSize(){
        return mTextSize;
    }

    public int getTextColor(){
        return mTextColor;
    }

    public String getText(){
        return mTextContent;
    }

    public int getMeasuredMode() {
        return mOriginHeightMeasureMode;
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    public void setHeightReMeasureSpec(int heightReMeasureSpec) {
        mHeightReMeasureSpec = heightReMeasureSpec;
    }

    public void setNeedReMeasure(boolean needReMeasure) {
        mNeedReMeasure = needReMeasure;
    }
}
