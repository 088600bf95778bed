package com.torviria.widget.sheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.torviria.widget.responsive.ResponsiveState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The sheets' behavior: material's bottom sheet behavior (dragging, settling, peek and hiding),
 * with a maximum height, a drag mode, the sheet's own show animation reported as slides, and
 * callbacks that also hear when the drag bar and divider show and when a dismissal starts.
 */
public class VBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Told of the sheet's states and slides, and of the drag bar, the divider and dismissal.
     */
    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        /** slideOffset as material's: 0 at rest, towards -1 as the sheet goes down out of view. */
        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset, int xVelocity, int yVelocity);

        /** allToTop: the sheet stands at its full place, so its drag bar may show. */
        public abstract void onDragBarVisibleChanged(@NonNull View bottomSheet, boolean allToTop);

        public abstract void onDividerVisibleChanged(boolean allToTop);

        public abstract void onDismissStart();
    }

    /** The state the sheet is in, as getState(). */
    public int state = STATE_COLLAPSED;

    private final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private WeakReference<V> sheetRef;
    private int maxHeight = -1;
    private int dragMode;
    private ResponsiveState responsiveState;
    private boolean splitMode;
    private boolean followSystemRadius = true;

    public VBottomSheetBehavior() {
        super();
        listenToMaterial();
    }

    public VBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenToMaterial();
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> VBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof VBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with VBottomSheetBehavior");
        }
        return (VBottomSheetBehavior<V>) behavior;
    }

    private void listenToMaterial() {
        super.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                dispatchStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
                    callback.onSlide(bottomSheet, slideOffset, 0, 0);
                }
            }
        });
    }

    private void dispatchStateChanged(View bottomSheet, int newState) {
        state = newState;
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(bottomSheet, newState);
        }
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeBottomSheetCallback(BottomSheetCallback callback) {
        callbacks.remove(callback);
    }

    /** Moves the sheet to the state with material's settling animation. */
    public void animateToState(int newState) {
        setState(newState);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        sheetRef = new WeakReference<>(child);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /** A sheet taller than the maximum height is measured to that height. */
    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull V child, int parentWidthMeasureSpec,
                                  int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (maxHeight <= 0) {
            return false;
        }
        int size = View.MeasureSpec.getSize(parentHeightMeasureSpec);
        if (View.MeasureSpec.getMode(parentHeightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, maxHeight + heightUsed);
        } else {
            size = maxHeight + heightUsed;
        }
        parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST), heightUsed);
        return true;
    }

    /**
     * Going to STATE_HIDDEN first tells the callbacks that the dismissal starts. A sheet not laid
     * out yet takes the state at once, and the callbacks hear of it.
     */
    @Override
    public void setState(int newState) {
        if (newState == STATE_HIDDEN && state != STATE_HIDDEN) {
            for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
                callback.onDismissStart();
            }
        }
        super.setState(newState);
        V sheet = sheetRef != null ? sheetRef.get() : null;
        if (sheet == null && super.getState() != state) {
            state = super.getState();
            for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
                callback.onStateChanged(null, state);
            }
        }
    }

    /**
     * The sheets' peek height -1 is none: the sheet stands whole, as tall as its content (material's
     * -1 is its automatic peek, only 64dp in landscape).
     */
    @Override
    public void setPeekHeight(int peekHeight) {
        super.setPeekHeight(peekHeight == PEEK_HEIGHT_AUTO ? Integer.MAX_VALUE : peekHeight);
    }

    /** Takes the state the sheet is to be in when it shows next. */
    public void registerState(int newState) {
        super.setState(newState);
        state = super.getState();
    }

    public boolean isDragging() {
        return state == STATE_DRAGGING;
    }

    /** The sheet is never measured taller than this (pixels); 0 or less: no maximum. */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        V sheet = sheetRef != null ? sheetRef.get() : null;
        if (sheet != null) {
            sheet.requestLayout();
        }
    }

    /** Drag mode 0 (none) keeps the sheet where it is; 1 and 2 let it be dragged. */
    public void setDragMode(int dragMode) {
        this.dragMode = dragMode;
        setDraggable(dragMode != 0);
    }

    public void setResponsiveState(ResponsiveState responsiveState) {
        this.responsiveState = responsiveState;
    }

    /** The sheet stands in a split window (the dialog sets the window's width and gravity). */
    public void setSplitMode(boolean splitMode) {
        this.splitMode = splitMode;
    }

    /** The sheet's corners follow the system's radius (the sheet itself draws them). */
    public void setFollowSystemRadius(boolean followSystemRadius) {
        this.followSystemRadius = followSystemRadius;
    }

    /** The sheet's show animation has ended: it stands at its full place. */
    public void onShowComplete() {
        V sheet = sheetRef != null ? sheetRef.get() : null;
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            if (sheet != null) {
                callback.onDragBarVisibleChanged(sheet, true);
            }
            callback.onDividerVisibleChanged(true);
        }
    }

    /**
     * The sheet's own show animation has its top at {@code top}: the callbacks hear it as a slide
     * from -1 (top at the parent's bottom) to 0 (at its laid-out place).
     */
    public void dispatchOnSlide(int top) {
        V sheet = sheetRef != null ? sheetRef.get() : null;
        if (sheet == null || !(sheet.getParent() instanceof View)) {
            return;
        }
        int rest = sheet.getTop();
        int parentHeight = ((View) sheet.getParent()).getHeight();
        float offset = top <= rest || parentHeight <= rest ? 0f : -(float) (top - rest) / (parentHeight - rest);
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSlide(sheet, offset, 0, 0);
        }
    }
}
