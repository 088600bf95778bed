/*
 * Gates preloading of further resources on a "water level" flag that notifyWaterControl sets.
 * Pending resources wait in a deque, with a map by cacheKey for lookup; resources taken by the
 * consumer are kept in mConsumeResources, and the latest one in mCurrentConsumeResource. When the
 * level is high and nothing is consumed, the control is asked to pull the next resource. When it
 * is low and the current consumed resource is not the one notified about, its cache task is
 * stopped and it goes back to the front of the deque. canProduceWithNotify records finished uuids
 * and posts a notify to the main thread for the engine's current cache key.
 */
package com.vivo.playengine.preload.v2;

import android.text.TextUtils;

import com.vivo.playengine.engine.VivoVideoEngine;
import com.vivo.playengine.engine.util.VivoVideoEngineUtils;
import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.engine.util.base.ThreadUtils;
import com.vivo.playengine.preload.CacheControl;
import com.vivo.playengine.preload.CacheSlidingWindow;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentSkipListSet;

public class WaterControlProduceStrategyV2 implements CacheControl.ProduceStrategy {
    private static final String TAG = "WaterControlProduceStrategy";
    /**
     * Order of production: offer appends, recoverResource pushes to the front, poll takes from the
     * head.
     */
    private ConcurrentLinkedDeque<CacheSlidingWindow.CacheResource> mProduceResouces = new ConcurrentLinkedDeque<>();
    /**
     * Keyed by cacheKey and kept in step with the deque by offer, offerToFront, poll, remove and
     * stopAllTask.
     */
    private Map<String, CacheSlidingWindow.CacheResource> mProduceIndex = new ConcurrentHashMap<>();
    private Map<String, CacheSlidingWindow.CacheResource> mConsumeResources = new ConcurrentHashMap<>();
    /**
     * Once a uuid is here, every later notify for it sets the level high whatever isFinish says.
     */
    private Set<String> mFinishedUUids = new ConcurrentSkipListSet<>();
    private CacheControl mControl;
    /**
     * Starts high so production is allowed before the first notify arrives.
     */
    private volatile boolean mWaterLevelHigh = true;
    private volatile CacheSlidingWindow.CacheResource mCurrentConsumeResource;

    public WaterControlProduceStrategyV2(CacheControl control) {
        mControl = control;
    }

    private void offerToFront(CacheSlidingWindow.CacheResource resource) {
        mProduceResouces.addFirst(resource);
        mProduceIndex.put(resource.cacheKey(), resource);
    }

    /**
     * Stops the proxy's cache task for the key, forgets it as consumed and requeues it at the head
     * so the next poll returns it first.
     */
    private void recoverResource(CacheSlidingWindow.CacheResource resource) {
        String cacheKey = resource.cacheKey();
        resource.ctx().getVideoProxyCacheManager().stopCacheTask(cacheKey);
        mConsumeResources.remove(cacheKey);
        offerToFront(resource);
    }

    @Override
    public boolean canProduceWithNotify(String lastUuid, boolean isCurrentDownloadFinish) {
        // The finish path always returns false; the notify runs later on the main thread, only
        // when lastUuid equals the engine's current cache key, and passes isFinish true.
        if (isCurrentDownloadFinish) {
            if (lastUuid != null) {
                mFinishedUUids.add(lastUuid);
            }
            ThreadUtils.getMainThread().execute(() -> {
                if (lastUuid != null && lastUuid.equals(VivoVideoEngine.getCurrentCacheKey())) {
                    BBKLog.d("CacheControlV2", "water control receive current download finish");
                    notifyWaterControl(lastUuid, true);
                }
            });
            return false;
        }
        if (!mWaterLevelHigh) {
            BBKLog.d("CacheControlV2", "block preload next uuid because water is low, lastUuid:" + lastUuid);
        }
        return mWaterLevelHigh;
    }


    @Override
    public boolean canProduceWithoutNotify() {
        if (!mWaterLevelHigh) {
            BBKLog.d("CacheControlV2", "block preload next uuid when without notify because water is low");
        }
        return mWaterLevelHigh;
    }

    @Override
    public void notifyWaterControl(String lastUuid, boolean isFinish) {
        if (TextUtils.isEmpty(lastUuid)) {
            return;
        }
        // Example: "a" finished earlier, so notifyWaterControl("a", false) still sets the level
        // high.
        if (mFinishedUUids.contains(lastUuid)) {
            mWaterLevelHigh = true;
        } else {
            mWaterLevelHigh = isFinish;
        }
        BBKLog.d("CacheControlV2", "water buffer level changed received:" + mWaterLevelHigh);

        // Local copy of the volatile field, so the checks and recoverResource act on one object
        // even if onConsumeResource replaces it meanwhile.
        CacheSlidingWindow.CacheResource mCurrentConsumeResourceFinal = mCurrentConsumeResource;
        // High with nothing consumed: pull the next resource and return, skipping the recovery
        // branch.
        if (mWaterLevelHigh && mConsumeResources.size() <= 0) {
            BBKLog.d("CacheControlV2", "pull resource by water control, uuid:" + lastUuid);
            mControl.pullResource(lastUuid);
            return;
        }
        // Low while the consumed resource is a different key from the notified one: that resource
        // is taken back for later.
        if (!mWaterLevelHigh && mCurrentConsumeResourceFinal != null && !TextUtils.isEmpty(lastUuid)
                && !TextUtils.isEmpty(mCurrentConsumeResourceFinal.cacheKey())
                && !lastUuid.equals(mCurrentConsumeResourceFinal.cacheKey())) {
            BBKLog.d("CacheControlV2", "recover resource uuid:" + mCurrentConsumeResourceFinal.cacheKey() + ", notify uuid:" + lastUuid);
            recoverResource(mCurrentConsumeResourceFinal);
            // Cleared only if no newer resource was consumed since the local copy was taken.
            if (mCurrentConsumeResource == mCurrentConsumeResourceFinal) {
                mCurrentConsumeResource = null;
            }
        }
        BBKLog.d("CacheControlV2", "water is high:" + mWaterLevelHigh + ", consume size:" + mConsumeResources.size());
    }

    @Override
    public void offer(CacheSlidingWindow.CacheResource resource) {
        mProduceResouces.offer(resource);
        mProduceIndex.put(resource.cacheKey(), resource);
    }

    @Override
    public void onCheckPlayerCallbackTimeout() {
        BBKLog.w("CacheControlV2", "clear consume resource when timeout");
        // With the consumed map empty, the next high notify can pull again.
        mConsumeResources.clear();
    }

    @Override
    public void onConsumeResource(CacheSlidingWindow.CacheResource cacheResource) {
        if (cacheResource == null || cacheResource.cacheKey() == null) {
            return;
        }
        mCurrentConsumeResource = cacheResource;
        BBKLog.d("CacheControlV2",
                "onConsumeResource, uuid:" + cacheResource.uuid() + ", cache key:" + cacheResource.cacheKey() + ", url:" + cacheResource.address());
        mConsumeResources.put(cacheResource.cacheKey(), cacheResource);
    }

    @Override
    public List<CacheSlidingWindow.CacheResource> poll(String lastCacheKey) {
        // Returns the head wrapped in a list, or null when the deque is empty.
        CacheSlidingWindow.CacheResource resource = mProduceResouces.poll();
        if (resource != null) {
            mProduceIndex.remove(resource.cacheKey());
            return wrap(resource);
        }
        return null;
    }

    @Override
    public void remove(CacheSlidingWindow.CacheResource resource) {
        if (resource != null) {
            // Removal from the deque scans it for an equal element.
            mProduceResouces.remove(resource);
            String cacheKey = resource.cacheKey();
            if (cacheKey != null) {
                mProduceIndex.remove(cacheKey);
            }
        }
    }

    @Override
    public CacheSlidingWindow.CacheResource removeFromIndex(String uuid) {
        BBKLog.d("CacheControlV2", "removeFromIndex,uuid:" + uuid);
        if (uuid == null) {
            return null;
        }
        CacheSlidingWindow.CacheResource resource = mProduceIndex.remove(uuid);
        // The argument is looked up as a key in both maps; the consumed entry is dropped even when
        // no pending entry matched.
        mConsumeResources.remove(uuid);
        return resource;
    }

    @Override
    public int size() {
        return mProduceResouces.size();
    }

    @Override
    public void stopAllTask() {
        // Resources whose address equals the current play model's are skipped; all others are
        // cancelled.
        for (CacheSlidingWindow.CacheResource resource : mProduceResouces) {
            if (resource != null && VivoVideoEngineUtils.getCurrentPlayModel() != null
                    && TextUtils.equals(resource.address(), VivoVideoEngineUtils.getCurrentPlayModel().address())) {
                continue;
            }
            resource.ctx().getCacheControl().cancelPreload(resource);
        }
        // Both collections are replaced rather than cleared, so skipped resources also leave the
        // queue, though their preload is not cancelled.
        mProduceResouces = new ConcurrentLinkedDeque<>();
        mProduceIndex = new ConcurrentHashMap<>();
    }
}
