/*
 * Runs named tasks in batches. A task runs immediately on `enqueue` when nothing is running or its
 * priority is 0; otherwise it waits in `pending` in arrival order. `complete` drops the named
 * tasks from `running`, and once `running` is empty it starts the oldest pending one. Every method
 * synchronizes on the queue, so tasks run on the caller's thread while the lock is held.
 */
package com.vivo.hybrid.game.recorder2;

import android.text.TextUtils;

import java.util.ArrayList;

public class TaskQueue {
    public static class QueueHolder {
        public static TaskQueue instance = new TaskQueue();
    }

    public static TaskQueue getInstance() {
        return QueueHolder.instance;
    }

    private class TaskItem {
        public String name;
        public int priority;
        public Runnable task;
        public boolean visible;
    }

    private ArrayList<TaskItem> running = new ArrayList<>();
    private ArrayList<TaskItem> pending = new ArrayList<>();

    public synchronized void enqueue(String name, int priority, boolean visible, Runnable task) {
        TaskItem item = new TaskItem();
        item.name = name;
        item.priority = priority;
        item.visible = visible;
        item.task = task;
        // Only priority 0 bypasses the wait; other values are not sorted.
        if (running.size() == 0 || priority == 0) {
            running.add(item);
            if (task != null) {
                task.run();
            }
        } else {
            pending.add(item);
        }
    }

    public synchronized void complete(String name) {
        for (int i = 0; i < running.size(); i++) {
            TaskItem item = running.get(i);
            if (TextUtils.equals(item.name, name)) {
                // Removes every running item with this name; the index steps back so the shifted
                // next item is not skipped.
                running.remove(i--);
            }
        }
        if (running.size() == 0 && pending.size() > 0) {
            TaskItem item = pending.get(0);
            running.add(item);
            pending.remove(0);
            if (item.task != null) {
                item.task.run();
            }
        }
    }

    /**
     * Only running tasks count; pending ones are ignored.
     */
    public synchronized boolean hasVisibleTask() {
        boolean result = false;
        if (running.size() > 0) {
            for (int i = 0; i < running.size(); i++) {
                if (running.get(i).visible) {
                    return true;
                }
            }
        }
        return result;
    }
}
