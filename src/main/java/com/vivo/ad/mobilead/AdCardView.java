package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * The floating ad card: the ad's icon with its label and a close button. A tap on the icon is the
 * ad's click, a move past the touch slop drags the card (the host moves it), the close button
 * closes it. The card tells its exposure listener once, when first shown in a window.
 */
public class AdCardView extends FrameLayout {

    public interface DragListener {
        void onDrag(float dx, float dy);
    }

    public interface AdEventListener {
        void onAdShow();
    }

    private final ImageView iconView;
    private final TextView labelView;
    private final TextView closeView;
    private View.OnClickListener closeListener;
    private WidgetClickListener widgetClickListener;
    private DragListener dragListener;
    private AdEventListener exposureListener;
    private boolean closed = false;
    private boolean dragging = false;
    private boolean exposed = false;
    private float downRawX;
    private float downRawY;
    private float lastRawX;
    private float lastRawY;
    private float downX;
    private float downY;

    public AdCardView(Context context) {
        super(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        labelView = new TextView(context);
        labelView.setTextSize(8);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        closeView = new TextView(context);
        closeView.setText("×");
        int closeSize = DisplayUtils.dpToPx(context, 16.0F);
        addView(closeView, new LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closed = true;
                setVisibility(View.GONE);
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
    }

    /**
     * Shows the icon (bitmap, or GIF bytes decoded to their first frame) and the label.
     */
    public void bind(ImageLoadResult result, AdItem2 adItem, String label) {
        if (result != null) {
            if (result.bitmap != null) {
                iconView.setImageBitmap(result.bitmap);
            } else if (result.bytes != null) {
                iconView.setImageBitmap(BitmapFactory.decodeByteArray(result.bytes, 0, result.bytes.length));
            }
        }
        labelView.setText(label == null ? "" : label);
    }

    public void bindData(ImageLoadResult result, AdItem2 adItem, String label) {
        bind(result, adItem, label);
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setWidgetClickListener(WidgetClickListener widgetClickListener) {
        this.widgetClickListener = widgetClickListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setExposureListener(AdEventListener exposureListener) {
        this.exposureListener = exposureListener;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isDragging() {
        return dragging;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed && getVisibility() == View.VISIBLE) {
            exposed = true;
            if (exposureListener != null) {
                exposureListener.onAdShow();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A gesture that starts on the close button stays with it.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && !isOn(closeView, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = lastRawX = event.getRawX();
                downRawY = lastRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && (Math.abs(event.getRawX() - downRawX) > slop || Math.abs(event.getRawY() - downRawY) > slop)) {
                    dragging = true;
                }
                if (dragging && dragListener != null) {
                    dragListener.onDrag(event.getRawX() - lastRawX, event.getRawY() - lastRawY);
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && widgetClickListener != null) {
                    widgetClickListener.onWidgetClick(this, (int) event.getRawX(), (int) event.getRawY(),
                            (int) downX, (int) downY, true, AdEventModel.ClickType.CLICK);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static boolean isOn(View view, MotionEvent event) {
        return event.getX() >= view.getLeft() && event.getX() < view.getRight()
                && event.getY() >= view.getTop() && event.getY() < view.getBottom();
    }
}
