/*
 * A floating, draggable badge that sits over a game activity's content and shows either a timed
 * task (a circular progress ring plus a "current/max" minute score) or a plain activity icon, with
 * a tip bubble that opens on its left or right side. PendantManager supplies configs through
 * updateTask and continueNextTask, which turn level configs into a stage start (mBaseTime,
 * minutes), a stage span (mMaxScore, minutes) and elapsed seconds (mCurrentTime).
 * PendantCircleProgress then counts through the stage and calls back into onRoundCallback and
 * onRoundFinish. Drag physics come from WaterSlideAnimHelper through onUpdate and onEnd. show()
 * must run first: it attaches the view, binds child views in initView, and only then applies the
 * stored config.
 */
package com.vivo.hybrid.game.activities.pendant;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.loader.ImageLoader;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.GameApplicationProxy;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.font.FontHelper;
import com.vivo.hybrid.game.view.BezierInterpolator;
import com.vivo.logging.LogUtils;
import com.vivo.springkit.animation.WaterSlideAnimHelper;
import com.vivo.springkit.animation.listener.EndListener;
import com.vivo.springkit.animation.listener.UpdateListener;

/**
 * Acts as three listeners at once: the progress ring reports ticks and stage completion, and
 * WaterSlideAnimHelper reports slide positions (onUpdate) and the end of a slide (onEnd).
 */
public class GamePendantView extends RelativeLayout implements PendantCircleProgress.RoundProgressListener, EndListener, UpdateListener {

    private static final String TAG = "GamePendantView";

    /**
     * Set to true in controlTipView once a level tip has been displayed, and checked in
     * showPendantTipView so the same level tip is not shown twice. setCurrentLevel clears it when
     * the level rises, and a drag release (showScrollTipView) clears it so a pending tip can be
     * replayed.
     */
    private boolean mHasPendantLevelShow; //是否已经显示过子任务升级tip了

    private PendantCircleProgress mPendantProgress;
    private RelativeLayout mPendantIconView;    //图片视图
    private PendantConfigBean.LevelConfig mLevelConfig; //时间等级配置
    private TextView mScoreNum;                 //计时任务进度显示
    private ImageView mCloseImage;              //关闭按钮

    private ImageView mPendantIcon;             //icon图片
    private PendantConfigBean mPendantConfigBean;
    /**
     * Seconds elapsed within the current stage, counted from mBaseTime rather than from the start
     * of the task; onRoundCallback advances it and pause persists it.
     */
    private int mCurrentTime;                   //当前计时时间
    /**
     * Length of the current stage in minutes, i.e. target level time minus the previous level
     * time; the ring's full value is mMaxScore * 60 seconds.
     */
    private int mMaxScore;                      //该阶段级完成时间
    /**
     * Level time in minutes at which the current stage begins; pause stores mBaseTime * 60 +
     * mCurrentTime as the total seconds played.
     */
    private int mBaseTime;                      //上一阶段完成时间
    private int mCurrentScore; // 已经完成进度
    private boolean mIsTimePendant;             //是否是时间任务
    private boolean mIsPendantTipShow;          //是否显示泡泡（tipText）
    private boolean mIsFirstEnter;              //是否是首次进入(还未出现过tip)
    /**
     * Number of retries already made by continueNextTask; retry n is scheduled n * 10 s later, so
     * the waits are 10, 20, 30 and 40 s before the stage is advanced locally.
     */
    private int mDelayCount;                    //延迟上报次数
    private int mCurrentLevel;                  //当前时间等级
    private boolean mHasShowEnterTips;          //是否显示过打开游戏时的tip提示
    private boolean mIsLoginTip;                //是否是登陆tip
    private boolean mHasShowLoginTips;

    /**
     * Measured width of the left tip layout, refreshed in updateTipsWidthLayout; both the left and
     * right drag limits subtract or add it so the icon, not the tip, defines the visible extent.
     */
    private float mLastTextTipWidth;            //左侧tip宽度
    private boolean mIsMoving;
    private WaterSlideAnimHelper mWaterSlideHelper;
    /**
     * Starts true so that only the first timed update after construction gets the 15-second
     * rollback in updateTask; resetTask sets it to false, so a reset task never gets the rollback.
     */
    private boolean mIsInit = true;
    /**
     * -1080 is the "no drag position recorded" marker for all four bounds; ACTION_MOVE fills them
     * and onEnd restores the marker, so onUpdate only clamps using positions from the current
     * drag.
     */
    private int mMoveLeft = -1080; //浮标移动边界记录
    private int mMoveRight = -1080;
    private int mMoveTop = -1080;
    private int mMoveBottom = -1080;
    private Context mContext;
    /**
     * Tip kind passed to the exposure and click reports: 0 for the game-entry tip, 1 for the level
     * tip, 2 for the login tip, assigned in controlTipView.
     */
    private int mBomType;
    private String mShowFirstLine = "";
    private String mShowSecondLine = "";

    int mLastViewWidth;
    int mLastViewHeight;

    private RelativeLayout mTextTipLView;   //左侧tip
    private TextView mTextTip1l; //左侧 第一行字
    private TextView mTextTip2l;
    private View mTextTipLBG;
    private ValueAnimator mTipEnterAnimator;
    private ValueAnimator mTipExitAnimator;

    private RelativeLayout mTextTiplyr;    //右侧tip
    private RelativeLayout mTextTipRView;
    private TextView mTextTip1r; //右侧 第一行字
    private TextView mTextTip2r;//右侧 第二行字
    private ImageView mPendantEnterArrowr;   //右侧 tip 箭头
    private ImageView mPendantEnterArrowl; //左侧 tip 箭头
    private View mTextTipRBG;

    private RelativeLayout mLeftTextTipLayout; //左侧tip视图layout
    /**
     * Written by setTipViewFlip: -1 when the icon is in the right half (tip opens to the left), 1
     * when in the left half (tip opens to the right); hideTips sends 0 to the progress ring.
     */
    private int mTipOri; //0，无方向，左为负；右为正
    /**
     * Last left margin applied through createLayoutParams; updateTipsWidthLayout treats 0 as "not
     * yet set" and then starts from getLeft().
     */
    private int mLastLeftSet; //上次设置的左边界值
    private int mStartX;//点击事件初始坐标
    private int mStartY;
    private int mLastX; //最后move事件坐标
    private int mLastY;
    /**
     * Stores the config id once the entry tip has been shown.
     */
    private static final String TIP_ENTER_SHOW_MMKV_CACHE_KEY = "game_pendant_enter_tips_show";
    /**
     * Stores the highest level whose tip was shown; updateTask reads it (default 0) and shows a
     * level tip only for a higher level, so each level's tip appears once across sessions.
     */
    private static final String TIP_LEVEL_SHOW_MMKV_CACHE_KEY = "game_pendant_tips_show_level";
    public final static int MAX_DELAY_TIME_COUNT = 4;  //最大延迟上报次数
    /**
     * This and the two bounds below are compared directly with layout coordinates, so they act as
     * pixel values, not dp.
     */
    public static final int MAX_SCROLL_LEFT_AND_RIGHT = 48;  //左右滑动最大留白值
    public static final int MAX_SCROLL_TOP = 210;//顶部边界值
    public static final int MAX_SCROLL_LAND_BOTTOM = 180;//游戏横屏底部最大值
    /**
     * Stores the config id once the login tip has been shown.
     */
    private static final String TIP_LOGIN_SHOW_MMKV_CACHE_KEY = "game_pendant_login_tips_show";

    public GamePendantView(Context context) {
        this(context, null);
    }

    public GamePendantView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Child views are inflated here but stay unbound until initView, so the task and tip methods
     * that check fields for null do nothing useful before show() has run.
     */
    public GamePendantView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated layout's views become children of this
        // RelativeLayout and findViewById on this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_pendant_container, this, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            // Re-derives the slide limits only when the measured size differs from the last one
            // recorded and the helper exists, since initView creates the helper with whatever size
            // was measured at that moment, possibly zero.
            if ((mLastViewWidth != getMeasuredWidth() || mLastViewHeight != getMeasuredHeight()) && mWaterSlideHelper != null) {
                // Lets the view's left edge go negative by the left tip width minus 48; e.g. a 300
                // px tip gives a left limit of -252, so the hidden tip area may sit off screen
                // while the icon stays reachable.
                int left = (int) -mLastTextTipWidth + MAX_SCROLL_LEFT_AND_RIGHT;
                //横竖屏判断，底部隔长不一样 对应值
                int vertical = GameRuntime.getInstance().isLand() ? MAX_SCROLL_LAND_BOTTOM : MAX_SCROLL_TOP;
                // Bottom limit is the screen height minus 180 in landscape or 210 in portrait, the
                // same values ACTION_MOVE clamps to.
                int bottom = GameRuntime.getInstance().getScreenHeight() - vertical;
                mWaterSlideHelper.setSize(getMeasuredWidth(), getMeasuredHeight());
                mWaterSlideHelper.setSlidingRange(left, MAX_SCROLL_TOP, GameRuntime.getInstance().getScreenWidth(), bottom);
                mLastViewWidth = getMeasuredWidth();
                mLastViewHeight = getMeasuredHeight();
                LogUtils.debug(TAG, " w " + mLastViewWidth + " h " + mLastViewHeight);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "onSizeChanged failed", e);
        }
        // The superclass call runs even when the range update throws, because the exception is
        // caught and logged above.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    //重置 数据
    public void resetTask() {
        if (mPendantProgress != null) {
            mPendantProgress.pause();
        }
        mPendantConfigBean = null;
        mCurrentTime = 0;
        mLevelConfig = null;
        mIsMoving = false;
        mTipOri = 0;
        mCurrentLevel = 0;
        mCurrentScore = 0;
        mMaxScore = 0;
        mBaseTime = 0;
        mIsTimePendant = false;
        mIsPendantTipShow = false;
        mHasPendantLevelShow = false;
        mIsFirstEnter = false;
        mHasShowEnterTips = false;
        mIsLoginTip = false;
        mIsInit = false;
        // Guards the single "near the end of the stage" pauseRuntime call in onRoundCallback;
        // onRoundFinish clears it for the next stage.
        mHasRuntimeReport = false;
        mDelayCount = 0;
        mHasShowLoginTips = false;
    }

    private boolean mHasRuntimeReport;

    //继续下一个任务
    public void continueNextTask(PendantConfigBean pendantConfigBean) {
        LogUtils.debug(TAG, "continueNextTask :" + pendantConfigBean + " mLevelConfig:" + mLevelConfig);
        if (!mIsTimePendant || mLevelConfig == null || pendantConfigBean == null) {
            return;
        }
        // The level is recorded before the checks, so a rise clears mHasPendantLevelShow and lets
        // the level tip below appear.
        setCurrentLevel(pendantConfigBean.currentTimeLevel);
        //未到最终UI状态，进入延迟上报循环
        if (mCurrentLevel != PendantManager.getInstance().getMaxLevel() && pendantConfigBean.currentTimeLevel < mLevelConfig.level) {
            LogUtils.debug(TAG, "not finish task, pendantConfigBean.currentTimeLevel:" + pendantConfigBean.currentTimeLevel + " mLevelConfig.level:" + mLevelConfig.level);
            if (mDelayCount < MAX_DELAY_TIME_COUNT) {
                mDelayCount += 1;
                LogUtils.debug(TAG, "continueNextTask sendRecordTimerInternal...");
                GameApplicationProxy.getInstance().pauseRuntime();
                // mDelayFinishTask reloads the config, which is expected to come back through this
                // method again; pause removes the pending run.
                WorkerThread.runDelay(mDelayFinishTask, mDelayCount * 10000L);
            } else {
                continueUpdateTask();
            }
        } else {
            showPendantTipView(false, false);
            continueUpdateTask();
        }
    }

    //继续下一个任务
    private void continueUpdateTask() {
        mDelayCount = 0;
        if (mLevelConfig.level >= PendantManager.getInstance().getMaxLevel()) {
            if (mPendantProgress != null) {
                mPendantProgress.setFullProgress();
            }
            setCurrentLevel(mLevelConfig.level);
            return;
        }
        PendantConfigBean.LevelConfig currentConfig = mLevelConfig;
        PendantConfigBean.LevelConfig nextLevel = PendantManager.getInstance().getLevelConfig(currentConfig.level + 1);
        mLevelConfig = nextLevel;
        if (mLevelConfig != null) {
            //当前完成阶段完成时间
            mBaseTime = currentConfig.time;
            //下一阶段所需时间
            mMaxScore = mLevelConfig.time - mBaseTime;
            // A zero-length stage leaves the ring and mCurrentTime untouched, and setScore also
            // returns early for it.
            if (mMaxScore != 0) {
                //重新计时
                mCurrentTime = 0;
                LogUtils.debug(TAG, "currentTime : " + mCurrentTime + " mMaxScore:" + mMaxScore);
                if (mPendantProgress != null) {
                    //重新开始计时 mCurrentTime:电池的当前值  mMaxScore * 60：该阶段任务的最大总值
                    mPendantProgress.startProcess(0, mMaxScore * 60);
                }
            }
            // The level recorded is the one just completed, matching updateTask, where
            // mCurrentLevel is the reached level and mLevelConfig is the target.
            setCurrentLevel(currentConfig.level);
            setScore();
        } else {
            if (mPendantProgress != null) {
                mPendantProgress.setFullProgress();
            }
        }
    }

    //更新圆环任务
    public void updateTask(PendantConfigBean pendantConfigBean) {
        if (pendantConfigBean == null) {
            return;
        }

        LogUtils.debug(TAG, "updateTask :" + pendantConfigBean);
        mPendantConfigBean = pendantConfigBean;
        setCurrentLevel(pendantConfigBean.currentTimeLevel);
        //时间档位，显示圆形进度条
        mIsTimePendant = (pendantConfigBean.type == 1);

        if (mPendantIcon != null) {
            if (!TextUtils.isEmpty(pendantConfigBean.activityMaterial)) {
                // The icon image is loaded only when a material URL is present; otherwise whatever
                // the layout or a previous load set stays.
                ImageLoader.with(mContext.getApplicationContext())
                        .load(pendantConfigBean.activityMaterial)
                        .into(mPendantIcon);
            }
        }

        //时间任务展示方式
        if (mIsTimePendant) {
            // Highest level whose tip was already shown, read once here and compared against the
            // reached level in each branch below.
            int lastTipLevel = MMKVUtils.getGamePendantConfigMMKV().getInt(TIP_LEVEL_SHOW_MMKV_CACHE_KEY, 0);
            if (mScoreNum != null) {
                mScoreNum.setVisibility(VISIBLE);
            }
            if (mPendantIcon != null) {
                LayoutParams layoutParams = (LayoutParams) mPendantIcon.getLayoutParams();
                // Timed mode moves the icon up by 6 dp and drops vertical centring, leaving room
                // for the score text that becomes visible above; the non-timed branch undoes both.
                layoutParams.topMargin = DensityUtils.dp2px(mContext, 6.0F);
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                setLayoutParams(mPendantIcon, layoutParams);
            }
            //达到最大值
            if (pendantConfigBean.currentTimeLevel >= PendantManager.getInstance().getMaxLevel()) {
                if (mPendantProgress != null) {
                    mPendantProgress.setFullProgress();
                }
                //当前等级配置
                mLevelConfig = PendantManager.getInstance().getLevelConfig(pendantConfigBean.currentTimeLevel);
                //上一等级配置
                PendantConfigBean.LevelConfig lastConfig = PendantManager.getInstance().getLevelConfig(pendantConfigBean.currentTimeLevel - 1);
                // At the max level the span is measured from the previous level, e.g. level 5 at
                // 120 min and level 4 at 90 min gives mMaxScore 30 and mCurrentTime 1800 s, so the
                // score shows the full 30 of 30.
                if ((mLevelConfig != null) && (lastConfig != null)) {
                    //一度目标值，最开始默认为0
                    mMaxScore = mLevelConfig.time - lastConfig.time;
                    //一度之前目标值
                    mBaseTime = lastConfig.time;
                } else if (mLevelConfig != null) {
                    // With no previous level config the span is counted from zero minutes, and
                    // mBaseTime keeps its earlier value.
                    mMaxScore = mLevelConfig.time;
                }

                //时间(分钟数)转换为当前计时滚动值(秒)
                mCurrentTime = mMaxScore * 60;
                LogUtils.debug(TAG, "currentTime : " + mCurrentTime + " mMaxScore:" + mMaxScore);
                setScore();
                // The level tip is shown only to logged-in users and only for a level above the
                // stored lastTipLevel; showPendantTipView may still suppress it through
                // mHasPendantLevelShow.
                if (GameAccountManager2.getInstance(mContext).isLogin() && (mLevelConfig != null && mLevelConfig.level > lastTipLevel)) {
                    showPendantTipView(false, false);
                }
                if (mLevelConfig != null) {
                    setCurrentLevel(mLevelConfig.level);
                    mShowFirstLine = mLevelConfig.firstLineTips;
                    mShowSecondLine = mLevelConfig.secondLineTips;
                }
            } else {
                //当前进度配置
                mLevelConfig = PendantManager.getInstance().getLevelConfig(pendantConfigBean.currentTimeLevel + 1);
                //上一任务进度配置
                PendantConfigBean.LevelConfig levelConfig = PendantManager.getInstance().getLevelConfig(pendantConfigBean.currentTimeLevel);

                // levelConfig is the level already reached; it supplies the tip text and the
                // current level, while mLevelConfig (one level up) is the goal of the running
                // stage.
                if (levelConfig != null) {
                    if (GameAccountManager2.getInstance(mContext).isLogin() && mLevelConfig != null && levelConfig.level > lastTipLevel) {
                        showPendantTipView(false, false);
                    }
                    mShowFirstLine = levelConfig.firstLineTips;
                    mShowSecondLine = levelConfig.secondLineTips;
                    setCurrentLevel(levelConfig.level);
                }

                //当前任务目标值
                if ((mLevelConfig != null) && (levelConfig != null)) {
                    mBaseTime = levelConfig.time;
                    mMaxScore = mLevelConfig.time - mBaseTime;
                } else if (mLevelConfig != null) {
                    mMaxScore = mLevelConfig.time;
                } else if (levelConfig != null) {
                    // No config above the reached level means the reached level is treated as the
                    // final stage, so the ring is filled and the span is measured back from the
                    // level below.
                    mLevelConfig = levelConfig;
                    if (mPendantProgress != null) {
                        mPendantProgress.setFullProgress();
                    }
                    PendantConfigBean.LevelConfig lastConfig = PendantManager.getInstance().getLevelConfig(pendantConfigBean.currentTimeLevel - 1);
                    if (lastConfig != null) {
                        mMaxScore = mLevelConfig.time - lastConfig.time;
                        mBaseTime = lastConfig.time;
                    } else {
                        mMaxScore = mLevelConfig.time;
                    }
                    mCurrentTime = mMaxScore * 60;
                    if (GameAccountManager2.getInstance(mContext).isLogin() && mLevelConfig != null && mLevelConfig.level > lastTipLevel) {
                        showPendantTipView(false, false);
                    }
                    setCurrentLevel(mLevelConfig.level);
                    mShowFirstLine = mLevelConfig.firstLineTips;
                    mShowSecondLine = mLevelConfig.secondLineTips;
                }

                // A zero span or missing target skips the ring restart; setScore below also does
                // nothing for a zero span.
                if (mMaxScore != 0 && mLevelConfig != null) {
                    LogUtils.debug(TAG, "mLevelConfig:" + mLevelConfig);
                    LogUtils.debug(TAG, "updateTask pendantConfigBean.currentTotalTime :" + pendantConfigBean.currentTotalTime + " mBaseTime:" + mBaseTime);
                    //分钟转为秒
                    mCurrentTime = (int)(mMaxScore * 60 - mLevelConfig.time * 60 + pendantConfigBean.currentTotalTime);
                    // The formula on the previous line equals currentTotalTime minus the stage
                    // start in seconds, e.g. 1200 - 1800 + 900 = 300 s for a 10 to 30 minute stage
                    // with 900 s played. On the first update only, a stage that is not yet full is
                    // moved back 15 s (300 becomes 285) and then clamped at 0.
                    if (mIsInit && (mCurrentTime / 60) != mMaxScore) {
                        mCurrentTime = mCurrentTime - 15;
                    }
                    mIsInit = false;
                    if (mCurrentTime < 0) {
                        mCurrentTime = 0;
                    }
                    LogUtils.debug(TAG, "currentTime : " + mCurrentTime + " mMaxScore:" + mMaxScore + " mBaseTime:" + mBaseTime);
                    if (mPendantProgress != null) {
                        mPendantProgress.startProcess(mCurrentTime, mMaxScore * 60);
                    }
                    //当前时间大于电池任务最大固定值，直接满格显示，由于延迟上报，不需要关注
                    if (mCurrentTime >= (mMaxScore * 60)) {
                        LogUtils.debug(TAG, "当前处于一直打满状态，运行一次onRoundFinish");
                        onRoundFinish();
                    }
                }
                setScore();
            }
        } else {
            if (mScoreNum != null) {
                mScoreNum.setVisibility(GONE);
            }
            if (mPendantProgress != null) {
                mPendantProgress.resetTask();
            }
            if (mPendantIcon != null) {
                LayoutParams layoutParams = (LayoutParams) mPendantIcon.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                setLayoutParams(mPendantIcon, layoutParams);
            }
            mShowFirstLine = pendantConfigBean.name;
            mShowSecondLine = pendantConfigBean.firstNotificationContent;
        }
        // Runs after both pendant types, so the login, entry or existing tip state is reapplied
        // every time a config arrives.
        updateShowTipsLogin();
    }

    //游戏解除暂停后，恢复任务
    public void resume() {
        //如果浮窗展示了，恢复任务
        if (getVisibility() == View.VISIBLE && mPendantProgress != null) {
            mPendantProgress.resume(mCurrentTime);
            LogUtils.debug(TAG, "resume");
        }
    }

    //游戏暂停，暂停任务
    public void pause() {
        if (mPendantProgress != null) {
            mPendantProgress.pause();
            LogUtils.debug(TAG, "pause");
        }
        if (getVisibility() == VISIBLE) {
            if (mCloseImage != null && mCloseImage.getVisibility() != VISIBLE) {
                mCloseImage.setVisibility(VISIBLE);
            }
        }
        mIsMoving = false;
        WorkerThread.removeCallbacks(mDelayFinishTask);

        //终止时间等级
        PendantConfigBean.LevelConfig config = PendantManager.getInstance().getLevelConfig(mCurrentLevel);
        // Level 0 counts from zero minutes; if the reached level has no config, the previous
        // mBaseTime is kept.
        if (mCurrentLevel == 0) {
            mBaseTime = 0;
        } else if (config != null) {
            mBaseTime = config.time;
        }
        LogUtils.debug(TAG, "pause mCurrentLevel:" + mCurrentLevel + " mBaseTime:" + mBaseTime + " mCurrentTime:" + mCurrentTime);
        //退出游戏时更新该任务的阶段和当前已进行的累计时间
        PendantManager.getInstance().updateTimeLevel(mCurrentLevel, mBaseTime * 60L + mCurrentTime);
    }

    //相应的显示处理
    private void updateShowTipsLogin() {
        if (!GameAccountManager2.getInstance(getActivity()).isLogin()) {
            if (!mHasShowLoginTips && PendantManager.getInstance().shouldShowLoginTips()) {
                //未登录状态，立刻展示登录引导提示词
                showPendantTipView(false, true);
            }
            //登录成功回调
            GameAccountManager.registeLoginListener(GameRuntime.getInstance().getActivity(), mLoginListener);
        } else if (PendantManager.getInstance().shouldShowEnterTips() && !mHasShowEnterTips) {
            showPendantTipView(true, false);
        } else {
            controlTipView(false);
        }
    }

    //用于首次展示
    public void show() {
        LogUtils.debug(TAG, "show");
        try {
            //未添加到父布局时，先添加并初始化
            if (getParent() == null) {
                // attachToParent leaves the view INVISIBLE, so the delayed setVisibility below is
                // what reveals it.
                attachToParent(getActivity());
                initView();
                updateTask(mPendantConfigBean);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                }
            }, 200L);
        } catch (Exception e) {
            LogUtils.error(TAG, "show failed", e);
        }
    }

    public void attachToParent(Activity activity) {
        if (activity == null) {
            LogUtils.warn(TAG, "attachToParent activity is null");
            return;
        }
        setVisibility(INVISIBLE);
        //设置初始（左上角）位置
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Starts at the top-left: 16 dp from the left and 80 dp (landscape) or 90 dp (portrait)
        // from the top, as margins on wrap-content FrameLayout params that createLayoutParams
        // later edits in place.
        layoutParams.setMargins(DisplayUtil.dp2px(activity, 16.0F), DisplayUtil.dp2px(activity, GameRuntime.getInstance().isLand() ? 80.0F : 90.0F), 0, 0);
        activity.addContentView(this, layoutParams);
        // Badge exposure is reported with false and zeroed tip fields, unlike controlTipView,
        // which reports tip exposures with true.
        PendantManager.getInstance().reportPopExposure(false, 0, 0, "");
    }

    /**
     * Finishes the ring, hides the view and detaches it from its parent; the close button uses
     * this, and show() re-attaches it because getParent() is then null.
     */
    public void removeToParent() {
        try {
            if (mPendantProgress != null) {
                mPendantProgress.taskFinish();
            }
            setVisibility(GONE);
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "removeToParent failed", e);
        }
    }

    /**
     * Binds every child view, applies fonts, and installs the close, progress, drag and tip-click
     * listeners. Must run after inflation and before updateTask for the ring, score and tips to
     * react, since those methods skip null fields.
     */
    public void initView() {
        mPendantIconView = findViewById(R.id.lly_pendant_view);
        mPendantIcon = findViewById(R.id.iv_pendant_icon);
        mScoreNum = findViewById(R.id.tv_score_num);

        mTextTip1r = findViewById(R.id.tv_text_tips_1_r);
        mTextTip2r = findViewById(R.id.tv_text_tips_2_r);
        mTextTiplyr = findViewById(R.id.rly_text_tip_r);
        mTextTipRBG = findViewById(R.id.rly_text_tip_bg);
        mTextTipRView = findViewById(R.id.text_tip_ly_r);
        mPendantEnterArrowr = findViewById(R.id.pendant_enter_arrow_r);

        mTextTip1l = findViewById(R.id.tv_text_tips_1_l);
        mTextTip2l = findViewById(R.id.tv_text_tips_2_l);
        mTextTipLView = findViewById(R.id.rly_text_tip_l);
        mTextTipLBG = findViewById(R.id.lly_text_tip_bg);
        mPendantEnterArrowl = findViewById(R.id.pendant_enter_arrow_l);
        mLeftTextTipLayout = findViewById(R.id.rly_text_tip_outl);

        //设置字体
        FontHelper.applyTypeface(mTextTip1r, 30);
        // Both first-line labels use one typeface weight and both second lines another, so the
        // left and right tips look identical.
        FontHelper.applyTypeface(mTextTip1l, 30);
        FontHelper.applyStyledTypeface(mTextTip2r, 70, true);
        FontHelper.applyStyledTypeface(mTextTip2l, 70, true);

        mPendantProgress = findViewById(R.id.lly_pendant_progress);

        mCloseImage = findViewById(R.id.iv_widget_close);
        mCloseImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeToParent();
                PendantManager.getInstance().recordClose();
                // The trailing 0 marks a close-button click; the icon tap below reports 1 and tip
                // taps report 2.
                PendantManager.getInstance().reportPopClick(mIsPendantTipShow, mBomType, mCurrentLevel, mShowFirstLine + mShowSecondLine, 0);
            }
        });
        //圆环进度
        mPendantProgress.setOnProgressListener(this);
        //触摸监听
        try {
            // Created with the current measured size, which may still be zero; onSizeChanged later
            // passes the real size and the slide range.
            mWaterSlideHelper = new WaterSlideAnimHelper(getContext(), getMeasuredWidth(), getMeasuredHeight());
            mWaterSlideHelper.addUpdateListener(this)
                    .addEndListener(this)
                    .setEdgeThreshold(16)
                    .setAutoHide();
        } catch (Exception e) {
            LogUtils.error(TAG, "mWaterSlideHelper init failed", e);
            mWaterSlideHelper = null;
        }
        //icon视图上的 触摸事件
        mPendantIconView.setOnTouchListener((v, event) -> {
            // The slide helper receives every event first, even when the icon view is disabled and
            // the listener then returns false.
            mWaterSlideHelper.onTouchEvent(event);
            if (!v.isEnabled()) {
                return false;
            }

            switch (event.getAction()) {
                // Records the press point in raw screen coordinates, hides the tip and close
                // button, and marks the badge as moving so new tips are deferred until release.
                case MotionEvent.ACTION_DOWN: //点击事件
                    mStartX = (int)event.getRawX();
                    mLastX = (int)event.getRawX();
                    mStartY = (int)event.getRawY();
                    mLastY = (int)event.getRawY();
                    hidePendantTipView();
                    mIsMoving = true;
                    // The helper gets the touch point relative to this view's current position.
                    mWaterSlideHelper.onTouchDown(mStartX - getX(), mStartY - getY());
                    break;
                //移动
                case MotionEvent.ACTION_MOVE:
                    int dx = (int)event.getRawX() - mLastX;
                    int dy = (int)event.getRawY() - mLastY;
                    int offsetRight;
                    int offsetLeft = getLeft() + dx;
                    // Left limit, e.g. with a 300 px tip the left edge cannot go below -252.
                    if (offsetLeft < -mLastTextTipWidth + MAX_SCROLL_LEFT_AND_RIGHT) {
                        offsetLeft = (int)-mLastTextTipWidth + MAX_SCROLL_LEFT_AND_RIGHT;
                    }
                    offsetRight = offsetLeft + getWidth();
                    // Right limit keeps the icon on screen: e.g. screen 1080, tip 300, 53 dp at
                    // 159 px, gives a left edge of at most 1080 - 300 - 159 - 48 = 573.
                    if (offsetLeft > GameRuntime.getInstance().getScreenWidth() - mLastTextTipWidth - DisplayUtil.dp2px(getContext(), 53.0F) - MAX_SCROLL_LEFT_AND_RIGHT) {
                        offsetLeft = (int)(GameRuntime.getInstance().getScreenWidth() - mLastTextTipWidth - DisplayUtil.dp2px(getContext(), 53.0F) - MAX_SCROLL_LEFT_AND_RIGHT);
                        offsetRight = offsetLeft + getWidth();
                    }
                    int offsetTop = getTop() + dy;
                    if (offsetTop < MAX_SCROLL_TOP) {
                        offsetTop = MAX_SCROLL_TOP;
                    }

                    int offsetBottom = offsetTop + getHeight();
                    // Bottom limit is screen height minus 180 px in landscape or minus 210 px in
                    // portrait; a clamped bottom pulls the top up by the view's height.
                    if (GameRuntime.getInstance().isLand()) {
                        if (offsetBottom > GameRuntime.getInstance().getScreenHeight() - MAX_SCROLL_LAND_BOTTOM) {
                            offsetBottom = GameRuntime.getInstance().getScreenHeight() - MAX_SCROLL_LAND_BOTTOM;
                            offsetTop = offsetBottom - getHeight();
                        }
                    } else {
                        if (offsetBottom > GameRuntime.getInstance().getScreenHeight() - MAX_SCROLL_TOP) {
                            offsetBottom = GameRuntime.getInstance().getScreenHeight() - MAX_SCROLL_TOP;
                            offsetTop = offsetBottom - getHeight();
                        }
                    }
                    mLastX = (int)event.getRawX();
                    mLastY = (int)event.getRawY();
                    // When the helper is absent the view lays itself out and updates its margins
                    // directly; otherwise the helper's onUpdate callback positions it.
                    if (mWaterSlideHelper == null) {
                        layout(offsetLeft, offsetTop, offsetRight, offsetBottom);
                        FrameLayout.LayoutParams layoutParams = createLayoutParams(getLeft(), getTop(), 0, 0);
                        setLayoutParams(this, layoutParams);
                        setTipViewFlip();
                    }
                    // The clamped rectangle is kept for onUpdate, which uses it to limit the
                    // helper's positions until onEnd clears it.
                    mMoveLeft = offsetLeft;
                    mMoveTop = offsetTop;
                    mMoveRight = offsetRight;
                    mMoveBottom = offsetBottom;
                    mIsMoving = true;
                    mWaterSlideHelper.onTouchMove();
                    break;
                case MotionEvent.ACTION_UP:
                    mWaterSlideHelper.onTouchUp();
                    mIsMoving = false;
                    float endX = event.getRawX();
                    float endY = event.getRawY();
                    // Counts as a tap only when the finger ended within 5 px of the press point on
                    // both axes, e.g. a press at 100 and release at 104 counts, 106 does not.
                    if (Math.abs(endX - mStartX) <= 5 && Math.abs(endY - mStartY) <= 5) {
                        clickPendantEvent();
                        PendantManager.getInstance().reportPopClick(mIsPendantTipShow, mBomType, mCurrentLevel, mShowFirstLine + mShowSecondLine, 1);
                    }
                    // Runs after every release, tap or drag, so the close button returns and a tip
                    // that was open or pending is shown again.
                    showScrollTipView();
                    break;
                default:
                    break;
            }
            return true;
        });

        //右侧提示点击事件
        mTextTiplyr.setOnClickListener(view -> {
            // Tapping either tip behaves like tapping the icon but reports source 2.
            clickPendantEvent();
            PendantManager.getInstance().reportPopClick(mIsPendantTipShow, mBomType, mCurrentLevel, mShowFirstLine + mShowSecondLine, 2);
        });
        //左侧提示点击事件
        mTextTipLView.setOnClickListener(view -> {
            clickPendantEvent();
            PendantManager.getInstance().reportPopClick(mIsPendantTipShow, mBomType, mCurrentLevel, mShowFirstLine + mShowSecondLine, 2);
        });
        //更新tip样式
        updateTipsWidthLayout();
    }

    //渲染可能出现的不同文字时候，需要更新整个tip的布局位置
    public void updateTipsWidthLayout() {
        if (mLeftTextTipLayout == null) {
            return;
        }

        mLeftTextTipLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mLeftTextTipLayout == null) {
                    return;
                }
                //tip 初始宽度
                int textTipWidth = mLeftTextTipLayout.getWidth();
                // A zero width (not yet laid out) is skipped, so mLastTextTipWidth never drops to
                // 0 from an unmeasured pass.
                if (textTipWidth != 0) {
                    //差值
                    float offset = mLastTextTipWidth - textTipWidth;
                    //更新tip 初始宽度
                    mLastTextTipWidth = textTipWidth;
                    // mLastLeftSet of 0 means no margin has been recorded yet, so the current left
                    // position is used as the base.
                    if (mLastLeftSet == 0) {
                        mLastLeftSet = (int)(getLeft() + offset);
                    } else {
                        mLastLeftSet += offset;
                    }
                    setTipViewFlip();
                    setLayoutParams(GamePendantView.this, createLayoutParams(mLastLeftSet, getTop(), 0, 0));
                }
            }
        });
    }

    //设置积分任务进度文字
    private void setScore() {
        if (mScoreNum == null || mMaxScore == 0) {
            return;
        }
        LogUtils.debug(TAG, "setScore mCurrentTime:" + mCurrentTime + " mMaxScore:" + mMaxScore + " mCurrentLevel:" + mCurrentLevel);
        //当前进度值
        mCurrentScore = mCurrentTime / 60;
        if (mCurrentScore >= mMaxScore && mPendantProgress != null) {
            mCurrentScore = mMaxScore;
            mPendantProgress.setFullProgress();
        }
        if (mMaxScore > 0 && mCurrentScore >= 0) {
            mScoreNum.setText(getResources().getString(R.string.redpacket_score, mCurrentScore, mMaxScore));
        }
    }

    /**
     * Falls back to the runtime's origin activity when the view was created with a non-activity
     * context.
     */
    private Activity getActivity() {
        return mContext instanceof Activity ? (Activity)mContext : GameRuntime.getInstance()
                .getOriginActivity();
    }

    private void clickPendantEvent() {
        PendantManager.getInstance().handlePendantClick();
    }

    /**
     * Hides the close button and the tip instantly and cancels the pending auto-dismiss, which
     * leaves mIsPendantTipShow set so showScrollTipView can bring the tip back after a drag.
     */
    public void hidePendantTipView() {
        if (mCloseImage != null) {
            mCloseImage.setVisibility(INVISIBLE);
        }
        hideTips(false);
        MainThread.removeCallbacks(mTipPendantTask);
    }

    //根据浮标在屏幕中的位置设置关闭按钮边距和tip方向
    public void setTipViewFlip() {
        try {
            if (mPendantIconView == null || mCloseImage == null) {
                return;
            }

            // Compares the icon's on-screen x with (screenWidth - iconWidth) / 2. Example: screen
            // 1080 and icon 159 give 460.5, so x 600 puts the tip on the left (mTipOri -1, close
            // button without margin). Any x up to 460.5 puts the tip on the right, with the close
            // button offset 53 dp.
            int[] location = new int[2];
            mPendantIconView.getLocationOnScreen(location);
            int startX = location[0]; //图标水平坐标
            int parentWidth = mPendantIconView.getWidth();
            //当前移动到屏幕右侧
            if (startX > (GameRuntime.getInstance().getScreenWidth() - parentWidth) / 2d) {
                LayoutParams layoutParams = (LayoutParams)mCloseImage.getLayoutParams();
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                mCloseImage.setLayoutParams(layoutParams);
                mTipOri = -1;
            } else {
                LayoutParams layoutParams = (LayoutParams)mCloseImage.getLayoutParams();
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = DisplayUtil.dp2px(getContext(), 53.0F);
                mCloseImage.setLayoutParams(layoutParams);
                mTipOri = 1;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "setTipViewFlip failed", e);
        }
    }

    /**
     * Called on every drag release; it restores the close button and replays the tip if one is
     * still flagged as showing, clearing the level guard so that replay is not blocked.
     */
    public void showScrollTipView() {
        if (mCloseImage != null && mCloseImage.getVisibility() != VISIBLE)
            mCloseImage.setVisibility(VISIBLE);
        //有tip
        if (mIsPendantTipShow) {
            mHasPendantLevelShow = false;
            showPendantTipView(mIsFirstEnter, mIsLoginTip);
        }
    }

    //isFirstEnter = true打开游戏显示tip false切换等级显示tip   isLoginTip是否 登录提示
    public void showPendantTipView(boolean isFirstEnter, boolean isLoginTip) {
        LogUtils.debug(TAG, "showPendantTipView isFirstEnter:" + isFirstEnter + " isLoginTip:" + isLoginTip);
        if (isLoginTip && mPendantConfigBean != null) {
            if (mHasShowLoginTips) {
                //已经展示过了
                return;
            }
            mShowFirstLine = mPendantConfigBean.name;
            mShowSecondLine = getActivity().getString(R.string.pendant_tip_login);
        } else if (isFirstEnter && mPendantConfigBean != null) {
            mShowFirstLine = mPendantConfigBean.name;
            mShowSecondLine = mPendantConfigBean.firstNotificationContent;
        } else if (mHasPendantLevelShow) {
            return;
        }
        mIsFirstEnter = isFirstEnter;
        mIsPendantTipShow = true;
        mIsLoginTip = isLoginTip;
        // The 200 ms delay leaves room for the layout to settle, so setTipViewFlip reads the
        // icon's final screen position before the side is chosen.
        if (!mIsMoving) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "showPendantTipView...");
                    setTipViewFlip();
                    controlTipView(false);
                    MainThread.removeCallbacks(mTipPendantTask);
                    // Auto-dismiss after 4000 ms; any earlier pending dismissal is removed first
                    // so the timer restarts with each tip.
                    MainThread.postDelayed(mTipPendantTask, 3 * 1000 + 1000);
                }
            }, 200L);
        } else {
            // During a drag the level guard is cleared so the replay on release is not suppressed.
            mHasPendantLevelShow = false;
        }
    }

    //控制tipview的展现-animation
    public void controlTipView(boolean isRemove) {
        try {
            if (!mIsPendantTipShow || mPendantConfigBean == null || TextUtils.isEmpty(mShowFirstLine) || TextUtils.isEmpty(mShowSecondLine) || mTextTipLView == null || mPendantEnterArrowr == null || mPendantEnterArrowl == null) {
                //隐藏tip
                LogUtils.debug(TAG, "controlTipView hide...");
                hideTips(isRemove);
                updateTipsWidthLayout();
                return;
            }
            LogUtils.debug(TAG, "controlTipView show...");
            // Both sides get the same text, so switching sides after a drag needs no new text.
            mTextTip1r.setText(mShowFirstLine);
            mTextTip1l.setText(mShowFirstLine);
            mTextTip2l.setText(mShowSecondLine);
            mTextTip2r.setText(mShowSecondLine);
            //只有首次提示才显示箭头（由mIsFirstEnter判断）
            if (mIsFirstEnter) {
                // Only the entry tip shows arrows; it stores the config id as shown.
                mPendantEnterArrowl.setVisibility(VISIBLE);
                mPendantEnterArrowr.setVisibility(VISIBLE);
                mBomType = 0;
                mHasShowEnterTips = true;
                MMKVUtils.getGamePendantConfigMMKV().put(TIP_ENTER_SHOW_MMKV_CACHE_KEY, mPendantConfigBean.id);
            } else if (mIsLoginTip) {
                mHasShowLoginTips = true;
                mBomType = 2;
                mPendantEnterArrowl.setVisibility(GONE);
                mPendantEnterArrowr.setVisibility(GONE);
                MMKVUtils.getGamePendantConfigMMKV().put(TIP_LOGIN_SHOW_MMKV_CACHE_KEY, mPendantConfigBean.id);
            } else {
                // Level tips also play the icon bounce and store the current level, which
                // updateTask later reads as lastTipLevel.
                mBomType = 1;
                mHasPendantLevelShow = true;
                mPendantEnterArrowl.setVisibility(GONE);
                mPendantEnterArrowr.setVisibility(GONE);
                onIconShowAnimation(); // 播放icon入场动效
                MMKVUtils.getGamePendantConfigMMKV().put(TIP_LEVEL_SHOW_MMKV_CACHE_KEY, mCurrentLevel);
            }
            //重新绘制tip
            updateTipsWidthLayout();
            //根据方向显示对应一侧的tip
            if (mTipOri > 0) {
                // The right side opens only if it is not already visible: the ring's tip value is
                // reset, the text container starts INVISIBLE with no background, and
                // mEnterRunnable grows it in; the left side is hidden at the same time.
                if ((mTextTiplyr != null) && (mTextTiplyr.getVisibility() != VISIBLE) && (mPendantProgress != null)) {
                    mPendantProgress.updateTipAnimatedValue(0);
                    mTextTiplyr.setVisibility(VISIBLE);
                    mTextTipRBG.setVisibility(GONE);
                    mTextTipRView.setVisibility(INVISIBLE);
                    // Two 150 ms postDelayed calls can be queued from repeated calls; hideTips
                    // removes them from the view they were posted on.
                    mTextTipRView.postDelayed(mEnterRunnable, 150L);
                }
                if ((mTextTipLView != null) && (mTextTipLView.getVisibility() == VISIBLE)) {
                    mTextTipLView.setVisibility(INVISIBLE);
                }
            } else if (mTipOri < 0) {
                // Mirror of the right side: the right container is hidden and the left one is
                // grown in from INVISIBLE.
                if ((mTextTiplyr != null) && (mTextTiplyr.getVisibility() == VISIBLE)) {
                    mTextTiplyr.setVisibility(INVISIBLE);
                }
                if ((mTextTipLView != null) && (mTextTipLView.getVisibility() != VISIBLE) && (mPendantProgress != null)) {
                    mPendantProgress.updateTipAnimatedValue(0);
                    mTextTipLBG.setVisibility(GONE);
                    mTextTipLView.setVisibility(INVISIBLE);
                    mTextTipLView.postDelayed(mEnterRunnable, 150L);
                }
            }

            // The progress ring receives the same side, so its shape matches the tip that opened.
            setTipOri(mTipOri);
            PendantManager.getInstance().reportPopExposure(true, mBomType, mCurrentLevel, mShowFirstLine + mShowSecondLine);
        } catch (Exception e) {
            LogUtils.error(TAG, "controlTipView failed", e);
        }
    }

    public void hideTips(boolean isRemove) {
        // With isRemove, a 200 ms exit animation from 1 to 0 shrinks the open side; when it
        // reaches 0 it calls this method again without isRemove to finish the cleanup.
        if (isRemove && mTextTipRView != null && mTextTipLView != null) {
            //退出
            mTipExitAnimator = ValueAnimator.ofFloat(1, 0);
            mTipExitAnimator.setDuration(200);
            mTipExitAnimator.setInterpolator(new BezierInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
            mTipExitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    onTipExitAnimationUpdate(animation, mTipOri < 0);
                }
            });
            mTipExitAnimator.start();
        } else {
            // Immediate hide: the ring's side is reset, both containers are made INVISIBLE, both
            // backgrounds are shrunk to width 0, and queued enter runnables and both animators are
            // cancelled.
            setTipOri(0);
            if ((mTextTipRView != null) && (mTextTiplyr.getVisibility() == VISIBLE)) {
                mTextTipRView.removeCallbacks(mEnterRunnable);
                mTextTiplyr.setVisibility(INVISIBLE);
                mTextTipRBG.setVisibility(INVISIBLE);
                ViewGroup.LayoutParams layoutParams = mTextTipRBG.getLayoutParams();
                layoutParams.width = 0;
                mTextTipRBG.setLayoutParams(layoutParams);
            }
            if ((mTextTipLView != null) && (mTextTipLView.getVisibility() == VISIBLE)) {
                mTextTipLView.removeCallbacks(mEnterRunnable);
                mTextTipLView.setVisibility(INVISIBLE);
                mTextTipLBG.setVisibility(INVISIBLE);
                ViewGroup.LayoutParams layoutParams = mTextTipLBG.getLayoutParams();
                layoutParams.width = 0;
                mTextTipLBG.setLayoutParams(layoutParams);
            }

            // Listeners are removed before cancel, so no update frame reaches the handlers after
            // cancellation.
            if (mTipEnterAnimator != null) {
                mTipEnterAnimator.removeAllUpdateListeners();
                mTipEnterAnimator.cancel();
            }
            if (mTipExitAnimator != null) {
                mTipExitAnimator.removeAllUpdateListeners();
                mTipExitAnimator.cancel();
            }
        }
    }

    /**
     * Reverses the grow animation. Total width is (tip width + ring width) * value; e.g. tip 300,
     * ring 150: value 0.8 gives 360, so the background is 210 wide and the text alpha is 60 / 150
     * = 0.4. Value 0.4 gives 180, so the background is 30 and the text hidden; value 0.2 gives 90,
     * so the background is gone and the ring value is 0.6.
     */
    private void onTipExitAnimationUpdate(ValueAnimator animation, boolean isLeft) {
        if (mPendantProgress == null) {
            return;
        }

        //左侧渲染
        if (isLeft) {
            int parentWidth = mTextTipLView.getWidth(); //提示封装的宽度
            int progressWidth = mPendantProgress.getProWidth(); //圆形进度的宽度
            float value = (Float)animation.getAnimatedValue();
            int finalWidth = (int)((parentWidth + progressWidth) * value);
            if (finalWidth > progressWidth) { //大于了圈的宽度
                mPendantProgress.updateTipAnimatedValue(1);
                ViewGroup.LayoutParams layoutParams = mTextTipLBG.getLayoutParams();
                layoutParams.width = finalWidth - progressWidth;
                mTextTipLBG.setLayoutParams(layoutParams);
                if (finalWidth > parentWidth) {
                    mTextTipLView.setAlpha((float)((finalWidth - parentWidth) * 1.0 / progressWidth));
                    // The left tip slides right toward the icon, e.g. (1 - 0.8) * 300 = 60 px,
                    // while the right tip below uses a negative offset to slide left.
                    mTextTipLView.setTranslationX((1 - value) * mTextTipLView.getWidth());
                } else {
                    mTextTipLView.setVisibility(INVISIBLE);
                }
            } else {
                if (mPendantProgress != null) {
                    mTextTipLView.setVisibility(INVISIBLE);
                    mTextTipLBG.setVisibility(GONE);
                    mPendantProgress.updateTipAnimatedValue((float)(finalWidth * 1.0 / progressWidth));
                }
            }
            //隐藏
            if (value == 0) {
                // At 0 the ring is reset and hideTips(false) cancels the animators and zeroes the
                // backgrounds.
                if (mPendantProgress != null) {
                    mPendantProgress.updateTipAnimatedValue(0f);
                }
                hideTips(false);
            }
        } else {
            int parentWidth = mTextTiplyr.getWidth(); //提示封装的宽度
            int progressWidth = mPendantProgress.getProWidth(); //圆形进度的宽度
            float value = (Float)animation.getAnimatedValue();
            int finalWidth = (int)((parentWidth + progressWidth) * value);
            if (finalWidth > progressWidth) {
                mPendantProgress.updateTipAnimatedValue(1);
                mTextTipRBG.setVisibility(VISIBLE);
                ViewGroup.LayoutParams layoutParams = mTextTipRBG.getLayoutParams();
                layoutParams.width = finalWidth - progressWidth;
                mTextTipRBG.setLayoutParams(layoutParams);
                if (finalWidth > parentWidth) {
                    mTextTipRView.setAlpha((float)((finalWidth - parentWidth) * 1.0 / progressWidth));
                    mTextTipRView.setTranslationX((value - 1) * mTextTipRView.getWidth());
                } else {
                    mTextTipRView.setVisibility(INVISIBLE);
                }
            } else {
                if (mPendantProgress != null) {
                    mTextTipRView.setVisibility(INVISIBLE);
                    mTextTipRBG.setVisibility(GONE);
                    mPendantProgress.updateTipAnimatedValue((float)(finalWidth * 1.0 / progressWidth));
                }
            }
            //隐藏
            if (value == 0) {
                hideTips(false);
            }

        }
    }

    /**
     * Grows a tip open with the same width split as the exit animation, but from 0 to 1; flip true
     * means the left side. The text container becomes visible only once the total width passes the
     * tip's own width, fading in over the last ring-width of growth.
     */
    private void onTipShowAnimationUpdate(ValueAnimator valueAnimator, boolean flip) {
        if (mPendantProgress == null) {
            return;
        }
        if (flip) {
            int defaultPendantTipWidth = mTextTipLView.getWidth();
            int getProWidth = mPendantProgress.getProWidth();
            float animatedValue = (Float)valueAnimator.getAnimatedValue();
            // Example: tip 300, ring 150, value 0.3 gives 135, below the ring width, so only the
            // ring's tip value moves (0.9) and the background stays hidden.
            int tipWidth = (int)((defaultPendantTipWidth + getProWidth) * animatedValue);
            if (tipWidth > getProWidth) {
                mPendantProgress.updateTipAnimatedValue(1);
                mTextTipLBG.setVisibility(VISIBLE);
                ViewGroup.LayoutParams layoutParams = mTextTipLBG.getLayoutParams();
                layoutParams.width = tipWidth - getProWidth;
                mTextTipLBG.setLayoutParams(layoutParams);
                // Between the ring width and the tip width only the background stretches; the text
                // appears after that.
                if (tipWidth > defaultPendantTipWidth) {
                    mTextTipLView.setVisibility(VISIBLE);
                    mTextTipLView.setAlpha((float)((tipWidth - defaultPendantTipWidth) * 1.0 / getProWidth));
                    mTextTipLView.setTranslationX((1 - animatedValue) * mTextTipLView.getWidth());
                }
            } else if (mPendantProgress != null) {
                mTextTipLBG.setVisibility(GONE);
                mPendantProgress.updateTipAnimatedValue((float)(tipWidth * 1.0 / getProWidth));
            }
        } else {
            int tipWidth = mTextTiplyr.getWidth(); //提示封装的宽度
            int getProWidth = mPendantProgress.getProWidth();//圆形进度的宽度
            float value = (Float)valueAnimator.getAnimatedValue();
            int finalWidth = (int)((tipWidth + getProWidth) * value);
            if (finalWidth > getProWidth) {
                mPendantProgress.updateTipAnimatedValue(1);
                mTextTipRBG.setVisibility(VISIBLE);
                ViewGroup.LayoutParams layoutParams = mTextTipRBG.getLayoutParams();
                layoutParams.width = finalWidth - getProWidth;
                mTextTipRBG.setLayoutParams(layoutParams);
                if (finalWidth > tipWidth) {
                    mTextTipRView.setVisibility(VISIBLE);
                    mTextTipRView.setAlpha((float)((finalWidth - tipWidth) * 1.0 / getProWidth));
                    mTextTipRView.setTranslationX((value - 1) * mTextTipRView.getWidth());
                }
            } else {
                if (mPendantProgress != null) {
                    mTextTipRBG.setVisibility(GONE);
                    mPendantProgress.updateTipAnimatedValue((float)(finalWidth * 1.0 / getProWidth));
                }
            }
        }
    }


    //icon入场动效（随tips）
    private void onIconShowAnimation() {
        LogUtils.debug(TAG, "onIconShowAnimation start...");

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(1165L);
        valueAnimator.setInterpolator(new BezierInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
        // A final array holds a flag the anonymous listener can change, so the wobble starts on
        // the first frame of the hold phase and not on every frame.
        boolean[] isHandled = {false, false};
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mPendantIcon == null) {
                    return;
                }
                float progress = (float)animation.getAnimatedValue();
                // At progress 0.23 the scale is 1 - 0.23 = 0.77, the low point of the bounce.
                if (progress <= 0.23) { //缩小
                    float value = 1 - progress;
                    mPendantIcon.setPivotX((float)(mPendantIcon.getWidth() * 1.0 / 2));
                    mPendantIcon.setPivotY((float)(mPendantIcon.getHeight() * 1.0 / 2));
                    mPendantIcon.setScaleX(value);
                    mPendantIcon.setScaleY(value);
                } else if (progress <= 0.31) { //放大
                    // At progress 0.31 this gives (0.09 * 3.33) + 0.77 ≈ 1.07.
                    float value = (float)((progress - 0.22) * 3.33 + 0.77);
                    mPendantIcon.setPivotX((float)(mPendantIcon.getWidth() * 1.0 / 2));
                    mPendantIcon.setPivotY((float)(mPendantIcon.getHeight() * 1.0 / 2));
                    mPendantIcon.setScaleX(value);
                    mPendantIcon.setScaleY(value);
                } else if (progress <= 0.45) {
                    //1.07-1.1过渡
                    float value = (float)((progress - 0.31) * 0.21 + 1.07);
                    // From 1.07 at 0.31 to (0.14 * 0.21) + 1.07 ≈ 1.10 at 0.45.
                    mPendantIcon.setPivotX((float)(mPendantIcon.getWidth() * 1.0 / 2));
                    mPendantIcon.setPivotY((float)(mPendantIcon.getHeight() * 1.0 / 2));
                    mPendantIcon.setScaleX(value);
                    mPendantIcon.setScaleY(value);
                } else if (progress <= 0.79) {
                    mPendantIcon.setPivotX((float)(mPendantIcon.getWidth() * 1.0 / 2));
                    mPendantIcon.setPivotY((float)(mPendantIcon.getHeight() * 1.0 / 2));
                    mPendantIcon.setScaleX(1.1f);
                    mPendantIcon.setScaleY(1.1f);
                    //摇摆动画只启动一次
                    if (!isHandled[0]) {
                        // Set before the wobble starts so later frames in this phase skip it.
                        isHandled[0] = true;
                        // Rotates between -6 and 6 degrees for 637 ms; the evaluator ignores
                        // straight interpolation and traces 0, -6, 6, -6, 6, then back to 0 in
                        // four 15.5 % swings and a final 38 % return.
                        ValueAnimator wobbleAnimator = ValueAnimator.ofFloat(-6, 6);
                        wobbleAnimator.setInterpolator(new LinearInterpolator());
                        wobbleAnimator.setEvaluator(new TypeEvaluator() {
                            @Override
                            public Object evaluate(float fraction, Object startValue, Object endValue) {
                                //取float类型的返回值
                                return computeValue(fraction, startValue, endValue);
                            }

                            public Float computeValue(float fraction, Object startValue, Object endValue) {
                                float start = (float)startValue;
                                float end = (float)endValue;
                                float range = end - start;
                                float value = 0;
                                // Each branch is linear over its 15.5 % slice; e.g. fraction 0.31
                                // in the second branch gives 2 * 12 - 12 - 6 = 6, and fraction
                                // 0.465 in the third gives 6 - 36 + 24 = -6.
                                if (fraction < 0.155f) {
                                    value = (float)((fraction * 1.0 / 0.155f) * start);
                                } else if (fraction < 0.31f) {
                                    value = (float)((fraction * 1.0 / 0.155f) * range) - range + start;
                                } else if (fraction < 0.465f) {
                                    value = (end - (float)((fraction * 1.0 / 0.155f) * range)) + range * 2;
                                } else if (fraction < 0.62f) {
                                    value = (float)(fraction * 1.0 / 0.155f * range) - range * 3 + start;
                                } else { // end->0  38%
                                    // Final slice returns from 6 to 0; at exactly 1 the value is
                                    // forced to 0.
                                    value = end - (fraction - 0.62f) / 0.38f * end;
                                }
                                if (fraction == 1f) {
                                    value = 0;
                                }
                                return value;
                            }
                        });
                        wobbleAnimator.setDuration(637L);
                        wobbleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                float animatedValue = (float)animator.getAnimatedValue();
                                mPendantIcon.setRotation(animatedValue);
                            }
                        });
                        wobbleAnimator.start();

                    }
                } else if (progress > 0.79) {
                    // At progress 1 this yields 1.1 - 0.21 * 0.47 ≈ 1.0013, which the check below
                    // snaps to 1.
                    float value = (float)(1.1 - (progress - 0.79) * 0.47);
                    mPendantIcon.setPivotX((float)(mPendantIcon.getWidth() * 1.0 / 2));
                    mPendantIcon.setPivotY((float)(mPendantIcon.getHeight() * 1.0 / 2));
                    mPendantIcon.setScaleX(value);
                    mPendantIcon.setScaleY(value);
                }

                if (progress >= 1.0f) {
                    mPendantIcon.setPivotX((float)(mPendantIcon.getWidth() * 1.0 / 2));
                    mPendantIcon.setPivotY((float)(mPendantIcon.getHeight() * 1.0 / 2));
                    mPendantIcon.setScaleX(1);
                    mPendantIcon.setScaleY(1);
                }
            }
        });
        valueAnimator.start();
    }

    //设置tip方向
    private void setTipOri(int ori) {
        // The ring gets the side value so it can shape itself to the tip; 0 means no tip.
        if (mPendantProgress != null) {
            mPendantProgress.setTipOri(ori);
        }
    }

    //刷新控件的布局参数（仅在有变化时设置）
    private void setLayoutParams(View view, ViewGroup.MarginLayoutParams layoutParamsL) {
        // Compares size and all four margins with the view's current params and applies the new
        // ones only on a difference; params that are not margin params throw and are logged.
        try {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            if (layoutParams.width != layoutParamsL.width ||
                    layoutParams.height != layoutParamsL.height ||
                    layoutParams.leftMargin != layoutParamsL.leftMargin ||
                    layoutParams.topMargin != layoutParamsL.topMargin ||
                    layoutParams.rightMargin != layoutParamsL.rightMargin ||
                    layoutParams.bottomMargin != layoutParamsL.bottomMargin) {
                view.setLayoutParams(layoutParamsL);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "setLayoutParams failed", e);
        }
    }

    /**
     * Only a rise in level re-enables the level tip; the same or a lower level keeps the current
     * guard.
     */
    private void setCurrentLevel(int level) {
        if (level > mCurrentLevel) {
            mHasPendantLevelShow = false;
        }
        mCurrentLevel = level;
    }

    /**
     * Builds a fresh 200 ms animator on each run and reads mTipOri on each frame, so the side is
     * the one current while it plays.
     */
    private Runnable mEnterRunnable = new Runnable() {
        @Override
        public void run() {
            mTipEnterAnimator = ValueAnimator.ofFloat(0, 1);
            mTipEnterAnimator.setDuration(200L);
            mTipEnterAnimator.setInterpolator(new BezierInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
            mTipEnterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    onTipShowAnimationUpdate(animation, mTipOri < 0);
                }
            });
            mTipEnterAnimator.start();
        }
    };

    /**
     * 登陆成功回调，新增展示
     */
    private final GameAccountManager.LoginListener mLoginListener = new GameAccountManager.LoginListener() {
        @Override
        public void loginSuccess() {
            LogUtils.debug(TAG, "updateShowTipsLogin loginSuccess....");
            int delay = 0;
            if (TextUtils.isEmpty(GameAccountManager.getOpenId(mContext))) {
                delay = 3000;
            }
            WorkerThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    PendantManager.getInstance().loadPendantConfig(false);
                }
            }, delay);
        }

        @Override
        public void loginFailed() {

        }
    };

    /**
     * 任务完成，更新任务
     */
    @Override
    public void onRoundFinish() {
        try {
            if (mPendantProgress == null) {
                return;
            }
            //设置进度圆环全满
            mPendantProgress.setFullProgress();
            mShowFirstLine = mLevelConfig.firstLineTips;
            mShowSecondLine = mLevelConfig.secondLineTips;
            mHasRuntimeReport = false; //进入了等待上报接口状态的循环，上报后应该清空标记
            //拉取等级配置
            PendantManager.getInstance().loadPendantConfig(true);
        } catch (Exception e) {
            LogUtils.error(TAG, "onRoundFinish failed", e);
        }
    }

    @Override
    public void onRoundCallback(int pro) {
        mCurrentTime += pro;
        if (!mHasRuntimeReport) { //当前计时值加30s后达到该阶段任务固定值 上报一次
            if ((mCurrentTime + 30) >= (mMaxScore * 60)) {
                LogUtils.debug(TAG, "onRoundCallback sendRecordTimerInternal...");
                GameApplicationProxy.getInstance().pauseRuntime();
                mHasRuntimeReport = true;
            }
        }

        if ((mCurrentTime / 60) != mCurrentScore) {
            // Example with a 20-minute span: crossings out of minutes 0, 2, 4 … 18 call
            // pauseRuntime because the minute is even, and 19 does too because 19 ≥ 18.
            if (((mCurrentScore % 2) == 0) || (mCurrentScore >= (mMaxScore - 2))) {
                LogUtils.debug(TAG, "onRoundCallback sendRecordTimerInternal  mCurrentScore:" + mCurrentScore);
                GameApplicationProxy.getInstance().pauseRuntime();
            }
            setScore();
        }
    }

    @Override
    public void onEnd(boolean cancel) {
        LogUtils.debug(TAG, "onEnd canceled:" + cancel);
        mMoveLeft = -1080;
        mMoveTop = -1080;
        mMoveRight = -1080;
        mMoveBottom = -1080;
        setTipViewFlip();
    }

    /**
     * Builds new params sized to the current width and height, records the left margin and makes
     * the view visible.
     */
    private FrameLayout.LayoutParams createLayoutParamsEx(int left, int top, int right, int btm) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
        params.setMargins(left, top, right, btm);
        mLastLeftSet = left;
        setVisibility(View.VISIBLE);
        return params;
    }


    /**
     * Edits this view's own params in place, assuming they are FrameLayout params as created in
     * attachToParent; it records the left margin for updateTipsWidthLayout and forces visibility.
     */
    private FrameLayout.LayoutParams createLayoutParams(int left, int top, int right, int btm) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
        params.setMargins(left, top, right, btm);
        mLastLeftSet = left;
        setVisibility(View.VISIBLE);
        return params;
    }

    @Override
    public void onUpdate(int value, int velocityX, int velocityY) {
        //maxX应该是整个浮标宽度，不是单出圆形宽度
        try {
            // The same right limit as ACTION_MOVE, counting the left tip and the 53 dp icon width,
            // e.g. 573 for a 1080 px screen and 300 px tip at 159 px per 53 dp.
            int maxX = (int)(GameRuntime.getInstance().getScreenWidth() - mLastTextTipWidth - DisplayUtil.dp2px(getContext(), 53.0F) - MAX_SCROLL_LEFT_AND_RIGHT);
            int vertical = GameRuntime.getInstance().isLand() ? MAX_SCROLL_LAND_BOTTOM : MAX_SCROLL_TOP;
            int maxY = GameRuntime.getInstance().getScreenHeight() - vertical;
            if ((mMoveLeft != -1080) && (mMoveLeft <= 0)) {
                value = Math.max(value, mMoveLeft);
            }

            if ((mMoveLeft != -1080) && (mMoveLeft >= maxX)) {
                value = Math.min(value, mMoveLeft);
            }

            //top
            if ((mMoveTop != -1080) && (mMoveTop <= MAX_SCROLL_TOP)) {
                // maxY is screen height minus 180 (landscape) or 210 (portrait), matching
                // onSizeChanged's bottom limit.
                velocityX = Math.min(velocityX, maxY);
            }

            if ((mMoveBottom != -1080) && (mMoveBottom <= vertical)) {
                velocityX = Math.min(velocityX, maxY);
            }

            // createLayoutParams records value as mLastLeftSet, so a later tip-width change shifts
            // from the helper's latest position.
            FrameLayout.LayoutParams layoutParams = createLayoutParams(value, velocityX, 0, 0);
            super.setLayoutParams(layoutParams);
            setTipViewFlip();
        } catch (Exception e) {
            LogUtils.error(TAG, "onUpdate failed", e);
        }
    }

    /**
     * Retry reload queued by continueNextTask with a growing delay; pause removes it.
     */
    private final Runnable mDelayFinishTask = new Runnable() {
        @Override
        public void run() {
            PendantManager.getInstance().loadPendantConfig(true);
        }
    };

    /**
     * Runs 4 s after a tip opens: clears the tip flag, so a later drag release no longer replays
     * it, and closes the tip with the exit animation.
     */
    private final Runnable mTipPendantTask = new Runnable() {
        @Override
        public void run() {
            mIsPendantTipShow = false;
            controlTipView(true);
        }
    };

}
