package org.brivirel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaNodeFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A view group laid out by a yoga (flexbox) node: each child view gets a child node that measures
 * the view, and the children are placed where yoga puts their nodes.
 */
public class YogaLayout extends ViewGroup {
    private final YogaNode yogaNode;
    private final Map<View, YogaNode> yogaNodes = new HashMap<>();

    private static final YogaMeasureFunction VIEW_MEASURE_FUNCTION = new YogaMeasureFunction() {
        @Override
        public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height,
                YogaMeasureMode heightMode) {
            View view = (View) node.getData();
            if (view == null || view.getVisibility() == GONE) {
                return YogaMeasureOutput.make(0, 0);
            }
            view.measure(toMeasureSpec(width, widthMode), toMeasureSpec(height, heightMode));
            return YogaMeasureOutput.make(view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    };

    public YogaLayout(Context context) {
        this(context, null);
    }

    public YogaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        yogaNode = YogaNodeFactory.create();
        yogaNode.setData(this);
    }

    public YogaNode getYogaNode() {
        return yogaNode;
    }

    /** The node of a child view, or null for a view that is not a child. */
    public YogaNode getYogaNodeForView(View view) {
        return yogaNodes.get(view);
    }

    private static int toMeasureSpec(float size, YogaMeasureMode mode) {
        if (mode == YogaMeasureMode.EXACTLY) {
            return MeasureSpec.makeMeasureSpec(Math.round(size), MeasureSpec.EXACTLY);
        }
        if (mode == YogaMeasureMode.AT_MOST) {
            return MeasureSpec.makeMeasureSpec(Math.round(size), MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        YogaNode childNode;
        if (child instanceof YogaLayout) {
            childNode = ((YogaLayout) child).getYogaNode();
        } else {
            childNode = YogaNodeFactory.create();
            childNode.setData(child);
            childNode.setMeasureFunction(VIEW_MEASURE_FUNCTION);
        }
        yogaNodes.put(child, childNode);
        int nodeIndex = index < 0 ? yogaNode.getChildCount() : Math.min(index, yogaNode.getChildCount());
        yogaNode.addChildAt(childNode, nodeIndex);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        YogaNode childNode = yogaNodes.remove(child);
        if (childNode != null) {
            int nodeIndex = yogaNode.indexOf(childNode);
            if (nodeIndex >= 0) {
                yogaNode.removeChildAt(nodeIndex);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        yogaNode.setMaxWidth(com.facebook.yoga.YogaConstants.UNDEFINED);
        yogaNode.setMaxHeight(com.facebook.yoga.YogaConstants.UNDEFINED);
        if (widthMode == MeasureSpec.EXACTLY) {
            yogaNode.setWidth(width);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            yogaNode.setMaxWidth(width);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            yogaNode.setHeight(height);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            yogaNode.setMaxHeight(height);
        }
        yogaNode.calculateLayout(
                widthMode == MeasureSpec.UNSPECIFIED ? com.facebook.yoga.YogaConstants.UNDEFINED : width,
                heightMode == MeasureSpec.UNSPECIFIED ? com.facebook.yoga.YogaConstants.UNDEFINED : height);
        setMeasuredDimension(Math.round(yogaNode.getLayoutWidth()),
                Math.round(yogaNode.getLayoutHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            YogaNode childNode = yogaNodes.get(child);
            if (childNode == null || child.getVisibility() == GONE) {
                continue;
            }
            int left = Math.round(childNode.getLayoutX());
            int top = Math.round(childNode.getLayoutY());
            int width = Math.round(childNode.getLayoutWidth());
            int height = Math.round(childNode.getLayoutHeight());
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The layout params of a yoga layout's children. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
