/*
 * Chooses which list items to preload as the user scrolls. Each exposure records the position,
 * loads the resource list from the control on first need, and, on a downward move, gives the next
 * mSize resources starting at that position to a TaskExecutor together with a chain of three
 * TaskInfo stages. Upward moves start nothing. Data changes drop the cached list, and unless the
 * position is kept, they also stop the executor.
 */
package com.vivo.playengine.preload.v2;

import android.text.TextUtils;

import androidx.collection.LruCache;

import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.engine.util.base.Utils;
import com.vivo.playengine.preload.CacheSlidingWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户提供预加载的数据
 */
public class CacheSlidingWindowV2 implements CacheSlidingWindow {

    public static final int DEFAULT_CACHE_SIZE = 5;
    public static final int NEGATIVE_ONE = -1;
    private static final String TAG = "CacheSlidingWindowV2";
    private CacheSlidingWindowControl mControl;
    private List<CacheResource> mCacheResources;
    private TaskInfo mTaskInfo;
    private TaskExecutor mTaskExecutor;
    private List<CacheResource> mTaskResources;
    private int mSize;
    // 上次曝光的position
    private int mLastExposedPosition;
    private LruCache<String, Boolean> mHit = new LruCache<>(20);

    public CacheSlidingWindowV2(CacheSlidingWindowControl control, int size) {
        mControl = control;
        mSize = size;
        // A size of 0 is accepted and gives an empty window.
        if (mSize < 0) {
            throw new IllegalArgumentException("size param invalid!");
        }
        mTaskExecutor = new TaskExecutor(null);

        // 三级任务链，依次增大预加载大小
        TaskInfo firstTask = new TaskInfo(5, 0,
                800 * 1024L);
        TaskInfo secondTask = new TaskInfo(3, 1,
                1600 * 1024L);
        TaskInfo thirdTask = new TaskInfo(1, 1,
                3200 * 1024L);
        // Only the head stage is kept; stage sizes are 819200, 1638400 and 3276800 bytes.
        firstTask.setNext(secondTask);
        secondTask.setNext(thirdTask);
        mTaskInfo = firstTask;
    }

    public CacheSlidingWindowV2(CacheSlidingWindowControl control) {
        this(control, DEFAULT_CACHE_SIZE);
    }

    /**
     * Maps the uuid to its list index; an unknown or empty uuid is ignored.
     */
    @Override
    public void exposedItem(String videoId) {
        int fetchPos = fetchPos(videoId);
        if (fetchPos != NEGATIVE_ONE) {
            exposedItem(fetchPos);
        }
    }

    /**
     * The position is recorded even without a control. Going from 3 to 4 moves down; from 4 to 3,
     * or a repeat of the same non-zero position, takes the empty upward path; 0 after 0 counts as
     * down, so the first exposure loads from the top.
     */
    @Override
    public void exposedItem(int position) {
        BBKLog.d(TAG, "exposed item position:" + position + ", this:" + this);
        int oldPosition = mLastExposedPosition;
        mLastExposedPosition = position;
        if (mControl == null) {
            return;
        }

        if (mCacheResources == null) {
            mCacheResources = mControl.fetchResources();
            if (mCacheResources == null) {
                BBKLog.w(TAG, "fetch data empty");
                return;
            }
            BBKLog.d(TAG, "fetch data size:" + mCacheResources.size() + ",this:" + this);
        }

        if (position > oldPosition || (position == 0 && oldPosition == 0)) {
            moveDownCacheWindow(position);
        } else {
            moveUpCacheWindow();
        }
    }

    @Override
    public void exposedDataChanged() {
        exposedDataChanged(-2);
    }

    /**
     * With -1, running tasks are kept. reset sets the last position to 0, so re-exposing an old
     * position above 0 counts as a downward move and rebuilds the window from a freshly fetched
     * list.
     */
    @Override
    public void exposedDataChanged(int position) {
        int oldPosition = mLastExposedPosition;
        boolean noMove = position == -1;
        reset(noMove);
        if (noMove) {
            BBKLog.d(TAG, "exposedDataChanged by POSITION_UNCHANGED");
            exposedItem(oldPosition);
        }
    }

    private void reset(boolean noMove) {
        BBKLog.d(TAG, "reset data");
        mCacheResources = null;
        mLastExposedPosition = 0;
        if (!noMove) {
            if (mTaskExecutor != null) {
                mTaskExecutor.stop();
            }
            return;
        }
    }

    /**
     * Linear scan by uuid that fetches the list if it is empty; any exception is swallowed and
     * gives -1.
     */
    private int fetchPos(String videoId) {
        try {
            if (TextUtils.isEmpty(videoId)) {
                return NEGATIVE_ONE;
            }
            if (Utils.isEmpty(mCacheResources)) {
                mCacheResources = mControl.fetchResources();
            }
            if (Utils.isEmpty(mCacheResources)) {
                return NEGATIVE_ONE;
            }
            int size = mCacheResources.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(mCacheResources.get(i).uuid(), videoId)) {
                    return i;
                }
            }
        } catch (Exception e) {
        }
        return NEGATIVE_ONE;
    }

    // 向上滑动时不做预加载
    private void moveUpCacheWindow() {
    }

    /**
     * 向下滑动时，从正在曝光的position开始取mSize个资源，交给任务执行器下载
     *
     * @param position 正在曝光的position
     */
    private void moveDownCacheWindow(int position) {
        if (mCacheResources == null) {
            return;
        }
        int size = mCacheResources.size();
        int end = position + mSize;
        if (size <= position) {
            return;
        }
        if (end > size) {
            end = size;
        }
        if (mTaskResources == null) {
            mTaskResources = new ArrayList<>(mTaskInfo.getCount());
        } else {
            mTaskResources.clear();
        }
        for (int i = position; i < end; i++) {
            mTaskResources.add(mCacheResources.get(i));
        }
        mTaskExecutor.setTask(mTaskResources, mTaskInfo);
    }

}
