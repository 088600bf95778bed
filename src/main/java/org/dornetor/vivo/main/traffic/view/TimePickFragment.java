/*
 * Fragment with a day tab, a month tab, a start image, an end image and a banner showing the
 * current period's label. Taps reach the host activity through TimePickCallback, and
 * bindTimePickHolder pushes a TimePick snapshot into the views. While mAnimationMode is not
 * MODE_NONE, every tap is ignored. A start or end tap sets MODE_MIN_SLIDE or MODE_MAX_SLIDE, so
 * the next bind posts MSG_SLIDE_IN through mHandler and slideInBanner slides a side banner in; a
 * bind in MODE_NONE just resets the banner text. The animation listeners restore the banner and
 * set the mode back to MODE_NONE.
 */
package org.dornetor.vivo.main.traffic.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.traffic.view.period.TimePick;
import org.dornetor.vivo.main.traffic.view.util.DateCalculator;

public class TimePickFragment extends Fragment {

    /**
     * Implemented by the host activity, as checked in onAttach; each method is called from its
     * click listener only while no banner animation is running.
     */
    public interface TimePickCallback {
        void onDayTabClick();

        void onMonthTabClick();

        void onStartPickClick();

        void onEndPickClick();
    }

    private String mTag = "Traffic.DetailPick";
    private Context mActivity;
    private View mDayTabArea;
    private View mMonthTabArea;
    private ImageView mTimePickStart;
    private ImageView mTimePickEnd;
    private TextView mDayTab;
    private TextView mMonthTab;
    private TextView mTimePickBanner;
    private TextView mTimePickBannerLeft;
    private TextView mTimePickBannerRight;
    private SimpleDateFormat mDayFormat;
    private SimpleDateFormat mMonthFormat;
    private String mTodayText;
    private String mYesterdayText;
    /**
     * Minimum horizontal travel in pixels, read from a dimension resource; slideInBanner uses the
     * larger of this and a length based on the two banners' widths.
     */
    private int mSlideDistance;
    private int mScreenWidth;
    /**
     * MODE_NONE means idle and clickable. MODE_MIN_SLIDE is set by the start image and slides the
     * left side banner. MODE_MAX_SLIDE is set by the end image and slides the right side banner
     * the mirrored way.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MAX_SLIDE = 1;
    private static final int MODE_MIN_SLIDE = 2;
    // Handler message codes
    private static final int MSG_FADE_IN = 0;
    private static final int MSG_SLIDE_IN = 1;
    private int mAnimationMode = MODE_NONE;
    private TimePickCallback mCallback;
    /**
     * Runs the banner animations from posted messages instead of inside bindTimePickHolder;
     * msg.obj carries the new label string.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_IN:
                    String label = (String) msg.obj;
                    fadeInBanner(label);
                    break;
                case MSG_SLIDE_IN:
                    String newTitle = (String) msg.obj;
                    slideInBanner(newTitle);
                    break;
                default:
                    break;
            }
        }
    };

    private String mOldTitle;

    /**
     * Caches formats, strings, slide distance and screen width once; getActivity() is non-null
     * here because onAttach runs before onCreate.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mDayFormat = new SimpleDateFormat(DateCalculator.getDayPattern(mActivity.getApplicationContext()));
        mMonthFormat = new SimpleDateFormat(DateCalculator.getMonthPattern(mActivity.getApplicationContext()));
        mTodayText = getString(R.string.dornetor_data_usage_detail_time_title_today);
        mYesterdayText = getString(R.string.dornetor_data_usage_detail_time_title_yesterday);
        mSlideDistance = (int) getResources().getDimension(
                R.dimen.data_usage_detail_time_pick_slide_distance);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dornetor_data_usage_detail_time_pick_fragment, container, false);
        mDayTabArea = view.findViewById(R.id.day_tab_click_area);
        mMonthTabArea = view.findViewById(R.id.month_tab_click_area);
        mDayTab = view.findViewById(R.id.day_tab);
        mMonthTab = view.findViewById(R.id.month_tab);
        mTimePickStart = view.findViewById(R.id.time_pick_start);
        mTimePickEnd = view.findViewById(R.id.time_pick_end);
        mTimePickBanner = view.findViewById(R.id.time_pick_banner);
        mTimePickBannerLeft = view.findViewById(R.id.time_pick_banner_left);
        mTimePickBannerRight = view.findViewById(R.id.time_pick_banner_right);
        initClickListeners();
        return view;
    }

    /**
     * Fails fast when the activity does not implement TimePickCallback, so the click listeners can
     * call mCallback with no null or type check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (TimePickCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TimePickClickInterface");
        }
    }

    /**
     * Sets tab selection, whether each image can be tapped, and the banner label, which is either
     * set at once or animated after a start or end tap. A null holder is logged and leaves every
     * view unchanged. Needs onCreateView to have run, because the view fields are null before it.
     */
    public void bindTimePickHolder(TimePick timePickHolder) {
        if (timePickHolder == null) {
            SdkLogger.warn(mTag, "null of timePickHolder");
            return;
        }

        mDayTab.setSelected(!timePickHolder.isMonthRange());
        mMonthTab.setSelected(timePickHolder.isMonthRange());

        boolean isStart = timePickHolder.isStartInBounds();
        mTimePickStart.setClickable(isStart);
        // Out-of-bounds images are made unclickable and dimmed to alpha 76 of 255 instead of being
        // hidden.
        mTimePickStart.setImageAlpha(isStart ? 255 : 76);

        boolean isEnd = timePickHolder.isEndInBounds();
        mTimePickEnd.setClickable(isEnd);
        mTimePickEnd.setImageAlpha(isEnd ? 255 : 76);

        // update pick banner
        String label;
        if (timePickHolder.isMonthRange()) {
            label = getMonthLabel(timePickHolder);
        } else {
            label = getDayLabel(timePickHolder);
        }
        // Tab clicks leave the mode at MODE_NONE, so a rebind after a tab click replaces the text
        // without animation.
        if (mAnimationMode == MODE_NONE) {
            resetBanner(label);
        } else {
            mHandler.obtainMessage(MSG_SLIDE_IN, label).sendToTarget();
        }
    }

    /**
     * Today and yesterday get fixed strings, and any other day is formatted by the holder with
     * mDayFormat. Yesterday matches only at exactly 24 hours before today's local midnight, so
     * currentStart must itself be a midnight value to match either case.
     */
    private String getDayLabel(TimePick timePickHolder) {
        long currentStart = timePickHolder.getCurrentStart();
        long now = System.currentTimeMillis();
        long todayStart = DateCalculator.getTodayStartTime(now);
        if (currentStart == todayStart) {
            return mTodayText;
        }
        if (todayStart - TimeUnit.DAYS.toMillis(1) == currentStart) {
            return mYesterdayText;
        }
        return timePickHolder.formatCurrent(mDayFormat);
    }

    private String getMonthLabel(TimePick timePickHolder) {
        // Steps back one second, so an end stored as the first instant of the next month formats
        // as the month it closes: 1 April 00:00:00 becomes 31 March 23:59:59 and shows March.
        long currentEnd = timePickHolder.getCurrentEnd() - 1000;
        return mMonthFormat.format(currentEnd);
    }

    /**
     * Slides and fades in a side banner holding newTitle while the main banner moves the same
     * distance and fades out; afterwards the main banner takes over the text.
     */
    private void slideInBanner(final String newTitle) {
        final TextView outBanner = prepareSideBanner(newTitle);

        // Unspecified specs give the side banner's natural width for the text it was just given,
        // since no layout pass has run yet.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        outBanner.measure(spec, spec);
        int offset = outBanner.getMeasuredWidth();

        // Travel is half the summed widths plus 18, but never less than mSlideDistance. Example:
        // side width 100, banner width 200 and mSlideDistance 120 give (100+200)/2+18 = 168. On a
        // 1080-pixel screen the side banner then moves from 490-168 = 322 to 490, which is
        // (mScreenWidth - offset)/2.
        int maxLength = (offset + mTimePickBanner.getWidth()) / 2 + 18;
        int maxSlideDistance = Math.max(maxLength, mSlideDistance);
        int sideBannerStart = (mScreenWidth - offset) / 2 - maxSlideDistance;
        int start = sideBannerStart;
        int end = start + maxSlideDistance;
        // For the end image, start, end and travel are all negated, so both banners move the other
        // way: from -322 to -490, while the main banner goes from 0 to -168.
        if (mAnimationMode == MODE_MAX_SLIDE) {
            start = -start;
            end = -end;
            maxSlideDistance = -maxSlideDistance;
        }
        outBanner.setTranslationX(start);
        outBanner.setVisibility(View.VISIBLE);
        outBanner.setAlpha(0);

        ObjectAnimator sideAnim = ObjectAnimator.ofFloat(outBanner, "translationX", start, end);
        ObjectAnimator textAnim = ObjectAnimator.ofFloat(mTimePickBanner, "translationX", 0, maxSlideDistance);

        Interpolator interpolator = new PathInterpolator(.25f, .1f, .25f, 1f);
        sideAnim.setInterpolator(interpolator);
        textAnim.setInterpolator(interpolator);
        sideAnim.setDuration(400);
        textAnim.setDuration(400);

        // Fades take 300 ms against 400 ms of movement, so the opacity swap finishes before the
        // slide settles.
        ObjectAnimator sideFade = ObjectAnimator.ofFloat(outBanner, "alpha", 0, 1);
        ObjectAnimator textFade = ObjectAnimator.ofFloat(mTimePickBanner, "alpha", 1, 0);
        sideFade.setDuration(300);
        textFade.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sideAnim, textAnim, sideFade, textFade);
        // End and cancel both restore the main banner with newTitle and return to MODE_NONE.
        // Without this, a cancelled set would leave every later tap ignored.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                resetBanner(newTitle);
                mAnimationMode = MODE_NONE;
            }

            @Override public void onAnimationCancel(Animator animation) {
                resetBanner(newTitle);
                mAnimationMode = MODE_NONE;
            }
        });
        animatorSet.start();

    }

    /**
     * Fades the main banner in with the new text over 400 ms. A cancel forces full opacity so the
     * label is not left invisible, and either outcome clears mAnimationMode.
     */
    private void fadeInBanner(String newTitle) {
        mTimePickBanner.setAlpha(0);
        mTimePickBanner.setText(newTitle);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mTimePickBanner, "alpha", 0, 1)
                .setDuration(400);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                mAnimationMode = MODE_NONE;
            }

            @Override public void onAnimationCancel(Animator animation) {
                mTimePickBanner.setAlpha(1);
                mAnimationMode = MODE_NONE;
            }
        });
        anim.start();
    }

    /**
     * Puts the banners back at rest: the main banner has zero margins and translation, is fully
     * opaque and shows newTitle, and both side banners are hidden with alpha 1 for the next slide.
     * The cast needs the banner's parent to be a RelativeLayout.
     */
    private void resetBanner(String newTitle) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mTimePickBanner.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        mTimePickBanner.setLayoutParams(params);

        mTimePickBanner.setTranslationX(0);
        mTimePickBanner.setAlpha(1);
        mTimePickBannerLeft.setVisibility(View.INVISIBLE);
        mTimePickBannerRight.setVisibility(View.INVISIBLE);
        mTimePickBannerLeft.setAlpha(1);
        mTimePickBannerRight.setAlpha(1);
        mTimePickBanner.setText(newTitle);

    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * All four listeners drop taps while an animation runs. The start and end listeners set the
     * slide mode before calling back, so the mode is already in place for any bindTimePickHolder
     * call the callback triggers.
     */
    private void initClickListeners() {
        mDayTabArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAnimationMode != MODE_NONE) {
                    SdkLogger.info(mTag, "mAnimationMode: " + mAnimationMode);
                    return;
                }

                mCallback.onDayTabClick();
            }
        });
        mMonthTabArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAnimationMode != MODE_NONE) {
                    SdkLogger.info(mTag, "mAnimationMode: " + mAnimationMode);
                    return;
                }

                mCallback.onMonthTabClick();
            }
        });

        mTimePickStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAnimationMode != MODE_NONE) {
                    SdkLogger.info(mTag, "mAnimationMode: " + mAnimationMode);
                    return;
                }
                mOldTitle = mTimePickBanner.getText().toString();
                SdkLogger.info(mTag, "oldTitle: " + mOldTitle);
                mAnimationMode = MODE_MIN_SLIDE;
                mCallback.onStartPickClick();
            }
        });
        mTimePickEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAnimationMode != MODE_NONE) {
                    SdkLogger.info(mTag, "mAnimationMode: " + mAnimationMode);
                    return;
                }
                mOldTitle = mTimePickBanner.getText().toString();
                SdkLogger.info(mTag, "oldTitle: " + mOldTitle);
                mAnimationMode = MODE_MAX_SLIDE;
                mCallback.onEndPickClick();
            }
        });
    }

    /**
     * Uses the left side banner by default and the right one in MODE_MAX_SLIDE. It stays INVISIBLE
     * here; slideInBanner measures it and then shows it.
     */
    public TextView prepareSideBanner(String label) {
        TextView side = mTimePickBannerLeft;
        if (mAnimationMode == MODE_MAX_SLIDE) {
            side = mTimePickBannerRight;
        }
        side.setVisibility(View.INVISIBLE);
        side.setText(label);
        return side;
    }

}
