/*
 * Lays out a single child as a tip bubble and draws an arrow on one of its sides. onMeasure adds
 * the arrow height on the axis the gravity selects, onLayout moves the child past the arrow when
 * it points up or left, and dispatchDraw paints the child first and the arrow over it. The arrow
 * tip comes from obtainArrowTopPoint and is then shifted by the offset in
 * adjustArrowTopPointWithOffset. The child's background is one shared ContentBackgroundDrawable
 * whose colors and radius follow this view's setters, and setContentBackground acts only once a
 * child is present.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.shape.ApiFeature;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.VersionReporter;

/**
 * Expects one child: measuring, layout, drawing and the tip position all read only getChildAt(0),
 * and with no child the view measures 0 by 0 and draws no arrow.
 */
public class VTipsLayout extends ViewGroup {
    private static final String TAG = "VTipsLayout";
    /**
     * Inward shift for the last arrow pass; the stroke-colored band left on the arrow's outer side
     * is this many pixels thick.
     */
    private static final int DEF_ARROW_STROKE_WIDTH = ColorResUtils.dp2Px(1.3f);
    //箭头长度
    private int mArrowWidth;
    //箭头高度
    private int mArrowHeight;
    //箭头偏移量
    private float mArrowTopOffset = 0;
    //箭头朝向(上右下左)
    private int mGravity;
    //背景色
    private int mBackgroundColor;
    //描边色
    private int mStrokeColor;
    //圆角
    private float radius;

    //箭头距离两边距离
    private int mArrowOffset;
    //内容背景
    private ContentBackgroundDrawable mContentBackground = null;
    //箭头
    private Drawable mArrowDrawable;
    //Tip框内容视图
    private View mTipsContent = null;

    //箭头根据气泡最小高度进行补偿的像素高度
    private int heightKeep = 0;

    /**
     * Each constructor ends in init, so colors, arrow sizes and the arrow drawable are set the
     * same way whichever path creates the view; the attribute set is not read here.
     */
    public VTipsLayout(Context context) {
        super(context);
        init();
    }

    public VTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // drawArrow tints the arrow with this same color, so the arrow and the bubble body share
        // one fill.
        mBackgroundColor = getContext().getResources().getColor(R.color.torviria_vtipspopupwindow_background_color_rom13_5);

        // mStrokeColor still holds its default 0 here, a fully transparent ARGB value, so no
        // border shows until setStrokeColor is called.
        mContentBackground = new ContentBackgroundDrawable(mBackgroundColor, mStrokeColor);
        // TOP matches the top-pointing drawable loaded below, so the default gravity and drawable
        // agree without a call to setArrowGravity.
        mGravity = Gravity.TOP;

        //长度获取
        if(RomVersionUtils.getRomVersion(getContext()) < 6){
            // Versions below 6 take the first pair of dimension resources and all others the
            // second; the int casts truncate both to whole pixels.
            mArrowWidth = (int) getContext().getResources().getDimension(R.dimen.torviria_vtipspopupwindow_arrow_width_fos14);
            mArrowHeight = (int) getContext().getResources().getDimension(R.dimen.torviria_vtipspopupwindow_arrow_height_fos14);
        }else{
            mArrowWidth = (int) getContext().getResources().getDimension(R.dimen.torviria_vtipspopupwindow_arrow_width_rom13_5);
            mArrowHeight = (int) getContext().getResources().getDimension(R.dimen.torviria_vtipspopupwindow_arrow_height_rom13_5);
        }


        int arrowOffsetDp = (isOverseas() && (RomVersionUtils.getRomVersion(getContext()) < 6))? 15:28;
        // Distance in pixels of the tip from the content's left or right edge for the corner
        // gravities; 28 dp at density 3 gives 84 px.
        mArrowOffset = ColorResUtils.dp2PxInt(arrowOffsetDp);

        //箭头资源获取
        mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_top_rom14_0);

        //版本号信息
        VersionReporter.report(this, "5.0.0.3");
    }

    /**
     * 设置内容背景的样式，使用内容背景
     *
     * */
    public void setContentBackground(){
        //获取布局中的根视图，有且只有一个
        mTipsContent = getChildAt(0);
        DebugLog.d(TAG, "VTipsLayout mTipsContent: " + mTipsContent);

        // Before the child is added this does nothing; the colors stay in the fields and reach the
        // content only when this runs again with a child present.
        if (mTipsContent != null && mContentBackground != null) {
            //颜色刷新并设置
            mContentBackground.setColors(mBackgroundColor, mStrokeColor);

            ApiFeature.applyToView(mTipsContent, 0);
            // The same drawable instance is reused, so later setRadius calls reach it without
            // calling this method again.
            mTipsContent.setBackground(mContentBackground);
        }
    }

    /**
     * 设置内容背景的圆角
     *
     * @param radius 圆角像素大小
     */
    public void setRadius(float radius) {
        // The radius only changes drawing and the drawable invalidates itself, so no layout pass
        // is requested; the field is also kept because drawArrow compares the canvas height
        // against it.
        this.radius = radius;
        mContentBackground.setRadius(radius);
    }

    /**
     * 设置内容的背景色
     *
     * @param color 整型颜色
     */
    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so this ViewGroup's own background is left as it was; the color
        // goes to the content drawable and to the arrow tint.
        mBackgroundColor = color;

        setContentBackground();
        requestLayout();
    }

    /**
     * 设置内容背景的描边色
     *
     * @param color 整型颜色
     * */
    public void setStrokeColor(int color){
        mStrokeColor = color;

        setContentBackground();
        requestLayout();
    }


    /**
     * 设置箭头朝向
     *
     * @param gravity 箭头朝向
     */
    public void setArrowGravity(int gravity) {
        mGravity = gravity;

        // The three top gravities share one drawable and so do the three bottom ones; only the tip
        // position differs. A value outside these eight cases is still stored but keeps the
        // previous drawable, gets no arrow space in measure or layout, and draws no arrow.
        switch (mGravity) {
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_top_rom14_0);
                break;
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_bottom_rom14_0);
                break;
            case Gravity.LEFT:
                mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_left_rom14_0);
                break;
            case Gravity.RIGHT:
                mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_right_rom14_0);
                break;
        }
        // The gravity decides which axis gains the arrow height and where the child sits, so a
        // redraw alone would not be enough.
        requestLayout();
    }

    /**
     * 获取三角的朝向
     *
     * @return mGravity
     */
    public int getArrowGravity() {
        return mGravity;
    }

    /**
     * 设置箭头宽度
     *
     * @param width 箭头宽度
     */
    public void setArrowWidth(int width) {
        mArrowWidth = width;
        requestLayout();
    }

    /**
     * 获取箭头宽度
     *
     * @return width 箭头宽度
     */
    public int getArrowWidth() {
        return mArrowWidth;
    }

    /**
     * 设置箭头高度
     *
     * @param height 箭头高度
     */
    public void setArrowHeight(int height) {
        // The arrow height is the space onMeasure adds and onLayout skips, so a change needs a new
        // layout pass.
        mArrowHeight = height;
        requestLayout();
    }

    /**
     * 获取箭头高度
     *
     * @return height 箭头高度
     */
    public int getArrowHeight(){
        return mArrowHeight;
    }

    /**
     * 设置箭头偏移
     *
     * @param offset 箭头偏移
     */
    public void setArrowOffset(float offset) {
        // Moves the tip along the edge it sits on; any sign is accepted and nothing keeps the tip
        // within the content.
        mArrowTopOffset = offset;
        requestLayout();
    }

    /**
     * 设置内容具体位置，为箭头一侧留出箭头高度
     *
     * */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child == null) return;

        //箭头+内容+Padding的边距
        DebugLog.d(TAG, "onLayout mGravity:" + mGravity);
        // Start at the padding corner; for bottom and right arrows the child stays here, and the
        // arrow fills the extra space onMeasure added after it.
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = left + child.getMeasuredWidth();
        int bottom = top + child.getMeasuredHeight();

        switch (mGravity) {
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                // Example: paddingTop 0, arrow height 20 and child height 100 place the child from
                // y 20 to 120, and the arrow is drawn in y 0 to 20.
                top += mArrowHeight;
                bottom = top + child.getMeasuredHeight();
                break;
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                break;
            case Gravity.LEFT:
                left += mArrowHeight;
                right = left + child.getMeasuredWidth();
                break;
            case Gravity.RIGHT:
                break;
        }
        // The child keeps its measured size; the l, t, r, b passed in are not used, so extra space
        // from an exact parent spec stays empty.
        child.layout(left, top, right, bottom);
    }

    /**
     * 当前布局宽高控制
     * */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        //获取包含的子视图
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(width, height);
            return;
        }

        // measureChild subtracts this view's padding from the specs but not the arrow height, so
        // the child may take all the available space; the arrow then pushes the total past it, and
        // under AT_MOST resolveSizeAndState below clips to the spec size and sets the too-small
        // flag.
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        // width is still 0 here, so childState is the child's measured state alone.
        int childState = combineMeasuredStates(width, child.getMeasuredState());
        // Example: a 300 by 100 child, padding 8 on each side and a top arrow 20 high give 316 by
        // 136 before the sizes are resolved.
        width = childWidth + (getPaddingLeft() + getPaddingRight());
        height = childHeight + (getPaddingTop() + getPaddingBottom());

        switch (mGravity) {
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                height += mArrowHeight;
                break;
            case Gravity.LEFT:
            case Gravity.RIGHT:
                width += mArrowHeight;
                break;
        }

        width = resolveSizeAndState(width, widthMeasureSpec, childState);
        height = resolveSizeAndState(height, heightMeasureSpec, childState);
        setMeasuredDimension(width, height);
    }

    /**
     * 视图绘制
     * */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the arrow is painted over the content and its background
        // wherever they overlap.
        super.dispatchDraw(canvas);

        ApiFeature.applyToCanvas(canvas, 0);

        //绘制箭头
        drawArrow(canvas);
    }

    /**
     * 箭头绘制
     *
     * */
    protected void drawArrow(Canvas canvas) {
        DebugLog.d(TAG, "drawArrow mGravity:" + mGravity + " mArrowWidth: " + mArrowWidth + " mArrowHeight:" +mArrowHeight + " mArrowTopOffset:" + mArrowTopOffset);
        View child = getChildAt(0);
        if (child == null) return;

        //容器 气泡的宽高
        int tipWidth = child.getMeasuredWidth();
        int tipHeight = child.getMeasuredHeight();

        int hNow = canvas.getHeight();
        float mRadius = radius;
        // The check uses the canvas height rather than the measured height; radius 30 and arrow
        // height 12 give a threshold of 72, so a 60 px canvas sets heightKeep to 2.
        if(hNow < (mRadius*2 + mArrowHeight)){
            heightKeep = 2;
        }else{
            heightKeep = 0;
        }

        // Tip in this view's coordinates, offset included; each case below centers the arrow's
        // base on it along the edge.
        PointF arrowTopPoint = getArrowTopPoint();
        switch (mGravity) {
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                // The top arrow takes the first arrowHeight rows from y 0; a tip at x 150 and
                // arrow width 24 give x 138 to 162, and the casts truncate fractional edges.
                mArrowDrawable.setBounds((int) (arrowTopPoint.x - mArrowWidth / 2.0f), 0,
                        (int) (arrowTopPoint.x + mArrowWidth / 2.0f), mArrowHeight);
                mArrowDrawable.draw(canvas);

                mArrowDrawable.setColorFilter(mStrokeColor, PorterDuff.Mode.SRC_IN);
                mArrowDrawable.setBounds((int) (arrowTopPoint.x - mArrowWidth / 2.0f), 0,
                        (int) (arrowTopPoint.x + mArrowWidth / 2.0f), mArrowHeight);
                mArrowDrawable.draw(canvas);

                //以背景色再绘制一次，向内偏移描边宽度，只留出外侧描边
                mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                // With DEF_ARROW_STROKE_WIDTH at 4 px and arrow height 12, this pass covers y 4 to
                // 16, so it reaches 4 px past the arrow's base into the area where the content
                // begins.
                mArrowDrawable.setBounds(
                        (int) (arrowTopPoint.x - mArrowWidth / 2.0f),
                        DEF_ARROW_STROKE_WIDTH,
                        (int) (arrowTopPoint.x + mArrowWidth / 2.0f),
                        mArrowHeight + DEF_ARROW_STROKE_WIDTH);
                mArrowDrawable.draw(canvas);
                break;
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                // The bottom tip sits at the measured height, so the arrow takes the last
                // arrowHeight rows that onMeasure added below the child.
                mArrowDrawable.setBounds((int) (arrowTopPoint.x - mArrowWidth / 2.0f), (int) (arrowTopPoint.y - mArrowHeight),
                        (int) (arrowTopPoint.x + mArrowWidth / 2.0f), (int) arrowTopPoint.y);
                mArrowDrawable.draw(canvas);

                mArrowDrawable.setColorFilter(mStrokeColor, PorterDuff.Mode.SRC_IN);
                mArrowDrawable.setBounds((int) (arrowTopPoint.x - mArrowWidth / 2.0f), (int) (arrowTopPoint.y - mArrowHeight),
                        (int) (arrowTopPoint.x + mArrowWidth / 2.0f), (int) arrowTopPoint.y);
                mArrowDrawable.draw(canvas);

                //以背景色再绘制一次，向内偏移描边宽度，只留出外侧描边
                mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                // Mirrors the top case: the fill-colored copy moves up, toward the content, by the
                // stroke width.
                mArrowDrawable.setBounds(
                        (int) (arrowTopPoint.x - mArrowWidth / 2.0f),
                        (int) (arrowTopPoint.y - mArrowHeight - DEF_ARROW_STROKE_WIDTH),
                        (int) (arrowTopPoint.x + mArrowWidth / 2.0f),
                        (int) (arrowTopPoint.y - DEF_ARROW_STROKE_WIDTH));
                mArrowDrawable.draw(canvas);

                break;
            case Gravity.LEFT:
                mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                // The left arrow takes x 0 to arrowHeight, the columns onLayout left free before
                // the child.
                mArrowDrawable.setBounds(0, (int) (arrowTopPoint.y - mArrowWidth / 2.0f),
                        mArrowHeight, (int) (arrowTopPoint.y + mArrowWidth / 2.0f));
                mArrowDrawable.draw(canvas);

                mArrowDrawable.setColorFilter(mStrokeColor, PorterDuff.Mode.SRC_IN);
                mArrowDrawable.setBounds(0, (int) (arrowTopPoint.y - mArrowWidth / 2.0f),
                        mArrowHeight, (int) (arrowTopPoint.y + mArrowWidth / 2.0f));
                mArrowDrawable.draw(canvas);

                //以背景色再绘制一次，向内偏移描边宽度，只留出外侧描边
                mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                mArrowDrawable.setBounds(
                        DEF_ARROW_STROKE_WIDTH,
                        (int) (arrowTopPoint.y - mArrowWidth / 2.0f),
                        mArrowHeight + DEF_ARROW_STROKE_WIDTH,
                        (int) (arrowTopPoint.y + mArrowWidth / 2.0f));
                mArrowDrawable.draw(canvas);

                break;
            case Gravity.RIGHT:

                mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                // The right tip sits at the measured width, so the arrow takes the last
                // arrowHeight columns that onMeasure added after the child.
                mArrowDrawable.setBounds((int) (arrowTopPoint.x - mArrowHeight), (int) (arrowTopPoint.y - mArrowWidth / 2.0f),
                        (int) (arrowTopPoint.x), (int) (arrowTopPoint.y + mArrowWidth / 2.0f));
                mArrowDrawable.draw(canvas);

                mArrowDrawable.setColorFilter(mStrokeColor, PorterDuff.Mode.SRC_IN);
                mArrowDrawable.setBounds((int) (arrowTopPoint.x - mArrowHeight), (int) (arrowTopPoint.y - mArrowWidth / 2.0f),
                        (int) (arrowTopPoint.x), (int) (arrowTopPoint.y + mArrowWidth / 2.0f));
                mArrowDrawable.draw(canvas);

                //以背景色再绘制一次，向内偏移描边宽度，只留出外侧描边
                mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                mArrowDrawable.setBounds(
                        (int) (arrowTopPoint.x - mArrowHeight - DEF_ARROW_STROKE_WIDTH),
                        (int) (arrowTopPoint.y - mArrowWidth / 2.0f),
                        (int) (arrowTopPoint.x - DEF_ARROW_STROKE_WIDTH),
                        (int) (arrowTopPoint.y + mArrowWidth / 2.0f));
                mArrowDrawable.draw(canvas);

                break;
        }

        DebugLog.i("myDraw", "drawArrow is run! ");
    }

    /**
     * 箭头位置的获取
     *
     * */
    public PointF getArrowTopPoint() {
        // Returns a new PointF on each call, built from the base position with the offset added on
        // top.
        PointF point = obtainArrowTopPoint();
        point = adjustArrowTopPointWithOffset(point);
        return point;
    }

    protected PointF obtainArrowTopPoint() {
        // An unlisted gravity or a missing child both leave the tip at 0,0.
        PointF point = new PointF(0, 0);
        View child = getChildAt(0);
        if (child == null) return point;

        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        switch (mGravity) {
            case Gravity.TOP:
                // Centered on the child's width, measured from this view's left edge; the left
                // padding is not added.
                point.x = childWidth / 2.0f;
                point.y = 0;
                break;
            case Gravity.BOTTOM:
                point.x = childWidth / 2.0f;
                // Bottom and right tips use this view's measured size, which already includes the
                // padding and the arrow height, so they sit on the outer edge.
                point.y = getMeasuredHeight();
                break;
            case Gravity.LEFT:
                point.x = 0;
                point.y = childHeight / 2.0f;
                break;
            case Gravity.RIGHT:
                point.x = getMeasuredWidth();
                point.y = childHeight / 2.0f;
                break;
            case Gravity.TOP | Gravity.LEFT:
                point.x = mArrowOffset;
                point.y = 0;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                // Example: child width 300 and an offset of 84 px give x 216.
                point.x = childWidth - mArrowOffset;
                point.y = 0;
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                point.x = mArrowOffset;
                point.y = getMeasuredHeight();
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                point.x = childWidth - mArrowOffset;
                point.y = getMeasuredHeight();
                break;
        }
        return point;
    }

    protected PointF adjustArrowTopPointWithOffset(PointF point) {
        switch (mGravity) {
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                // Top and bottom arrows slide horizontally, left and right ones vertically; the
                // offset is added to the base position unchanged.
                point.x += mArrowTopOffset;
                break;
            case Gravity.LEFT:
            case Gravity.RIGHT:
                point.y += mArrowTopOffset;
                break;
        }
        return point;
    }

    /**
     * 获取包含的View尺寸
     * */
    public Size getContentSize() {
        mTipsContent = getChildAt(0);
        if (mTipsContent != null){
            // getMeasuredWidth has no state bits, so a size below 2^30 used as a MeasureSpec has
            // mode bits 0, which is UNSPECIFIED; the child is measured again without a size limit,
            // and the returned Size comes from that pass. With no child the method returns null.
            mTipsContent.measure(mTipsContent.getMeasuredWidth(), mTipsContent.getMeasuredHeight());

            return new Size(mTipsContent.getMeasuredWidth(), mTipsContent.getMeasuredHeight());
        }

        return null;
    }

    private boolean isOverseas(){
        // Returns false in every case, so the arrow offset chosen in init is always 28 dp.
        return false;
    }


}
