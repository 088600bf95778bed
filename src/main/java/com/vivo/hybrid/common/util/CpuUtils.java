/*
 * Samples CPU time from Linux procfs and per-thread CPU usage from the top command. On failure
 * each method returns a sentinel: -1 for the time readers and "[]" for the thread report. The time
 * readers return cumulative clock ticks, so differences between two samples of each give the
 * process's share of total CPU time.
 */
package com.vivo.hybrid.common.util;

import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class CpuUtils {

    /**
     * 获取系统CPU总时长
     */
    public static long getCpuTotalTime() {
        long value = -1;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile("/proc/stat", "r");
            file.seek(0);
            String statLine = file.readLine();
            if (!TextUtils.isEmpty(statLine)) {
                // The first line of /proc/stat is the aggregate "cpu" row. After splitting, token
                // 0 is the label and tokens 1 to 7 are user, nice, system, idle, iowait, irq and
                // softirq, which are summed. A parse error or short line leaves -1.
                String[] tmpStrArray = statLine.split("\\s+");
                if (tmpStrArray.length >= 8) {
                    value = Long.parseLong(tmpStrArray[1]) + Long.parseLong(tmpStrArray[2]) + Long.parseLong(tmpStrArray[3])
                            + Long.parseLong(tmpStrArray[4]) + Long.parseLong(tmpStrArray[5]) + Long.parseLong(tmpStrArray[6]) + Long.parseLong(tmpStrArray[7]);
                }
            }
        } catch (Exception e) {
            Logger.error("CpuUtils", "Read file failed: /proc/stat");
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    Logger.error("CpuUtils", "Close file failed: /proc/stat");
                }
            }
        }
        return value;
    }

    /**
     * 获取当前进程的CPU时长
     */
    public static long getProcessCpuTime() {
        long value = -1;
        RandomAccessFile file = null;
        try {
            int pid = android.os.Process.myPid();
            file = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            file.seek(0);
            String statLine = file.readLine();
            if (!TextUtils.isEmpty(statLine)) {
                String[] tmpStrArray = statLine.split("\\s+");
                //utime + stime
                if (tmpStrArray.length >= 15) {
                    // These are the 14th and 15th fields of the per-process stat line, both
                    // counted in clock ticks.
                    value = Long.parseLong(tmpStrArray[13]) + Long.parseLong(tmpStrArray[14]);
                }
            }
        } catch (Exception e) {
            Logger.error("CpuUtils", "Read file failed: /proc/[pid]/stat");
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    Logger.error("CpuUtils", "Close file failed: /proc/[pid]/stat");
                }
            }
        }
        return value;
    }

    /**
     * 获取当前进程每个线程CPU消耗
     */
    public static String getTopThreadCpuUsage() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        Process process = null;
        BufferedReader reader = null;
        String line = null;

        try {
            //取cpu最高10个线程
            String cmds = "top -n 1 -H -m 10 -p " + android.os.Process.myPid();
            process = Runtime.getRuntime().exec(cmds);
            reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), StandardCharsets.UTF_8));

            boolean firstLine = true;
            int cpuCol = -1;
            int threadCol = -1;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // A line holding both a CPU and a THREAD column is taken as the table header and
                // fixes the column positions; rows before any header are skipped.
                int tempCpuCol = indexOfToken(line, "CPU");
                int tempThreadCol = indexOfToken(line, "THREAD");
                if (tempCpuCol != -1 && tempThreadCol != -1) {
                    cpuCol = tempCpuCol;
                    threadCol = tempThreadCol;
                } else if (cpuCol != -1 && threadCol != -1) { // make sure that the header of table has been found
                    String[] segs = line.split("\\s+");
                    // A row with fewer columns than the header positions ends parsing, keeping the
                    // entries already appended.
                    if (segs.length <= cpuCol || segs.length <= threadCol) {
                        break;
                    }
                    String cpu_usage = segs[cpuCol];
                    String tid = segs[threadCol];
                    // Example: the header "TID USER S %CPU THREAD" gives cpuCol 3 and threadCol 4.
                    // The row "812 u0 R 6.5 main" then appends "main:6.5;", and the result is
                    // "[main:6.5;]".
                    if (firstLine) {
                        float cpu = Float.parseFloat(cpu_usage);
                        //取一次top，如果第一个cpu为0，说明进程当前0.一次执行没必要解析了
                        if (cpu == 0) {
                            Logger.debug("CpuUtils", "highest cpu of tids is zero");
                            break;
                        }
                        firstLine = false;
                    }
                    stringBuilder.append(tid);
                    stringBuilder.append(":");
                    stringBuilder.append(cpu_usage); //thread table is sorted descending according to CPU usage
                    stringBuilder.append(";");
                }
            }
        } catch (Exception e) {
            // Any exception, such as a failed exec or a non-numeric CPU value on the first row,
            // ends the loop; entries appended before it are still returned.
            Logger.warn("CpuUtils", "getCpuUsageByTopForCurrentPid fail ", e);
        } finally {
            if (process != null) {
                // Destroying the process stops top if it has not yet exited.
                process.destroy();
            }
            FileUtils2.closeQuietly(reader);
        }
        stringBuilder.append("]");
        if (stringBuilder.length() > 2) {//当前至少有一个线程size>'[]'
            return stringBuilder.toString();
        } else {
            return "[]";
        }
    }


    /**
     * Splits on whitespace and returns the index of the first column whose text contains cmp, or
     * -1. The contains check first avoids splitting lines that cannot match.
     */
    private static int indexOfToken(String token, String cmp) {
        int index = -1;
        if (token.contains(cmp)) {
            token = token.trim();
            String[] segs = token.split("\\s+");
            for (int i = 0; i < segs.length; i++) {
                String seg = segs[i];
                if (seg.contains(cmp)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
