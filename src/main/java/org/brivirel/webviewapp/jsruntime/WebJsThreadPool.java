/*
 * Keeps at most one started WebJsThread in reserve so a caller can take one without waiting for a
 * new thread to start.
 */
package org.brivirel.webviewapp.jsruntime;

import org.brivirel.runtime.Runtime;

public class WebJsThreadPool {
    private WebJsThread thread;
    private final Object lock = new Object();

    public static WebJsThreadPool getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        final static WebJsThreadPool instance = new WebJsThreadPool();
    }

    private WebJsThreadPool() {
    }

    /**
     * Refills an empty reserve slot with a new started thread; a filled slot is left as it is.
     */
    public void release() {
        synchronized (lock) {
            if (thread == null) {
                thread = createThread();
            }
        }
    }

    /**
     * Hands out the reserved thread and empties the slot, or creates one when the slot is empty,
     * so no thread is given to two callers.
     */
    public WebJsThread acquire() {
        synchronized (lock) {
            WebJsThread thread;
            if (this.thread == null) {
                thread = createThread();
            } else {
                thread = this.thread;
                this.thread = null;
            }
            return thread;
        }
    }

    private WebJsThread createThread() {
        return new WebJsThread(Runtime.getInstance()
                                                .getContext());
    }
}
