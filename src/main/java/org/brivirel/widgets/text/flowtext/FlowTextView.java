/*
 * Lays out child component views with Yoga in a row and, once text is set, draws that text flowing
 * around them through a FlowTextHelper. Setting non-empty text turns on text rendering. From then
 * on, measure records the height spec and line height, layout lets the helper place the children
 * by line, and drawing lets the helper paint the text, possibly in two passes. The first layout
 * fixes the height mode and minimum height that callers can read back. setHeightReMeasureSpec and
 * setNeedReMeasure queue one extra measure with a chosen height spec.
 */
package org.brivirel.widgets.text.flowtext;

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

import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.component.FixedComponent;
import org.brivirel.component.view.YogaLayout;
import org.brivirel.component.view.gesture.ComponentAware;
import org.brivirel.component.view.gesture.TouchGestureHandler;
import org.brivirel.component.view.state.ComponentViewUtils;
import org.brivirel.component.view.GestureAware;
import org.brivirel.component.view.flexbox.PercentFlexboxLayout;
import org.brivirel.widgets.R;

public class FlowTextView extends YogaLayout implements ComponentAware, GestureAware {
    private static final String TAG = "MixtureTextView";
    private Component mComponent;
    private TouchGestureHandler mGesture;
    private List<Integer> mStaticArray;
    /**
     * Maps drawing index to child index and is rebuilt from the component tree on every
     * getChildDrawingOrder call.
     */
    private List<Integer> mPositionArray;
    private FlowTextHelper mFlowTextViewHelper;
    private TextPaint mTextPaint;
    private int mLineHeight;
    /**
     * Holds -1 until setLineCountLimit is called, and is passed unchanged to the helper when
     * drawing.
     */
    private int mLineCountLimit = -1;
    private int mTextColor = Color.BLACK;
    private int mTextSize = 12;
    private String mTextContent = "";
    /**
     * Cleared by the first onLayout, so the origin height mode and the minimum height are captured
     * once and never updated.
     */
    private boolean mFirstInLayout = true;
    private boolean mNeedRenderText = false;
    //mOriginHeightMeasureMode records the height measure mode on the first layout
    private int mOriginHeightMeasureMode;
    //mHeightMeasureSpec records the last height measureSpec passed to onMeasure while rendering text
    private int mHeightMeasureSpec;
    //mMinHeight records the measured height on the first layout
    private int mMinHeight;

    /**
     * One-shot flag: when set, the next text-rendering measure uses mHeightReMeasureSpec instead
     * of the incoming height spec, then clears itself.
     */
    private boolean mNeedReMeasure;
    private int mHeightReMeasureSpec;

    public FlowTextView(Context context) {
        super(context);
        init();
    }

    private void init() {

        // Children flow in a row and the node may shrink below its content size to fit the width
        // it is given.
        getYogaNode().setFlexDirection(YogaFlexDirection.ROW);
        getYogaNode().setFlexShrink(1);

        mFlowTextViewHelper = new FlowTextHelper();
        mTextPaint = new TextPaint();
        mTextPaint.setDither(true);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a view not nested in another YogaLayout adjusts its own node here; mComponent must
        // already be set, because it is read without a null check.
        if (!(getParent() instanceof YogaLayout)) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            YogaNode yogaNode = getYogaNode();

            //if the component defines the width or height, do not reset it.
            if ((widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST)
                    && !mComponent.isWidthDefined()) {
                // Undefined lets Yoga size the node from its content within the AT_MOST or
                // unspecified bound.
                yogaNode.setWidth(YogaConstants.UNDEFINED);
            }
            if ((heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST)
                    && !mComponent.isHeightDefined()) {
                yogaNode.setHeight(YogaConstants.UNDEFINED);
            }

            int wm = MeasureSpec.getSize(widthMeasureSpec);
            // A root view given an AT_MOST width pins its node to that width, e.g. AT_MOST 720
            // gives a node width of 720, so content wraps inside it.
            if (getId() == R.id.yoga_root && wm > 0 && widthMode == MeasureSpec.AT_MOST) {
                yogaNode.setWidth(wm);
            }

        }

        // Without text the view measures like a plain YogaLayout, and the recorded spec and line
        // height keep their old values.
        if (!mNeedRenderText) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        mHeightMeasureSpec = heightMeasureSpec;


        if (mNeedReMeasure) {
            super.onMeasure(widthMeasureSpec, mHeightReMeasureSpec);
            mNeedReMeasure = false;
        } else {
            super.onMeasure(widthMeasureSpec, mHeightMeasureSpec);
        }

        // Line height follows the paint's text size, so it is recomputed on every measure while
        // text is shown.
        mLineHeight = mFlowTextViewHelper.getLineHeight(mTextPaint);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getId() == R.id.yoga_root) {
            // The root has no Yoga parent to place it, so it computes its own tree from the exact
            // given width and an unbounded height, then applies the positions to its children.
            createLayout(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.UNSPECIFIED));
            applyLayoutRecursive(getYogaNode(), 0, 0);
        } else {
            super.onLayout(changed, l, t, r, b);
        }

        if (mFirstInLayout) {
            // mHeightMeasureSpec is written only while text is rendered; if no text was set before
            // the first layout it still holds 0, whose mode is UNSPECIFIED.
            mOriginHeightMeasureMode = MeasureSpec.getMode(mHeightMeasureSpec);
            mFirstInLayout = false;
            mMinHeight = getMeasuredHeight();
        }
        if (!mNeedRenderText) {
            return;
        }

        // Runs after the normal Yoga layout so the helper can move the already placed children
        // onto text lines.
        mFlowTextViewHelper.layoutChildren(this, mLineHeight, mOriginHeightMeasureMode);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mNeedRenderText) {
            // Children are drawn first, unless the helper asks to skip them, so the text is
            // painted over them.
            if (!mFlowTextViewHelper.shouldSkipChildDraw(this, mLineHeight)) {
                super.dispatchDraw(canvas);
            }
            // The first pass passes false as the last argument; a true result ends drawing,
            // otherwise the text is drawn a second time with true.
            if (mFlowTextViewHelper.drawText(this, mTextPaint, mTextContent, canvas,
                    mLineHeight, mLineCountLimit, false)) {
                return;
            }
            mFlowTextViewHelper.drawText(this, mTextPaint, mTextContent, canvas, mLineHeight,
                    mLineCountLimit, true);
            return;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Passes the new drawable state on to the component so its state-dependent styling follows
        // the view.
        ComponentViewUtils.applyDrawableState(this, mComponent);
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
        return new YogaLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void requestLayout() {
        YogaNode yogaNode = getYogaNode();
        // Clearing undefined sizes before each layout request lets the node resize to new content;
        // this is skipped before a component is attached and while the view is GONE.
        if (mComponent != null && yogaNode != null && getVisibility() != GONE) {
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
        YogaNode yogaNode = getYogaNode();
        YogaNode childYogaNode = getYogaNodeForView(child);

        //the last child is not reordered
        if (index > -1 && index < yogaNode.getChildCount() - 1) {
            yogaNode.removeChildAt(yogaNode.indexOf(childYogaNode));
            yogaNode.addChildAt(childYogaNode, index);
        }

        // PercentFlexboxLayout children keep their own direction and shrink; every other child
        // gets the same row setup as this view.
        if (!(child instanceof PercentFlexboxLayout)) {
            childYogaNode.setFlexDirection(YogaFlexDirection.ROW);
            childYogaNode.setFlexShrink(1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (mGesture != null) {
            // The non-short-circuit OR makes the gesture handler see every event, even when the
            // view already handled it.
            result = result | mGesture.onTouch(event);
        }
        return result;
    }

    @Override
    public void setGesture(TouchGestureHandler gesture) {
        mGesture = gesture;
    }

    @Override
    public TouchGestureHandler getGesture() {
        return mGesture;
    }

    @Override
    public void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    //Draws the non-fixed children in order, skipping the positions of fixed ones
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Assumes the component is a Container whose child list includes the fixed children as
        // well.
        Container container = (Container) mComponent;
        int componentCount = container.getChildCount();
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

        int index = 0;

        // Example: children A, fixed F, B give the map 0, 1. A maps to 0 - 0, F raises the offset
        // to 1, and B maps to 2 - 1.
        for (int position = 0; position < componentCount; ++position) {
            Component component = container.getChildAt(position);
            if (component.isFixed() || component instanceof FixedComponent) {
                ++index;
            } else {
                mPositionArray.add(position - index);
            }
        }

        int staticSize = mStaticArray.size();
        if (i < staticSize) {
            return mStaticArray.get(i);
        }

        return mPositionArray.get(i - staticSize);
    }

    public void setText(String text) {
        // A null text fails equals and then counts as empty, so it clears the text just like an
        // empty string.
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

    public void setTextColor(int color) {
        if (color != mTextColor) {
            mTextPaint.setColor(color);
            mTextColor = color;
            // A colour change does not alter the size, so only a redraw is requested; size and
            // line limit changes trigger a new layout instead.
            invalidate();
        }
    }

    public void setLineCountLimit(int lineCountLimit) {
        if (lineCountLimit != mLineCountLimit) {
            mLineCountLimit = lineCountLimit;
            requestLayout();
        }
    }

    public void setTextSize(int size) {
        if (size != mTextSize) {
            mTextPaint.setTextSize(size);
            mTextSize = size;
            requestLayout();
        }
    }

    public int getTextSize() {
        return mTextSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public String getText() {
        return mTextContent;
    }

    public int getMeasuredMode() {
        // Returns the height mode captured on the first layout, not the mode of the latest
        // measure.
        return mOriginHeightMeasureMode;
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    public void setHeightReMeasureSpec(int mHeightReMeasureSpec) {
        this.mHeightReMeasureSpec = mHeightReMeasureSpec;
    }

    public void setNeedReMeasure(boolean need) {
        mNeedReMeasure = need;
    }

}
