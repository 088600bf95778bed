/*
 * Tracks game loading progress in a lazily created, process-wide singleton. updateProcess records
 * a target from the reported progress and moves the shown value toward it in small steps, capped
 * at 99 until finish() sets it to 100. getDisplayProcess derives a number from the gap between the
 * shown and target values. getLaunchState classifies a launch from its behavior string, its exit
 * code and the time since the singleton was built.
 */
package com.vivo.hybrid.qgame;

import android.os.Build;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadingProgressManager {

    private static LoadingProgressManager instance;

    private AtomicBoolean finished;
    private long timeout;
    private long startTime;
    private boolean firstRun = true;
    private int currentProcess;
    private int targetProcess;

    private LoadingProgressManager(){
        this.finished = new AtomicBoolean(false);
        this.timeout = 3000L;
        // Start of the launch timer read by getLaunchState; it is set once, and reset() does not
        // touch it.
        this.startTime = System.currentTimeMillis();
    }

    public static synchronized LoadingProgressManager getInstance(){
        if (instance == null){
            instance = new LoadingProgressManager();
        }
        return instance;
    }

    public int getLaunchState(String launchBehavior, int exitCode, boolean isRefreshResource){
        if (exitCode == 0) {
            // For example, exit code 0 with RUNTIME_READY 4000 ms after creation on API 26 or
            // later, and no refresh, returns 3; the same call at 6000 ms returns 1.
            int MAX_COST_TIME = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 5000 : 7000;
            if ("RUNTIME_READY".equals(launchBehavior)
                    && System.currentTimeMillis() - startTime < MAX_COST_TIME
                    && !isRefreshResource) {
                return 3;
            }

            if ("RUNTIME_CREATED".equals(launchBehavior)) {
                return 2;
            }

            return 1;
        }

        // With a nonzero exit code, only RUNTIME_CREATED yields a nonzero state.
        if ("RUNTIME_CREATED".equals(launchBehavior)) {
            return 2;
        }

        return 0;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getDisplayProcess() {
        if ((!firstRun && GameRuntime.getInstance().getLoadingType() != 1) || currentProcess < targetProcess) {
            int diff = 200;
            // For example, shown 70 and target 50 give diff 20, and 20*10=200 lies within
            // [100,250], so 200 is returned. At 99 or above diff stays 200, giving 250. When the
            // shown value is below the target, diff is negative and the result is 50.
            if (currentProcess < 99) {
                diff = currentProcess - targetProcess;
            }
            if (diff > 0) {
                return Math.max(Math.min(diff * 10, 250), 100);
            }
            return 50;
        }
        return 200;
    }

    public int updateProcess(int process) {
        // While firstRun is true or the loading type is 1, the target trails the reported value by
        // 10; for example, 60 becomes 50, and only 110 reaches 100.
        targetProcess = firstRun || GameRuntime.getInstance().getLoadingType() == 1
                ? (process - 10)
                : process;
        if (finished.get()){
            return 100;
        }
        if (targetProcess >= 100){
            finish();
            return 100;
        }
        // From 0 toward target 50, nextProcess adds 4 because the distance is 50, so 4 is
        // returned; the cap holds the shown value at 99 until finish().
        currentProcess = Math.min(nextProcess(currentProcess, targetProcess), 99);
        LogUtils.logInfo("GameLoadingProcessManag", "mCurrentProcess: " + currentProcess + " mTargetProcess:" + targetProcess);
        return currentProcess;
    }

    public int getCurrentProcess(){
        return Math.min(currentProcess, 100);
    }

    public void reset(){
        currentProcess = 0;
        finished.set(false);
    }

    public boolean isFinished() {
        return finished.get();
    }

    public void finish(){
        finished.set(true);
        currentProcess = 100;
    }

    private int nextProcess(int currentProcess, int totalProcess) {
        if (totalProcess >= 95) {
            return currentProcess + 5;
        } else if (totalProcess < 20) {
            return currentProcess + 1;
        }

        int distance = totalProcess - currentProcess;
        int step;
        if (distance >= 50) {       // 落后target process 50% , 更新为 +4
            step = 4;
        } else if (distance >= 30) { // 落后target process 30% , 更新为 +2
            step = 2;
        } else {
            step = 1;
        }

        return currentProcess + step;
    }
}
