/*
 * Hosts the points bar view and turns its taps and lifecycle into calls on one ActionListener set
 * by the owning component. addPointsBar inflates the bar layout, replaces all children with it and
 * sizes the image and the close icon. It also rounds the bar bitmap's corners on a background
 * executor before posting it to the image view. A tap on the bar maps to onClick; the close icon
 * maps to onClose and then removes the bar. Attaching to a window maps to onShow, and
 * pointsPageShow and pointsPageClose map to onTaskShow and onTaskClose. Each call is dropped while
 * no listener is set.
 */
package com.vivo.hybrid.points.bar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.component.Component;
import org.brivirel.component.view.YogaLayout;
import org.brivirel.component.view.b.GestureHost;
import org.brivirel.component.view.b.ViewGesture;
import org.brivirel.features.vivo.adapter.R;

/**
 * Points Bar view container.
 */
public class PointsBarContainer extends YogaLayout implements GestureHost, org.brivirel.component.view.ComponentHost {

    private Component mComponent;
    private ViewGesture mGesture;
    /**
     * Holds a single listener: a later set replaces it, and null turns off all callbacks.
     */
    private ActionListener mPointerBarActionListener;
    private View mPointsBarView;

    public PointsBarContainer(Context context) {
        super(context);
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
    public void setGesture(ViewGesture gesture) {
        mGesture = gesture;
    }

    @Override
    public ViewGesture getGesture() {
        return mGesture;
    }

    public void setPointerBarActionListener(ActionListener actionListener) {
        mPointerBarActionListener = actionListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onShow fires on attach, so a listener set after the container is already attached misses
        // it until the next attach.
        if (mPointerBarActionListener != null) {
            mPointerBarActionListener.onShow();
        }
    }

    /**
     * Add Points Bar view
     *
     * @param layoutParams layout params of the bar image
     * @param corner corner radius in pixels
     */
    public void addPointsBar(ViewGroup.LayoutParams layoutParams, int corner) {
        // Inflate XML layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this container as parent for its layout params but not attached; it is
        // added only after the old children are removed.
        mPointsBarView = inflater.inflate(R.layout.points_bar_view, this, false);
        // Remove all subviews
        removeAllViews();
        // Add a new point tip view
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mPointsBarView, params);
        // Find close icon and bar image
        ImageView closeView = mPointsBarView.findViewById(R.id.points_bar_close_iv);
        ImageView appIconView = mPointsBarView.findViewById(R.id.points_bar_iv);
        // Taps on the bar view go to openPointsView; the close icon gets its own listener below.
        mPointsBarView.setOnClickListener((v) -> openPointsView());
        // Decoding and rounding run off the main thread, and the finished bitmap is posted back to
        // the image view on the main thread.
        PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                int radius = corner;
                int min = getResources().getDimensionPixelSize(R.dimen.width6);
                int max = getResources().getDimensionPixelSize(R.dimen.width10);
                // A corner of 0 or less uses the width8 dimension; otherwise the radius is clamped
                // between width6 and width10. For example, if those are 6, 8 and 10 px, corner 3
                // becomes 6 and corner 20 becomes 10.
                if (corner <= 0) {
                    radius = getResources().getDimensionPixelSize(R.dimen.width8);
                } else if (corner < min) {
                    radius = min;
                } else  if (corner > max) {
                    radius = max;
                }
                Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.points_bar);
                Bitmap bitmap = PointsBarContainer.getRoundedCornerBitmap(sourceBitmap, radius);
                if (appIconView != null) {
                    appIconView.post(() -> appIconView.setImageBitmap(bitmap));
                }
            }
        });
        // The size built by PointsBar applies to the image only, not to the whole bar view.
        appIconView.setLayoutParams(layoutParams);
        int height = getResources().getDimensionPixelSize(R.dimen.points_close_width);
        RelativeLayout.LayoutParams closeParams =
                new RelativeLayout.LayoutParams(height, height);
        // Pins the square close icon to the image's end edge, inset from the top and the end by
        // the width5 dimension.
        closeParams.addRule(RelativeLayout.ALIGN_END, R.id.points_bar_iv);
        closeParams.topMargin = getResources().getDimensionPixelSize(R.dimen.width5);
        closeParams.setMarginEnd(closeParams.topMargin);
        closeView.setLayoutParams(closeParams);
        closeView.setOnClickListener((v) -> closePointsView());
    }

    /**
     * 生成圆角图片
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap source, float roundPx) {
        // The output is a new ARGB_8888 bitmap the size of the source, transparent until drawn on.
        Bitmap output = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle drawn above is opaque, so
        // the corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }

    /**
     * Open Points Bar view
     */
    public void openPointsView() {
        if (mPointerBarActionListener != null) {
            mPointerBarActionListener.onClick();
        }
    }

    /**
     * Close Points Bar view
     */
    public void closePointsView() {
        if (mPointerBarActionListener != null) {
            mPointerBarActionListener.onClose();
        }
        // The listener runs before the views are removed. The container itself stays, so a later
        // addPointsBar can show the bar again.
        removeAllViews();
    }

    /**
     * PointsBar calls this when its task callback reports the task done.
     */
    public void pointsPageShow() {
        if (mPointerBarActionListener != null) {
            mPointerBarActionListener.onTaskShow();
        }
    }

    public void pointsPageClose() {
        if (mPointerBarActionListener != null) {
            mPointerBarActionListener.onTaskClose();
        }
    }

    /**
     * Callbacks the container raises; PointsBar turns each one into a script event.
     */
    public interface ActionListener {
        void onShow();
        void onClose();
        void onClick();
        void onTaskShow();
        void onTaskClose();
    }
}
