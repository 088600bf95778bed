/*
 * Tracks downloads across the process in static collections guarded by one lock. activeTasks maps
 * a task id to its task, queued ones included; waitingTasks holds tasks over the concurrency limit
 * in arrival order; recentTaskInfos keeps records of finished tasks. A task's start() calls
 * enqueue, and its success, failure and cancel reports call onTaskFinished, which records the task
 * and starts the next waiting one. The public methods create builders, cancel tasks and look up
 * records by task id.
 */
package com.vivo.hybrid.game.utils.download;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.utils.download2.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class DownloadManager2 {
    private static final byte[] LOCK = new byte[0];
    /**
     * Keyed by the record's url field, which the task constructor fills with the task id.
     */
    private static HashMap<String, AbstractDownloadTask> activeTasks = new HashMap<>();
    /**
     * Holds at most 100 records; the oldest is dropped first.
     */
    private static List<DownloadTask> recentTaskInfos = new ArrayList<>();
    private static List<AbstractDownloadTask> waitingTasks = new ArrayList<>();

    private static final DownloadManager2 INSTANCE = new DownloadManager2();

    /** The manager's members are static; callers may reach them through this instance. */
    public static DownloadManager2 getInstance() {
        return INSTANCE;
    }

    /** A builder for the url, with a generated task id. */
    public static DownloadTaskBuilder createBuilder(String url) {
        return createBuilder().setUrl(url);
    }

    public static void cancel(String taskId) {
        cancelTask(taskId);
    }

    public static DownloadTask getDownloadInfo(String taskId) {
        return findTaskInfo(taskId);
    }

    public static DownloadTaskBuilder createBuilder() {
        return createTask(null);
    }

    public static DownloadTaskBuilder createTask(String taskId) {
        // The id is replaced with a random UUID's 32 hex digits, hyphens removed, when z.a(taskId)
        // is true; createBuilder passes null.
        if (z.a(taskId)) {
            taskId = generateId();
        }
        return new DownloadTaskBuilder(taskId);
    }

    public static void cancelTask(String url) {
        if (z.a(url)) {
            return;
        }
        // Looks the task up by the activeTasks key, its task id, and only sets its cancel flag;
        // the task reports and leaves the map at its next check.
        synchronized (LOCK) {
            if (activeTasks.containsKey(url)) {
                AbstractDownloadTask task = activeTasks.get(url);
                task.cancel();
            }
        }
    }

    public static DownloadTask findTaskInfo(String url) {
        // Checks active tasks first, then finished records from oldest to newest; returns null
        // when neither holds the id.
        synchronized (LOCK) {
            if (activeTasks.containsKey(url)) {
                return activeTasks.get(url).getTaskInfo();
            }
            for (DownloadTask taskInfo : recentTaskInfos) {
                if (taskInfo.getUrl().equals(url)) {
                    return taskInfo;
                }
            }
            return null;
        }
    }

    /**
     * @return 0 to start now, 1 for a duplicated task, 2 when the task has to wait
     */
    static int enqueue(AbstractDownloadTask task) {
        synchronized (LOCK) {
            DownloadTask taskInfo = task.getTaskInfo();
            for (AbstractDownloadTask item : activeTasks.values()) {
                if (taskInfo.equals(item.getTaskInfo())) {
                    return 1;
                }
            }
            // A resumable task cancels every active task and clears both collections, so tasks
            // that were waiting are not started from here later.
            if (task.isResumable()) {
                for (AbstractDownloadTask item : activeTasks.values()) {
                    item.cancel();
                }
                waitingTasks.clear();
                activeTasks.clear();
            }
            activeTasks.put(taskInfo.getUrl(), task);
            // The new task is counted before the check, against its own maxConcurrent: with the
            // default 3 and three tasks present, the fourth makes the size 4 > 3 and waits.
            if (activeTasks.size() > task.maxConcurrent) {
                waitingTasks.add(task);
                return 2;
            }
            return 0;
        }
    }

    static void onTaskFinished(String url) {
        synchronized (LOCK) {
            // Ids that are not active are ignored.
            if (!activeTasks.containsKey(url)) {
                return;
            }
            AbstractDownloadTask task = activeTasks.remove(url);
            if (task != null) {
                DownloadTask taskInfo = task.getTaskInfo().copy();
                recentTaskInfos.add(taskInfo);
                if (recentTaskInfos.size() > 100) {
                    recentTaskInfos.remove(0);
                }
            }
            // A task that ends while still waiting only leaves the waiting list, since it held no
            // running slot; otherwise the head of the waiting list is started on this thread,
            // under the lock.
            if (task != null && waitingTasks.remove(task)) {
                return;
            }
            if (waitingTasks.size() > 0) {
                AbstractDownloadTask item = waitingTasks.remove(0);
                item.checkNetworkAndStart();
            }
        }
    }

    private static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

}
