package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * The switch inside {@link VLoadingMoveBoolButton}. In wait mode (notWait false, with a wait
 * listener) a tap does not flip it: the wait listener hears the state asked for, and the owner
 * settles the switch with setChecked once the change is done.
 */
public class VMoveBoolButton extends Switch {

    /** Hears a tap on a switch in wait mode, with the state the tap asks for. */
    public interface OnWaitListener {
        void onWait(VMoveBoolButton button, boolean isChecked);
    }

    /** Hears every change of the switch's state. */
    public interface OnBBKCheckedChangeListener {
        void onCheckedChanged(VMoveBoolButton buttonView, boolean isChecked);
    }

    private boolean notWait = true;
    private OnWaitListener onWaitListener;
    private boolean inTouch;

    public VMoveBoolButton(Context context) {
        this(context, null);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotWait(boolean notWait) {
        this.notWait = notWait;
    }

    public void setOnWaitListener(OnWaitListener onWaitListener) {
        this.onWaitListener = onWaitListener;
    }

    @Override
    public void toggle() {
        if (!notWait && onWaitListener != null) {
            onWaitListener.onWait(this, !isChecked());
            return;
        }
        super.toggle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        inTouch = true;
        try {
            return super.onTouchEvent(ev);
        } finally {
            inTouch = false;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (inTouch && !notWait && onWaitListener != null && checked != isChecked()) {
            inTouch = false;
            onWaitListener.onWait(this, checked);
            super.setChecked(isChecked());
            return;
        }
        super.setChecked(checked);
    }
}
