/*
 * Draws a translucent gray filled shape hugging one vertical edge of the view. The shape is traced
 * with three quadratic curves through four points, whose two end points stay fixed on the edge. On
 * the first size change it builds three target shapes (middle, mix and min) from dp configs,
 * mirrored against the right edge when isPrevious is false, and starts by showing middle.
 * setMovePersent replaces the moving points and control points with points interpolated between
 * two of those shapes, sets the paint alpha, redraws, and returns the alpha as a fraction.
 */
package com.vivo.hybrid.game.runtime.fastchange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * 侧边拖动形状：
 * 首尾两个节点固定 [stable]，中间两个节点及三个控制点 [ControlPoint]
 * 在 middle/mix/min 三组形状之间按比例插值，由二阶贝塞尔曲线连接后绘制
 */

public class GameGoovyView extends View {
    /**
     * The three alpha values are 90, 205 (90 + 115) and 140 (90 + 50) out of 255. The values 1 to
     * 4 pick which pair of shapes setMovePersent interpolates between.
     */
    public @interface MoveType {
        int MIDDLE_ALPHA = 90;
        int MIX_ALPHA = MIDDLE_ALPHA + 115;
        int MOVE_ALPHA = MIDDLE_ALPHA + 50;
        int MIDDLE_MIX = 2;
        int MIX_MIDDLE = 1;
        int MOVE_MIN = 3;
        int MIN_MIDDLE = 4;
    }

    private Paint mPaint;
    private Path mPath;
    /**
     * The same two PointF objects are placed at the ends of the middle, mix and min lists.
     */
    private PointF[] stablePoint = new PointF[2];
    private ArrayList<PointF> middlePoints = new ArrayList<>();
    private ArrayList<PointF> middleControlPoints = new ArrayList<>();
    private ArrayList<PointF> mixPoints = new ArrayList<>();
    private ArrayList<PointF> mixControlPoints = new ArrayList<>();
    private ArrayList<PointF> minPoints = new ArrayList<>();
    private ArrayList<PointF> minControlPoints = new ArrayList<>();

    private boolean mIsPrevious, isOnSizeChanged;

    private ArrayList<PointF> movePoints = new ArrayList<>();
    private ArrayList<PointF> moveControlPoints = new ArrayList<>();

    /**
     * Index 0 of each config is the upper inner point and index 1 is the lower one. Both widths in
     * a pair are equal, so the inner points sit on one vertical line inset from the edge.
     */
    int[] middleWConfig = new int[]{DisplayUtil.dp2px(getContext(), 10.0f), DisplayUtil.dp2px(getContext(), 10.0f),};
    int[] middleHConfig = new int[]{DisplayUtil.dp2px(getContext(), 11.65f), DisplayUtil.dp2px(getContext(), 50.35f),};
    int[] mixWConfig = new int[]{DisplayUtil.dp2px(getContext(), 15.3f), DisplayUtil.dp2px(getContext(), 15.3f),};
    int[] mixHConfig = new int[]{DisplayUtil.dp2px(getContext(), 13.0f), DisplayUtil.dp2px(getContext(), 49.0f),};
    int[] minWConfig = new int[]{DisplayUtil.dp2px(getContext(), 6.7f), DisplayUtil.dp2px(getContext(), 6.7f),};
    int[] minHConfig = new int[]{DisplayUtil.dp2px(getContext(), 21.7f), DisplayUtil.dp2px(getContext(), 40.3f),};

    /**
     * edgeOffset nudges the first and last control points. The other three values are fixed insets
     * for the centre control point of each shape, which sets how far the bulge reaches.
     */
    int edgeOffset = DisplayUtil.dp2px(getContext(), 0.5f), middleOffset = DisplayUtil.dp2px(getContext(), 28.0f), mixOffset = DisplayUtil.dp2px(getContext(), 45.0f), minOffset = DisplayUtil.dp2px(getContext(), 9.0f);

    public GameGoovyView(Context context, boolean isPrevious) {
        super(context);
        mIsPrevious = isPrevious;
        init();
    }

    private void init() {
        //灰色半透明画笔，开启抗锯齿
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAlpha(MoveType.MIDDLE_ALPHA);
        mPath = new Path();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shapes are built only once. A later size change does not rebuild them, so the view
        // keeps its first width and height.
        if (isOnSizeChanged) return;
        isOnSizeChanged = true;
        int parentWidth = getWidth();
        stablePoint[0] = mIsPrevious ? new PointF(0, 0) : new PointF(parentWidth, 0);
        stablePoint[1] = mIsPrevious ? new PointF(0, getHeight()) : new PointF(parentWidth, getHeight());
        //middle
        middlePoints.add(stablePoint[0]);
        for (int i = 0; i < middleWConfig.length; i++) {
            middlePoints.add(new PointF(mIsPrevious ? middleWConfig[i] : parentWidth - middleWConfig[i], middleHConfig[i]));
        }
        middlePoints.add(stablePoint[1]);
        // Each control point starts at the midpoint of its segment. For example, on the left side
        // the middle shape's first midpoint (5, 5.825) dp moves to about (4.5, 6.325) dp, tucked
        // toward the edge. The centre control point's x moves to 28 dp, past the inner points at
        // 10 dp, which makes the bulge.
        for (int i = 0; i < middlePoints.size() - 1; i++) {
            PointF controlPoint = ratioPointConvert(middlePoints.get(i), middlePoints.get(i + 1), 0.5);
            if (i == 0) {
                controlPoint.set(mIsPrevious ? controlPoint.x - edgeOffset : controlPoint.x + edgeOffset, controlPoint.y + edgeOffset);
            }
            if (i == 1) {
                controlPoint.set(mIsPrevious ? middleOffset : getWidth() - middleOffset, controlPoint.y);
            }
            if (i == 2) {
                controlPoint.set(mIsPrevious ? controlPoint.x - edgeOffset : controlPoint.x + edgeOffset, controlPoint.y - edgeOffset);
            }
            middleControlPoints.add(controlPoint);
        }
        //mix
        mixPoints.add(stablePoint[0]);
        for (int i = 0; i < mixWConfig.length; i++) {
            mixPoints.add(new PointF(mIsPrevious ? mixWConfig[i] : parentWidth - mixWConfig[i], mixHConfig[i]));
        }
        mixPoints.add(stablePoint[1]);
        for (int i = 0; i < mixPoints.size() - 1; i++) {
            PointF controlPoint = ratioPointConvert(mixPoints.get(i), mixPoints.get(i + 1), 0.5);
            if (i == 0) {
                controlPoint.set(mIsPrevious ? controlPoint.x - edgeOffset : controlPoint.x + edgeOffset, controlPoint.y + edgeOffset);
            }
            if (i == 1) {
                controlPoint.set(mIsPrevious ? mixOffset : getWidth() - mixOffset, controlPoint.y);
            }
            if (i == 2) {
                controlPoint.set(mIsPrevious ? controlPoint.x - edgeOffset : controlPoint.x + edgeOffset, controlPoint.y - edgeOffset);
            }
            mixControlPoints.add(controlPoint);
        }
        //min
        minPoints.add(stablePoint[0]);
        for (int i = 0; i < minWConfig.length; i++) {
            minPoints.add(new PointF(mIsPrevious ? minWConfig[i] : parentWidth - minWConfig[i], minHConfig[i]));
        }
        minPoints.add(stablePoint[1]);
        for (int i = 0; i < minPoints.size() - 1; i++) {
            PointF controlPoint = ratioPointConvert(minPoints.get(i), minPoints.get(i + 1), 0.5);
            if (i == 1) {
                controlPoint.set(mIsPrevious ? minOffset : getWidth() - minOffset, controlPoint.y);
            }
            minControlPoints.add(controlPoint);
        }
        // The moving lists start with the middle shape's PointF objects. setMovePersent replaces
        // entries with new objects instead of changing them, so the base shapes are never altered.
        movePoints.clear();
        movePoints.addAll(middlePoints);
        moveControlPoints.clear();
        moveControlPoints.addAll(middleControlPoints);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size check skips drawing until onSizeChanged has filled the lists with 4 points and
        // 3 control points.
        if (movePoints.size() >= 4 && moveControlPoints.size() >= 3) {
            mPath.reset();
            mPath.moveTo(movePoints.get(0).x, movePoints.get(0).y);
            mPath.quadTo(moveControlPoints.get(0).x, moveControlPoints.get(0).y, movePoints.get(1).x, movePoints.get(1).y);
            mPath.quadTo(moveControlPoints.get(1).x, moveControlPoints.get(1).y, movePoints.get(2).x, movePoints.get(2).y);
            mPath.quadTo(moveControlPoints.get(2).x, moveControlPoints.get(2).y, movePoints.get(3).x, movePoints.get(3).y);
            // Closing the path adds a straight line from the last fixed point back to the first,
            // along the edge, so the fill is bounded.
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * The result is start + per * (end - start) with weights swapped, so per 1 gives the start
     * shape and per 0 gives the end shape. For MIX_MIDDLE, per 1 gives mix and per 0 gives middle.
     * Values outside 0 to 1 extrapolate beyond both shapes. Before the first size change nothing
     * moves and 1.0 is returned.
     */
    public float setMovePersent(float per, int moveType) {
        if (!isOnSizeChanged) {
            return 1.0f;
        }
        //移动节点，首尾节点不动
        for (int i = 0; i < movePoints.size(); i++) {
            if (i != 0 && i != movePoints.size() - 1) {
                PointF start, end;
                switch (moveType) {
                    case MoveType.MIDDLE_MIX:
                    case MoveType.MIX_MIDDLE:
                        start = mixPoints.get(i);
                        end = middlePoints.get(i);
                        break;
                    case MoveType.MOVE_MIN:
                        start = minPoints.get(i);
                        // MOVE_MIN uses the current moving point as one end, so each call moves
                        // every point the fraction per of its remaining distance toward the min
                        // shape. Repeated calls approach min step by step.
                        end = movePoints.get(i);
                        break;
                    case MoveType.MIN_MIDDLE:
                        start = middlePoints.get(i);
                        end = minPoints.get(i);
                        break;
                    default:
                        start = mixPoints.get(i);
                        end = middlePoints.get(i);
                        break;
                }
                PointF movePoint = ratioPointConvert(start, end, per);
                movePoints.remove(i);
                movePoints.add(i, movePoint);
            }
            //改变控制点，每个节点循环中都更新一次
            for (int j = 0; j < moveControlPoints.size(); j++) {
                PointF start, end;
                switch (moveType) {
                    case MoveType.MIDDLE_MIX:
                    case MoveType.MIX_MIDDLE:
                        start = mixControlPoints.get(j);
                        end = middleControlPoints.get(j);
                        break;
                    case MoveType.MOVE_MIN:
                        start = minControlPoints.get(j);
                        end = moveControlPoints.get(j);
                        break;
                    case MoveType.MIN_MIDDLE:
                        start = middleControlPoints.get(j);
                        end = minControlPoints.get(j);
                        break;
                    default:
                        start = mixControlPoints.get(j);
                        end = middleControlPoints.get(j);
                        break;
                }
                PointF moveControlPoint = ratioPointConvert(start, end, per);
                moveControlPoints.remove(j);
                moveControlPoints.add(j, moveControlPoint);
            }
        }
        //根据输入，改变透明度
        int alpha = MoveType.MIDDLE_ALPHA;
        if (moveType == MoveType.MIX_MIDDLE) {
            alpha = (int) (per * (MoveType.MIX_ALPHA - MoveType.MIDDLE_ALPHA) + MoveType.MIDDLE_ALPHA);
        }
        mPaint.setAlpha(alpha);
        invalidate();
        return alpha * 1.0f / 256;
    }

    /**
     * Coordinates are cast to int, which truncates toward zero to whole pixels. For example, start
     * x 20, end x 10 and ratio 0.25 give 12.5, stored as 12.
     */
    private PointF ratioPointConvert(PointF start, PointF end, double ratio) {
        PointF answer = new PointF();
        answer.x = (int) ((start.x - end.x) * ratio + end.x);
        answer.y = (int) ((start.y - end.y) * ratio + end.y);

        return answer;
    }
}
