/*
 * Samples this process's memory (total PSS) and CPU share on its own looper thread and hands both,
 * as formatted strings, to a SampleListener about every two seconds. The thread must be started
 * before startSampling, because the Handler is built from getLooper(), which returns null until
 * the thread runs. startSampling posts a task that reposts itself, triggerSample adds an extra
 * run, and stopSampling removes pending runs. The CPU rate compares process ticks from
 * /proc/<pid>/stat with total ticks from /proc/stat, read before and after a short sleep.
 */
package com.vivo.hybrid.game.debug;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

class PerformanceThread extends HandlerThread {
    private Context context;
    private String memory;
    private String cpuRate;
    private SampleListener listener;
    private Handler handler;
    /**
     * Each run blocks the looper for about 360 ms inside getCpuRate and then schedules itself 2000
     * ms later, so samples arrive roughly every 2.4 s plus read time; memory and cpuRate are
     * written only on this thread.
     */
    private Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            memory = getMemoryUsage(context);
            cpuRate = getCpuRate();
            if (listener != null) {
                listener.onSample(cpuRate, memory);
            }
            // Every run, including one posted by triggerSample, schedules its own follow-up, and
            // removeCallbacks in stopSampling drops every pending copy of sampleTask.
            handler.postDelayed(sampleTask, 2000);
        }
    };

    public PerformanceThread(Context context, SampleListener listener) {
        super("Performance-Thread");
        this.context = context;
        this.listener = listener;
    }

    /**
     * The Handler is created once and reused, so later calls only post another run of sampleTask
     * onto the same looper.
     */
    public void startSampling() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(sampleTask);
    }

    /**
     * Does nothing until startSampling has created the handler.
     */
    public void triggerSample() {
        if (null != handler) {
            handler.post(sampleTask);
        }
    }

    public void stopSampling() {
        if (null != handler) {
            handler.removeCallbacks(sampleTask);
        }
    }

    /**
     * Returns an empty string when the memory info is missing or any exception is thrown. Total
     * PSS is in kilobytes. Above API level P the process reads its own Debug.MemoryInfo directly,
     * and otherwise it asks ActivityManager for its own pid.
     */
    public static String getMemoryUsage(Context context) {
        String memory = "";
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo memoryInfo;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
            } else {
                Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                if (memInfo != null && memInfo.length > 0) {
                    memoryInfo = memInfo[0];
                } else {
                    memoryInfo = null;
                }
            }
            if (memoryInfo != null) {
                int sum = memoryInfo.getTotalPss();
                // Below 1024 KB the value stays in KB, and above that it is divided down to whole
                // MB: 800 gives "800KB", 153600 gives "150MB", and 2047 truncates to "1MB".
                int usages = sum < 1024 ? sum : sum / 1024;
                memory = sum < 1024 ? (usages + "KB") : (usages + "MB");
            }
        } catch (Exception e) {
            // nop
        }
        return memory;
    }

    /**
     * CPU share is the process tick delta over the total tick delta across the sleep: 30 process
     * ticks against 400 total ticks gives 7.5, formatted "7.5%". The ".0" pattern has no minimum
     * integer digit, so 0.5 prints as ".5%".
     */
    public String getCpuRate() {
        String cpuRateStr;
        long totalCpuTime1 = getTotalCpuTime();
        long processCpuTime1 = getAppCpuTime();
        try {
            // The pause lets both kernel counters advance between readings; an interrupt is only
            // logged and the second reading is taken at once.
            Thread.sleep(360);
        } catch (Exception e) {
            LogUtils.logError("PerformanceThread", "getCurProcessCpuRate ThreadException", e);
        }
        long totalCpuTime2 = getTotalCpuTime();
        long processCpuTime2 = getAppCpuTime();
        float cpuRate = 100f * (processCpuTime2 - processCpuTime1) / (float) (totalCpuTime2 - totalCpuTime1);
        DecimalFormat decimalFormat = new DecimalFormat(".0");
        cpuRateStr = decimalFormat.format(cpuRate) + "%";
        return cpuRateStr;
    }

    /**
     * 获取当前进程的cpu时间
     */
    private long getAppCpuTime() {
        // Fields 13 to 16 of the split stat line are utime, stime, cutime and cstime in clock
        // ticks, summed as this process's CPU time.
        String[] cpuInfos;
        long appCpuTime = 0;
        int pid = android.os.Process.myPid();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();

            if (!TextUtils.isEmpty(load)) {
                cpuInfos = load.split(" ");
            } else {
                cpuInfos = null;
            }
        } catch (IOException e) {
            LogUtils.logError("PerformanceThread", "getAppCpuTime IOException", e);
            cpuInfos = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Yields 0 when the file is unreadable or empty, when the line is too short (logged), or
        // when a field is not a number.
        if (cpuInfos != null) {
            try {
                appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                        + Long.parseLong(cpuInfos[16]);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.logWarning("PerformanceThread", "ArrayIndexOutOfBoundsException" + e.toString());
            } catch (NumberFormatException e) {
                LogUtils.logWarning("PerformanceThread", "NumberFormatException" + e.toString());
                return 0;
            }
        }
        return appCpuTime;
    }

    /**
     * 获取系统总CPU使用时间
     */
    private long getTotalCpuTime() {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        // The first line of /proc/stat starts with "cpu" followed by two spaces, so split(" ")
        // leaves an empty token at index 1 and user time sits at index 2. Indices 2 to 8 sum user,
        // nice, system, idle, iowait, irq and softirq, and their order does not matter for the
        // sum.
        String[] cpuInfos = null;
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream("/proc/stat"));
            reader = new BufferedReader(inputStreamReader, 1000);
            String load = reader.readLine();
            if (!TextUtils.isEmpty(load)) {
                cpuInfos = load.split(" ");
            } else {
                cpuInfos = null;
            }
        } catch (IOException e) {
            LogUtils.logError("PerformanceThread", "getTotalCpuTime IOException", e);
            cpuInfos = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.logWarning("PerformanceThread", "reader IOException ", e);
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    LogUtils.logWarning("PerformanceThread", "inputStreamReader IOException ", e);
                }
            }
        }

        long totalCpu = 0;
        // Any read or parse failure yields 0 for the total.
        if (cpuInfos != null) {
            try {
                totalCpu = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                        + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
                        + Long.parseLong(cpuInfos[8]);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.logWarning("PerformanceThread", "ArrayIndexOutOfBoundsException" + e.toString());
            } catch (NumberFormatException e) {
                LogUtils.logWarning("PerformanceThread", "NumberFormatException" + e.toString());
                return 0;
            }
        }
        return totalCpu;
    }

    /**
     * onSample is called on the sampling thread, not the main thread.
     */
    interface SampleListener {
        void onSample(String cpuRate, String memory);
    }
}
