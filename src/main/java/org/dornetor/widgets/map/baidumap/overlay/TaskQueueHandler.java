/*
 * Runs MapTask work and releases on the main looper in a fixed priority order. enqueueTask and
 * enqueueRelease add an item to an urgent or a normal queue under the inherited lock and send
 * message 0. Each processBatch call then takes up to ten items across the four queues. isIdle
 * reports true only when all four queues are empty, and clear empties them under the lock.
 */
package org.dornetor.widgets.map.baidumap.overlay;

import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

import org.dornetor.widgets.map.baidumap.support.MapTask;

/**
 * A class that is responsible for adding mapTask to the queue and taking it out for processing.
 */
public class TaskQueueHandler extends BatchHandler {

    private Queue<MapTask> pendingTasks = new LinkedList<>();

    private Queue<MapTask> urgentTasks = new LinkedList<>();

    private Queue<MapTask> pendingReleases = new LinkedList<>();

    private Queue<MapTask> urgentReleases = new LinkedList<>();

    public TaskQueueHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void clear() {
        lock.lock();
        super.clear();
        pendingTasks.clear();
        urgentTasks.clear();
        pendingReleases.clear();
        urgentReleases.clear();
        lock.unlock();
    }

    @Override
    protected boolean isIdle() {
        return pendingTasks.isEmpty() && urgentTasks.isEmpty() &&
            urgentReleases.isEmpty() && pendingReleases.isEmpty();
    }

    @Override
    protected void processBatch() {
        // Each pass takes at most one item, so one batch handles at most ten. Example: two urgent
        // releases and fifteen pending tasks give two releases and eight tasks, leaving seven
        // tasks for later.
        for (int i = 0; i < 10; i++) {
            drainQueues();
        }
    }

    public void enqueueTask(boolean isUrgent, MapTask item) {
        lock.lock();
        sendEmptyMessage(0);
        if (isUrgent) {
            urgentTasks.add(item);
        } else {
            pendingTasks.add(item);
        }
        lock.unlock();
    }

    public void enqueueRelease(boolean isUrgent, MapTask item) {
        lock.lock();
        sendEmptyMessage(0);
        if (isUrgent) {
            urgentReleases.add(item);
        } else {
            pendingReleases.add(item);
        }
        lock.unlock();
    }

    /**
     * Order is urgent releases, urgent tasks, pending tasks, then pending releases, so a normal
     * release waits until no task of either kind is queued.
     */
    private void drainQueues() {
        if(!urgentReleases.isEmpty()) {
            releaseTask(urgentReleases.poll());
        } else if(!urgentTasks.isEmpty()) {
            runTask(urgentTasks.poll());
        } else if(!pendingTasks.isEmpty()) {
            runTask(pendingTasks.poll());
        } else if(!pendingReleases.isEmpty()) {
            releaseTask(pendingReleases.poll());
        }
    }

    private void runTask(MapTask task) {
        if(task != null) {
            task.run();
        }
    }

    private void releaseTask(MapTask task) {
        if(task != null) {
            task.release();
        }
    }

}
