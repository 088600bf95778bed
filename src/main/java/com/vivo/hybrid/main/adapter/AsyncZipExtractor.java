/*
 * Unzips an archive with one producer and six consumer threads. The calling thread reads each
 * entry fully into memory and queues a directory or save task, while worker threads poll the
 * bounded queue and write to disk. The shared failed flag stops both sides. The finished flag lets
 * idle workers exit, and a latch lets the caller wait for them. On any failure, extract falls back
 * to the library's sequential extractor on the same file and reports a trace event.
 */
package com.vivo.hybrid.main.adapter;

import android.text.TextUtils;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.hybrid.log.Logger;
import org.brivirel.common.utils.PlatformFileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *   zip 解压逻辑优化：
 *   1、创建6个独立线程，从阻塞队列中获取任务
 *   2、按顺序，将任务加入到阻塞队列中，由多个线程，同时执行
 */
public class AsyncZipExtractor {
    protected ZipInputStream zipStream;    // zip输入流
    final AtomicBoolean failed = new AtomicBoolean(false);  //   解压失败
    private final AtomicBoolean finished = new AtomicBoolean(false); // 解压完成
    private final CountDownLatch workerLatch = new CountDownLatch(6); //  解压子线程数
    /**
     * Capacity 40 bounds how many fully buffered entries can wait in memory; a full queue blocks
     * the producer for up to one second per offer.
     */
    private LinkedBlockingQueue<Task> taskQueue = new LinkedBlockingQueue<>(40); // 解压任务 阻塞队列
    /**
     * Set only by create; the fallback in extract reopens this file, because zipStream is already
     * closed by then.
     */
    private File zipFile = null; //  zip 源文件

    public AsyncZipExtractor(ZipInputStream zipStream) {
        this.zipStream = zipStream;
    }

    public static AsyncZipExtractor create(File downloadFile) {
        try {
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(downloadFile)));
            AsyncZipExtractor asyncZipExtractor = new AsyncZipExtractor(zipStream);
            asyncZipExtractor.zipFile = downloadFile;
            return asyncZipExtractor;
        } catch (Exception e) {
            Logger.e("AsyncZip", "create failed : " + e);
        }
        // Returns null when the file cannot be opened, so callers must check, as ZipCacheLoader
        // does.
        return null;
    }

    private void extractEntries(File dest) throws Exception {
        try {
            if (zipStream == null || dest == null) throw new IOException("Failed to save file");

            /**
             * 创建 6个独立线程，从阻塞队列中获取任务
             */
            for (int j = 0; j < 6; j++) new WorkThread().start();

            /**
             * 扫描 zip 包 生产任务
             */
            byte[] buffer = new byte[8192];
            String name;  //  文件名
            ByteArrayOutputStream bos = null;
            ZipEntry entry;
            // Checking failed after each entry lets a worker's error stop the scan before the next
            // entry is read.
            while (((entry = zipStream.getNextEntry()) != null) && !failed.get()) {
                // 过滤掉 DS_Store 文件
                name = entry.getName();
                if (!TextUtils.isEmpty(name) && name.indexOf("DS_Store") > 0) continue;
                // 过滤掉包含 "../" 的路径
                if (!TextUtils.isEmpty(name) && name.contains("../")) continue;
                // 过滤掉解压后不在目标目录下的路径
                if (!TextUtils.isEmpty(name) && !isInsideDest(dest, name)) continue;
                boolean invoked;
                if (entry.isDirectory()) {
                    invoked = taskQueue.offer(new DirTask(dest, name), 1, TimeUnit.SECONDS);
                } else {
                    File file = new File(dest, name);
                    try {
                        // Each file is buffered whole so that a worker can write it after the
                        // stream moves on; only this thread reads the shared zip stream.
                        bos = new ByteArrayOutputStream();
                        int read;
                        while ((read = zipStream.read(buffer)) >= 0) bos.write(buffer, 0, read);
                        bos.flush();
                        // If the queue stays full for one second, offer returns false and the
                        // check below marks the run failed.
                        invoked = taskQueue.offer(new SaveTask(file, bos.toByteArray(), dest, name), 1, TimeUnit.SECONDS);
                    } finally {
                        PlatformFileUtils.closeQuietly(bos);
                    }
                }
                zipStream.closeEntry();
                // add task 失败 置位
                if (!invoked) {
                    failed.set(true);
                    break;
                }
            }
        } catch (Exception e) {
            failed.set(true);
            Logger.e("AsyncZip", "extract failed : " + e);
        } finally {
            PlatformFileUtils.closeQuietly(zipStream);
            // Set only after scanning ends, so idle workers know no more tasks will come; they
            // exit when a poll finds nothing and this is true.
            finished.set(true);
            // 等待所有工作线程结束
            try {
                // Waits at most one second; if any worker is still running, the count stays above
                // zero and the failed[1] branch throws, sending extract to the fallback.
                if (workerLatch.getCount() > 0) workerLatch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.e("AsyncZip", "await timeout : " + e);
            }
            if (failed.get()) {
                Logger.e("AsyncZip", "extract failed[0]");
                throw new Exception("extract failed[0]");
            } else if (workerLatch.getCount() > 0) {
                Logger.e("AsyncZip", "extract failed[1]");
                throw new Exception("extract failed[1]");
            }
        }
    }

    /**
     * 异步解压失败时，走非优化流程，降级
     */
    public void extract(File dest) throws IOException, org.brivirel.cache.CacheException {
        try {
            // Any exception, including a failed or slow worker, is caught here.
            extractEntries(dest);
        } catch (Exception e) {
            // Re-extracts the whole archive from zipFile into the same dest; exceptions thrown by
            // this fallback propagate to the caller.
            org.brivirel.cache.PackageZipExtractor.create(zipFile).extract(dest);
            // 统计埋点
            Map<String, String> zipDegrade = new HashMap<>();
            zipDegrade.put("zipDegrade", "pgk : " + dest.getAbsolutePath() + " , " + e);
            reportDegrade(zipDegrade);
            Logger.e("AsyncZipExtractor", "ZipDegrade , ZipException failed : " + e);
        }
    }

    /**
     * Compares canonical paths, so symlinks and dot segments are resolved first; the separator
     * suffix stops a sibling from matching, e.g. base /data/app gives prefix /data/app/, which
     * /data/app2/x lacks.
     */
    private static boolean isInsideDest(File dest, String name) throws IOException {
        String base = dest.getCanonicalPath();
        String path = new File(dest, name).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Turns a false result from saveToFile into an IOException, so SaveTask marks the whole run
     * failed.
     */
    protected void saveFile(byte[] bytes, File dest, String name) throws IOException {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(bytes);
            boolean saved = PlatformFileUtils.saveToFile(is, new File(dest, name));
            if (!saved) throw new IOException("Failed to save file");
        } finally {
            PlatformFileUtils.closeQuietly(is);
        }
    }

    /**
     * 任务 基类
     */
    abstract class Task {
        abstract void execute() throws Exception;
    }

    /**
     * 目录 任务
     */
    class DirTask extends Task {

        private final File dest;
        private final String name;

        DirTask(File dest, String name) {
            this.dest = dest;
            this.name = name;
        }

        @Override
        void execute() throws Exception {
            try {
                File dir = new File(dest, name);
                // Only a thrown exception fails the task; an existing directory or a false return
                // from mkdirs does not.
                dir.mkdirs();
            } catch (Exception e) {
                failed.set(true);
                Logger.e("AsyncZip", "mkdirs failed : " + e);
                throw new Exception("mkdirs failed : " + e);
            }
        }
    }

    /**
     * 解压保存 任务
     */
    class SaveTask extends Task {

        private final File target;
        private final byte[] bytes;
        private final File dest;
        private final String name;

        SaveTask(File target, byte[] bytes, File dest, String name) {
            this.target = target;
            this.bytes = bytes;
            this.dest = dest;
            this.name = name;
        }

        @Override
        void execute() throws Exception {
            try {
                File parent = target.getParentFile();
                if (!parent.exists()) parent.mkdirs();
                // An existing file is deleted first so content from an earlier extraction is
                // replaced; a failed delete aborts the run.
                if (target.exists()) {
                    boolean deleted = target.delete();
                    if (!deleted) throw new IOException("Failed to save file");
                }
                saveFile(bytes, dest, name);
            } catch (Exception e) {
                // Setting failed here stops the producer and the other workers, besides the
                // rethrow that run catches.
                failed.set(true);
                Logger.e("AsyncZip", "saveFile failed : " + e);
                throw new Exception("saveFile failed : " + e);
            }
        }
    }

    /**
     * zip 解压 多线程 解压 执行者 (消费者)
     */
    class WorkThread extends Thread {

        @Override
        public void run() {
            while (true) {
                // zip 包 解压失败 break 线程运行
                if (failed.get()) break;
                // True only when a poll found nothing, so a worker quits on finished only after
                // seeing an empty queue.
                boolean affordable = false;
                try {
                    // The 5 ms poll keeps the thread rechecking failed and finished instead of
                    // blocking on an empty queue.
                    Task task = taskQueue.poll(5, TimeUnit.MILLISECONDS);
                    if (task != null) task.execute();
                    else affordable = true;
                } catch (InterruptedException e) {
                    Logger.e("AsyncZip", "WorkThread failed : " + e);
                    failed.set(true);
                } catch (Exception e) {
                    failed.set(true);
                    Logger.e("AsyncZip", "WorkThread failed : " + e);
                } finally {
                    // 队列为空且扫描结束时 解压任务完成
                    if (affordable && finished.get()) break;
                }
            }
            // Reached on both failure and normal exit, so the latch hits zero once all six threads
            // end.
            workerLatch.countDown();
        }
    }

    // 统计 zip 解压 出错就执行降级
    private static void reportDegrade(Map<String, String> values) {
        // Sends the degrade details as an immediate trace event with action id 1.
        reportTraceEvent("012|000|55|022", 1, values);
    }

    //  轨迹 event
    private static void reportTraceEvent(String eventId, int actionId, Map<String, String> values) {
        // An empty event id skips reporting.
        if (TextUtils.isEmpty(eventId)) return;
        TraceEvent event = new TraceEvent(eventId, actionId, values);
        VivoDataReport.getInstance().onTraceImediateEvent(event);
    }
}
