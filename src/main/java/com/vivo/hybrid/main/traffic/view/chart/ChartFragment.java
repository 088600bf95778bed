/*
 * Hosts the traffic chart: a grid view and a column view sharing one time axis inside a horizontal
 * scroll view, plus total and average usage labels. bindTimePick records the picked period,
 * chooses the click listener for month or other modes, queues message 5 to install the period's
 * renderers, then starts a traffic query. The query callback fills the column axis and queues
 * message 4, which animates the columns in and updates the summary labels. The host activity must
 * implement TimeRangeListener, and it is told the new type totals after every refresh.
 */
package com.vivo.hybrid.main.traffic.view.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.traffic.TrafficManager;
import com.vivo.hybrid.main.traffic.TrafficUtils;
import com.vivo.hybrid.main.traffic.view.TrafficActivity;
import com.vivo.hybrid.main.traffic.view.period.TimePeriod;
import com.vivo.hybrid.main.traffic.view.period.TimePicker2;

import java.util.ArrayList;
import java.util.List;

public class ChartFragment extends Fragment implements View.OnTouchListener {
    private String logTag = "Traffic.ChartFragment";
    private int scrollGap;
    private int scrollMinDistance;
    /**
     * Start of the bound period in milliseconds; month-mode column clicks add whole days to it.
     */
    private long startTime;
    private long endTime;
    private Context appContext;
    private TimePicker2 currentTimePickHolder;
    private ChartGridView gridView;
    private ChartColumnView columnView;
    private HorizontalScrollView scrollView;

    private TextView totalUsageView;
    private TextView averageUsageView;
    private Group averageGroup;

    private TextView unitReminderView;
    private TimePeriod timePeriod;
    /**
     * The from value given to bindTimePick; shouldAnimate and refreshWithAnimation branch on it.
     */
    private int selectedPosition;

    private ChartTimeAxis timeAxis;
    private ColumnAxis columnAxis;
    private ChartAxis dataSource;

    private TimeRangeListener host;

    /**
     * Click slack in pixels, 0.6 of the axis-gap dimension. onCreateView sets it and
     * ChartColumnView.getClickIndex reads it; being static, it is shared by every instance.
     */
    public static int axisGap;

    /**
     * ChartFragment interact interface.
     */
    public interface TimeRangeListener {
        void onTimeRangeChanged(long typeOne, long typeZero);
        void onRefreshRequested();
        TimePicker2 attachBlurScrollListener();
    }

    /**
     * Maps a touch position inside a view to a column index, or -1 when nothing is hit.
     */
    public interface ClickIndexProvider {
        int getClickIndex(float x, float y);
    }

    public interface ChartClickListener {
        /**
         * Called when the view is clicked.
         *
         * @param index the clicked view represent index
         */
        void onColumnClick(int index);

        /**
         * On click event.
         *
         * @param provider the clicked view as index provider
         * @param x horizontal position
         * @param y vertical position
         */
        void onClickAt(ClickIndexProvider provider, float x, float y);
    }

    /**
     * Listener for month mode, also installed first in onCreateView; it ignores clicks until
     * setClickable(true).
     */
    private ChartClickListener defaultClickListener = new ChartClickListener() {
        @Override
        public void onColumnClick(int index) {
            if (!clickable) {
                return;
            }
            setClickIndex(index);
            invalidateViews();
        }

        @Override
        public void onClickAt(ClickIndexProvider provider, float x, float y) {
            // The highlight is cleared on every release, even while clicks are disabled.
            int index = provider.getClickIndex(x, y);
            clearClickState();
            if (!clickable) {
                return;
            }
            TimePicker2 picker = host.attachBlurScrollListener();
            if (index != -1) {
                host.onRefreshRequested();
                // Each column is one day, so index 3 selects the bound start plus 3 * 86,400,000
                // ms. The host must also be a TrafficActivity here, or the cast below throws
                // ClassCastException.
                long startTime = ChartFragment.this.startTime + index * AlarmManager.INTERVAL_DAY;
                picker.selectDayAt(startTime);
                ((TrafficActivity) host).updateState(5);
            } else {
                invalidateViews();
            }
        }

    };

    /**
     * Fades the column view's traffic alpha over 250 ms, redrawing each frame, and sets the
     * highlighted index only once the fade ends.
     */
    private void animateAlpha(float from, float to, final int index) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                columnView.setTrafficAlph(value);
                columnView.invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setClickIndex(index);
            }
        });
        animator.setDuration(250);
        animator.start();
    }

    /**
     * Listener for non-month modes, not gated by clickable: a press fades the columns out, and a
     * release waits 150 ms and fades them back in. Each fade ends by highlighting the index it was
     * given. The release index comes from the release position and can be -1, which clears the
     * highlight at the end.
     */
    private ChartClickListener pickClickListener = new ChartClickListener() {
        @Override
        public void onClickAt(ClickIndexProvider provider, float x, float y) {
            final int index = provider.getClickIndex(x, y);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateAlpha(0.0f, 1.0f, index);
                }
            }, 150);
        }

        @Override
        public void onColumnClick(int index) {
            animateAlpha(1.0f, 0.0f, index);
        }
    };

    /**
     * Runs deferred work on the looper of the thread that built the fragment: 5 installs
     * renderers, 2 animates columns with the mode in obj, 3 sets the average label size in dip
     * from obj, 0 runs the grid grow-in, and 4 refreshes with animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    applyChartImpls(timePeriod, selectedPosition);
                    break;
                case 2:
                    int mode = (Integer) msg.obj;
                    animateColumns(mode);
                    break;
                case 3:
                    int size = (Integer) msg.obj;
                    averageUsageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                    break;
                case 0:
                    animateGridIn();
                    break;
                case 4:
                    refreshWithAnimation(currentTimePickHolder, selectedPosition);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ease in-out quartic on [0,1]. It doubles the input and uses 0.5·t^4 for the first half and
     * -0.5·((t-2)^4 - 2) for the second; the compound assignment runs before Math.pow reads t, so
     * both factors use t - 2. Inputs of 0.25, 0.5 and 0.75 map to 0.03125, 0.5 and 0.96875.
     */
    class EaseInOutQuartInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            float t = (float) (input / 0.5);
            double f;
            if (t < 1)
                f = 0.5 * Math.pow(t, 4);
            else
                f = -0.5 * ((t -= 2) * Math.pow(t, 3) - 2);

            return (float) f;
        }
    }

    private float density;
    private float bottomGap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is later used to create renderers and to format byte counts.
        appContext = activity.getApplicationContext();
        try {
            // Fails fast with a ClassCastException if the activity does not implement
            // TimeRangeListener.
            host = (TimeRangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChartClickInterface");
        }
        // Axis dimensions are loaded statically from resources before any chart is built.
        DayChartAxis.loadDimens(appContext);
        HourChartAxis.loadDimens(appContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.chart_grid_fragment, container, false);

        // Set here so ChartColumnView has its hit slack; any column click test before this point
        // uses 0.
        axisGap = (int) (0.6 * (getResources().getDimension(R.dimen.tree_graph_month_data_axis_gap)));
        density = getResources().getDisplayMetrics().density;

        bottomGap = getResources().getDimension(R.dimen.tree_graph_scroll_bottom_gap);

        scrollGap = (int) getResources().getDimension(R.dimen.tree_graph_scroll_gap);
        scrollMinDistance = (int) getResources().getDimension(R.dimen.tree_graph_scroll_min_distance);
        gridView = (ChartGridView) view.findViewById(R.id.chartgrid);
        columnView = (ChartColumnView) view.findViewById(R.id.chartgridColumn);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.gridHhorizontalScroll);
        totalUsageView = (TextView) view.findViewById(R.id.total_usage);
        averageUsageView = (TextView) view.findViewById(R.id.average_usage);
        averageGroup = (Group) view.findViewById(R.id.average_usage_group);
        unitReminderView = (TextView) view.findViewById(R.id.unit_reminder);
        scrollView.setOnTouchListener(this);

        // One time axis is shared by both views so their widths and x-to-index mapping agree; the
        // column axis feeds only the column view.
        timeAxis = new ChartTimeAxis(getActivity());
        columnAxis = new ColumnAxis(getActivity());

        gridView.initAxis(timeAxis);
        columnView.initAxis(timeAxis);
        columnView.initColumn(columnAxis);
        // setColumnLayout may arrive before the views exist, so its stored sizes are applied now;
        // a maxHeight of 0 means none were given.
        if (maxHeight != 0) {
            refreshViewHeights();
        }
        // Both views start with the month listener, and bindTimePick swaps it for each mode.
        gridView.setClickViewListener(defaultClickListener);
        columnView.setClickViewListener(defaultClickListener);
        return view;
    }

    private int leftOffset;
    private int columnTop;
    private int maxHeight;

    public void setColumnLayout(int leftOffset, int columnTop, int maxHeight) {
        this.columnTop = columnTop;
        this.maxHeight = maxHeight;
        this.leftOffset = leftOffset;
        // Applies at once if the views exist; otherwise onCreateView applies the stored values.
        refreshViewHeights();
    }

    private void refreshViewHeights() {
        if (gridView != null) {
            gridView.setViewHeight(maxHeight);
        }
        if (columnView != null) {
            // Height must be set before setColumnToTop, which measures from the baseline computed
            // in setViewHeight.
            columnView.setViewHeight(maxHeight);
            columnView.setColumnToTop(columnTop);
        }
    }

    private void invalidateViews() {
        gridView.invalidate();
        columnView.invalidate();
    }


    public void scrollToLatest(boolean latestZero) {
        if (!isAdded()) {
            return;
        }
        // latestZero keeps scrollMinDistance; otherwise the target is the axis's current value
        // minus scrollGap when that value is larger, e.g. current 900 with a 200 gap scrolls to
        // 700, while current 150 keeps scrollMinDistance.
        int target = scrollMinDistance;
        if (!latestZero) {
            int current = timeAxis.getCurrentValue();
            if (current > scrollGap) {
                target = current - scrollGap;
            }
        }
        final int scrollTarget = target;
        // Posted so it runs after the scroll view has laid out the resized content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollTarget, scrollView.getHeight());
            }
        });
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Watches the scroll view's own touches, where any release clears the highlight; returning
        // false leaves scrolling to the scroll view.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                clearClickState();
                invalidateViews();
                break;
        }
        return false;
    }

    /**
     * Both views keep their own highlighted index, and they are set and cleared together.
     */
    private void setClickIndex(int index) {
        columnView.setClickIndex(index);
        gridView.setClickIndex(index);
    }

    private void clearClickState() {
        columnView.clearClickIndex();
        gridView.clearClickIndex();
    }

    /**
     * Requires the fragment to be added and a non-null holder; otherwise it logs and does nothing.
     */
    public void bindTimePick(TimePicker2 holder, int selected, boolean latestZero) {
        if (!isAdded()) {
            Logger.error(logTag, "Do not added.");
            return;
        }
        if (holder == null) {
            Logger.error(logTag, "null of currentTimePickHolder");
            return;
        }

        TimePeriod period = holder.getCurrentPeriod();
        timePeriod = period;
        currentTimePickHolder = holder;
        selectedPosition = selected;
        // Month mode gets the gated day-jump listener, and other modes clear any highlight and get
        // the fade listener.
        if (holder.isMonthMode()) {
            gridView.setClickViewListener(defaultClickListener);
            columnView.setClickViewListener(defaultClickListener);
        } else {
            clearClickState();
            gridView.setClickViewListener(pickClickListener);
            columnView.setClickViewListener(pickClickListener);
        }
        startTime = period.getStartTime();
        endTime = period.getEndTime();
        dataSource = period.createChart(appContext);
        timeAxis.setRenderer(dataSource);
        // Queued before the query starts, so the renderers are installed before the callback's
        // message 4 reaches the same queue.
        handler.sendEmptyMessage(5);
        loadBuckets(latestZero);
    }

    /**
     * Reads sums from columnAxis, so it must follow columnAxis.update in the query callback.
     */
    private void updateSummary(TimePicker2 holder) {
        if (!isAdded()) {
            return;
        }
        totalUsageView.setText(TrafficUtils.formatBytes(appContext, columnAxis.getTotalSum()));
        totalUsageView.post(new Runnable() {
            @Override
            public void run() {
                // Checked after layout: a total label taller than 30 dp (more than 90 px at
                // density 3) drops to 12 dip and gets a 2 dp bottom margin.
                if (totalUsageView.getHeight() > density * 30) {
                    totalUsageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) totalUsageView.getLayoutParams();
                    params.bottomMargin = (int) (2 * density);
                    totalUsageView.setLayoutParams(params);
                }
            }
        });

        if (holder.isMonthMode()) {
            unitReminderView.setText(R.string.data_usage_unit_reminder_day);
            averageGroup.setVisibility(View.VISIBLE);
            averageUsageView.setText(TrafficUtils.formatBytes(appContext, columnAxis.getAverageValue()));
            averageUsageView.post(new Runnable() {
                @Override
                public void run() {
                    // Applies the same check to the average label with a 40 dp limit, but shrinks
                    // it through message 3.
                    if (averageUsageView.getHeight() > density * 40) {
                        handler.obtainMessage(3, 12).sendToTarget();
                    }
                }
            });
        } else {
            averageGroup.setVisibility(View.GONE);
            unitReminderView.setText(R.string.data_usage_unit_reminder_hour);
        }
        // The host receives both type totals after the labels are set.
        host.onTimeRangeChanged(columnAxis.getTypeOneTotal(), columnAxis.getTypeZeroTotal());
    }

    /**
     * Drives the column view's gradual from 0 to 1 and redraws each frame, running 300 ms in
     * vertical mode and 700 ms otherwise. The view is made visible here because applyChartImpls
     * hid it, and column labels stay off.
     */
    private void animateColumns(final int mode) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        columnView.setAnimationMode(mode);
        columnView.setVisibility(View.VISIBLE);
        columnView.setCanShowColumnText(false);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                columnView.setGradual(value);
                columnView.invalidate();
            }
        });
        if (mode == ChartColumnView.ANIMATION_MODE_VERTICAL) {
            animator.setDuration(300);
        } else {
            animator.setDuration(700);
        }
        animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        animator.start();
    }


    public void saveColumnHeights() {
        columnView.saveOldHeight();
    }

    public void restoreColumnHeights() {
        columnView.clearOldHeight();
    }


    /**
     * Grows the column view upward from its baseline: the scale runs from 0.002 to 1 over 700 ms
     * with the quartic ease, pivoting at maxHeight - bottomGap, the same baseline
     * ChartColumnView.setViewHeight derives. When it ends, column labels are enabled and the alpha
     * fades from 0 to 1 over 100 ms.
     */
    public void animateGridIn() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.002f, 1f);
        columnView.setPivotY(maxHeight - bottomGap);
        columnView.setVisibility(View.VISIBLE);
        columnView.setCanShowColumnText(false);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                columnView.setScaleY(value);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                columnView.setCanShowColumnText(true);
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        columnView.setTrafficAlph((float) animation.getAnimatedValue());
                        columnView.invalidate();
                    }
                });
                animator.setDuration(100);
                animator.start();
            }
        });
        animator.setDuration(700);
        animator.setRepeatCount(0);
        animator.setInterpolator(new EaseInOutQuartInterpolator());
        animator.start();
    }

    /**
     * False until the host enables it; only defaultClickListener checks it.
     */
    private boolean clickable = false;

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    private void loadBuckets(final boolean latestZero) {
        // Month mode queries with type 0 and other modes with 1; the results reach the views
        // through message 4.
        TrafficManager.getInstance().queryTrafficByPackage(
                currentTimePickHolder.getTitle(), currentTimePickHolder.getSubtitle(),
                currentTimePickHolder.isMonthMode() ? 0 : 1, currentTimePickHolder.getCurrentStart(),
                currentTimePickHolder.getCurrentEnd(), latestZero, new TrafficManager.TrafficCallback() {
                    @Override
                    public void callback(int errorCode, String desc, Object ob) {
                        // An error code, a null result or a failed cast leaves an empty list, so
                        // the chart still refreshes, with no data. Month mode caps the data at
                        // endOfDay(now), and other modes at ceilToTwoHours(now).
                        List buckets = new ArrayList<>();
                        if (errorCode == 0) {
                            if (ob != null) {
                                try {
                                    buckets.addAll((List) ob);
                                } catch (Exception e) {
                                    Logger.error(logTag, "Failed to get bucket list.", e);
                                }
                            } else {
                                Logger.info(logTag, "null ob list.");
                            }
                        } else {
                            Logger.error(logTag, "errorCode: " + errorCode + ", desc: " + desc);
                        }
                        long now = System.currentTimeMillis();

                        long endTime = (currentTimePickHolder.isMonthMode()) ? TrafficUtils.endOfDay(now)
                                : TrafficUtils.ceilToTwoHours(now);
                        columnAxis.update(dataSource, buckets, endTime);
                        handler.sendEmptyMessage(4);
                    }
                });
    }

    /**
     * Outside month mode the columns animate in horizontal mode (1) when shouldAnimate(from) and
     * in vertical mode (0) otherwise, delayed 300 ms through message 2 when from is 0. Month mode
     * scrolls first, then grows the grid, delayed 150 ms through message 0 when from is 0. The
     * summary updates at once in both cases.
     */
    private void refreshWithAnimation(TimePicker2 holder, int from) {
        if (!holder.isMonthMode()) {
            int animatorMode = shouldAnimate(from) ? 1 : 0;
            if (from != 0) {
                animateColumns(animatorMode);
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(2, animatorMode), 300);
            }
        } else {
            scrollToLatest(holder.isBeforeEnd());
            if (from == 0) {
                handler.sendEmptyMessageDelayed(0, 150);
            } else {
                animateGridIn();
            }
        }
        updateSummary(holder);
    }

    /**
     * Builds fresh renderers for the period and resets stored heights only for animated sources.
     * It then recomputes both widths and hides the column view until animateColumns or
     * animateGridIn shows it.
     */
    private void applyChartImpls(TimePeriod period, int from) {
        ChartRenderer columnImpl = period.createView(appContext);
        AbstractChartGridRenderer gridImpl = period.createConfig(appContext);
        columnView.setChartColumnImpl(columnImpl);
        gridView.setChartGridImpl(gridImpl);
        if (shouldAnimate(from)) {
            restoreColumnHeights();
        }
        gridView.onAxisChanged();
        columnView.onAxisChanged();
        columnView.setVisibility(View.INVISIBLE);
    }

    /**
     * Sources 0, 2 and 5 animate, and any other value does not.
     */
    private boolean shouldAnimate(int from) {
        return from == 2 || from == 0 || from == 5;
    }

}
