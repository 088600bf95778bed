/*
 * Implements a title bar with a title, a back or home button, a capsule menu view, a white and a
 * black progress bar, and a top spacer the height of the status bar. Children are wired in
 * onFinishInflate, so the setters here expect an inflated layout. A text style of white or black
 * is stored and turned into a front color that recolors the title, swaps button icons and progress
 * bar, and switches status bar icons through the Activity's decor view. Background color changes
 * can be animated with a chosen easing, and back or home taps go to one NavigationBarListener with
 * a type code.
 */
package org.brivirel.webviewapp.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.brivirel.component.view.MenubarView;
import org.brivirel.webviewapp.R;

public class NavigationBar extends LinearLayout {

    private static final String TAG = "NavigationBar";

    /**
     * Type codes passed to NavigationBarListener.onButtonClick; the back and home buttons send
     * BACK and HOME.
     */
    public static final int BUTTON_TYPE_BACK = 1;
    public static final int BUTTON_TYPE_MENU = 2;
    public static final int BUTTON_TYPE_HOME = 3;

    /**
     * Only these two style strings are accepted by setNavigationTextStyle; anything else, null
     * included, is logged and ignored.
     */
    public static final String NAVIGATION_TEXT_STYLE_WHITE = "white";
    public static final String NAVIGATION_TEXT_STYLE_BLACK = "black";

    /**
     * Timing names mapped to interpolators in setNavigationBackgroundColor; any other non-empty
     * name keeps the animator's default interpolator.
     */
    public static final String NAVIGATION_COLOR_ANIMATION_LINEAR = "linear";
    public static final String NAVIGATION_COLOR_ANIMATION_EASEIN = "easeIn";
    public static final String NAVIGATION_COLOR_ANIMATION_EASEOUT = "easeOut";
    public static final String NAVIGATION_COLOR_ANIMATION_EASEINOUT = "easeInOut";

    private TextView mTitleText;
    private ImageView mBackButton;
    private MenubarView mCapsuleButton;
    private View mViewStub;

    /**
     * Icon drawables loaded lazily by their getters and reused on later theme switches.
     */
    private Drawable mWhiteBackButtonDrawable;
    private Drawable mBlackBackButtonDrawable;

    private Drawable mWhiteHomeButtonDrawable;
    private Drawable mBlackHomeButtonDrawable;

    private ProgressBar mWhiteProgressBar;
    private ProgressBar mBlackProgressBar;

    /**
     * Always one of the two style constants, since only recognized styles are stored; showLoading
     * picks its progress bar from it.
     */
    private String mTextStyle = NAVIGATION_TEXT_STYLE_WHITE;
    /**
     * Target color of the latest background request, updated before any animation toward it
     * begins.
     */
    private int mBackgroundColor = Color.BLACK;
    /**
     * True when the home button is shown in place of the back button.
     */
    private boolean mIsBackHome;

    private NavigationBarListener mOnButtonClickListener;

    private ImageView mHomeButton;

    public MenubarView getCapsuleButton() {
        return mCapsuleButton;
    }

    private ValueAnimator mValueAnimator;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleText = findViewById(R.id.titlebar_text);
        mWhiteProgressBar = findViewById(R.id.titlebar_white_progress);
        mBlackProgressBar = findViewById(R.id.titlebar_black_progress);
        // Resetting this before initBackButton makes the bar start with the back button visible
        // and the home button gone.
        mIsBackHome = false;
        initViewStub();
        initBackButton();
        initCapsuleButton();
    }

    private void initViewStub() {
        mViewStub = findViewById(R.id.titlebar_viewstub);
        // The spacer reserves exactly the status bar height at the top of the bar, or 0 if the
        // platform dimension is not found.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                getStatusBarHeight(getContext()));
        mViewStub.setLayoutParams(lp);
    }

    private void initBackButton() {
        mBackButton = findViewById(R.id.titlebar_back_button);
        mBackButton.setClickable(true);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onButtonClick(v, BUTTON_TYPE_BACK);
                }
            }
        });
        mHomeButton = findViewById(R.id.titlebar_home_button);
        mHomeButton.setClickable(true);
        mHomeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onButtonClick(v, BUTTON_TYPE_HOME);
                }
            }
        });
        showBackpressButton(mIsBackHome);

    }

    private void initCapsuleButton() {
        mCapsuleButton = findViewById(R.id.titlebar_capsule_button);
    }

    public void setNavigationTitle(String title) {
        Log.d(TAG, "setNavigationTitle title=" + title);
        mTitleText.setText(title);
    }

    public void setNavigationFrontColor(int frontColor) {
        Log.d(TAG, "setNavigationFrontColor color=" + frontColor);
        mTitleText.setTextColor(frontColor);
        setProgressBarColor(frontColor);

        // The cast requires the bar to be created with an Activity context; the window's decor
        // view carries the status bar flags.
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int option;
        // A color other than exact white or black still recolors the title but leaves the icons,
        // status bar flags and spacer alone; setProgressBarColor ignores it too.
        if (frontColor == Color.WHITE) {
            mBackButton.setImageDrawable(getWhiteBackButtonDrawable());
            mHomeButton.setImageDrawable(getWhiteHomeButtonDrawable());
            //将状态栏字体调整至浅色
            option = decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decorView.setSystemUiVisibility(option);
            // The light-status-bar flag only takes effect from Android M (API 23); below that, the
            // spacer behind the status bar stays transparent for the white theme.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mViewStub.setBackgroundColor(Color.argb(0, 0, 0, 0));
            } else {
                Log.d(TAG, "M or above : no need to set view stub color.");
            }
        } else if (frontColor == Color.BLACK) {
            mBackButton.setImageDrawable(getBlackBackButtonDrawable());
            mHomeButton.setImageDrawable(getBlackHomeButtonDrawable());
            //将状态栏字体调整至深色，设置字体颜色
            option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below M the black theme instead darkens the spacer with black at alpha 60 of
                // 255, because the status bar icons cannot turn dark there.
                mViewStub.setBackgroundColor(Color.argb(60, 0, 0, 0));
            } else {
                Log.d(TAG, "M or above : no need to set view stub color.");
            }
        }
        invalidate();
    }

    public void setNavigationBackgroundColor(int bgColor,int duration,String timingFunc){
        Log.d(TAG,"setNavigationBar Color with Animation : Color="+bgColor+" duration="+duration+" timingFunc="+timingFunc);
        // A non-positive duration or an empty or null timing name cancels any running animation
        // and applies the color at once.
        if(duration <= 0 || TextUtils.isEmpty(timingFunc)){
            destory();
            mBackgroundColor = bgColor;
            setBackgroundColor(mBackgroundColor);
            return;
        }
        // Snapping to the previous target before restarting makes each new animation start from a
        // settled color: halfway from black to white, a request for red jumps to white and then
        // fades from white to red.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            setBackgroundColor(mBackgroundColor);
            mValueAnimator = null;
        } else {
            Log.d(TAG, "no exist animator.");
        }
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setTarget(NavigationBar.this);
        switch (timingFunc) {
            case NAVIGATION_COLOR_ANIMATION_LINEAR:
                mValueAnimator.setInterpolator(new LinearInterpolator());
                break;
            case NAVIGATION_COLOR_ANIMATION_EASEIN:
                mValueAnimator.setInterpolator(new AccelerateInterpolator());
                break;
            case NAVIGATION_COLOR_ANIMATION_EASEOUT:
                mValueAnimator.setInterpolator(new DecelerateInterpolator());
                break;
            case NAVIGATION_COLOR_ANIMATION_EASEINOUT:
                mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            default:
        }
        mValueAnimator.setDuration(duration);
        // oldColor is captured before mBackgroundColor is overwritten; each frame blends from it
        // to the current mBackgroundColor field with ArgbEvaluator, ratio 0 giving the old color
        // and 1 the new one.
        int oldColor = mBackgroundColor;
        int newColor = bgColor;
        mBackgroundColor = newColor;
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                int color = (Integer) evaluator.evaluate(ratio, oldColor, mBackgroundColor);
                setBackgroundColor(color);
            }
        });
        mValueAnimator.start();
    }

    /**
     * Cancelling leaves the background at whatever frame color was last applied.
     */
    public void destory() {
        if (mValueAnimator != null) {
            Log.d(TAG, "stop value animator");
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
    }

    public void resetTextStyle() {
        Log.d(TAG, "resetTextStyle");
        // Reapplies the last accepted style and repeats every side effect of
        // setNavigationFrontColor, including the status bar flags.
        setNavigationTextStyle(mTextStyle);
    }

    public void setNavigationTextStyle(String style) {
        Log.d(TAG, "setNavigationTextStyle style=" + style);
        if (NAVIGATION_TEXT_STYLE_WHITE.equals(style)) {
            mTextStyle = style;
            setNavigationFrontColor(Color.WHITE);
        } else if (NAVIGATION_TEXT_STYLE_BLACK.equals(style)) {
            mTextStyle = style;
            setNavigationFrontColor(Color.BLACK);
        } else {
            Log.e(TAG, "setNavigationTextStyle only support white & black");
        }
    }

    public void showLoading() {
        Log.d(TAG, "showLoading");
        // The progress bar color follows the stored style, not the color last passed to
        // setNavigationFrontColor.
        if (NAVIGATION_TEXT_STYLE_WHITE.equals(mTextStyle)) {
            showProgressBar(Color.WHITE);
        } else if (NAVIGATION_TEXT_STYLE_BLACK.equals(mTextStyle)) {
            showProgressBar(Color.BLACK);
        } else {
            Log.e(TAG, "showLoading only support white & black");
        }
    }

    public void hideLoading() {
        Log.d(TAG, "hideLoading");
        if (mWhiteProgressBar != null) {
            mWhiteProgressBar.setVisibility(GONE);
        }
        if (mBlackProgressBar != null) {
            mBlackProgressBar.setVisibility(GONE);
        }
    }

    public void showBackpressButton(boolean isBackHome) {
        Log.d(TAG, "showBackpressButton");
        // Exactly one of the two buttons stays visible: home when isBackHome is true, back
        // otherwise.
        mIsBackHome = isBackHome;
        if (mBackButton != null) {
            mBackButton.setVisibility(isBackHome ? GONE : VISIBLE);
        }
        if (mHomeButton != null) {
            mHomeButton.setVisibility(mIsBackHome ? VISIBLE : GONE);
        }
    }

    public void hideHomeButton(){
        Log.d(TAG, "hideHomeButton");
        // Acts only in home mode; in back mode the home button is already gone.
        if(mIsBackHome){
            if(mHomeButton != null){
                mHomeButton.setVisibility(GONE);
            }
        }
    }

    public void hideBackpressButton() {
        // Hides both buttons but keeps mIsBackHome, so hideHomeButton and later calls still see
        // the last mode.
        Log.d(TAG, "hideBackpressButton");
        if (mBackButton != null) {
            mBackButton.setVisibility(GONE);
        }
        if (mHomeButton != null) {
            mHomeButton.setVisibility(GONE);
        }
    }

    private boolean isProgressBarVisable() {
        // Reads both bars with no null checks, so it relies on inflation having found them.
        return mWhiteProgressBar.getVisibility() == VISIBLE
                || mBlackProgressBar.getVisibility() == VISIBLE;
    }

    private void setProgressBarColor(int color) {
        Log.d(TAG, "setProgressBarColor " + color);
        // Switches bars only while loading is shown, so a theme change never reveals a hidden
        // progress bar.
        if (isProgressBarVisable()) {
            showProgressBar(color);
        } else {
            Log.d(TAG, "progressbar is unvisable.");
        }

    }

    private void showProgressBar(int color) {
        Log.d(TAG, "showProgressBar " + color);
        // White and black each leave exactly one bar visible; any other color changes nothing.
        if (color == Color.WHITE) {
            mBlackProgressBar.setVisibility(GONE);
            mWhiteProgressBar.setVisibility(VISIBLE);
        } else if (color == Color.BLACK) {
            mBlackProgressBar.setVisibility(VISIBLE);
            mWhiteProgressBar.setVisibility(GONE);
        } else {
            Log.d(TAG, "only support white && black");
        }
    }

    private Drawable getBlackBackButtonDrawable() {
        Log.d(TAG, "getBlackBackButtonDrawable");
        if (mBlackBackButtonDrawable == null) {
            mBlackBackButtonDrawable = getResources().getDrawable(R.drawable.titlebar_back_black);
        }
        return mBlackBackButtonDrawable;
    }

    private Drawable getWhiteBackButtonDrawable() {
        Log.d(TAG, "getWhiteBackButtonDrawable");
        if (mWhiteBackButtonDrawable == null) {
            mWhiteBackButtonDrawable = getResources().getDrawable(R.drawable.titlebar_back_white);
        }
        return mWhiteBackButtonDrawable;
    }

    private Drawable getBlackHomeButtonDrawable() {
        Log.d(TAG, "getBlackHomeButtonDrawable");
        if (mBlackHomeButtonDrawable == null) {
            mBlackHomeButtonDrawable = getResources().getDrawable(R.drawable.titlebar_home_black);
        }
        return mBlackHomeButtonDrawable;
    }

    private Drawable getWhiteHomeButtonDrawable() {
        Log.d(TAG, "getWhiteHomeButtonDrawable");
        if (mWhiteHomeButtonDrawable == null) {
            mWhiteHomeButtonDrawable = getResources().getDrawable(R.drawable.titlebar_home_white);
        }
        return mWhiteHomeButtonDrawable;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name through the application
        // context; getIdentifier returns 0 when it does not exist, which leaves the height at 0.
        // Being static, it is also used by CapsuleButton and CommonDecorLayout.
        int resourceId = context.getApplicationContext().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = context.getApplicationContext().getResources()
                    .getDimensionPixelSize(resourceId);
        }
        Log.d(TAG, "getStatusBarHeight " + height);
        return height;
    }

    /**
     * Holds one listener: a new call replaces it, and null stops taps from being forwarded.
     */
    public void setOnButtonClickListener(NavigationBarListener l) {
        mOnButtonClickListener = l;
    }

    /**
     * type is BUTTON_TYPE_BACK or BUTTON_TYPE_HOME, and v is the ImageView that was tapped.
     */
    public interface NavigationBarListener {
        void onButtonClick(View v, int type);
    }

}
