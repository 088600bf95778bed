/*
 * Keeps one named HandlerThread and Handler per type string in a process-wide singleton. The
 * thread and handler are created on first request, and removal quits the looper. A delayed post
 * first hops onto the shared "vthread_wrapper" thread, which then looks up or creates the handler
 * for the target type and schedules the runnable on it. As a result, postDelayedOn does no lookup
 * or thread creation on the caller's thread.
 */
package com.vivo.popcorn.base.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.popcorn.base.log.PlayerLog;

import java.util.concurrent.ConcurrentHashMap;

public class HandlerThreadManager {

    private static HandlerThreadManager instance;
    private final ConcurrentHashMap<String, LooperHandler> handlers = new ConcurrentHashMap<String, LooperHandler>();
    /**
     * Static, so the wrapper thread starts when the class initializes, and nothing here quits it.
     */
    private static final Handler mainHandler = new Handler(getHandlerThread().getLooper());

    private HandlerThreadManager() {

    }

    /**
     * Synchronized so that two callers asking for the same new type cannot each start a thread for
     * it.
     */
    public synchronized Handler getHandler(String type) {
        LooperHandler handler = handlers.get(type);
        if (handler == null) {
            PlayerLog.verbose("VHandlerThread", "create handler of " + type);
            HandlerThread thread = new HandlerThread(type);
            thread.start();
            // thread.getLooper() blocks until the started thread has prepared its looper.
            handler = new LooperHandler(type, thread.getLooper());
            handlers.put(type, handler);
        }
        return handler;
    }

    public synchronized void removeHandler(String type) {
        PlayerLog.verbose("VHandlerThread", "auto remove handler type " + type);
        LooperHandler handler = handlers.remove(type);
        if (handler != null && handler.getLooper() != null) {
            // quit() drops pending messages, including ones posted through postDelayedOn. A later
            // getHandler call for the same type starts a new thread.
            handler.getLooper().quit();
        }
    }

    public synchronized static HandlerThreadManager getInstance() {
        if (instance == null) {
            instance = new HandlerThreadManager();
        }
        return instance;
    }

    public void postDelayed(Runnable runnable, long delay) {
        postDelayedOn(runnable, "VHandlerThread", delay);
    }

    public void postDelayedOn(final Runnable runnable, final String type, final long delay) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The handler is looked up only when the hop runs, so a type removed in the
                // meantime is recreated here.
                getHandler(type).postDelayed(runnable, delay);
            }
        });
    }

    private static HandlerThread getHandlerThread() {
        HandlerThread thread = new HandlerThread("vthread_wrapper");
        thread.start();
        return thread;
    }
}
