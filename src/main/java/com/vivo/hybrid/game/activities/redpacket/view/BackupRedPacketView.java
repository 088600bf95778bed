/*
 * A draggable floating red-packet widget that adds itself to the activity's content view on its
 * first show, with a circular progress ring, a tips label and a remind label that clears itself
 * after a delay. show() is gated by RedPacketManager. On first attachment it wires the child
 * views, fills the ring, reports an exposure event, runs the login-then-divide remind chain and
 * bumps a stored counter that limits how often the tips label appears. Touches go to a
 * WaterSlideAnimHelper, whose onUpdate callbacks move the widget by rewriting its margins. A
 * release within 5 pixels of the press counts as a click that opens the game; a longer one marks
 * the view as moved, which stops later reminders.
 */
package com.vivo.hybrid.game.activities.redpacket.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;
import com.vivo.springkit.animation.WaterSlideAnimHelper;
import com.vivo.springkit.animation.listener.EndListener;
import com.vivo.springkit.animation.listener.UpdateListener;

import java.util.HashMap;
import java.util.Map;

public class BackupRedPacketView extends RelativeLayout implements CircleProgress.ProgressListener, RedPacketView, EndListener, UpdateListener {
    private static final String TAG = "BackupRedPacketView";
    private CircleProgress mTimeProgressView;
    private TextView mTipsView;
    private TextView mRemindTipsTv;
    /**
     * Set to true after the first drag and never cleared in this class, so from then on both
     * remind methods return without showing anything.
     */
    private boolean mIsMoved;
    private int mStartX;
    private int mStartY;
    private Context mContext;
    /**
     * Lower bound for the top margin in onUpdate. The widget's top edge is kept at 102 px or more
     * (this value plus 2).
     */
    private static int sStatusBarHeight = 100;
    /**
     * Persistent store holding KEY_OPEN_COUNT, so the tips limit counts attachments across
     * launches, not only within one process.
     */
    private MMKV mMMKV = MMKVUtils.getRedPacketMMKV();
    /**
     * With the stored counter starting at 0, the tips show on the first three attachments: 0 -> 1
     * shown, 1 -> 2 shown, 2 -> 3 shown, 3 hidden.
     */
    private static int sTipsLimitCount = 3;
    /**
     * Height of the progress ring, recorded 500 ms after initView. ACTION_DOWN events below this
     * height plus one are rejected. Until that runnable runs the value is 0, so any press lower
     * than y = 1 is ignored.
     */
    private int mMaxTouchableHeight;
    private WaterSlideAnimHelper mWaterSlideHelper;
    /**
     * Last size pushed to the slide helper; onSizeChanged compares against it.
     */
    int mLastViewWidth;
    int mLastViewHeight;
    private int mLastX;
    private int mLastY;
    private int mScreenWidth;
    private int mScreenHeight;

    public BackupRedPacketView(Context context) {
        this(context, null);
    }

    public BackupRedPacketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackupRedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_backup_red_packet_container, this, true);
        // During construction the view has not been measured, so the helper starts with a 0 x 0
        // size. The real size arrives later through onSizeChanged.
        mWaterSlideHelper = new WaterSlideAnimHelper(getContext(),
                getMeasuredWidth(), getMeasuredHeight());
        mWaterSlideHelper.addUpdateListener(this)
                .addEndListener(this)
                .setEdgeThreshold(0)
                .setAutoHide();
    }

    /**
     * Called when the size of this widget has changed.
     *
     * @param w    Current width of this widget.
     * @param h    Current height of this widget.
     * @param oldw Old width of this widget.
     * @param oldh Old height of this widget.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Pushes the size only when the measured size differs from the last one sent, so a layout
        // pass at the same size leaves the helper untouched.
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
    public void show() {
        // When the manager declines, an already attached widget keeps whatever visibility it had.
        if (!RedPacketManager.getInstance().shouldShowWidget()) {
            return;
        }
        // A null parent marks a widget that is not attached yet, so the setup below runs once per
        // attachment. If getActivity() is null, attachToParent adds nothing, and the next show()
        // repeats the whole block, including the exposure report.
        if (getParent() == null) {
            attachToParent(getActivity());
            initView();
            // Draws the ring full without starting its timer, so it stays still.
            mTimeProgressView.setFullProgress();
            reportExposure();
            showLoginRemind();
            setRedPacketTipsVisible();
        }
        this.setVisibility(View.VISIBLE);
    }

    private void setRedPacketTipsVisible() {
        int visibleCount = mMMKV.decodeInt("KEY_OPEN_COUNT", 0);
        // Once the counter reaches the limit it is no longer written, so it stays at 3.
        if (visibleCount < sTipsLimitCount) {
            mMMKV.encode("KEY_OPEN_COUNT", visibleCount + 1);
            mTipsView.setVisibility(View.VISIBLE);
        } else {
            mTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hide() {
        LogUtils.logInfo(TAG, "hide");
        setVisibility(View.GONE);
    }

    @Override
    public void updateTotalTime(long step) {
        LogUtils.logInfo(TAG, "updateTotalTime time:" + step);
    }

    @Override
    public void updateTaskList() {
        LogUtils.logInfo(TAG, "updateTaskList");
    }

    /**
     * show login remind
     */
    public void showLoginRemind() {
        LogUtils.logInfo(TAG, "showLoginRemind");
        // Returns early while a remind is already on screen or after the user has dragged the
        // widget.
        if (mRemindTipsTv == null || mRemindTipsTv.getVisibility() == VISIBLE || mIsMoved) {
            return;
        }
        // If the login tip is taken, it shows for 3000 ms and then hands over to the divide
        // remind. Otherwise the divide remind is tried right away.
        if (RedPacketManager.getInstance().tryShowLoginTips()) {
            mRemindTipsTv.setText(getResources().getString(R.string.redpacket_rewind_timeout));
            mRemindTipsTv.setVisibility(VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check runs after the delay and skips the hide and the chained remind
                    // when no activity can be found.
                    if (getActivity() == null) {
                        return;
                    }
                    mRemindTipsTv.setVisibility(GONE);
                    showDivideRemind();
                }
            }, 3000);
        } else {
            showDivideRemind();
        }
    }

    /**
     * show divide remind
     */
    @Override
    public void showDivideRemind() {
        LogUtils.logInfo(TAG, "showDivideRemind");
        // Also returns when called before the first show, for example through the lazy wrapper.
        if (getParent() == null) {
            return;
        }
        if (mRemindTipsTv == null || mRemindTipsTv.getVisibility() == VISIBLE || mIsMoved) {
            return;
        }
        if (!RedPacketManager.getInstance().canCarveUp()) {
            return;
        }
        mRemindTipsTv.setText(getResources().getString(R.string.redpacket_rewind_divide));
        mRemindTipsTv.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                mRemindTipsTv.setVisibility(GONE);
            }
        }, 3000);
    }

    @Override
    public View getView() {
        // Returns null until the widget has been attached to an activity.
        if (getParent() == null) {
            return null;
        }
        return this;
    }

    @Override
    public void pause() {
        LogUtils.logInfo(TAG, "pause");
    }

    @Override
    public void resume() {
    }

    @Override
    public void reset() {
        LogUtils.logInfo(TAG, "reset");
    }


    public void attachToParent(Activity activity) {
        if (activity == null) {
            LogUtils.logWtf(TAG, "attachToParent activity is null");
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first position is 10 px from the left and 100 px from the top of the content area.
        // Later moves replace these margins through onUpdate.
        params.setMargins(10, 100, 0, 0);
        // The content view's parent is a FrameLayout, which is why createLayoutParams later builds
        // FrameLayout.LayoutParams.
        activity.addContentView(this, params);
    }

    private void initView() {
        mTipsView = findViewById(R.id.tv_red_packet_tips);
        mTimeProgressView = findViewById(R.id.cp_time);
        mRemindTipsTv = findViewById(R.id.tv_remind_tips);
        mTimeProgressView.setOnProgressListener(this);
        // Tapping the remind label clears the invalid-token flag before jumping and reports
        // click_position "0". Tapping the tips label reports "1".
        mRemindTipsTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketManager.getInstance().clearTokenInvalid();
                clickRedPacket(true);
            }
        });
        mTipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRedPacket(false);
            }
        });
        // Delayed so the children have been measured. The ring height read here sets the touchable
        // area.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mTipsView.setSelected(true);
                mMaxTouchableHeight = mTimeProgressView.getMeasuredHeight();
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                    mScreenWidth = dm.widthPixels;
                    mScreenHeight = dm.heightPixels;
                }
            }
        }, 500);
    }

    /**
     * Prefers the context the view was built with, falling back to the runtime's origin activity
     * when that context is not an Activity.
     */
    private Activity getActivity() {
        if (mContext instanceof Activity) {
            return (Activity) mContext;
        }
        return GameRuntime.getInstance().getOriginActivity();
    }


    private void hideTips() {
        if (mTipsView.getVisibility() == View.VISIBLE) {
            mTipsView.setVisibility(View.GONE);
        }
        if (mRemindTipsTv.getVisibility() == View.VISIBLE) {
            mRemindTipsTv.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the widget's current width and height and positions it only through the left and top
     * margins.
     */
    private FrameLayout.LayoutParams createLayoutParams(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
        layoutParams.setMargins(left, top, right, bottom);
        return layoutParams;
    }

    @Override
    public void onUpdate(int x, int y, int scene) {
        // The x value becomes the left margin, and the top is clamped. For example, y = 40 gives a
        // top of 102 and y = 300 gives 300.
        setLayoutParams(createLayoutParams(x, Math.max(y, sStatusBarHeight + 2), 0, 0));
    }

    @Override
    public void onRoundFinish() {
    }

    @Override
    public void onEnd(boolean isReboundLastTime) {
    }

    private void clickRedPacket(boolean single) {
        reportClick(single);
        // When the jump fails, a font level of 6 or more selects the big-font version of the
        // failure toast.
        if (!RedPacketManager.getInstance().jumpToGame(getContext())) {
            if (FontSizeUtils.getFontLevel(getContext()) >= 6) {
                ToastUtils.makeToast(getContext(), getResources().getString(R.string.redpacket_jump_fail_msg_big_font),
                        Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeToast(getContext(), getResources().getString(R.string.redpacket_jump_fail_msg),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper receives every event before the enabled check, even on presses that are later
        // rejected.
        mWaterSlideHelper.onTouchEvent(event);
        // The result of super is ignored. This method returns true except on a rejected press.
        super.onTouchEvent(event);
        if (isEnabled()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = mLastX = (int) event.getRawX();
                    mStartY = mLastY = (int) event.getRawY();
                    // Uses the view-local y. Returning false on ACTION_DOWN means Android sends no
                    // further events of this gesture to the view, so presses below the ring can
                    // neither drag nor click.
                    if (event.getY() > (mMaxTouchableHeight + 1)) {
                        return false;
                    }
                    // Passes the press offset inside the view, raw screen position minus the
                    // view's position, so the helper can keep the grab point under the finger.
                    mWaterSlideHelper.onTouchDown(mStartX - getX(), mStartY - getY());
                    hideTips();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.mWaterSlideHelper.onTouchMove();
                    break;
                case MotionEvent.ACTION_UP:
                    mWaterSlideHelper.onTouchUp();
                    float touchUpX = event.getRawX();
                    float touchUpY = event.getRawY();
                    // The slop is 5 px on either axis. Pressing at (100, 200) and releasing at
                    // (104, 203) is a click; releasing at (106, 200) is a drag.
                    if (Math.abs(touchUpX - mStartX) > 5f || Math.abs(touchUpY - mStartY) > 5f) {
                        mIsMoved = true;
                        reportDrag();
                    } else {
                        clickRedPacket(false);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Each of the three reports sends the app id and is_first "0" under its own event id: exposure
     * here, then click and drag below.
     */
    private void reportExposure() {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("is_first", "0");
        GameReportHelper.reportSingle(getContext(), "00182|068", params, false);
    }

    private void reportClick(boolean single) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("is_first", "0");
        params.put("click_position", single ? "0" : "1");
        GameReportHelper.reportSingle(getContext(), "00183|068", params, false);
    }

    private void reportDrag() {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("is_first", "0");
        GameReportHelper.reportSingle(getContext(), "00184|068", params, false);
    }
}
