/*
 * Full-screen activity that plays a local video ad and reports its outcome through
 * LocalVideoHelper. launch starts one of the empty nested subclasses, chosen by a name suffix;
 * onCreate sets up the window, wires the views and player listeners, then records a start event.
 * Playback state lives in mPlayingType, which the prepare, seek, completion, close-dialog and
 * back-press paths read and change, and a Handler reposts a countdown every 500 ms while playing.
 * Result codes go to LocalVideoHelper.onActivityResult before the activity finishes,
 * mCurrentPosition carries the play position from onPause to the next prepare, and the static
 * GameRewardedAdFeature.sCanStart is cleared in onResume and set again in onStop.
 */
package com.vivo.hybrid.game.feature.ad.localvideo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cocos.loopj.android.http.z;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.dialog.VideoCloseDialog;
import com.vivo.hybrid.game.feature.ad.GameRewardedAdFeature;
import com.vivo.hybrid.game.feature.shortcut.shortcutdialog.NagigationHideUtil;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.GameUpslideUtil;
import com.vivo.hybrid.game.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class LocalVideoActivity extends AppCompatActivity {

    private static final String TAG = "RewardedAd-LocalVideoActivity";
    private static String ORIENTATION = "orientation";
    private static String CLASS_NAME = "com.vivo.hybrid.game.feature.ad.localvideo.LocalVideoActivity$LocalVideo";

    private static final String CLASS_VIVO_TITLE_IMPL = "com.vivo.app.VivoTitleImpl";
    private static final String FILED_VIVO_TITLE_IMPL = "mVivoTitleImpl";
    private static final String FILED_BBK_TITLE_VIEW = "mBbkTitleView";
    private TextView mTimerView;
    private VideoView mVideoView;
    private View mCloseView;
    private View mPlayingView;
    private ViewStub mCompleteView;
    private Handler mHandler = new Handler();
    /**
     * Cached in onPrepared only while it is still -1, so later re-prepares keep the first
     * duration, in milliseconds.
     */
    private int mDuration = -1;//video long size


    /**
     * Saved in onPause and used as the seek target in onPrepared, so playback resumes where it
     * stopped after the player is prepared again.
     */
    private int mCurrentPosition;//video pause position;
    /**
     * Set before a jump so that repeated touches do not open the link twice; cleared in onResume
     * so that returning to the activity allows another jump.
     */
    private boolean mHasJump;
    private VideoCloseDialog mLocalVideoQuiteDialog;

    private String mLocalVideoJumpUrl;
    private String mVideoUrl;

    /**
     * These empty subclasses give distinct activity class names; launch picks one by appending a
     * suffix to CLASS_NAME, so for example suffix os1 resolves to
     * LocalVideoActivity$LocalVideoos1.
     */
    public static class LocalVideo0 extends LocalVideoActivity {

    }

    public static class LocalVideo1 extends LocalVideoActivity {

    }

    public static class LocalVideo2 extends LocalVideoActivity {

    }

    public static class LocalVideo3 extends LocalVideoActivity {

    }

    public static class LocalVideo4 extends LocalVideoActivity {

    }

    public static class LocalVideoos0 extends LocalVideoActivity {

    }

    public static class LocalVideoos1 extends LocalVideoActivity {

    }

    public static class LocalVideoAL0 extends LocalVideoActivity {

    }


    /**
     * The suffix must match one of the nested subclasses above or startActivity cannot resolve the
     * class; the recents notification uses the component class name built here.
     */
    public static void launch(Activity context, int orientation, String suffix) {
        Intent intent = new Intent();
        intent.putExtra(ORIENTATION, orientation);
        intent.setClassName(context, CLASS_NAME + suffix);
        context.startActivity(intent);
        LogUtils.logInfo(TAG, "class:" + (CLASS_NAME + suffix) + " ORIENTATION:" + orientation);
        GameUpslideUtil.notifyRecents(intent.getComponent().getClassName(), GameRuntime.getInstance().getAppId(), context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // makeFullScreen must run before super.onCreate and setContentView because
        // requestWindowFeature is only accepted before the window content is created.
        makeFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        initView();
        initPlayer();

        // The start report comes after initPlayer so that mVideoUrl, which initPlayer sets, is
        // available to reportLocalVideoPlayAndClick.
        handleLocalVideoReport("00235|068", false);
        LocalVideoHelper.getInstance().reportLocalVideoPlayAndClick(this, "00468|068",
                mVideoUrl, mLocalVideoJumpUrl);
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume and restored in onStop, so the flag stays false from
        // onResume until onStop.
        GameRewardedAdFeature.sCanStart = false;
        super.onResume();
        mHasJump = false;
    }

    /**
     * make full screen
     */
    private void makeFullScreen() {
        // Any failure while adjusting the window is logged and ignored, so the video still plays
        // with whatever window style was already applied.
        try {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            NagigationHideUtil.hideSystemUI(window);
        } catch (Exception e) {
            LogUtils.logError(TAG, "makeFullScreen error", e);
        }
    }

    /**
     * init compent
     */
    private void initView() {
        mVideoView = findViewById(R.id.game_local_video);
        mTimerView = findViewById(R.id.game_local_timer);
        mCloseView = findViewById(R.id.game_local_close);
        mPlayingView = findViewById(R.id.game_local_play);
        mCompleteView = findViewById(R.id.game_local_complete);
        mLocalVideoJumpUrl = LocalVideoHelper.getInstance().getLocalVideoJumpUrl();
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        // The touch-to-jump listener is installed only when z.a returns false for the jump URL;
        // otherwise touching the video does nothing.
        if (!z.a(mLocalVideoJumpUrl)) {
            mVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches within the top 100 raw pixels of the screen, or any touch after a
                    // jump has already happened, fall through without jumping.
                    if (mHasJump || event.getRawY() < 100) {
                        LogUtils.logInfo(TAG, "onTouch:" + event.getRawY());
                        return false;
                    }
                    // Links containing vmini or hap:: are ignored during the first second of
                    // playback: a touch at 800 ms returns false, while one at 1200 ms jumps.
                    if (mVideoView != null && mVideoView.getCurrentPosition() < 1000
                            && (mLocalVideoJumpUrl.contains("vmini") || mLocalVideoJumpUrl.contains("hap::"))) {
                        return false;
                    }
                    mHasJump = true;
                    // Playback and the countdown are paused only when jumpLocalVideo reports
                    // success; the click event is reported either way.
                    if (LocalVideoHelper.getInstance().jumpLocalVideo(LocalVideoActivity.this, mLocalVideoJumpUrl)) {
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                            mHandler.removeCallbacksAndMessages(null);
                        }
                    }
                    LocalVideoHelper.getInstance().reportLocalVideoPlayAndClick(LocalVideoActivity.this, "00465|068",
                            mVideoUrl, mLocalVideoJumpUrl);
                    return true;
                }
            });
        }


        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClickOrBackCloseVideo(false);
            }
        });

        if (DebugManager.getInstance().isDebugOpen()) {
            ToastUtils.makeToast(this, R.string.game_local_video_debug_hint, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * init media player
     */
    private void initPlayer() {
        if (mVideoView == null) {
            return;
        }

        LogUtils.logInfo(TAG, "initPlayer...");

        // The played URI and the reported mVideoUrl come from two separate LocalVideoHelper
        // getters, getLocalVideoUrl and getCurrentVideoUrl.
        mVideoView.setVideoURI(Uri.parse(LocalVideoHelper.getInstance().getLocalVideoUrl()));
        mVideoUrl = LocalVideoHelper.getInstance().getCurrentVideoUrl();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // already closed or finished
                if (mPlayingType >= 30006) {
                    return;
                }
                // onPrepared can run again when the VideoView reopens its player, so the duration
                // is taken only the first time.
                if (mDuration == -1) {
                    mDuration = mp.getDuration();
                }

                LogUtils.logInfo(TAG, "mCurrentPosition:" + mCurrentPosition);
                // SEEK_CLOSEST, available from API 26, lands on the exact saved position; older
                // platforms use the plain seekTo, which may land on a nearby sync frame.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mp.seekTo(mCurrentPosition, MediaPlayer.SEEK_CLOSEST);
                } else {
                    mp.seekTo(mCurrentPosition);
                }

                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mTimerView.setText(getResources().getString(R.string.game_local_video_close_timer,
                                getRestTime()));
                        // The player is started first and is paused again at once if mPlayingType
                        // is 30005, so the countdown is not scheduled while the close dialog is
                        // up.
                        mp.start();
                        // the close dialog is open
                        if (mPlayingType == 30005) {
                            mp.pause();
                            return;
                        }
                        mPlayingType = 30004;
                        // Removing the pending timer before reposting keeps only one countdown in
                        // the queue.
                        mHandler.removeCallbacks(mCountDowmTimer);
                        mHandler.postDelayed(mCountDowmTimer, 500);
                        LocalVideoHelper.getInstance().onActivityResult(30001,
                                30003, null);
                    }
                });
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    // State 30007 makes onBackPressed finish directly instead of opening the close
                    // dialog.
                    mPlayingType = 30007;
                    LocalVideoHelper.getInstance().onActivityResult(30001,
                            30008, null);
                    mVideoView.suspend();
                    mPlayingView.setVisibility(View.GONE);
                    // Inflating the ViewStub replaces it with the completion layout, whose return
                    // button reports an event and finishes the activity.
                    View view = mCompleteView.inflate();
                    SimpleDraweeView bgView = view.findViewById(R.id.game_local_bg);
                    bgView.setImageResource(GameRuntime.getInstance().isLand() ? R.drawable.game_local_video_bg_land : R.drawable.game_local_video_bg);
                    View logo = view.findViewById(R.id.game_local_iv_logo);
                    // In landscape the logo gets a 36 dp bottom margin, converted to pixels for
                    // the current display density.
                    if (GameRuntime.getInstance().isLand()) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)logo.getLayoutParams();
                        layoutParams.bottomMargin = DisplayUtil.dp2px(LocalVideoActivity.this, 36);
                        logo.setLayoutParams(layoutParams);
                    }
                    view.findViewById(R.id.game_local_over_return_click).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleLocalVideoReport("00241|068", false);
                            finish();
                        }
                    });
                    handleLocalVideoReport("00240|068", false);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "onCompletion", e);
                }
            }
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog and the
        // completion listener does not run; this listener replaces the one set in initView.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handleVideoOverResult(30008);
                return true;
            }
        });
    }

    /**
     * Reposts itself every 500 ms to refresh the remaining seconds, and stops rescheduling once
     * getRestTime drops to zero or below.
     */
    private Runnable mCountDowmTimer = new Runnable() {
        @Override
        public void run() {
            int restTime = getRestTime();
            if (restTime <= 0) {
                mHandler.removeCallbacksAndMessages(null);
                return;
            }

            mTimerView.setText(getResources().getString(R.string.game_local_video_close_timer,
                    restTime));
            mHandler.removeCallbacks(mCountDowmTimer);
            mHandler.postDelayed(mCountDowmTimer, 500);
        }
    };

    /**
     * get remain time, with seconds format.
     */
    private int getRestTime() {
        if (mVideoView == null) {
            return 0;
        }
        // Integer division truncates: with mDuration 15000 and position 9400 the result is 5600 /
        // 1000 = 5 seconds.
        return (mDuration - mVideoView.getCurrentPosition()) / 1000;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Saved here so that the next onPrepared seeks back to this point.
            mCurrentPosition = mVideoView.getCurrentPosition();
        }
    }

    @Override
    protected void onStop() {
        GameRewardedAdFeature.sCanStart = true;
        super.onStop();
        if (mVideoView == null) {
            return;
        }

        // Only a playing video is paused; the countdown is cancelled with it and is restarted by
        // onSeekComplete or by the dialog's onPlay.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // AUDIO_SERVICE is served from the application context, so the AudioManager used by the
        // VideoView is not bound to this activity; all other services come from the base context.
        super.attachBaseContext(new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // All pending countdown posts are removed before the handler reference is dropped.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mVideoView != null) {
            // suspend releases the player, and the listeners are cleared so that no callback
            // reaches this activity afterwards.
            mVideoView.suspend();
            mVideoView.setOnErrorListener(null);
            mVideoView.setOnPreparedListener(null);
            mVideoView.setOnCompletionListener(null);
            mVideoView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves by state: 30004 opens the close dialog, 30005 dismisses the dialog and ends
        // with result 30006, 30007 simply finishes, and any other value, such as the initial
        // 30002, uses the default back handling.
        switch (mPlayingType) {
            case 30004:
                userClickOrBackCloseVideo(true);
                break;
            case 30005:
                if (mLocalVideoQuiteDialog != null) {
                    mLocalVideoQuiteDialog.dismiss();
                }
                handleVideoOverResult(30006);
                handleLocalVideoReport("00239|068", true);
                break;
            case 30007:
                finish();
                handleLocalVideoReport("00241|068", true);
                break;
            default:
                super.onBackPressed();
        }
    }

    /**
     * user click close button, or press back button
     * @param isBack  Whether to press the back key
     */
    private void userClickOrBackCloseVideo(boolean isBack) {
        if (mVideoView == null) {
            return;
        }
        // Nothing happens unless the video is playing, so a tap while paused or not yet prepared
        // is ignored.
        if (mVideoView.isPlaying()) {
            // The dialog is built once and reused for later close attempts.
            if (mLocalVideoQuiteDialog == null) {
                mLocalVideoQuiteDialog = new VideoCloseDialog(LocalVideoActivity.this, mQuiteListener);
            }
            mLocalVideoQuiteDialog.show();
            mVideoView.pause();
            mHandler.removeCallbacksAndMessages(null);
            mPlayingType = 30005;
            handleLocalVideoReport("00237|068", isBack);
        }
    }

    /**
     * onClose ends the ad with result 30006; onPlay resumes playback and the countdown only if the
     * video is not already playing, but reports its event every time.
     */
    private VideoCloseDialog.VideoCloseListener mQuiteListener = new VideoCloseDialog.VideoCloseListener() {
        @Override
        public void onClose() {
            handleVideoOverResult(30006);
            handleLocalVideoReport("00239|068", false);
        }

        @Override
        public void onPlay() {
            if (mVideoView != null && !mVideoView.isPlaying()) {
                mVideoView.start();
                mHandler.removeCallbacks(mCountDowmTimer);
                mHandler.postDelayed(mCountDowmTimer, 500);
                mPlayingType = 30004;
            }
            handleLocalVideoReport("00238|068", false);
        }
    };

    /**
     * Sends the result to LocalVideoHelper under request code 30001, the same code used for the
     * playing and completion notices, and then finishes.
     */
    private void handleVideoOverResult(int resultType) {
        LocalVideoHelper.getInstance().onActivityResult(30001,
                resultType, null);
        finish();
    }

    /**
     * Starts at 30002 and is set to 30004 while playback runs, 30005 while the close dialog is
     * open and 30007 after completion; the prepare listener returns early for values of 30006 or
     * more.
     */
    private int mPlayingType = 30002;

    /**
     * Every event carries the game's app id and ad_id 1; close events add close_type and the
     * dialog-open event adds lift_type, each set to 1 for a back press and 0 otherwise.
     */
    private void handleLocalVideoReport(String eventId, boolean isPressBack) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("ad_id", "1");
        switch (eventId) {
            case "00241|068":
            case "00239|068":
                params.put("close_type", isPressBack ? "1" : "0");
                break;
            case "00237|068":
                params.put("lift_type", isPressBack ? "1" : "0");
                break;
            default:
                break;
        }
        GameReportHelper.reportSingle(this, eventId, params, false);
    }
}
