/*
 * Runs a linked chain of preload steps over one list of cache resources. setTask stores the list
 * and the head TaskInfo, mints a fresh token and calls execute. execute submits the resources in
 * the current link's window (offset, count) to each resource's cache control with the link's byte
 * size, and remembers the last accepted one as the target. When the cache-control callback reports
 * result 1 or 3 for the target under the current token, updateAndExecute moves to the next link.
 * stop cancels every resource still tracked as preloading.
 */
package com.vivo.playengine.preload.v2;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.preload.CacheSlidingWindow;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TaskExecutor {
    private static final String TAG = "TaskExecutor";
    private TaskInfo mBaseTask;
    /**
     * Link of the chain now being run; setTask sets it to the head and updateAndExecute moves it
     * along.
     */
    private TaskInfo mInvokeTask;
    private List<CacheSlidingWindow.CacheResource> mTaskResources;
    /**
     * Keyed by cacheKey + "_" + size, so one resource preloaded at two sizes gets two entries; an
     * entry leaves only when its callback reports a non-zero result or stop clears the map.
     */
    private Map<String, CacheSlidingWindow.CacheResource> mPreloadingResources = new ConcurrentHashMap<>();
    private Set<String> mEndResources = Collections.synchronizedSet(new HashSet<>());
    private TaskProgressListener mTaskProgressListener;
    /**
     * Not cleared between links, so it keeps an earlier link's target when the current link adds
     * nothing.
     */
    private CacheSlidingWindow.CacheResource mTargetResource;
    /**
     * Generation tag: callbacks compare their captured copy with this, so results from before the
     * latest setTask are ignored.
     */
    private String mTaskToken;

    public TaskExecutor(TaskProgressListener taskProgressListener) {
        mTaskProgressListener = taskProgressListener;
    }

    private void execute() {
        // The chain ends on a null link or a link with a non-positive count.
        if (mInvokeTask == null || mInvokeTask.getCount() <= 0) {
            BBKLog.d(TAG, "task executor end");
            return;
        }

        BBKLog.d(TAG, "start execute task :" + mInvokeTask);
        if (mTaskResources == null) {
            BBKLog.e(TAG, "task resources invalid");
            return;
        }

        // Clamps the window to the list: 10 resources, offset 8, count 5 gives min(2, 5) = 2, so
        // indices 8 and 9; an offset past the end gives a negative size and no iterations.
        int finalSize = Math.min(mTaskResources.size() - mInvokeTask.getOffset(), mInvokeTask.getCount());
        boolean isAdded = false;
        for (int i = 0; i < finalSize; i++) {
            CacheSlidingWindow.CacheResource resource = mTaskResources.get(mInvokeTask.getOffset() + i);
            boolean adding = preloadResourceFinal(resource, mInvokeTask.getSize());
            // A later accepted resource overwrites an earlier one, so the target is the last one
            // accepted in window order.
            if (adding) {
                mTargetResource = resource;
            }
            isAdded |= adding;
        }

        if (mTargetResource != null) {
            String id = mTargetResource.uuid();
            BBKLog.d(TAG, "target resource :" + id + ", size:" + finalSize);
            mTargetResource.cacheKey();
            mInvokeTask.getSize();
        }

        // Nothing was accepted, so no callback can advance the chain; it advances now, recursing
        // once for each link in a row that adds nothing.
        if (!isAdded) {
            BBKLog.d(TAG, "no add task, update and execute");
            updateAndExecute();
        }

    }


    private boolean preloadResourceFinal(CacheSlidingWindow.CacheResource mResource, long size) {
        String url = mResource.address();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Registers the scheme and host with the pre-connection manager before the preload is
            // queued.
            if (uri != null && mResource.ctx().getPreConnectionManger() != null) {
                mResource.ctx().getPreConnectionManger().addHost(uri.getScheme(), uri.getHost());
            }
        }
        // Captured per submission so the callback can tell whether setTask has run again since.
        final String taskToken = mTaskToken;
        String key = mResource.cacheKey() + "_" + size;
        // Put before addPreloadTask so a fast callback finds the key to remove; it stays in the
        // map even when addPreloadTask returns false.
        mPreloadingResources.put(key, mResource);
        boolean result = mResource.ctx().getCacheControl().addPreloadTask(new CacheSlidingWindow.PreloadItem(mResource, size, (CacheSlidingWindow.CacheResourceResult cacheResourceResult) -> {
            if (cacheResourceResult.result != 0) {
                mPreloadingResources.remove(key);
                mEndResources.add(key);
            }

            if (cacheResourceResult.result == 1 || cacheResourceResult.result == 3) {
                // A newer setTask has replaced the token, so this result belongs to an old chain
                // and must not advance the current one.
                if (!mTaskToken.equals(taskToken)) {
                    return;
                }
                BBKLog.d(TAG, "cacheResourceResult.result == " + cacheResourceResult.result
                        + ", cache size:" + cacheResourceResult.callbackInfo.cacheSize
                        + ", videoId:" + cacheResourceResult.callbackInfo.videoId
                        + ",cache key:" + cacheResourceResult.callbackInfo.cacheKey);
                // once the target resource is cached, move on to the next task
                if (mTargetResource == null) {
                    BBKLog.w(TAG, "mTargetResource is null");
                    return;

                }
                // Only the target's completion advances the chain, matched by non-empty equal
                // uuids; other resources in the window finish without effect.
                if (!TextUtils.isEmpty(mTargetResource.uuid())
                        && !TextUtils.isEmpty(mResource.uuid())
                        && mTargetResource.uuid().equals(mResource.uuid())) {
                    updateAndExecute();
                }
            } else {
                BBKLog.w(TAG, "cacheResourceResult.result == " + cacheResourceResult.result
                        + ", videoId:" + cacheResourceResult.callbackInfo.videoId
                        + ",cache key:" + cacheResourceResult.callbackInfo.cacheKey);
            }

        }));
        if (result) {
            BBKLog.d(TAG, "put key:" + key + ",uuid:" + mResource.uuid());
        } else {
            BBKLog.d(TAG, "put failed key:" + key + ",uuid:" + mResource.uuid());
        }
        return result;
    }

    private void updateAndExecute() {
        if (mInvokeTask == null) {
            BBKLog.w(TAG, "mInvokeTask == null");
            return;
        }
        // A null next ends the chain in execute.
        mInvokeTask = mInvokeTask.getNext();
        execute();
    }

    public void setTask(List<CacheSlidingWindow.CacheResource> resources, TaskInfo taskInfo) {

        this.mTaskResources = resources;
        this.mInvokeTask = taskInfo;
        this.mBaseTask = taskInfo;
        // Earlier preloads are not cancelled here; the new token only makes their callbacks stop
        // advancing this executor.
        mTaskToken = UUID.randomUUID().toString();
        execute();
    }

    public void stop() {
        BBKLog.d(TAG, "stop");
        Set<String> downloadDurationKeys = mPreloadingResources.keySet();
        for (String key : downloadDurationKeys) {
            BBKLog.d(TAG, "cancel key:" + key);
        }

        // The set removes duplicate resources, so a resource tracked under several sizes is
        // cancelled once.
        HashSet<CacheSlidingWindow.CacheResource> values = new HashSet<>(mPreloadingResources.values());
        for (CacheSlidingWindow.CacheResource model : values) {
            if (model.ctx() != null) {
                model.ctx().getCacheControl().cancelPreload(model);
            }
        }
        mPreloadingResources.clear();
    }
}
