/*
 * Samples frame smoothness and process memory of the hybrid app and reports them as statistics
 * events under a fixed product id. registerProvider() uses a sampling rate and a switch read from
 * AppPrefs to decide which of the two features to open. It then starts this HandlerThread, creates
 * FluencyHandler on its looper and registers itself as the "mem_fluency_statistics" provider.
 * doFrame() runs as a Choreographer callback and sorts frame gaps into one-second buckets while a
 * monitoring window is open. The page callbacks open and close those windows through delayed
 * handler messages and move mStage from "startPage" to "use". Each feature stops after
 * MAX_REPORT_NUM reports, and the looper quits once no opened feature is still recording, or after
 * the app stays hidden for 3 s.
 */
package com.vivo.hybrid.main.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import org.brivirel.statistics.FluencyStatisticsProvider;
import org.brivirel.runtime.ProviderManager;

public class FluencyMemPerfThread extends HandlerThread implements FluencyStatisticsProvider, Choreographer.FrameCallback {
    private static final String TAG = "MemFluencyPerf";
    private static final int DEFAULT_REFRESH_RATE = 60;
    private static final String PRODUCT_ID = "00092|022";

    /**
     * Bucket limits on skipped frames per second, scaled to 60 frames: under 3 counts as best,
     * under 9 normal, under 24 middle, under 42 high, and 42 or more frozen.
     */
    private static final int ONE_LEVEL = 3;
    private static final int TWO_LEVEL = 9;
    private static final int THREE_LEVEL = 24;
    private static final int FOUR_LEVEL = 42;

    private static final int MAX_REPORT_NUM = 2;
    private static final int MAX_FRAMES_PER_SECOND = 60;
    /**
     * Delays in ms: memory is sampled 5 s after a page shows, the startPage report waits 2.5 s, a
     * use window stays open 1 s after onFrame() (6 s after page creation), and 20 s without an
     * open window ends fluency recording.
     */
    private static final long REPORT_MEMORY_DELAY = 5000;
    private static final long REPORT_FLUENCY_DELAY = 2500;
    private static final long ONE_FRAME_DRAW_DELAY = 1000;
    private static final long MAIN_PROCESS_DELAY = 20000;

    private static final int MSG_MEMORY = 0;
    private static final int MSG_FRAME = 1;
    private static final int MSG_MAIN_PROCESS = 2;
    private static final int MSG_ACTION_GO_BACK = 3;
    private static final int MSG_NOT_OPERATE = 4;
    private static final int MSG_APP_STOP = 5;

    /**
     * Defaults for a 60 Hz display; compute() replaces all three from the display's refresh rate
     * when that rate is positive.
     */
    private double mRefreshRate = DEFAULT_REFRESH_RATE;
    private int mOneFrameInterval = 16;
    private int mSeriousSkippedThreshold = 5;

    /**
     * Per-second bucket counts of the current report; reportFluency() clears them after each call
     * whether or not it reports.
     */
    private int mBestSecond = 0;
    private int mNormalSecond = 0;
    private int mMiddleSecond = 0;
    private int mHighSecond = 0;
    private int mFrozenSecond = 0;
    private int mSeconds = 0;

    /**
     * mSkippedFrames and mTotalFrames count the second in progress, while mTotalSkippedFrames sums
     * the scaled per-second averages used for avgFluency.
     */
    private double mTotalSkippedFrames = 0;
    private double mSkippedFrames = 0;
    private double mTotalFrames = 0;
    private long mLastFrameTime;

    private String mPagePath = "";
    private String mPackageName = "";
    private String mPackageVersion = "";

    /**
     * mFluencyReportNum counts "use" reports; mStartPageReport counts "startPage" reports, which
     * are sent at most once.
     */
    private int mFluencyReportNum = 0;
    private int mStartPageReport = 0;
    private int mMemReportNum = 0;
    /**
     * Pid of the main process found by MSG_ACTION_GO_BACK; it stays 0 if no process matched, and
     * memory is then not sampled.
     */
    private int mProcessId = 0;

    private Context mContext;
    private Handler mHandler;
    private ActivityManager mActivityManager;
    private int mSeriousSkippedTimes = 0;
    private String mStage = "";

    private boolean isFluencyFeatureOpened = false;
    private boolean isMemFeatureOpened = false;
    /**
     * True while a monitoring window is open; recordEvent() and onFrame() set it, and MSG_FRAME
     * clears it when the window times out.
     */
    private boolean mFrameMonitorEnd = false;

    /**
     * True while that kind of recording continues; stopRecording() sets it false and nothing sets
     * it back.
     */
    private boolean isFluencyRecordEnd = true;
    private boolean isMemRecordEnd = true;

    public FluencyMemPerfThread(long lastFrameTime, Context applicationContext) {
        super("HybridPerfThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mContext = applicationContext;
        mLastFrameTime = lastFrameTime;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Returning here also skips the re-post at the end, so the callback chain ends once
        // fluency is closed.
        if (!isFluencyFeatureOpened) {
            return;
        }

        if (mFrameMonitorEnd) {
            // Each frame inside a window cancels the idle timer, so MSG_MAIN_PROCESS only fires
            // after 20 s with no window open.
            mHandler.removeMessages(MSG_MAIN_PROCESS);

            // The first frame of a window only records its timestamp, giving a delta of zero.
            if (mLastFrameTime == 0) {
                mLastFrameTime = frameTimeNanos;
            }

            mTotalFrames++;

            final long deltaNanos = frameTimeNanos - mLastFrameTime;
            mLastFrameTime = frameTimeNanos;

            long skippedFrames = 0;
            // Example at 60 Hz (16 ms interval): a 50 ms gap exceeds 16, so skipped = 50,000,000 /
            // 16 / 1,000,000 = 3 by integer division; a 16 ms gap counts none.
            if (deltaNanos / 1000000 > mOneFrameInterval) {
                skippedFrames = deltaNanos / mOneFrameInterval / 1000000;
                mSkippedFrames += skippedFrames;
            }

            // The threshold is mRefreshRate / 12, which is 5 at 60 Hz, so a gap of 80 ms or more
            // counts as a serious drop.
            if (skippedFrames >= mSeriousSkippedThreshold) {
                mSeriousSkippedTimes ++;
                Logger.debug(TAG, "HYBRID_PERF_FLUENCY seriously drop frames, skipped = " + skippedFrames);
            }

            // 累计帧数达到刷新率（约 1 秒）后统计一次
            final double totalFrames = mTotalFrames + mSkippedFrames;
            // Skipped frames count toward the second as well, so a second closes when drawn plus
            // skipped frames reach the refresh rate, roughly one second of wall time.
            if (totalFrames >= mRefreshRate) {
                // Scaling to a 60-frame base lets buckets compare across displays: 10 skipped of
                // 60 gives 10, a middle second, and 12 skipped of 120 at 120 Hz gives 6, a normal
                // second.
                final double skippedFramesAvg = mSkippedFrames / totalFrames * MAX_FRAMES_PER_SECOND;

                Logger.debug(TAG, "HYBRID_PERF_FLUENCY recently 1 s, ,totalFrames = " + totalFrames
                        + " ,mSkippedFrames = " + mSkippedFrames + " ,skippedAvg = " + skippedFramesAvg
                        + " ,mSeriousSkippedTimes = " + mSeriousSkippedTimes);

                if (skippedFramesAvg < ONE_LEVEL) {
                    mBestSecond ++;
                } else if (skippedFramesAvg < TWO_LEVEL) {
                    mNormalSecond ++;
                } else if (skippedFramesAvg < THREE_LEVEL) {
                    mMiddleSecond ++;
                } else if (skippedFramesAvg < FOUR_LEVEL) {
                    mHighSecond ++;
                } else {
                    mFrozenSecond ++;
                }

                mSeconds++;
                mTotalSkippedFrames += skippedFramesAvg;
                mSkippedFrames = 0;
                mTotalFrames = 0;
            }
        } else {
            // Outside a window the counters are cleared on every frame, so the next window starts
            // fresh; the idle timer is armed once and later frames do not push it back.
            mLastFrameTime = 0;
            mSkippedFrames = 0;
            mTotalFrames = 0;
            if (!mHandler.hasMessages(MSG_MAIN_PROCESS)) {
                mHandler.sendEmptyMessageDelayed(MSG_MAIN_PROCESS, MAIN_PROCESS_DELAY);
            }
        }

        // The callback is re-posted only while fluency recording continues and fewer than
        // MAX_REPORT_NUM use reports have been sent.
        if (isFluencyRecordEnd && mFluencyReportNum < MAX_REPORT_NUM) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    /**
     * Logged as onPageHide. It closes the current fluency window by reporting it for mStage and
     * cancels a pending memory sample. It also arms MSG_APP_STOP, which quits the looper unless
     * recordEnd() cancels it within 3 s.
     */
    @Override
    public void recordStart(String packageName, String packageVersion, String pagePath) {
        if (isFluencyFeatureOpened && mFluencyReportNum < MAX_REPORT_NUM) {
            mHandler.removeMessages(MSG_NOT_OPERATE);
            mFrameMonitorEnd = false;
            // This runs before the page fields are replaced below, so the report names the page
            // being hidden; in the startPage stage it reports that stage early, and mStage stays
            // "startPage".
            reportFluency(mStage);
        }

        if (isMemFeatureOpened && mMemReportNum < MAX_REPORT_NUM) {
            // Cancels the memory sample scheduled by recordEnd() when the page hides within 5 s.
            mHandler.removeMessages(MSG_MEMORY);
        }

        if (isFluencyFeatureOpened || isMemFeatureOpened) {
            mHandler.sendEmptyMessageDelayed(MSG_APP_STOP, 3000);
            Logger.debug(TAG, "HYBRID_PERF_MEM_FLUENCY onPageHide: " + mStage);
            mPagePath = pagePath;
            mPackageName = packageName;
            mPackageVersion = packageVersion;
        }
    }

    /**
     * Logged as onPageShow, and it cancels the pending MSG_APP_STOP. In the startPage stage the
     * stage report fires after 2.5 s; in the use stage the counters restart. Memory is sampled 5 s
     * after showing, unless recordStart() cancels it first.
     */
    @Override
    public void recordEnd(String packageName, String packageVersion, String pagePath) {
        if (isFluencyFeatureOpened || isMemFeatureOpened) {
            mPagePath = pagePath;
            mPackageName = packageName;
            mPackageVersion = packageVersion;
            mHandler.removeMessages(MSG_APP_STOP);
            Logger.debug(TAG, "HYBRID_PERF_MEM_FLUENCY onPageShow: " + mStage);
        }

        if (isFluencyFeatureOpened && isFluencyRecordEnd && mFluencyReportNum < MAX_REPORT_NUM) {
            if ("startPage".equals(mStage)) {
                // Arms the startPage report; recordStart() cancels it if the page hides first.
                mHandler.sendEmptyMessageDelayed(MSG_NOT_OPERATE, REPORT_FLUENCY_DELAY);
            } else if ("use".equals(mStage)) {
                // In the use stage only the running second is cleared, so bucket counts keep
                // accumulating across pages until the next report.
                mLastFrameTime = 0;
                mSkippedFrames = 0;
                mTotalFrames = 0;
            }
        }

        if (isMemFeatureOpened && mMemReportNum < MAX_REPORT_NUM) {
            mHandler.sendEmptyMessageDelayed(MSG_MEMORY, REPORT_MEMORY_DELAY);
        }
    }

    @Override
    public void recordEvent(String packageName, String packageVersion, String pagePath) {
        if (isFluencyFeatureOpened || isMemFeatureOpened) {
            Logger.info(TAG, "HYBRID_PERF_MEM_FLUENCY onCreatePage: " + packageName + ", " + packageVersion
                    + ", " + pagePath + ", " + System.currentTimeMillis());
            mPagePath = pagePath;
            mPackageName = packageName;
            mPackageVersion = packageVersion;
        }

        // Only a page creation before the first startPage report opens a startPage window, 6 s
        // long; removing MSG_FRAME first lets a later creation restart that window instead of
        // ending it early.
        if (isFluencyFeatureOpened && isFluencyRecordEnd && mStartPageReport < 1) {
            mStage = "startPage";
            mLastFrameTime = 0;
            mSkippedFrames = 0;
            mTotalFrames = 0;
            mHandler.removeMessages(MSG_FRAME);
            mFrameMonitorEnd = true;
            mHandler.sendEmptyMessageDelayed(MSG_FRAME, ONE_FRAME_DRAW_DELAY * 6);
        }
    }

    @Override
    public void onFrame() {
        if (isFluencyFeatureOpened && isFluencyRecordEnd && mFluencyReportNum < MAX_REPORT_NUM
                && "use".equals(mStage)) {
            // Removing the pending MSG_FRAME before sending it again moves the window end to 1 s
            // after the latest call, so frequent calls keep one window open.
            mHandler.removeMessages(MSG_FRAME);
            mFrameMonitorEnd = true;
            mHandler.sendEmptyMessageDelayed(MSG_FRAME, ONE_FRAME_DRAW_DELAY);
        }
    }

    /**
     * Only when compute() returns true does onResult(Boolean) post the first frame callback. That happens only
     * with fluency opened and a positive refresh rate. A memory-only run registers the provider
     * but posts no frame callback.
     */
    public void registerProvider(final ProviderManager providerManager) {
        org.brivirel.common.b.PlatformExecutors.background().post(new org.brivirel.common.b.ResultTask<Boolean>() {
            @Override
            protected Boolean compute() {
                if (mContext == null || providerManager == null) {
                    return false;
                }

                boolean result = false;

                final float memFluencySampRate = AppPrefs.getFluencyMemorySampRate(mContext);
                // nextFloat() is uniform in [0, 1), so a rate of 0.1 opens the features for about
                // one run in ten, and a rate of 0 never does.
                float random = new SecureRandom().nextFloat();
                final int memFluencySwitch = AppPrefs.getFluencyMemorySwitch(mContext);

                Logger.info(TAG, "HYBRID_PERF_MEM_FLUENCY init HybridPerfMemFluencyProviderImpl, "
                        + "switch = " + memFluencySwitch + ", random = " + random
                        + ", memFluencySampRate = " + memFluencySampRate);

                // Switch values other than 1, 2 and 3 open nothing, yet the provider is still
                // registered below.
                if (random < memFluencySampRate && memFluencySwitch != 0) {
                    // 1：流畅度，2：内存，3：两者
                    if (memFluencySwitch == 3) {
                        isFluencyFeatureOpened = true;
                        isMemFeatureOpened = true;
                    } else if (memFluencySwitch == 2){
                        isMemFeatureOpened = true;
                    } else if (memFluencySwitch == 1) {
                        isFluencyFeatureOpened = true;
                    }

                    if (isFluencyFeatureOpened || isMemFeatureOpened) {
                        // start() must come before getLooper(), which waits for the started thread
                        // to prepare its looper.
                        FluencyMemPerfThread.this.start();
                        mHandler = new FluencyHandler(FluencyMemPerfThread.this.getLooper());
                    }

                    if (isMemFeatureOpened) {
                        // The lookup is queued without delay, so it normally runs before the first
                        // memory sample, which is sent 5 s after a page shows.
                        mHandler.sendEmptyMessage(MSG_ACTION_GO_BACK);
                    }

                    if (isFluencyFeatureOpened) {
                        final long startTime = System.currentTimeMillis();

                        final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        if (windowManager != null) {
                            final Display display = windowManager.getDefaultDisplay();
                            float refreshRate = 0;
                            if (display != null) {
                                refreshRate = display.getRefreshRate();
                            }

                            if (refreshRate > 0) {
                                mRefreshRate = refreshRate;
                                // At 60 Hz the interval is 1000 / 60 = 16 ms after truncation and
                                // the threshold is 60 / 12 = 5; at 90 Hz they are 11 ms and 7.
                                mOneFrameInterval = (int) (1000.0 / mRefreshRate);
                                mSeriousSkippedThreshold = (int) (mRefreshRate / 12);
                                Logger.info(TAG, "HYBRID_PERF_FLUENCY mRefreshRate = " + mRefreshRate
                                        + ", mOneFrameInterval = " + mOneFrameInterval
                                        + ", mSeriousSkippedThreshold = " + mSeriousSkippedThreshold
                                        + ", cost time = " + (System.currentTimeMillis() - startTime));
                                result = true;
                            } else {
                                // Without a positive rate the result stays false, so no frame
                                // callback is posted, while memory sampling can still run.
                                Logger.warn(TAG, "HYBRID_PERF_MEM_FLUENCY init HybridPerfMemFluencyProviderImpl fail "
                                        + "because of  refreshRate = " + refreshRate);
                            }
                        }
                    }

                    providerManager.addProvider("mem_fluency_statistics", FluencyMemPerfThread.this);
                }

                return result;
            }

            @Override
            protected void onResult(Boolean aBoolean) {
                // Only a true result starts the frame chain; doFrame() then posts itself again on
                // each frame.
                if (aBoolean) {
                    Choreographer.getInstance().postFrameCallback(FluencyMemPerfThread.this);
                }
            }
        });
    }

    /**
     * Runs on this thread's looper and receives every delayed timer of the page callbacks, so the
     * report logic and stopRecording() run here rather than in doFrame().
     */
    private class FluencyHandler extends Handler {
        FluencyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.debug(TAG, "HYBRID_PERF_MEM_FLUENCY handleMessage: " + msg);
            switch (msg.what) {
                case MSG_MEMORY: {
                    int[] memory = getMemoryUsage();

                    // getMemoryUsage() always returns two entries, zeros when the pid is unknown,
                    // and reportMemory() drops those.
                    if (memory != null && memory.length == 2) {
                        Logger.debug(TAG, "HYBRID_PERF_MEM " + "thread = " + Thread.currentThread().getName()
                                + ", packageName = " + mPackageName + ", version = " + mPackageVersion
                                + ", path = " + mPagePath
                                + ", mainProcessMemory = " + memory[0]
                                + ", appProcessMemory = " + memory[1]
                        );
                        reportMemory(memory[0], memory[1]);
                    }
                    break;
                }

                case MSG_FRAME: {
                    // This ends the monitoring window started by recordEvent() or onFrame(). The next doFrame then
                    // clears the counters and arms MSG_MAIN_PROCESS.
                    mFrameMonitorEnd = false;
                    break;
                }

                case MSG_MAIN_PROCESS: {
                    // Idle timer: 20 s with no monitoring window ends fluency recording.
                    stopRecording(1);
                    break;
                }

                case MSG_ACTION_GO_BACK: {
                    if (mContext == null) {
                        return;
                    }
                    mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

                    if (mActivityManager == null) {
                        return;
                    }
                    List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager
                            .getRunningAppProcesses();
                    if (processInfos != null) {
                        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                            if (info != null) {
                                // Takes the first process named "com.vivo.hybrid"; if none is
                                // listed, mProcessId stays 0.
                                if ("com.vivo.hybrid".equals(info.processName)) {
                                    mProcessId = info.pid;
                                    Logger.debug(TAG, "HYBRID_PERF_MEM get main process id = " + mProcessId);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }

                case MSG_NOT_OPERATE: {
                    // Fires 2.5 s after a startPage page shows: it reports that stage, then
                    // switches to "use" with a cleared running second.
                    if (isFluencyFeatureOpened && "startPage".equals(mStage)) {
                        reportFluency("startPage");
                        mStage = "use";
                        mLastFrameTime = 0;
                        mSkippedFrames = 0;
                        mTotalFrames = 0;
                    }
                    break;
                }

                case MSG_APP_STOP: {
                    // Clearing both flags turns later callbacks into no-ops and stops doFrame()
                    // from posting itself again; quitting the looper drops any pending messages.
                    isFluencyFeatureOpened = false;
                    isMemFeatureOpened = false;
                    Logger.debug(TAG, "HYBRID_PERF_MEM_FLUENCY handler quit because go back to the background for three seconds");
                    mHandler.getLooper().quit();
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Returns [main process, this process] in MB from total PSS, which getProcessMemoryInfo gives
     * in KB, so 153,600 KB becomes 150; entries stay 0 unless the main pid is known and exactly
     * two results come back.
     */
    private int[] getMemoryUsage() {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
        // 单位 MB：[0] 主进程，[1] 当前进程
        int[] memory = new int[2];

        if (mProcessId > 0 && android.os.Process.myPid() > 0) {
            int[] pids = new int[2];
            pids[0] = mProcessId;
            pids[1] = android.os.Process.myPid();

            Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(pids);

            if (memoryInfoArray != null && memoryInfoArray.length == 2) {
                for (int i = 0; i < memoryInfoArray.length; i++) {
                    Debug.MemoryInfo memoryInfo = memoryInfoArray[i];

                    int totalPss = memoryInfo.getTotalPss();
                    Logger.info(TAG, "HYBRID_PERF_MEM getCurrentMemory: totalPss = " + totalPss);

                    memory[i] = totalPss / 1024;
                }
            }
        }

        return memory;
    }

    /**
     * Needs the package name, version and page path; a use report also needs more than 5 seconds
     * and fewer than MAX_REPORT_NUM earlier use reports, and a startPage report needs at least one
     * second and no earlier one.
     */
    private void reportFluency(String stage) {
        if (!TextUtils.isEmpty(mPackageName) && !TextUtils.isEmpty(mPackageVersion)
                && !TextUtils.isEmpty(mPagePath)) {
            if (("use".equals(stage)
                    && (mSeconds <= 5 || mFluencyReportNum >= MAX_REPORT_NUM))
                    || ("startPage".equals(stage)
                    && (mSeconds <= 0 || mStartPageReport >= 1))) {
                Logger.debug(TAG, "HYBRID_PERF_FLUENCY not report fluency because conditions are not met");
            } else {
                Map<String, String> context = new HashMap();
                context.put("packageName", mPackageName);
                context.put("packageVersion", mPackageVersion);
                context.put("pagePath", mPagePath);
                context.put("numBestSecond", String.valueOf(mBestSecond));
                context.put("numNormalSecond", String.valueOf(mNormalSecond));
                context.put("numMiddleSecond", String.valueOf(mMiddleSecond));
                context.put("numHighSecond", String.valueOf(mHighSecond));
                context.put("numFrozenSecond", String.valueOf(mFrozenSecond));
                context.put("seriousSkippedTimes", String.valueOf(mSeriousSkippedTimes));
                context.put("totalSecond", String.valueOf(mSeconds));
                context.put("totalSkippedFrames", String.format(Locale.getDefault(), "%.2f", mTotalSkippedFrames));
                if (mSeconds > 0 && mTotalSkippedFrames >= 0) {
                    // avgFluency is 60 minus the mean skipped frames per second, so 30 skipped
                    // over 10 s gives 57.00; numbers are formatted in the device locale, so the
                    // decimal mark may be a comma.
                    context.put("avgFluency", String.format(Locale.getDefault(), "%.2f", 60 -  (mTotalSkippedFrames / mSeconds)));
                }

                context.put("refreshRate", String.format(Locale.getDefault(), "%.0f", mRefreshRate));
                context.put("event", "fluency");
                context.put("stage", stage);

                if ("use".equals(stage)) {
                    mFluencyReportNum++;
                    // The use report that reaches the cap also ends fluency recording.
                    if (mFluencyReportNum >= MAX_REPORT_NUM) {
                        stopRecording(1);
                    }
                } else if ("startPage".equals(stage)) {
                    mStartPageReport++;
                }

                StatisticsReporter.reportEvent(mContext, PRODUCT_ID, context, true);
                Logger.info(TAG, "HYBRID_PERF_MEM_FLUENCY report fluency: " + context.toString());
            }
        }

        // The reset runs whether or not a report was sent, so each call starts a new accumulation.
        mBestSecond = 0;
        mNormalSecond = 0;
        mMiddleSecond = 0;
        mHighSecond = 0;
        mFrozenSecond = 0;
        mSeconds = 0;
        mTotalSkippedFrames = 0;
        mSeriousSkippedTimes = 0;
    }

    /**
     * Values are in MB and must both be positive; the report that reaches MAX_REPORT_NUM ends
     * memory recording.
     */
    private void reportMemory(int mainProcessMem, int appProcessMem) {
        if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(mPackageVersion)
                || TextUtils.isEmpty(mPagePath) || mainProcessMem <= 0 || appProcessMem <= 0
                || mMemReportNum >= MAX_REPORT_NUM) {
            Logger.info(TAG, "HYBRID_PERF_MEM not report mem because conditions are not met");
        } else {
            Map<String, String> context = new HashMap();
            context.put("packageName", mPackageName);
            context.put("packageVersion", mPackageVersion);
            context.put("pagePath", mPagePath);
            context.put("launcherMaxMem", String.valueOf(appProcessMem));
            context.put("mainProcessMaxMem", String.valueOf(mainProcessMem));
            context.put("event", "mem");

            StatisticsReporter.reportEvent(mContext, PRODUCT_ID, context, true);

            mMemReportNum++;
            if (mMemReportNum >= MAX_REPORT_NUM) {
                stopRecording(0);
            }

            Logger.info(TAG, "HYBRID_PERF_MEM_FLUENCY report: " + context.toString());
        }
    }

    /**
     * Type 1 ends fluency and type 0 ends memory; the looper quits once each feature has either
     * ended or was never opened, so in a memory-only run the second memory report quits it at
     * once.
     */
    private void stopRecording(int type) {
        Logger.debug(TAG, "HYBRID_PERF_MEM_FLUENCY stop record " + type);
        if (1 == type) {
            isFluencyRecordEnd = false;
        }
        if (0 == type) {
            isMemRecordEnd = false;
        }

        if ((!isFluencyRecordEnd || !isFluencyFeatureOpened)
                && (!isMemRecordEnd || !isMemFeatureOpened)) {
            isFluencyFeatureOpened = false;
            isMemFeatureOpened = false;
            Logger.debug(TAG, "HYBRID_PERF_MEM_FLUENCY handler quit because records reach max");
            mHandler.getLooper().quit();
        }
    }
}
