/*
 * Shows a row whose response_area view detects a five-second press and then calls a HoldListener.
 * A touch-down posts a runnable to a main-thread Handler with a 5000 ms delay, and lifting or
 * cancelling the touch removes it. onHold therefore fires only if the finger stays down that long.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.vivo.hybrid.R;

public class QuickAppSwitchPreference extends Preference {
    private View responseArea;
    private HoldListener holdListener;
    private Handler handler;
    private Runnable pressRunnable;

    public QuickAppSwitchPreference(Context context) {
        this(context, null);
    }

    public QuickAppSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.quick_app_switch_preference);
        handler = new Handler(Looper.getMainLooper());
        pressRunnable = new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable fires, so it may be set or changed after
                // binding; with none set, the hold is ignored.
                if (holdListener != null) {
                    holdListener.onHold();
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        responseArea =  holder.findViewById(R.id.response_area);
        if (responseArea != null) {
            responseArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Moves do not cancel the timer; only up and cancel do.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            handler.postDelayed(pressRunnable, 5000);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            handler.removeCallbacks(pressRunnable);
                            break;
                    }
                    // Returning true consumes every event, so this area receives the rest of the
                    // gesture and its own touch handling, including clicks, never runs.
                    return true;
                }
            });
        }
    }

    public void setOnHoldListener(HoldListener holdListener) {
        this.holdListener = holdListener;
    }

    public interface HoldListener {
        void onHold();
    }
}
