/*
 * Shows a draggable floating red-packet widget over the game. It tracks accumulated play time
 * against a list of stage tasks and shows a circular per-minute timer and a "current/max" score.
 * show() adds the view to the host activity's content frame, binds the child views, derives the
 * task index, score and progress from the total time, and starts the progress circle. The circle
 * calls onRoundFinish after each round: rounds inside a stage play a short coin-and-flip
 * animation, and the last round of a stage plays a big-packet reveal and then advances to the next
 * task. Touches go to a slide helper, whose onUpdate callbacks move the view by rewriting its
 * layout margins, while short taps try to open the game. Until show() has bound the child views,
 * the fields that hold them are null, and most other methods guard on that.
 */
package com.vivo.hybrid.game.activities.redpacket.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.airbnb.lottie.LottieAnimationView;
import com.tencent.mmkv.MMKV;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.activities.redpacket.bean.StageTaskBean;
import com.vivo.hybrid.game.activities.redpacket.data.RedPacketState;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.springkit.animation.WaterSlideAnimHelper;
import com.vivo.springkit.animation.listener.EndListener;
import com.vivo.springkit.animation.listener.UpdateListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红包插件View
 */
public class NormalRedPacketView extends RelativeLayout implements CircleProgress.ProgressListener, RedPacketView, EndListener, UpdateListener {
    private static final String TAG = "RedPacketView";
    /**
     * 金额红包动画的纵向偏移量
     */
    private static float sOffsetHeight = 60;
    /**
     * The constructor context. getActivity casts it when it is an Activity and otherwise falls
     * back to the runtime's origin activity; it is also the Glide request context in initView.
     */
    private Context mContext;
    /**
     * 时间进度的圆形
     */
    private CircleProgress mTimeProgressView;

    /**
     * 分数显示的TextView
     */
    private TextView mScoreNumView;

    /**
     * 红包图片
     */
    private ImageView mRedPacketIv;

    /**
     * RemindTip文本控件
     */
    private TextView mRemindTipsTv;

    /**
     * 金币显示的动画View
     */
    private LottieAnimationView mCoinsLav;

    /**
     * 是否移动，若移动则不弹出任务Tips提示
     */
    private boolean mIsMoved;

    /**
     * 弹框提示项
     */
    private TextView mTipsView;

    /**
     * The arrow image beside mTipsView; setTipsViewVisibility always shows or hides the two
     * together.
     */
    private ImageView mTipViewRight;

    /**
     * 红包
     */
    private RelativeLayout mRedPacketRly;

    /**
     * 白色不透明度渐变的View
     */
    private View mWhiteMaskView;

    /**
     * 大红包
     */
    private ImageView mBigRedPacketIv;

    /**
     * 显示金额红包
     */
    private RelativeLayout mMoneyRedPacketRly;

    /**
     * 泡泡动画View
     */
    private LottieAnimationView mBubblesLav;

    /**
     * 红包金额
     */
    private TextView mRewardTv;

    /**
     * 当前任务索引
     */
    private int mCurrentTaskIndex;

    /**
     * 当前分数
     */
    private int mCurrentScore;

    /**
     * max分数
     */
    private int mMaxScore;

    /**
     * 当前完成的时间进度
     */
    private long mCurrentProgress;

    /**
     * 任务列表
     */
    private List<StageTaskBean> mTaskList = new ArrayList<>();

    /**
     * 累计游戏时长（毫秒）
     */
    private long mTotalPlayedTime;

    /**
     * 是否正在播放动画
     */
    private boolean mIsAnimPlaying;

    /**
     * 金额格式化
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");

    /**
     * Drag helper built in init. Its size is read before any measure pass and corrected in
     * onSizeChanged. It reports positions back through onUpdate and the end of a drag through
     * onEnd, because this view registers itself as both listeners.
     */
    private WaterSlideAnimHelper mWaterSlideHelper;

    /**
     * 可响应触摸的最大高度，超出则不处理（取进度圆的高度）
     */
    private int mMaxTouchableHeight;

    /**
     * 屏幕宽
     */
    private int mScreenWidth;
    /**
     * 屏幕高
     */
    private int mScreenHeight;

    /**
     * Raw screen coordinates recorded on ACTION_DOWN, together with mLastY.
     */
    private int mLastX;
    private int mLastY;

    /**
     * 起始记录的触摸位置，用于确认是点击还是拖动
     */
    private int mStartX;
    /**
     * With mStartX, the raw down point that ACTION_UP compares against a 5 px threshold to tell a
     * drag from a tap.
     */
    private int mStartY;
    /**
     * 提示最多展示的次数
     */
    private static int sTipsLimitCount = 3;
    /**
     * 控件距离顶部的最小边界值
     */
    private static int sStatusBarHeight = 100;

    /**
     * 本地存储
     */
    private MMKV mMMKV;

    public NormalRedPacketView(Context context) {
        this(context, null);
    }

    public NormalRedPacketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The red-packet MMKV store is fetched before init() so it is ready before any tip logic runs.
     */
    public NormalRedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMMKV = MMKVUtils.getRedPacketMMKV();
        mContext = context;
        init();
    }

    /**
     * Inflates the container layout directly into this view. Child views are looked up later by
     * initView, not here. The slide helper gets an edge threshold of 0 and auto-hide, and this
     * view receives its update and end callbacks.
     */
    private void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_red_packet_container, this, true);
        mWaterSlideHelper = new WaterSlideAnimHelper(getContext(), getMeasuredWidth(), getMeasuredHeight());
        mWaterSlideHelper.addUpdateListener(this).addEndListener(this)
                .setEdgeThreshold(0)
                .setAutoHide();
    }

    /**
     * The last size handed to the slide helper, kept so the helper is only resized when the
     * measured size really changes.
     */
    int mLastViewWidth;
    int mLastViewHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Compares the measured size rather than the w and h arguments, and only records the new
        // size once the helper exists and has been updated.
        if (mLastViewWidth != getMeasuredWidth() || mLastViewHeight != getMeasuredHeight()) {
            if (mWaterSlideHelper != null) {
                mWaterSlideHelper.setSize(getMeasuredWidth(), getMeasuredHeight());
                mLastViewWidth = getMeasuredWidth();
                mLastViewHeight = getMeasuredHeight();
                LogUtils.logInfo(TAG, " w " + mLastViewWidth + " h " + mLastViewHeight);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public View getView() {
        // Returns null until the view has been added to a parent, so callers can tell whether
        // show() has attached it yet.
        if (getParent() == null) {
            return null;
        }
        return this;
    }

    @Override
    public void show() {
        LogUtils.logInfo(TAG, "show");
        // The manager can veto the widget entirely, in which case visibility is left untouched.
        if (!RedPacketManager.getInstance().shouldShowWidget()) {
            return;
        }
        try {
            // Full setup runs only on the first show while detached. Later calls only make the
            // view visible again, because hide() keeps it attached. The order matters: initView
            // must bind the child views before the progress, score and tip calls use them.
            if (getParent() == null) {
                mTaskList = RedPacketManager.getInstance().getTaskList();
                mTotalPlayedTime = RedPacketManager.getInstance().getLastTotalTime();
                attachToParent(getActivity());
                initView();
                initCurrentTaskInfo();
                // If every task is already done, the circle is filled and paused instead of
                // started; otherwise it starts at the fraction of the current minute already
                // played.
                if (isAllTaskComplete()) {
                    setFullProgressStatus();
                } else {
                    mTimeProgressView.startProcess((int) mCurrentProgress);
                }
                setScore();
                reportExposure();

                showLoginRemind();
                setRedPacketTipsVisible();
            }
            setVisibility(VISIBLE);
        } catch (Exception e) {
            LogUtils.logError(TAG, "show failed", e);
        }
    }

    private void setRedPacketTipsVisible() {
        // The count lives in persistent MMKV, so the tips appear only on the first sTipsLimitCount
        // (3) first-time attachments across launches. Example: a stored 2 becomes 3 and the tips
        // show; on the next attach 3 is not below 3, so they stay hidden.
        int openCount = mMMKV.decodeInt("KEY_OPEN_COUNT", 0);
        if (openCount < sTipsLimitCount) {
            mMMKV.encode("KEY_OPEN_COUNT", openCount + 1);
            setTipsViewVisibility(View.VISIBLE);
        } else {
            setTipsViewVisibility(View.GONE);
        }
    }

    private void setTipsViewVisibility(int visible) {
        mTipsView.setVisibility(visible);
        mTipViewRight.setVisibility(visible);
    }

    /**
     * 根据累计游戏时长计算当前任务的索引、分数和进度
     */
    private void initCurrentTaskInfo() {
        // With an empty list the previous index, score and progress are kept, which also avoids
        // calling get(0). The index must be computed first because the score calculation reads
        // mCurrentTaskIndex.
        if (mTaskList.size() == 0) {
            return;
        }
        mCurrentTaskIndex = timeToCurrentTaskIndex();
        mCurrentScore = timeToCurrentScore();
        mCurrentProgress = timeToCurrentStageProgress();
        // The stage time of the current task is the score ceiling; setScore shows it as the
        // denominator and onRoundFinish compares against it.
        mMaxScore = mTaskList.get(mCurrentTaskIndex).getStageTime();
    }

    /**
     * 时间转换成当前任务的任务索引
     *
     * @return
     */
    private int timeToCurrentTaskIndex() {
        //游戏时间还未到第一个任务
        if (mTotalPlayedTime < mTaskList.get(0).getTotalTimeMillis()) {
            return 0;
        }
        //如果已经到了最后一个任务以后
        if (mTotalPlayedTime >= mTaskList.get(mTaskList.size() - 1).getTotalTimeMillis()) {
            return mTaskList.size() - 1;
        }
        //其它情况分别判断哪个时间段
        for (int i = 0; i < mTaskList.size(); ++i) {
            // Returns the first task whose cumulative end time has not been reached. With ends of
            // 300000 and 900000 ms, 400000 ms played gives index 1, 100000 gives 0 from the early
            // check, and 900000 gives the last index.
            if (mTotalPlayedTime < mTaskList.get(i).getTotalTimeMillis()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 时间转换成当前任务的分数
     *
     * @return
     */
    private int timeToCurrentScore() {
        if (mCurrentTaskIndex == 0) {
            // On the first task the score is the number of whole minutes played, capped at this
            // task's stage time. Example: 150000 ms gives 2.
            return Math.min((int) mTotalPlayedTime / (60 * 1000), mTaskList.get(0).getStageTime());
        } else {
            // For later tasks the score is the whole minutes played since the previous task's
            // cumulative end. Played time beyond this task's end can only happen on the last task,
            // and then the score is capped at its stage time. Example: previous end 300000 and
            // 450000 played gives 2.
            return mTotalPlayedTime > mTaskList.get(mCurrentTaskIndex).getTotalTimeMillis() ?
                    mTaskList.get(mCurrentTaskIndex).getStageTime() : (int) ((mTotalPlayedTime - mTaskList.get(mCurrentTaskIndex - 1).getTotalTimeMillis()) / (60 * 1000));
        }
    }

    /**
     * 时间转换成当前任务的进度
     *
     * @return
     */
    private long timeToCurrentStageProgress() {
        // The fractional part of the current minute, scaled to 0..999. Example: 150000 ms is 2.5
        // minutes, so 0.5 is left and the result is 500. show, resume and reset pass this value to
        // the progress circle.
        double currentMinute = (double) mTotalPlayedTime / (60 * 1000) - (mTotalPlayedTime / (60 * 1000));
        return (long) (currentMinute * 1000);
    }

    @Override
    public void hide() {
        LogUtils.logInfo(TAG, "hide");
        // Only hides the view. It stays attached, so the next show() skips setup and just makes it
        // visible.
        setVisibility(GONE);
    }

    @Override
    public void updateTotalTime(long time) {
        LogUtils.logInfo(TAG, "updateTotalTime time:" + time);
        // Adds a delta instead of replacing the total, then recomputes the index, score and
        // ceiling. The running progress circle is not restarted here.
        mTotalPlayedTime += time;
        initCurrentTaskInfo();
        if (isAllTaskComplete()) {
            setFullProgressStatus();
        }
        setScore();
    }

    @Override
    public void updateTaskList() {
        LogUtils.logInfo(TAG, "updateTaskList");
        // Replaces both the task list and the total time with the manager's values, so any delta
        // added through updateTotalTime is discarded.
        mTaskList = RedPacketManager.getInstance().getTaskList();
        mTotalPlayedTime = RedPacketManager.getInstance().getLastTotalTime();
        initCurrentTaskInfo();
        if (isAllTaskComplete()) {
            setFullProgressStatus();
        }
        setScore();
    }

    public void showLoginRemind() {
        LogUtils.logInfo(TAG, "showLoginRemind");
        // The remind tip is skipped while any remind text is already showing or once the user has
        // dragged the widget.
        if (mRemindTipsTv != null && mRemindTipsTv.getVisibility() != View.VISIBLE && !mIsMoved) {
            // The login tip, when the manager allows it, stays up for 3000 ms and then hands over
            // to the divide reminder; otherwise the divide reminder is tried straight away. The
            // delayed hide is skipped if no activity can be found by then.
            if (RedPacketManager.getInstance().tryShowLoginTips()) {
                mRemindTipsTv.setText(getResources()
                        .getString(R.string.redpacket_rewind_timeout));
                mRemindTipsTv.setVisibility(View.VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            mRemindTipsTv.setVisibility(View.GONE);
                            showDivideRemind();
                        }
                    }
                }, 3000);
            } else {
                showDivideRemind();
            }
        }
    }

    /**
     * 弹出瓜分提示
     */
    @Override
    public void showDivideRemind() {
        LogUtils.logInfo(TAG, "showDivideRemind");
        // Needs the view to be attached, since the tip is shown through the shared task queue and
        // posted callbacks on this view.
        if (getParent() == null) {
            return;
        }
        if (mRemindTipsTv != null && mRemindTipsTv.getVisibility() != View.VISIBLE && !mIsMoved) {
            // The divide reminder is only shown when the manager reports that carving up is
            // possible.
            if (!RedPacketManager.getInstance().canCarveUp()) {
                return;
            }
            // Runs through the shared TaskQueue under the key "GameRedPacket". That queue entry is
            // completed only after the tip has been hidden 3000 ms later, so it does not overlap
            // other queued prompts.
            TaskQueue.getInstance().enqueue("GameRedPacket", 1,
                    false, new Runnable() {
                        @Override
                        public void run() {
                            mRemindTipsTv.setText(getResources()
                                    .getString(R.string.redpacket_rewind_divide));
                            mRemindTipsTv.setVisibility(View.VISIBLE);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        mRemindTipsTv.setVisibility(View.GONE);
                                        TaskQueue.getInstance().complete("GameRedPacket");
                                    }
                                }
                            }, 3000);
                        }
                    });
        }
    }

    @Override
    public void resume() {
        // A non-null progress view means show() has already bound the children. The total time is
        // reloaded from the manager, replacing any local total, before the circle resumes at the
        // current minute fraction.
        if (mTimeProgressView != null) {
            mTotalPlayedTime = RedPacketManager.getInstance().getLastTotalTime();
            LogUtils.logInfo(TAG, "resume mTotalPlayedTime:" + mTotalPlayedTime);
            initCurrentTaskInfo();
            if (isAllTaskComplete()) {
                setFullProgressStatus();
            } else {
                mTimeProgressView.resume((int) mCurrentProgress);
            }
            setScore();
        }
    }

    @Override
    public void pause() {
        LogUtils.logInfo(TAG, "pause");
        // Guarded because pause can arrive before show() has bound the child views.
        if (mTimeProgressView != null) {
            mTimeProgressView.pause();
        }
    }

    @Override
    public void reset() {
        LogUtils.logInfo(TAG, "reset");
        // Reloads both the time and the task list, then sets the circle's progress directly
        // instead of resuming its running round.
        if (mTimeProgressView != null) {
            mTotalPlayedTime = RedPacketManager.getInstance().getLastTotalTime();
            mTaskList = RedPacketManager.getInstance().getTaskList();
            initCurrentTaskInfo();
            if (isAllTaskComplete()) {
                setFullProgressStatus();
            } else {
                mTimeProgressView.setProgress((int) mCurrentProgress);
            }
            setScore();
        }
    }

    public void attachToParent(Activity activity) {
        if (activity == null) {
            LogUtils.logWtf(TAG, "attachToParent activity is null");
            return;
        }
        // Added to the activity's content frame with wrap-content size and a margin of 17 dp left
        // and 33 dp top. Dragging later replaces these params through onUpdate.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(params);
        layoutParam.setMargins(DisplayUtil.dp2px(activity, 17), DisplayUtil.dp2px(activity, 33),
                0, 0);
        activity.addContentView(this, layoutParam);
    }

    /**
     * Binds every child view used by the rest of the class, and must run before the progress,
     * score and tip methods touch them.
     */
    private void initView() {
        mTipsView = findViewById(R.id.tv_red_packet_tips);
        mTipViewRight = findViewById(R.id.iv_red_packet_tips);
        mTimeProgressView = findViewById(R.id.cp_time);
        mScoreNumView = findViewById(R.id.tv_score_num);
        mCoinsLav = findViewById(R.id.lav_coins);
        mRedPacketIv = findViewById(R.id.iv_red_packet);
        mRedPacketRly = findViewById(R.id.lly_red_packet);
        mWhiteMaskView = findViewById(R.id.v_white_mask);
        mBigRedPacketIv = findViewById(R.id.iv_big_redpacket);
        mMoneyRedPacketRly = findViewById(R.id.rly_money_redpacket);
        mBubblesLav = findViewById(R.id.lav_bubbles);
        mRewardTv = findViewById(R.id.tv_reward);
        mRemindTipsTv = findViewById(R.id.tv_remind_tips);

        ImageView redPacketBgIv = findViewById(R.id.iv_money_redpacket);
        RedPacketState state = RedPacketManager.getInstance().getState();
        // Custom widget images are loaded only when the state reports a cached widget. Glide uses
        // the bundled drawables as placeholders and skips its memory cache. When there is no
        // cache, the layout's own images stay.
        if (state != null && state.widgetCacheExisted(mContext)) {
            com.bumptech.glide.Glide.with(mContext).load(state.getWidgetDownUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.game_bg_money_red_packet).skipMemoryCache(true)).into(redPacketBgIv);
            com.bumptech.glide.Glide.with(mContext).load(state.getWidgetUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.game_icon_red_packet).skipMemoryCache(true)).into(mRedPacketIv);
            com.bumptech.glide.Glide.with(mContext).load(state.getWidgetUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.game_icon_red_packet).skipMemoryCache(true)).into(mBigRedPacketIv);
        }

        ImageView closeView = findViewById(R.id.iv_widget_close);
        // Closing only hides the view and leaves it attached. It also raises the manager's close
        // count and reports the close with the dragged flag.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                RedPacketManager.getInstance().incrementCloseTipsCount();
                reportClose();
            }
        });
        // The progress circle calls onRoundFinish on this view when a round completes.
        mTimeProgressView.setOnProgressListener(this);
        // Keeps the bubble animation view visible only while it is playing.
        mBubblesLav.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mBubblesLav.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mBubblesLav.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mRemindTipsTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip's current text decides the action: the divide text opens the game as a
                // divide-position click, and any other text, i.e. the login tip, starts account
                // login and clears the manager's invalid-token flag on success.
                if (TextUtils.equals(mRemindTipsTv.getText(), getResources()
                        .getString(R.string.redpacket_rewind_divide))) {
                    clickRedPacket(true);
                } else {
                    GameAccountManager.loginVivoAccount(getActivity(), new GameAccountManager.LoginListener() {
                        @Override
                        public void loginSuccess() {
                            RedPacketManager.getInstance().clearTokenInvalid();
                        }

                        @Override
                        public void loginFailed() {
                        }
                    });
                }
            }
        });
        mTipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRedPacket(false);
            }
        });
        // Runs 500 ms later so the children have been measured. Until it runs, mMaxTouchableHeight
        // is 0, so any ACTION_DOWN with a local y above 1 px is rejected. The selected state is
        // what lets the tips TextView scroll its text.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // TextView设置selected 文字滚动
                mTipsView.setSelected(true);

                mMaxTouchableHeight = mTimeProgressView.getMeasuredHeight();

                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                    mScreenWidth = metrics.widthPixels;
                    mScreenHeight = metrics.heightPixels;
                }
            }
        }, 500);
    }

    private Activity getActivity() {
        // The constructor context is used when it is an Activity; otherwise the game runtime's
        // origin activity, which may be null.
        if (mContext instanceof Activity) {
            return (Activity) mContext;
        } else {
            return GameRuntime.getInstance().getOriginActivity();
        }
    }

    /**
     * Called on touch down so that both the task tips and the remind tip disappear once the user
     * grabs the widget.
     */
    private void hideTips() {
        if (mTipsView.getVisibility() == View.VISIBLE) {
            setTipsViewVisibility(View.GONE);
        }
        if (mRemindTipsTv.getVisibility() == View.VISIBLE) {
            mRemindTipsTv.setVisibility(View.GONE);
        }
    }

    private FrameLayout.LayoutParams createLayoutParams(int marginLeft, int marginTop,
                                                        int marginRight,
                                                        int marginBottom) {
        // Keeps the view's current width and height, so moving it changes only the margins, not
        // its size.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(getWidth(), getHeight());
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        return layoutParams;
    }

    /**
     * 倒计时结束，先做动画
     */
    @Override
    public void onRoundFinish() {
        // Each finished round adds one point. Example with a ceiling of 5: a score of 3 becomes 4,
        // which is below 5, so the inner animation plays; a score of 4 becomes 5 and takes the
        // task-finish branch.
        ++mCurrentScore;
        if (mCurrentScore < mMaxScore) { // 内轮
            //做内轮红包动画
            playRedPacketAnimation();
        } else { // 外轮
            // Clamped so that a round finishing after the score already reached the ceiling cannot
            // show more than max/max.
            if (mCurrentScore > mMaxScore) {
                mCurrentScore = mMaxScore;
            }
            //做完成动画
            mTimeProgressView.taskFinish();
            setScore();
            playTaskFinishAnimation();
        }
    }

    /**
     * 外轮（任务完成）动画
     */
    private void playTaskFinishAnimation() {
        // If another animation is still running, the visuals are skipped and the task is advanced
        // at once, so the stage change is not lost.
        if (mIsAnimPlaying) {
            // 动画播放中，直接更新任务
            updateTask();
        } else {
            // The flag is cleared only at the end of the small-packet restore step in
            // playBigRedPacketAnim. During a fade-in of 250 ms the small packet is swapped for the
            // big one and the bubbles play; the big-packet sequence then starts as the fade-in
            // ends, while the mask fades out over another 250 ms.
            mIsAnimPlaying = true;
            AnimatorSet taskFinishAnim = new AnimatorSet();
            ObjectAnimator whiteMaskInAnim = ObjectAnimator.ofFloat(mWhiteMaskView, "alpha", 0f, 1f);
            ObjectAnimator whiteMaskOutAnim = ObjectAnimator.ofFloat(mWhiteMaskView, "alpha", 1f, 0f);
            whiteMaskInAnim.setDuration(250);
            whiteMaskOutAnim.setDuration(250);
            whiteMaskInAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mWhiteMaskView.setVisibility(View.VISIBLE);
                    mRedPacketRly.setVisibility(View.GONE);
                    mBigRedPacketIv.setVisibility(View.VISIBLE);
                    mBubblesLav.playAnimation();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //播放大红包动画
                    playBigRedPacketAnim();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            whiteMaskOutAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mWhiteMaskView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Orders the mask fade-out after the fade-in within one set.
            taskFinishAnim.play(whiteMaskOutAnim).after(whiteMaskInAnim);
            taskFinishAnim.start();
        }
    }

    /**
     * 播放大红包转圈动画
     */
    private void playBigRedPacketAnim() {
        //大面额红包出现
        AnimatorSet bigRedShowAnim = new AnimatorSet();
        // Each stage set below is nested into the next one through after(), so starting only
        // smallPacketRestoreAnim runs the whole chain in order. The chain is: show for 500 ms,
        // wobble, dismiss for 500 ms, big-packet spin and shrink, then the small packet returns.
        ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(mMoneyRedPacketRly, "translationY", 0
                , DensityUtils.dp2px(getContext(), sOffsetHeight));
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(mMoneyRedPacketRly, "scaleX", 0, 1);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(mMoneyRedPacketRly, "scaleY", 0, 1);
        translateYAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The amount comes from the task that has just finished, because updateTask
                // advances the index only later, when the restore step starts. An index outside
                // the list shows 0.
                int amount = mCurrentTaskIndex < mTaskList.size() ? mTaskList.get(mCurrentTaskIndex).getAmount() : 0;
                setRewardAmount(amount);
                mMoneyRedPacketRly.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateYAnim.setDuration(500);
        xAnim.setDuration(500);
        yAnim.setDuration(500);
        translateYAnim.setInterpolator(new DecelerateInterpolator());
        xAnim.setInterpolator(new DecelerateInterpolator());
        yAnim.setInterpolator(new DecelerateInterpolator());
        bigRedShowAnim.play(translateYAnim).with(xAnim).with(yAnim);

        //大面额红包晃动
        AnimatorSet bigRedWobbleAnim = new AnimatorSet();
        // A repeat count of 3 gives four pulses of 1300 ms each, scaling 1 to 1.3 and back to 1.
        ObjectAnimator wobbleXAnim = ObjectAnimator.ofFloat(mMoneyRedPacketRly, "scaleX", 1, 1.3f, 1);
        ObjectAnimator wobbleYAnim = ObjectAnimator.ofFloat(mMoneyRedPacketRly, "scaleY", 1, 1.3f, 1);
        wobbleXAnim.setRepeatCount(3);
        wobbleYAnim.setRepeatCount(3);
        wobbleXAnim.setDuration(1300);
        wobbleYAnim.setDuration(1300);
        bigRedWobbleAnim.play(wobbleXAnim).with(wobbleYAnim).after(bigRedShowAnim);

        //大面额红包消失
        AnimatorSet bigRedDismissAnim = new AnimatorSet();
        // Moves back up by the same sOffsetHeight dp the show step moved down, while shrinking to
        // 0, and hides the amount panel at the end.
        ObjectAnimator dismissTranslateAnim = ObjectAnimator.ofFloat(mMoneyRedPacketRly, "translationY", DensityUtils.dp2px(getContext(), sOffsetHeight), 0);
        ObjectAnimator dismissXAnim = ObjectAnimator.ofFloat(mMoneyRedPacketRly, "scaleX", 1, 0);
        ObjectAnimator dismissYAnim = ObjectAnimator.ofFloat(mMoneyRedPacketRly, "scaleY", 1, 0);
        dismissTranslateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMoneyRedPacketRly.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dismissTranslateAnim.setDuration(500);
        dismissXAnim.setDuration(500);
        dismissYAnim.setDuration(500);
        dismissTranslateAnim.setInterpolator(new AccelerateInterpolator());
        dismissXAnim.setInterpolator(new AccelerateInterpolator());
        dismissYAnim.setInterpolator(new AccelerateInterpolator());
        bigRedDismissAnim.play(dismissTranslateAnim).with(dismissXAnim).with(dismissYAnim).after(bigRedWobbleAnim);

        //大红包转圈并消失
        AnimatorSet bigRedRotationAnim = new AnimatorSet();
        // The spin and the shrink that follows it have no duration set, so they use the default
        // animator duration.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(mBigRedPacketIv, "rotationY", 0, 180, 360);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mBigRedPacketIv, "scaleX", 1, 0);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mBigRedPacketIv, "scaleY", 1, 0);
        bigRedRotationAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mBigRedPacketIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bigRedRotationAnim.play(rotationAnim).after(bigRedDismissAnim);
        // The big packet shrinks to 0 only after its spin completes.
        bigRedRotationAnim.play(scaleXAnim).with(scaleYAnim).after(rotationAnim);

        AnimatorSet smallPacketRestoreAnim = new AnimatorSet();
        ObjectAnimator smallPacketScaleXAnim = ObjectAnimator.ofFloat(mRedPacketRly, "scaleX", 0, 1);
        ObjectAnimator smallPacketScaleYAnim = ObjectAnimator.ofFloat(mRedPacketRly, "scaleY", 0, 1);
        // When the small packet starts growing back, the big packet is hidden, its scale is reset
        // and the task advances. The animation lock is released only when this growth ends.
        smallPacketScaleXAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRedPacketRly.setVisibility(View.VISIBLE);
                mBigRedPacketIv.setVisibility(View.GONE);
                resetBigRedPacketView();
                updateTask();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mIsAnimPlaying = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        smallPacketRestoreAnim.play(smallPacketScaleXAnim).with(smallPacketScaleYAnim).after(bigRedRotationAnim);

        smallPacketRestoreAnim.start();
    }

    private void resetBigRedPacketView() {
        // Animates the hidden big packet back to scale 1, so the next task-finish animation starts
        // from full size instead of the 0 scale left by the shrink.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mBigRedPacketIv, "scaleX", 0, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mBigRedPacketIv, "scaleY", 0, 1);
        AnimatorSet rebornAnim = new AnimatorSet();
        rebornAnim.play(scaleXAnim).with(scaleYAnim);
        rebornAnim.start();
    }

    /**
     * 内轮红包动画
     */
    private void playRedPacketAnimation() {
        // While another animation is running, only the score text is refreshed and the flip is
        // skipped.
        if (mIsAnimPlaying) {
            setScore();
        } else {
            mIsAnimPlaying = true;
            mCoinsLav.setVisibility(VISIBLE);
            mCoinsLav.playAnimation();
            // Flips the packet image two full turns (720°) in 800 ms, waits a further 800 ms and
            // then runs the shrink-and-restore step, which releases the lock.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mRedPacketIv, "rotationY", 0f, 720f);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mRedPacketIv.setVisibility(View.VISIBLE);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scaleRedPacketRly();
                        }
                    }, 800);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(800);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * 图片缩小再放大恢复
     */
    private void scaleRedPacketRly() {
        // Setting the duration and interpolator on the set applies them to every child, so the
        // shrink and the regrowth take 500 ms each.
        AnimatorSet scaleDownUpAnim = new AnimatorSet();
        ObjectAnimator scaleDownXAnim = ObjectAnimator.ofFloat(mRedPacketRly, "scaleX", 1, 0);
        ObjectAnimator scaleDownYAnim = ObjectAnimator.ofFloat(mRedPacketRly, "scaleY", 1, 0);
        ObjectAnimator scaleUpXAnim = ObjectAnimator.ofFloat(mRedPacketRly, "scaleX", 0, 1);
        ObjectAnimator scaleUpYAnim = ObjectAnimator.ofFloat(mRedPacketRly, "scaleY", 0, 1);
        scaleDownUpAnim.setDuration(500);
        scaleDownUpAnim.setInterpolator(new DecelerateInterpolator());
        scaleDownUpAnim.play(scaleDownXAnim).with(scaleDownYAnim);
        scaleDownUpAnim.play(scaleUpXAnim).with(scaleUpYAnim).after(scaleDownXAnim);
        scaleDownXAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The new score is written when the packet is fully shrunk, so the number changes
                // while the packet is out of view. The animation lock is cleared at the same
                // moment.
                setScore();
                mIsAnimPlaying = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleDownUpAnim.start();
    }


    private void setScore() {
        // Does nothing until initView has bound the score view.
        if (mScoreNumView == null) {
            return;
        }
        mScoreNumView.setText(getResources().getString(R.string.redpacket_score,
                mCurrentScore, mMaxScore));
    }

    private void updateTask() {
        // Advances only while a later task exists. On the last task the score stays at its ceiling
        // and the circle is not restarted.
        if (mCurrentTaskIndex < mTaskList.size() - 1) {
            mCurrentTaskIndex += 1;
            mCurrentScore = 0;
            mMaxScore = mTaskList.get(mCurrentTaskIndex).getStageTime();
            setScore();
            mTimeProgressView.startProcess();
        }
    }

    private void setRewardAmount(int rewardAmount) {
        // The amount is divided by 100 and formatted with two decimals, e.g. 1250 becomes "12.50".
        // The half-size span starts at amountStr.length(), so the formatted string must begin with
        // the amount for the span to fall on the text after it.
        String amountStr = mDecimalFormat.format(rewardAmount / 100f);
        String formatedStr = getResources().getString(R.string.reward_amount, amountStr);
        SpannableString spannableString = new SpannableString(formatedStr);
        spannableString.setSpan(new RelativeSizeSpan(0.5f), amountStr.length(), formatedStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRewardTv.setText(spannableString);
    }

    private void clickRedPacket(boolean isDividePosition) {
        // The click is reported before the jump is attempted. If the jump fails, a toast is shown,
        // with a different message when the font level is 6 or higher.
        reportClick(isDividePosition);
        if (!RedPacketManager.getInstance().jumpToGame(getContext())) {
            if (FontSizeUtils.getFontLevel(getContext()) >= 6) {
                ToastUtils.makeToast(getContext(), getResources()
                        .getString(R.string.redpacket_jump_fail_msg_big_font), Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeToast(getContext(),
                        getResources().getString(R.string.redpacket_jump_fail_msg),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the slide helper first, then to the default handling, before this
        // view's own tap and drag logic runs.
        mWaterSlideHelper.onTouchEvent(event);
        super.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
                    mStartX = mLastX;
                    mStartY = mLastY;
                    // Returning false on ACTION_DOWN means this view receives no further events of
                    // the gesture, so touches below the progress circle are neither dragged nor
                    // clicked.
                    if (event.getY() > mMaxTouchableHeight + 1) {
                        return false;
                    }
                    // The helper gets the raw down point minus the view's x and y in its parent.
                    mWaterSlideHelper.onTouchDown(mStartX - getX(), mStartY - getY());
                    //隐藏提示
                    hideTips();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mWaterSlideHelper.onTouchMove();
                    break;
                case MotionEvent.ACTION_UP:
                    mWaterSlideHelper.onTouchUp();
                    float endX = event.getRawX();
                    float endY = event.getRawY();
                    // Movement over 5 px on either axis counts as a drag. Example: down at
                    // (100,200) and up at (103,204) is a tap. After a drag mIsMoved stays set,
                    // since nothing here clears it, so remind tips are suppressed from then on.
                    if (Math.abs(endX - mStartX) > 5 ||
                            Math.abs(endY - mStartY) > 5) {
                        mIsMoved = true;
                        reportDrag();
                    } else {
                        //click
                        clickRedPacket(false);
                    }
                    break;
                default:
                    break;
            }
        }
        // The event is consumed even when the view is disabled.
        return true;
    }

    /**
     * 上报曝光
     */
    private void reportExposure() {
        // Exposure event. The openid comes from the default MMKV store and is sent as an empty
        // string when none is stored.
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("is_first", "0");
        params.put("openid", MMKVUtils.getDefaultMMKV().decodeString("openId", ""));
        GameReportHelper.reportSingle(getContext(), "00182|068", params, false);
    }

    /**
     * 上报点击
     *
     * @param isDividePosition 是否点击的是瓜分位置
     */
    private void reportClick(boolean isDividePosition) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("is_first", "0");
        // Sends "0" when the divide tip was tapped and "1" for the widget or the task tips.
        params.put("click_position", isDividePosition ? "0" : "1");
        params.put("openid", MMKVUtils.getDefaultMMKV().decodeString("openId", ""));
        GameReportHelper.reportSingle(getContext(), "00183|068", params, false);
    }

    /**
     * 上报滑动
     */
    private void reportDrag() {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("is_first", "0");
        params.put("openid", MMKVUtils.getDefaultMMKV().decodeString("openId", ""));
        GameReportHelper.reportSingle(getContext(), "00184|068", params, false);
    }

    /**
     * 上报关闭
     */
    private void reportClose() {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        // Sends whether the widget had been dragged before it was closed.
        params.put("is_moved", mIsMoved ? "1" : "0");
        params.put("openid", MMKVUtils.getDefaultMMKV().decodeString("openId", ""));
        GameReportHelper.reportSingle(getContext(), "00211|068", params, false);
    }

    private boolean isAllTaskComplete() {
        // An empty task list counts as complete, so show() fills the circle instead of starting
        // it. Otherwise the played time is compared with the last task's cumulative end; with an
        // end of 900000, exactly 900000 ms counts as complete.
        if (mTaskList.size() == 0) {
            return true;
        } else {
            int lastTaskTotalTimeMillis = mTaskList.get(mTaskList.size() - 1).getTotalTimeMillis();
            return mTotalPlayedTime >= lastTaskTotalTimeMillis;
        }
    }

    /**
     * 所有任务完成满进度
     */
    private void setFullProgressStatus() {
        // Skipped before initView. Pausing after filling the circle stops any further round from
        // firing onRoundFinish.
        if (mTimeProgressView == null) {
            return;
        }
        mTimeProgressView.setFullProgress();
        mTimeProgressView.pause();
    }

    @Override
    public void onUpdate(int x, int y, int tag) {
        // The helper's x and y become the left and top margins. The top is clamped to at least
        // sStatusBarHeight + 2 = 102 px, so y = 40 is placed at 102.
        FrameLayout.LayoutParams layoutParams = createLayoutParams(x,
                        Math.max(y, sStatusBarHeight + 2), 0,
                        0);
        setLayoutParams(layoutParams);
    }

    /**
     * No action is taken when a slide ends; the position from the last onUpdate stays.
     */
    @Override
    public void onEnd(boolean isStartMoving) {

    }
}
