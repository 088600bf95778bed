/*
 * Queues tiles for decoding and runs a polling loop that decodes each active tile with the
 * RegionDecoder. Each result is reported to a Handler as message 1 (decoded) or 2 (failed). While
 * a tile is being decoded it sits in cache, keyed by TileManager.hashRect of its source rectangle,
 * so the layout code can find and retarget it instead of queuing a duplicate; the handler side
 * removes it. The decoder and handler are held weakly, and when the loop ends it releases the
 * decoder.
 */
package org.brivirel.vcard.widgets.view.image.tile;

import android.os.Handler;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TileLoader {

    private final Object lock = new Object();

    private LoadThread worker;

    /**
     * With either reference cleared, decode receives null or reporting is skipped; no error is
     * raised.
     */
    private WeakReference<RegionDecoder> decoderRef;
    private WeakReference<Handler> handlerRef;
    private BlockingQueue<ImageTile> queue = new LinkedBlockingQueue<>();

    /**
     * Written by the loop and read by layout code on another thread, so every access goes through
     * lock.
     */
    private volatile SparseArray<ImageTile> cache = new SparseArray<>();

    public TileLoader(Handler handler) {
        this.handlerRef = new WeakReference<>(handler);
    }

    public void start() {
        if (worker == null) {
            worker = new LoadThread();
        }
        // run() is called directly, not on a new thread, so start blocks the calling thread until
        // the loop is cancelled. If the loop is already running, start returns at once.
        if (!worker.isLoading()) {
            worker.run();
        }
    }

    public boolean submit(ImageTile tile) {
        // The null check keeps offer from throwing; on this unbounded queue offer otherwise
        // succeeds.
        return tile != null && queue.offer(tile);
    }

    public void stop() {
        if (worker != null) {
            worker.cancel();
        }
        // Dropping the worker means the next start builds a fresh LoadThread.
        worker = null;
        queue.clear();
        synchronized (lock) {
            cache.clear();
        }
    }

    public boolean isRunning() {
        return worker != null && worker.isLoading();
    }

    public void clearQueue() {
        queue.clear();
    }

    public ImageTile getTile(int key) {
        synchronized (lock) {
            return cache.get(key);
        }
    }

    public void removeTile(int key) {
        synchronized (lock) {
            cache.remove(key);
        }
    }

    public void setDecoder(RegionDecoder decoder) {
        this.decoderRef = new WeakReference<>(decoder);
    }

    private RegionDecoder getDecoder() {
        return decoderRef == null ? null : decoderRef.get();
    }

    private Handler getHandler() {
        return handlerRef == null ? null : handlerRef.get();
    }

    private class LoadThread implements Runnable {

        /**
         * -1 means stopped and 0 means looping; the field is volatile so a cancel from another
         * thread is seen by the loop.
         */
        private volatile int state = -1;

        public synchronized void cancel() {
            if (state == -1) {
                return;
            }
            state = -1;
        }

        public boolean isLoading() {
            return state == 0;
        }

        @Override
        public void run() {
            state = 0;
            loadLoop();
            state = -1;
        }

        private void loadLoop() {
            while (state == 0) {
                try {
                    ImageTile tile;
                    // The 10 ms timeout bounds how long a cancel goes unnoticed while the queue is
                    // empty.
                    tile = queue.poll(10L, TimeUnit.MILLISECONDS);
                    // Skips tiles that were recycled, and so marked done, after they were queued.
                    if (tile == null || !tile.isActive()) {
                        continue;
                    }
                    // A cancel can arrive during the poll; this check stops the loop before
                    // decoding another tile.
                    if (state == -1) {
                        queue.clear();
                        break;
                    }

                    int hash = TileManager.hashRect(tile.getSourceRect());
                    // Registered before decoding so TileManager.loadTiles can find in-flight tiles
                    // through getTile.
                    synchronized (lock) {
                        cache.put(hash, tile);
                    }
                    // 解码
                    boolean done = tile.decode(getDecoder());
                    Handler handler = getHandler();
                    if (handler != null) {
                        handler.obtainMessage(done ? 1 : 2, tile).sendToTarget();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs on any exit from the loop, so stopping the loader also recycles the decoder and
            // empties BitmapPool.
            RegionDecoder decoder = getDecoder();
            if (decoder != null) {
                decoder.release();
            }
        }
    }
}
