/*
 * Shows the day and month tabs, the previous and next arrows and the period title, and animates
 * the title when the period changes. Each accepted click goes to the host activity through
 * TimePickClickInterface, which the attaching activity must implement, and is also passed to the
 * optional callback. The host later calls updateTimePick with the selected TimePicker2, which sets
 * the tab and arrow states and either sets the title at once or posts it to the handler to slide
 * it in. animationMode is the shared state: an arrow click sets it to 1 or 2, and all clicks are
 * ignored until an animation's end or cancel resets it to 0.
 */
package com.vivo.hybrid.main.traffic.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.traffic.view.datetime.DateCalculator;
import com.vivo.hybrid.main.traffic.view.period.TimePicker2;

import java.text.SimpleDateFormat;

import kotlin.jvm.functions.Function2;

import org.brivirel.runtime.NightModes;

public class DataUsageDetailTimePickFragment extends Fragment {

    private String tag = "Traffic.DetailPick";
    /**
     * Set in onAttach from the host activity; every click listener calls it without a null check.
     */
    private TimePickClickInterface timePickListener;
    private TextView timePickBanner;
    /**
     * Side banners used only during a slide: the right one when moving to the next period (mode
     * 1), the left one otherwise; resetBanner hides both.
     */
    private TextView timePickBannerLeft;
    private TextView timePickBannerRight;
    private ImageView timePickStart;
    private ImageView timePickEnd;
    private View dayTabClickArea;
    private View monthTabClickArea;
    private TextView dayTab;
    private TextView monthTab;
    private Context context;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dayFormat;
    private String todayTitle;
    private String yesterdayTitle;
    /**
     * Minimum slide offset in pixels; animateTitleIn uses the larger of this and half the two
     * banner widths plus 18.
     */
    private int slideDistance;
    private int screenWidth;
    /**
     * Title captured just before an arrow click; here it is only logged.
     */
    private String oldTitle;
    /**
     * Optional; receives the tab label, or "<" or ">", with -1 on each accepted click.
     */
    private Function2<String, Integer, Void> callback;

    // 0: idle, 1: moving to the next period, 2: moving to the previous period
    private int animationMode = 0;
    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment. What 1 runs
     * the slide for an arrow change, and what 0 runs a plain fade-in. Posting lets updateTimePick
     * return before the animation starts.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String title = (String) msg.obj;
                    fadeInBanner(title);
                    break;
                case 1:
                    String title2 = (String) msg.obj;
                    animateTitleIn(title2);
                    break;
                default:
                    break;
            }
        }

    };

    public void setCallback(Function2<String, Integer, Void> callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // dayFormat labels a single day in day mode and timeFormat labels the month in month mode;
        // DateCalculator supplies both patterns from the application context.
        dayFormat = new SimpleDateFormat(DateCalculator.getMonthDayPattern(context.getApplicationContext()));
        timeFormat = new SimpleDateFormat(DateCalculator.getMonthPattern(context.getApplicationContext()));
        todayTitle = getString(R.string.data_usage_detail_time_title_today);
        yesterdayTitle = getString(R.string.data_usage_detail_time_title_yesterday);
        slideDistance = (int) getResources().getDimension(R.dimen.data_usage_detail_time_pick_slide_distance);
        // Screen width in pixels; animateTitleIn uses it to place the side banner's starting
        // point.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.data_usage_detail_time_pick_fragment, container, false);
        dayTabClickArea = fragmentView.findViewById(R.id.day_tab_click_area);
        monthTabClickArea = fragmentView.findViewById(R.id.month_tab_click_area);
        dayTab = fragmentView.findViewById(R.id.day_tab);
        monthTab = fragmentView.findViewById(R.id.month_tab);
        timePickStart = fragmentView.findViewById(R.id.time_pick_start);
        timePickEnd = fragmentView.findViewById(R.id.time_pick_end);
        timePickBanner = fragmentView.findViewById(R.id.time_pick_banner);
        // Text color follows night mode only when the view is created.
        timePickBanner.setTextColor(NightModes.isNightMode() ? Color.WHITE : Color.BLACK);
        timePickBannerLeft = fragmentView.findViewById(R.id.time_pick_banner_left);
        timePickBannerRight = fragmentView.findViewById(R.id.time_pick_banner_right);
        // The listeners use the views found above, so this must run after all the findViewById
        // calls.
        setupClickListeners();
        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host lacks the interface, since each click is forwarded to it.
        try {
            timePickListener = (TimePickClickInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TimePickClickInterface");
        }
    }

    /**
     * Called by the host after the period or mode changes. The start arrow is enabled only while
     * isAfterStart holds, and the end arrow only while isBeforeEnd holds. A disabled arrow is
     * drawn at (int)(255 * 0.3f) = 76; the end arrow casts the whole ternary, which gives 76.5
     * truncated to the same 76.
     */
    public void updateTimePick(TimePicker2 timePickHolder) {
        if (timePickHolder == null) {
            Logger.warn(tag, "null of timePickHolder");
            return;
        }

        dayTab.setSelected(!timePickHolder.isMonthMode());
        monthTab.setSelected(timePickHolder.isMonthMode());

        boolean afterStart = timePickHolder.isAfterStart();
        timePickStart.setClickable(afterStart);
        timePickStart.setImageAlpha(afterStart ? 255 : (int) (255 * 0.3f));
        boolean beforeEnd = timePickHolder.isBeforeEnd();
        timePickEnd.setClickable(beforeEnd);
        timePickEnd.setImageAlpha((int) (beforeEnd ? 255 : 255 * 0.3f));

        String titleText;
        if (timePickHolder.isMonthMode()) {
            titleText = formatEndTime(timePickHolder);
        } else {
            titleText = getDateTitle(timePickHolder);
        }

        // With no arrow click pending, the title is set directly. After an arrow click the text
        // goes through the handler, so the side banner slides in and animationMode is reset when
        // the animation finishes.
        if (animationMode == 0) {
            resetBanner(titleText);
        } else {
            handler.obtainMessage(1, titleText).sendToTarget();
        }
    }

    /**
     * Day-mode title. It returns today's label when the period starts at today's start, and
     * yesterday's label when it starts exactly 86400000 ms earlier. Otherwise it returns the day
     * formatted with dayFormat. The comparisons are exact equality.
     */
    private String getDateTitle(TimePicker2 timePickHolder) {
        long currentStart = timePickHolder.getCurrentStart();
        long todayStart = DateCalculator.getTodayStartTime(System.currentTimeMillis());
        if (currentStart == todayStart) {
            return todayTitle;
        } else {
            if (todayStart - 86400000L == currentStart) {
                return yesterdayTitle;
            }
            return timePickHolder.formatCurrent(dayFormat);
        }
    }

    /**
     * Formats one second before the end. If the end is the first instant of the next month, end -
     * 1000 falls in the last second of the month being viewed.
     */
    private String formatEndTime(TimePicker2 timePickHolder) {
        long currentEnd = timePickHolder.getCurrentEnd();
        long endDate = currentEnd - 1000;
        return timeFormat.format(Long.valueOf(endDate));
    }

    /**
     * Slides the new title in from one side while the centered banner slides out and fades.
     * Example: sideWidth 200, banner 300, slideDistance 100, screen 1080. Then slide = max(250 +
     * 18, 100) = 268, and start = (1080 - 200) / 2 - 268 = 172, so the side banner ends at 440. In
     * mode 1 both values are negated, so it moves from -172 to -440 while the old banner moves to
     * -268.
     */
    private void animateTitleIn(String titleText) {
        final TextView sideBanner = prepareSideBanner(titleText);
        // Measures the side banner with no constraints so its width matches the new text before
        // positioning.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        sideBanner.measure(measureSpec, measureSpec);
        int sideWidth = sideBanner.getMeasuredWidth();
        int slide = Math.max((sideWidth + timePickBanner.getWidth()) / 2 + 18, slideDistance);
        int start = (screenWidth - sideWidth) / 2 - slide;
        if (animationMode == 1) {
            start = -start;
            slide = -slide;
        }

        float startX = start;
        float endX = start + slide;
        sideBanner.setTranslationX(startX);
        sideBanner.setVisibility(View.VISIBLE);
        // Starts fully transparent; the fade-in below decides when it becomes visible.
        sideBanner.setAlpha(0f);

        ObjectAnimator slideIn = ObjectAnimator.ofFloat(sideBanner, "translationX", startX, endX);
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(timePickBanner, "translationX", 0f, slide);
        slideIn.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        slideOut.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        // Slides run 400 ms and fades 300 ms, so both fades finish before the slides stop.
        slideIn.setDuration(400);
        slideOut.setDuration(400);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(sideBanner, "alpha", 0f, 1f);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(timePickBanner, "alpha", 1f, 0f);
        fadeIn.setDuration(300);
        fadeOut.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideIn, slideOut, fadeIn, fadeOut);
        // On both end and cancel, the final title goes back on the centered banner, the side
        // banners are hidden and animationMode returns to 0, which re-enables clicks.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetBanner(titleText);
                animationMode = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetBanner(titleText);
                animationMode = 0;
            }
        });
        animatorSet.start();
    }

    /**
     * Fades the centered banner in with the new text over 400 ms. On cancel it forces full alpha
     * so the title stays visible.
     */
    private void fadeInBanner(String titleText) {
        timePickBanner.setAlpha(0f);
        timePickBanner.setText(titleText);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(timePickBanner, "alpha", 0f, 1f).setDuration(400);
        fadeIn.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                animationMode = 0;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                timePickBanner.setAlpha(1f);
                animationMode = 0;
            }
        });
        fadeIn.start();
    }

    /**
     * Restores the resting layout: the centered banner gets zero margins, no translation and full
     * alpha. Both side banners are hidden at full alpha, ready for the next slide.
     */
    private void resetBanner(String titleText) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timePickBanner.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        timePickBanner.setLayoutParams(params);
        timePickBanner.setTranslationX(0f);
        timePickBanner.setAlpha(1f);
        timePickBannerLeft.setVisibility(View.INVISIBLE);
        timePickBannerRight.setVisibility(View.INVISIBLE);
        timePickBannerLeft.setAlpha(1f);
        timePickBannerRight.setAlpha(1f);
        timePickBanner.setText(titleText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each listener ignores the click while animationMode is not 0. Arrow clicks set the mode
     * before calling the host, because the host's resulting updateTimePick call reads it to choose
     * a slide instead of an instant reset.
     */
    private void setupClickListeners() {
        dayTabClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationMode != 0) {
                    Logger.info(tag, "mAnimationMode: " + animationMode);
                    return;
                }

                timePickListener.onDayClicked();
                if (callback != null) {
                    callback.invoke(getString(R.string.data_usage_detail_day), -1);
                }
            }
        });

        monthTabClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationMode != 0) {
                    Logger.info(tag, "mAnimationMode: " + animationMode);
                    return;
                }

                timePickListener.onMonthClicked();
                if (callback != null) {
                    callback.invoke(getString(R.string.data_usage_detail_month), -1);
                }
            }
        });

        timePickStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationMode != 0) {
                    Logger.info(tag, "mAnimationMode: " + animationMode);
                    return;
                }

                oldTitle = timePickBanner.getText().toString();
                Logger.info(tag, "oldTitle: " + oldTitle);
                // 2 means the previous period; prepareSideBanner then uses the left banner and
                // positive offsets.
                animationMode = 2;
                timePickListener.onPrevClicked();
                if (callback != null) {
                    callback.invoke("<", -1);
                }
            }
        });

        timePickEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationMode != 0) {
                    Logger.info(tag, "mAnimationMode: " + animationMode);
                    return;
                }

                oldTitle = timePickBanner.getText().toString();
                Logger.info(tag, "oldTitle: " + oldTitle);
                // 1 means the next period; prepareSideBanner then uses the right banner, and the
                // offsets are negated.
                animationMode = 1;
                timePickListener.onNextClicked();
                if (callback != null) {
                    callback.invoke(">", -1);
                }
            }
        });
    }

    /**
     * Picks the side banner for the current direction and loads the text. The banner stays
     * invisible until animateTitleIn positions it.
     */
    public TextView prepareSideBanner(String titleText) {
        TextView sideBanner = animationMode == 1 ? timePickBannerRight : timePickBannerLeft;
        sideBanner.setVisibility(View.INVISIBLE);
        sideBanner.setText(titleText);
        return sideBanner;
    }

    /**
     * Implemented by the host activity; the fragment calls one of these methods per accepted
     * click.
     */
    public interface TimePickClickInterface {
        void onDayClicked();
        void onMonthClicked();
        void onPrevClicked();
        void onNextClicked();
    }

}
