/*
 * Hosts a horizontally scrolling traffic chart made of a grid view and a column view that share
 * one ChartTimeAxis, and animates and labels it for the time range chosen by the host activity.
 * The host binds a TimePick through bindTimeHolder, which builds the axis data and queues a
 * FORCE_RESET_ENTIR_CAHRT message. The UIHandler then swaps in painters from the TimeRange and
 * hides the columns until an entrance or column animation shows them again. Taps reach the
 * fragment through a ChartClickListener: month ranges turn a tapped column into a day selection,
 * and other ranges fade the columns and highlight the tapped one. Heights arrive through
 * updateHeights, which may run before or after the views exist.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.traffic.TrafficFormatter;
import org.dornetor.vivo.main.traffic.view.TrafficActivity;
import org.dornetor.vivo.main.traffic.view.period.TimePick;
import org.dornetor.vivo.main.traffic.view.period.TimeRange;

public class TrafficChartFragment extends Fragment implements OnTouchListener {
    /**
     * Shared by every instance and rewritten on each onCreateView as 0.6 of the
     * tree_graph_month_data_axis_gap dimension, truncated; a 50px dimension gives 30.
     */
    public static int monthAxisGap;
    private int columnTop;
    private int viewHeight;
    private int maxValue;
    private int pickerMode;

    private TimeRange timeRange;
    private ChartColumnView columnView;
    private ChartGridView gridView;
    /**
     * Height limit in dp for the average-usage text; taller text is shrunk to 12dp.
     */
    private static float MONTH_MINIMUM_DATA_TEXT_HEIGHT = 40.0f;
    private TextView totalUsageText;
    private TextView averageUsageText;
    private Group averageUsageGroup;
    private TextView unitReminderText;
    private Context context;

    private ChartAxis chartData;
    private ChartTimeAxis timeAxis;
    private ChartColumnAxis usageData;

    private int scrollGap;
    private float scrollBottomGap;
    private HorizontalScrollView scrollView;
    private int scrollMinDistance;
    private TimePick timePickHolder;
    private ChartClickInterface chartCallback;
    private float density;
    private String TAG = "Traffic.ChartFragment";
    private long startTime;
    private long endTime;
    /**
     * Only gridClickListener checks this flag; while it is false, taps still clear the highlight
     * but select nothing.
     */
    private boolean clickEnabled = false;
    private ChartClickListener gridClickListener = new ChartClickListener() {
        public void onChartClicked(ClickIndexProvider provider, float x, float y) {
            // The highlight is cleared before the clickEnabled check, so a tap removes it even
            // when clicks are disabled.
            int index = provider.getClickIndex(x, y);
            TrafficChartFragment.this.clearClickIndex();/*清除点击索引*/
            if (clickEnabled == false) {
                return;
            }
            TimePick holder = chartCallback.getTimePickHolder();
            // A valid index selects the day that many days after startTime; index 3 selects the
            // day starting 259,200,000 ms later. The cast means the host must be a
            // TrafficActivity, not just a ChartClickInterface.
            if (index != -1) {
                chartCallback.clearSelection();
                holder.selectDayRangeAt(startTime + (((long) index) * 24 * 60 * 60 * 1000));
                ((TrafficActivity) chartCallback).refreshHeader(5);
            } else {
                // -1 means the tap hit no column; redrawing removes the cleared highlight from the
                // screen.
                TrafficChartFragment.this.invalidateViews();
            }
        }

        public void onIndexSelected(int index) {
            if (clickEnabled == false) {
                return;
            }
            TrafficChartFragment.this.setClickIndex(index);
            TrafficChartFragment.this.invalidateViews();
        }
    };
    /**
     * Used for ranges that are not months: choosing an index fades the columns out, and a tap
     * fades them back in after 150 ms. Neither path checks clickEnabled.
     */
    private ChartClickListener fadeClickListener = new ChartClickListener() {
        public void onChartClicked(ClickIndexProvider provider, float x, float y) {
            final int index = provider.getClickIndex(x, y);
            TrafficChartFragment.this.uiHandler.postDelayed(new Runnable() {
                public void run() {
                    TrafficChartFragment.this.animateColumnAlpha(0f, 1f, index);
                }
            }, 150);
        }

        public void onIndexSelected(int index) {
            TrafficChartFragment.this.animateColumnAlpha(1f, 0f, index);
        }
    };

    public interface ChartClickListener {
        void onIndexSelected(int index);
        void onChartClicked(ClickIndexProvider provider, float x, float y);
    }

    public interface ChartClickInterface {
        TimePick getTimePickHolder();
        void clearSelection();
        void onTimeRangeChanged(long startTime, long endTime);
    }

    public interface ClickIndexProvider {
        int getClickIndex(float x, float y);
    }

    /**
     * Ease-in-out quartic curve over 0..1, with the input doubled so each half has its own branch:
     * 0.25 maps to 0.5*0.5^4 = 0.03125, 0.5 maps to 0.5, and 0.75 maps to -0.5*((-0.5)^4 - 2) =
     * 0.96875.
     */
    class EaseInOutQuartInterpolator implements Interpolator {

        public float getInterpolation(float input) {
            input = (float) (input / 0.5);
            if (input < 1.0f) {
                return (float) (0.5 * Math.pow(input, 4));
            }
            return (float) (-0.5 * ((input - 2) * (Math.pow(input - 2, 3)) - 2));
        }
    }

    /**
     * Drives the column view's alpha from 'from' to 'to' over 250 ms, redrawing each frame. The
     * click index is applied only once the fade has finished.
     */
    private void animateColumnAlpha(float from, float to, final int newClickIndex) {
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                TrafficChartFragment.this.columnView.setTrafficAlph(((Float) animation.getAnimatedValue()).floatValue());
                TrafficChartFragment.this.columnView.invalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                TrafficChartFragment.this.setClickIndex(newClickIndex);
            }
        });
        anim.setDuration(250);
        anim.start();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The 'what' codes handled by UIHandler; refreshChart sends FULL_CHART as the literal 0.
     */
    private static final int FULL_CHART = 0;
    private static final int NEED_RESET_AND_REFRESH_CHART = 2;
    private static final int UPDATE_AVERAGE_USAGE_TEXT_SIZE = 3;
    private static final int REFRESH_CHART = 4;
    private static final int FORCE_RESET_ENTIR_CAHRT = 5;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept, not the activity; it is what the axes, painters and
        // byte formatting receive.
        context = activity.getApplicationContext();
        try {
            // The host must implement ChartClickInterface, or attaching fails with a
            // ClassCastException that names the activity.
            this.chartCallback = (ChartClickInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChartClickInterface");
        }
        // Runs on every attach, before onCreateView builds the views and axes.
        DayColumnAxis.loadResources(this.context);
        DayAxis.initDimensions(this.context);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {/*Fragment需要的View视图在这里创建*/

        View v = inflater.inflate(R.layout.dornetor_chart_grid_fragment, container, false);
        monthAxisGap = (int) (0.6d * ((double) getResources().getDimension(R.dimen.tree_graph_month_data_axis_gap)));
        density = getResources().getDisplayMetrics().density;
        scrollBottomGap = getResources().getDimension(R.dimen.tree_graph_scroll_bottom_gap);
        scrollGap = (int) getResources().getDimension(R.dimen.tree_graph_scroll_gap);
        scrollMinDistance = (int) getResources().getDimension(R.dimen.tree_graph_scroll_min_distance);
        gridView = (ChartGridView) v.findViewById(R.id.chartgrid);
        columnView = (ChartColumnView) v.findViewById(R.id.chartgridColumn);
        scrollView = (HorizontalScrollView) v.findViewById(R.id.gridHhorizontalScroll);
        totalUsageText = (TextView) v.findViewById(R.id.total_usage);
        averageUsageText = (TextView) v.findViewById(R.id.average_usage);
        averageUsageGroup = v.findViewById(R.id.average_usage_group);
        unitReminderText = v.findViewById(R.id.unit_reminder);

        // Listening to scroll-view touches lets a lifted finger clear the highlight (see onTouch).
        scrollView.setOnTouchListener(this);
        timeAxis = new ChartTimeAxis(getActivity());
        usageData = new ChartColumnAxis(getActivity());
        // Both views share one ChartTimeAxis, so data set on it later in bindTimeHolder reaches
        // both.
        gridView.initAxis(timeAxis);
        columnView.initAxis(timeAxis);
        columnView.initColumn(usageData);
        // updateHeights may have run before the views existed; its stored values are applied now,
        // but only when both maxValue and viewHeight are non-zero.
        if (!(this.maxValue == 0 || this.viewHeight == 0)) {
            applyViewHeights();
        }
        // Day-selecting click handling is the default until bindTimeHolder picks a listener for
        // the bound range.
        gridView.setClickViewListener(this.gridClickListener);
        columnView.setClickViewListener(this.gridClickListener);

        return v;
    }

    /**
     * Stores the sizes so onCreateView can apply them later, and applies them at once to any views
     * that already exist.
     */
    public void updateHeights(int maxValue, int columnTop, int viewHeight) {
        this.columnTop = columnTop;
        this.viewHeight = viewHeight;
        this.maxValue = maxValue;
        applyViewHeights();
    }

    private void applyViewHeights() {
        if (this.gridView != null) {
            this.gridView.setViewHeight(this.viewHeight);
        }
        if (this.columnView != null) {
            this.columnView.setViewHeight(this.viewHeight);
            this.columnView.setColumnToTop(this.columnTop);
        }
    }

    /**
     * Latest data scrolls to scrollMinDistance. Otherwise the current column is placed scrollGap
     * pixels from the left edge: a currX of 500 and scrollGap of 120 give 380. A currX not above
     * scrollGap falls back to scrollMinDistance.
     */
    public void scrollToLatest(boolean isLatest) {
        if (!isAdded()) {
            return;
        }

        int scrollPos = this.scrollMinDistance;
        if (!isLatest) {
            int currX = this.timeAxis.getCurrentValue();
            if (currX > this.scrollGap) {
                scrollPos = currX - this.scrollGap;
            }
        }
        final int scrollX = scrollPos;
        // Posted so the scroll runs later on the view's thread instead of during this call.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(scrollX, scrollView.getHeight());
            }
        });
    }
    public boolean onTouch(View v, MotionEvent e) {/*给HorizontalScrollView设置OnTouchListener*/
        // Action 1 is MotionEvent.ACTION_UP: releasing a finger clears the highlight and redraws.
        // Returning false every time lets the scroll view still handle the gesture.
        if (e.getAction() != 1) {
            return false;
        }
        clearClickIndex();
        invalidateViews();
        return false;
    }

    private void invalidateViews() {
        this.gridView.invalidate();
        this.columnView.invalidate();
    }

    /*
     * 将时间索引传递给两个ChartView
     */
    private void setClickIndex(int index) {
        this.columnView.setClickIndex(index);
        this.gridView.setClickIndex(index);
    }

    private void clearClickIndex() {
        this.columnView.clearClickIndex();
        this.gridView.clearClickIndex();
    }

    public void bindTimeHolder(TimePick newTimePickHolder, int newPickerMode, boolean drawableChanged) {
        // Binding needs attached views; calls made before attach or with a null holder are logged
        // and ignored.
        if (!isAdded()) {
            SdkLogger.warn(TAG,"Do not added.");
            return;
        }

        if (newTimePickHolder == null) {
            SdkLogger.warn(TAG,"null of currentTimePickHolder");
            return;
        }

        this.timeRange = newTimePickHolder.getCurrent();
        this.timePickHolder = newTimePickHolder;
        this.pickerMode = newPickerMode;

        // Month ranges select days on tap; other ranges clear any highlight and switch to the
        // fading listener.
        if (newTimePickHolder.isMonthRange()) {
            gridView.setClickViewListener(this.gridClickListener);
            columnView.setClickViewListener(this.gridClickListener);
        } else {
            clearClickIndex();
            gridView.setClickViewListener(this.fadeClickListener);
            columnView.setClickViewListener(this.fadeClickListener);
        }

        // startTime is the base for the day arithmetic in gridClickListener.
        this.startTime = this.timeRange.getStartTime();
        this.endTime = this.timeRange.getEndTime();
        this.chartData = this.timeRange.createChartAxis(this.context);
        // Setting data on the shared axis changes what both chart views read.
        timeAxis.setData(chartData);

        // applyChartData runs only when this message is handled, after this method returns. It
        // reads the timeRange and pickerMode fields at that moment, so a second bind before then
        // makes both messages use the newer values.
        this.uiHandler.sendEmptyMessage(FORCE_RESET_ENTIR_CAHRT);/*Handler发消息给UI线程执行，相当于runOnUiThread()*/
        this.onDataLoaded(drawableChanged);
    }

    private void refreshUsageText(TimePick pick) {
        if (!isAdded()) {
            return;
        }
        // The total shown is usageData.getRangeStart(), formatted as bytes.
        totalUsageText.setText(TrafficFormatter.formatBytes(context, usageData.getRangeStart()));
        // Once the view has been laid out, text taller than 30dp drops to 12dp with a 2dp bottom
        // margin; the layout params must be RelativeLayout ones or the cast fails.
        totalUsageText.post(new Runnable() {
            public void run() {
                if (totalUsageText.getHeight() > density * 30) {
                    totalUsageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    RelativeLayout.LayoutParams layoutParams
                            = (RelativeLayout.LayoutParams) totalUsageText.getLayoutParams();
                    layoutParams.bottomMargin = (int) (2 * density);
                    totalUsageText.setLayoutParams(layoutParams);
                }
            }
        });
        // Month ranges show a per-day unit and the average line, whose text is getRangeEnd(); if
        // that text is taller than 40dp after layout, UPDATE_AVERAGE_USAGE_TEXT_SIZE shrinks it to
        // 12dp. Other ranges hide the average line and show an hourly unit.
        if (pick.isMonthRange()) {
            unitReminderText.setText(R.string.dornetor_data_usage_unit_reminder_day);
            averageUsageGroup.setVisibility(View.VISIBLE);
            averageUsageText.setText(TrafficFormatter.formatBytes(context, usageData.getRangeEnd()));
            averageUsageText.post(new Runnable() {
                public void run() {
                    if (averageUsageText.getHeight() > MONTH_MINIMUM_DATA_TEXT_HEIGHT * density) {
                        uiHandler.obtainMessage(UPDATE_AVERAGE_USAGE_TEXT_SIZE, 12).sendToTarget();
                    }
                }
            });
        } else {
            averageUsageGroup.setVisibility(View.GONE);
            unitReminderText.setText(R.string.dornetor_data_usage_unit_reminder_hour);
        }

        // The host is told the data span on every refresh, month or not.
        chartCallback.onTimeRangeChanged(this.usageData.getDataStart(), this.usageData.getDataEnd());
    }
    /**
     * Mode 0 runs 300 ms and any other mode 700 ms; the column view's gradual value goes from 0 to
     * 1, with column text hidden meanwhile. Visibility is set here because applyChartData leaves
     * the columns invisible.
     */
    private void playColumnAnimation(int animationMode) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        this.columnView.setAnimationMode(animationMode);
        this.columnView.setVisibility(View.VISIBLE);
        this.columnView.setCanShowColumnText(false);
        anim.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                TrafficChartFragment.this.columnView.setGradual(((Float) animation.getAnimatedValue())
                        .floatValue());
                TrafficChartFragment.this.columnView.invalidate();
            }
        });


        if (animationMode == 0) {
            anim.setDuration(300);
        } else {
            anim.setDuration(700);
        }
        anim.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        anim.start();
    }

    /**
     * Both pass through to the column view; applyChartData calls discardOldHeight on full
     * refreshes.
     */
    public void rememberColumnHeight() {
        this.columnView.saveOldHeight();
    }

    public void discardOldHeight() {
        this.columnView.clearOldHeight();
    }

    /**
     * Grows the columns from almost zero to full height over 700 ms with the quartic ease,
     * pivoting at viewHeight minus scrollBottomGap so they rise from that line. When the growth
     * ends, column text is enabled and faded in over 100 ms.
     */
    public void playEntranceAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.002f, 1f);
        this.columnView.setPivotY((float) (this.viewHeight - this.scrollBottomGap));
        this.columnView.setVisibility(View.VISIBLE);
        this.columnView.setCanShowColumnText(false);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                TrafficChartFragment.this.columnView
                        .setScaleY(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                TrafficChartFragment.this.columnView.setCanShowColumnText(true);
                ValueAnimator showAlpha = ValueAnimator.ofFloat(0.0f, 1.0f);
                showAlpha.addUpdateListener(new AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        TrafficChartFragment.this.columnView
                                .setTrafficAlph(((Float) animation.getAnimatedValue()).floatValue());
                        TrafficChartFragment.this.columnView.invalidate();
                    }
                });
                showAlpha.setDuration(100);
                showAlpha.start();
            }
        });

        animator.setDuration(700);
        animator.setRepeatCount(0);
        //动画插值器
        animator.setInterpolator(new EaseInOutQuartInterpolator());
        animator.start();
    }
    /**
     * Only the month-range click path checks this flag.
     */
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    private UIHandler uiHandler = new UIHandler();

    public class UIHandler extends Handler {
        public UIHandler() {
        }

        /**
         * Messages 2 and 3 carry an Integer in obj: the animation mode and a text size in dp.
         * Cases 4 and 5 read the timePickHolder, timeRange and pickerMode fields as they stand
         * when the message is handled.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FULL_CHART /*0*/:
                    TrafficChartFragment.this.playEntranceAnimation();
                    return;
                case NEED_RESET_AND_REFRESH_CHART /*2*/:
                    int animationMode = ((Integer) msg.obj).intValue();
                    TrafficChartFragment.this.playColumnAnimation(animationMode);
                    return;
                case UPDATE_AVERAGE_USAGE_TEXT_SIZE /*3*/:
                    float textSize = (float) ((Integer) msg.obj).intValue();
                    TrafficChartFragment.this.averageUsageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    return;
                case REFRESH_CHART /*4*/:
                    TrafficChartFragment.this.refreshChart(TrafficChartFragment.this.timePickHolder,
                            TrafficChartFragment.this.pickerMode);
                    return;
                case FORCE_RESET_ENTIR_CAHRT/*5*/:
                    TrafficChartFragment.this.applyChartData(TrafficChartFragment.this.timeRange,
                            TrafficChartFragment.this.pickerMode);
                    return;
                default:
                    return;
            }
        }
    }

    /*
     * REFRESH_CHART（直接刷新）中调用
     */
    private void refreshChart(TimePick timePickHolder, int pickerMode) {
        // Ranges that are not months get the column animation: type 1 for full refreshes
        // (pickerMode 0, 2 or 5) and 0 otherwise, delayed 300 ms through the handler when
        // pickerMode is 0. Month ranges scroll first and then play the entrance animation, delayed
        // 150 ms when pickerMode is 0.
        if (!timePickHolder.isMonthRange()) {
            boolean isFullRefresh = isFullRefresh(pickerMode);
            int animationType = 0;
            if (isFullRefresh) {
                animationType = 1;
            }
            if (pickerMode == 0) {
                this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(NEED_RESET_AND_REFRESH_CHART, Integer.valueOf(animationType)), 300);
            } else {
                playColumnAnimation(animationType);
            }
        } else {
            scrollToLatest(timePickHolder.isEndInBounds());
            if (pickerMode == 0) {
                this.uiHandler.sendEmptyMessageDelayed(0, 150);
            } else {
                playEntranceAnimation();
            }
        }
        // The texts are refreshed at once, before any delayed animation starts.
        refreshUsageText(timePickHolder);
    }

    /*
     * 使用FORCE_RESET_ENTIR_CAHRT发送消息调用
     */
    private void applyChartData(TimeRange timeRange, int pickerMode) {
        // The bound TimeRange chooses both the column painter and the grid renderer.
        ChartPainter columnPainter = timeRange.createChartImpl(this.context);
        BaseChartRenderer gridPainter = timeRange.createGridImpl(this.context);
        this.columnView.setChartColumnImpl(columnPainter);
        this.gridView.setChartGridImpl(gridPainter);
        // Full refreshes discard the saved column heights; other modes keep them.
        if (isFullRefresh(pickerMode)) {
            discardOldHeight();
        }
        this.gridView.onAxisChanged();
        this.columnView.onAxisChanged();
        // The columns stay hidden until playColumnAnimation or playEntranceAnimation makes them
        // visible.
        this.columnView.setVisibility(View.INVISIBLE);
    }

    /**
     * Picker modes 0, 2 and 5 count as full refreshes; every other value does not.
     */
    private boolean isFullRefresh(int pickerMode) {
        if (pickerMode == 2 || pickerMode == 0 || pickerMode == 5 ) {
            return true;
        }

        return false;
    }

    private void onDataLoaded(boolean resetChart) {
    }
}
