/*
 * Vertical stack of seven coloured TextViews that DebugManager uses as its statistics overlay: it
 * creates the view, attaches it to the game root view and fills it through the update methods.
 * Each update formats a string resource with the given values and replaces the text of one row. A
 * row that has not been updated stays empty.
 */
package com.vivo.hybrid.game.debug;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.runtime.R;

class DebugView extends LinearLayout {

    private TextView mFPSTextView;
    private TextView mCpuRateTextView;
    private TextView mMemoryTextView;
    private TextView mStartupTimeTextView;
    private TextView mTouchModeTextView;
    private TextView mInitMemoryTextView;
    private TextView mDrawCallTextView;

    public DebugView(Context context) {
        this(context, null);
    }

    public DebugView(Context context, AttributeSet attrs) {
        super(context, null);
        init();
    }

    /**
     * Rows are added top to bottom as FPS, engine memory, total memory, CPU, startup, draw calls
     * and touch mode. All rows share one LayoutParams with a 30 px left margin, and after the red
     * FPS row the backgrounds alternate blue and green.
     */
    private void init() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 0, 0, 0);
        setOrientation(VERTICAL);
        mFPSTextView = new TextView(getContext());
        mFPSTextView.setBackgroundColor(Color.RED);
        mFPSTextView.setTextColor(Color.WHITE);
        addView(mFPSTextView, layoutParams);

        mInitMemoryTextView = new TextView(getContext());
        mInitMemoryTextView.setBackgroundColor(Color.BLUE);
        mInitMemoryTextView.setTextColor(Color.WHITE);
        addView(mInitMemoryTextView, layoutParams);

        mMemoryTextView = new TextView(getContext());
        mMemoryTextView.setBackgroundColor(Color.GREEN);
        mMemoryTextView.setTextColor(Color.WHITE);
        addView(mMemoryTextView, layoutParams);

        mCpuRateTextView = new TextView(getContext());
        mCpuRateTextView.setBackgroundColor(Color.BLUE);
        mCpuRateTextView.setTextColor(Color.WHITE);
        addView(mCpuRateTextView, layoutParams);

        mStartupTimeTextView = new TextView(getContext());
        mStartupTimeTextView.setBackgroundColor(Color.GREEN);
        mStartupTimeTextView.setTextColor(Color.WHITE);
        addView(mStartupTimeTextView, layoutParams);

        mDrawCallTextView = new TextView(getContext());
        mDrawCallTextView.setBackgroundColor(Color.BLUE);
        mDrawCallTextView.setTextColor(Color.WHITE);
        addView(mDrawCallTextView, layoutParams);

        mTouchModeTextView = new TextView(getContext());
        mTouchModeTextView.setBackgroundColor(Color.GREEN);
        mTouchModeTextView.setTextColor(Color.WHITE);
        addView(mTouchModeTextView, layoutParams);

    }

    /**
     * The resource string is a format pattern and the float is passed straight into it, so the
     * pattern controls rounding.
     */
    public void updateFps(float fps) {
        if (mFPSTextView != null) {
            mFPSTextView.setText(String.format(getResources().getString(R.string.str_fps_info), fps));
        }
    }

    public void updateCpu(String cpuRate) {
        if (mCpuRateTextView != null) {
            mCpuRateTextView.setText(String.format(getResources().getString(R.string.str_cpu_info), cpuRate));
        }
    }

    /**
     * Receives the engine memory string recorded once by DebugManager.recordEngineMem.
     */
    public void updateInitMemory(String initMemory) {
        if (mInitMemoryTextView != null) {
            mInitMemoryTextView.setText(String.format(getResources().getString(R.string.str_engine_memory_info), initMemory));
        }
    }

    public void updateMemory(String memory) {
        if (mMemoryTextView != null) {
            mMemoryTextView.setText(String.format(getResources().getString(R.string.str_total_memory_info), memory));
        }
    }
    /**
     * The row is not updated until the startup time is positive, so it stays as it was before
     * recordEndTime has produced a value. When updated, the two formatted figures are joined with
     * two spaces.
     */
    public void updateStarupTime(long startUpTime,long blackTime) {
        if (mStartupTimeTextView != null && startUpTime > 0) {

            String startTimeStr = String.format(getResources().getString(R.string.str_start_consuming_info), startUpTime);
            String blackTimeStr = String.format(getResources().getString(R.string.str_black_consuming_info), blackTime);
            String impactStr = startTimeStr + "  " + blackTimeStr;
            mStartupTimeTextView.setText(impactStr);
        }
    }
    /**
     * The boolean becomes the text "true" or "false" before it is formatted.
     */
    public void updateTouchMode(boolean touchMode) {
        if (mTouchModeTextView != null) {
            mTouchModeTextView.setText(String.format(getResources().getString(R.string.str_touch_mode_info), String.valueOf(touchMode)));
        }
    }

    /**
     * The third argument is appended as-is after the two formatted counts. Example: counts 120 and
     * 35 with extra "x" give the draw-call text, two spaces, the JSB text, two spaces, then "x".
     */
    public void updateDrawCallAndJsbCount(int drawCallCount, int jsbCount, String jsExecuteTime) {
        if (mDrawCallTextView != null) {
            String drawCallCountStr = String.format(getResources().getString(R.string.str_drawcall_count), drawCallCount);
            String jsbCountStr = String.format(getResources().getString(R.string.str_jsbCount_info), jsbCount);
            String impactStr  = drawCallCountStr + "  " + jsbCountStr + "  " + jsExecuteTime;
            mDrawCallTextView.setText(impactStr);
        }
    }
}
