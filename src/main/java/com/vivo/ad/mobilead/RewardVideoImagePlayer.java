/*
 * Plays an image-and-text ad like a video for the reward flow. It shows one loaded image and
 * drives a one-second timer that reports progress to the VideoListener until the configured
 * material time elapses. setAdItemData must run first to fix the duration, setVideoSource supplies
 * the image URL, and loadCoverImage loads it and starts playback. Losing window focus pauses
 * playback and regaining it resumes. Completion sends a playback report and stops the timer.
 * Start, pause, resume and completion work runs on the main thread through mainHandler, while
 * timer ticks run on their own executor thread and read the shared position and duration fields.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AbstractWidgetClickListener;
import com.vivo.ad.view.AdImageView;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RewardVideoImagePlayer extends BaseRewardPlayer {
    // 静态播放状态
    private static final int STATE_IDLE = 1;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_RESUMED = 6;
    private static final int STATE_PLAYBACK_COMPLETED = 10;
    private static final int STATE_STOPPED = 11;

    private AdImageView imageView;
    /**
     * Main-looper handler used to run start, pause, resume and completion work on the UI thread.
     */
    private Handler mainHandler;

    private AdItem2 adItem;
    /**
     * Play length in milliseconds: the config's material time in seconds times 1000. The timer
     * completes when the position reaches it.
     */
    private int videoDuration;
    private int totalDuration;
    private int playDuration;
    /**
     * Whether playback was running when window focus was lost, so that regaining focus resumes
     * only in that case.
     */
    private boolean resumeOnFocus;
    private PlayerParams playerParams;
    private VideoListener mediaCallback;

    // 播放状态管理
    private int playState = STATE_IDLE;
    /**
     * Elapsed position in milliseconds, advanced by 1000 per timer tick and kept across pause and
     * resume.
     */
    private int currentPosition;
    /**
     * Non-null only while the timer runs.
     */
    private ScheduledExecutorService progressExecutor;

    public RewardVideoImagePlayer(Context context) {
        super(context);
        mainHandler = new Handler(Looper.getMainLooper());
        initViews();
    }

    protected void initViews() {
        imageView = new AdImageView(getContext());
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // A tap on the image is turned into this view's own performClick.
        imageView.setOnADWidgetClickListener(new AbstractWidgetClickListener() {
            @Override
            public void onWidgetClickAt(View view, int rawX, int rawY, int localX, int localY, double measuredWidth, double measuredHeight, boolean isReal, AdEventModel.ClickType clickType) {
                performClick();
            }
        });
        addView(imageView);

        setBackgroundColor(Color.BLACK);
        playerParams = new PlayerParams();
        setupLayout();

    }
    private void stopPlaybackUi() {
        try {
            // The state flips at once on the calling thread, while the cover and keep-screen-on
            // changes are posted to the UI thread.
            playState = STATE_STOPPED;
            mainHandler.post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    coverView.setVisibility(GONE);
                    setKeepScreenOn(false);
                }
            });
        } catch (Exception e) {
            Logger.error("RewardVideoImagePlayer", e.getMessage() + "");
        }
    }
    @Override
    public boolean isPlaying() {
        return playState == STATE_STARTED || playState == STATE_RESUMED;
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getDuration() {
        // With a config, returns the material time times 1000, so 15 s gives 15000 ms. Without
        // one, it returns the last stored totalDuration unscaled, which starts at 0.
        if (adItem != null && adItem.getAdConfig() != null) {
            totalDuration = adItem.getAdConfig().getImgTextMaterialTime();
            return totalDuration*1000;
        }
        return totalDuration;
    }

    @Override
    public void loadCoverImage() {
        // An empty image URL loads nothing and fires no callback.
        if(!TextUtils.isEmpty(this.playerParams.imageUrl)){
            AdImageManager.getInstance().loadImage(this.playerParams.imageUrl, new ImageCallback() {
                @Override
                public void onImageLoaded(ImageLoadResult imageLoadResult) {
                    if (imageLoadResult != null) {
                        imageView.setImageBitmap(imageLoadResult.bitmap);
                        if (mediaCallback != null) {
                            // On success the listener is told the player is prepared, then
                            // playback starts. The direct startProgressTimer call starts the ticks
                            // right away, and the one inside the posted startPlayback then returns
                            // early.
                            mediaCallback.onVideoPrepared();
                        }
                        startPlayback();
                        startProgressTimer();
                    }
                }

                @Override
                public void onImageLoadFailed(VivoAdError error) {
                    // A load failure reports a video error with the loader's message and does not
                    // start playback.
                    Logger.error("RewardVideoImageView", "onFail  ----- " + error.getErrorMsg());
                    if (mediaCallback != null) {
                        mediaCallback.onVideoError(40214, 0, error.getErrorMsg());
                    }
                }
            });
        }
    }

    protected void startProgressTimer() {
        // At most one timer runs; a second call while one exists does nothing.
        if (progressExecutor != null) {
            return;
        }
        progressExecutor = Executors.newSingleThreadScheduledExecutor();
        // Ticks every second, with the first tick one second after the start.
        progressExecutor.scheduleAtFixedRate(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (progressExecutor == null || progressExecutor.isShutdown()) {
                    return;
                }
                // Completion is detected by exact equality. With videoDuration 3000, the ticks at
                // 1, 2 and 3 s report 0, 1000 and 2000, and the tick at 4 s sees 3000 and posts
                // onPlayCompleted. With no config, videoDuration is 0, so the first tick
                // completes.
                if (currentPosition == videoDuration) {
                    mainHandler.post(new SafeRunnable() {
                        @Override
                        public void safelyRun() {
                            onPlayCompleted();
                            mainHandler.removeCallbacks(this);
                        }

                    });
                    return;
                }
                // The position only advances while a listener is set.
                if (mediaCallback != null) {
                    mediaCallback.onVideoProgress(currentPosition, getDuration());
                    currentPosition += 1000;
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    protected void stopProgressTimer() {
        try {
            if (progressExecutor != null) {
                // Shutting down and clearing the field lets a later start create a fresh executor.
                // currentPosition is kept, so a resume continues from the same point.
                progressExecutor.shutdownNow();
                progressExecutor = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (resumeOnFocus) {
                resumePlayback();
            }
        } else {
            // Records whether it was playing before pausing, since pausePlayback is posted and
            // only acts from the started or resumed state.
            resumeOnFocus = isPlaying();
            pausePlayback();
        }
    }

    @Override
    public void setAdItemData(AdItem2 adItem2) {
        this.adItem = adItem2;
        // adItem2 is dereferenced, so it must not be null.
        AdConfig adConfig = adItem2.getAdConfig();
        if (adConfig != null) {
            videoDuration = adConfig.getImgTextMaterialTime() * 1000;
            playDuration = adConfig.getImgTextIncentiveTime();
            // playDuration takes the incentive time as read and is raised to videoDuration when
            // smaller. For example, an incentive time of 3 against 5000 ms gives 5000.
            if (playDuration < videoDuration) {
                playDuration = videoDuration;
            }
        }
    }

    @Override
    public void setMediaCallback(VideoListener videoListener) {
        this.mediaCallback = videoListener;
    }

    public void startPlayback() {
        // Posted to the UI thread. It starts from any state and restarts the timer, which does
        // nothing if a timer already runs.
        mainHandler.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    //开始播放
                    if (mediaCallback != null) {
                        mediaCallback.onVideoStart();
                    }
                    playState = STATE_STARTED;
                    coverView.setVisibility(GONE);
                    setKeepScreenOn(true);
                    startProgressTimer();
                }catch (Exception e){
                    Logger.error("SafeRunnable", e.getMessage() + "");
                }
            }
        });
    }

    public void onPlayCompleted() {
        // Marks the report state and sends a playback report with state 1 before stopping the
        // timer and the UI.
        playState = STATE_PLAYBACK_COMPLETED;
        if (mediaCallback != null) {
            mediaCallback.onVideoCompletion();
        }
        playerParams.reportState = 1;
        AdReportUtil.reportVideoPlayback(playerParams.imageUrl, playerParams.reportAdId, playerParams.reportPosId, playerParams.reportSource,
                1, playerParams.reportExtra1, playerParams.videoUrl, playerParams.extra3);
        stopPlayback();
    }

    @Override
    public void pausePlayback() {
        mainHandler.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    // Only a started or resumed player pauses. The timer is stopped so the
                    // position freezes.
                    if (playState == STATE_STARTED || playState == STATE_RESUMED) {
                        //暂停
                        if (mediaCallback != null) {
                            mediaCallback.onVideoPause();
                        }
                        coverView.setVisibility(GONE);
                        playState = STATE_PAUSED;
                        setKeepScreenOn(false);
                        stopProgressTimer();
                    }
                }catch (Exception e){
                    Logger.error("SafeRunnable", e.getMessage() + "");
                }
            }
        });
    }
    @Override
    public void resumePlayback() {
        mainHandler.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    // Resumes only from the paused state, restarting the timer from the kept
                    // position.
                    if (playState == STATE_PAUSED) {
                        //恢复
                        if (mediaCallback != null) {
                            mediaCallback.onVideoResume();
                        }
                        coverView.setVisibility(GONE);
                        playState = STATE_RESUMED;
                        setKeepScreenOn(true);
                        startProgressTimer();
                    }
                }catch (Exception e){
                    Logger.error("SafeRunnable", e.getMessage() + "");
                }
            }
        });
    }
    @Override
    public void stopPlayback() {
        // Stops the timer first, then sets the stopped state and updates the UI.
        stopProgressTimer();
        stopPlaybackUi();
    }

    @Override
    public void setVideoSource(String landingPageUrl,String imgUrl, String videoUrl, int position) {
        // The arguments map to differently named fields. landingPageUrl becomes imageUrl, the
        // image that loadCoverImage loads. imgUrl becomes videoUrl and videoUrl becomes extra3,
        // and both are passed to the playback report. position is not used.
        this.playerParams.imageUrl = landingPageUrl;
        this.playerParams.videoUrl = imgUrl;
        this.playerParams.extra3 = videoUrl;
    }
}
