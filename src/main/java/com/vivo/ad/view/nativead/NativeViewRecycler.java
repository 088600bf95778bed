/*
 * Keeps a list of registered native ad items and, on request, either recycles one of them or
 * releases them all. Both jobs are posted to a Handler on the main looper, so they run on the main
 * thread. requestTrim and requestRelease only queue messages 1 and 2, and the Handler callback
 * dispatches those to trimViews and releaseAll. The item count also serves as a capacity check,
 * with six as the limit used by isOverLimit and remainingCapacity.
 */
package com.vivo.ad.view.nativead;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.DisplayUtils2;
import com.vivo.mobilead.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeViewRecycler {

    /**
     * These guards are checked at the start of trimViews and releaseAll, and each method returns
     * at once when its own flag is already set.
     */
    private AtomicBoolean trimRunning = new AtomicBoolean(false);
    private AtomicBoolean releaseRunning = new AtomicBoolean(false);

    private static volatile NativeViewRecycler instance;

    private Handler handler;
    private List<NativeAdItem> views;

    private NativeViewRecycler() {
        // Returning false after dispatch also passes the message to Handler.handleMessage, which
        // is not overridden here; codes other than 1 and 2 are ignored.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        trimViews();
                        break;
                    case 2:
                        releaseAll();
                        break;
                }
                return false;
            }
        });
        views = new ArrayList<>();
    }

    private void releaseAll() {
        if (releaseRunning.get()) {
            return;
        }
        releaseRunning.set(true);
        // Calls onRelease on each item but removes none, so the list keeps all its entries
        // afterwards.
        for (NativeAdItem view : views) {
            if (view != null) {
                view.onRelease();
            }
        }
        trimRunning.set(false);
    }

    private void trimViews() {
        if (trimRunning.get()) {
            return;
        }
        trimRunning.set(true);

        // 判断网络类型
        boolean isReleaseNetwork = false;
        // A setting of 0 uses checkPrimaryNetwork and 1 uses checkSecondaryNetwork; any other
        // value leaves isReleaseNetwork false and skips recycling entirely.
        if (GlobalConfig2.getInstance().getRequestTimeout() == 0) {
            isReleaseNetwork = NetworkUtil.checkPrimaryNetwork(AppContextHolder.getAppContext());
        } else if (GlobalConfig2.getInstance().getRequestTimeout() == 1) {
            isReleaseNetwork = NetworkUtil.checkSecondaryNetwork(AppContextHolder.getAppContext());
        }
        if (isReleaseNetwork) {
            NativeAdItem bestNativeAdItem = null;
            int max = 0;
            // bestX holds the y position of the current best item. Its starting value is never
            // compared, because max starts at 0 and the first item passing the score test always
            // takes the score > max branch.
            int bestX = 10000000;
            for (NativeAdItem nativeAdItem : views) {
                // Hidden items are skipped before the lock test, so a hidden locked item does not
                // end the search.
                if (!nativeAdItem.isShown()) {
                    continue;
                }
                if (nativeAdItem.isRecycleLocked()) {
                    // 当前view不可回收，停止查找
                    releaseRunning.set(false);
                    break;
                }

                // Traced example: shown items A (score 30, y 500), B (40, y 800) and C (40, y 200)
                // make A best, then B on the higher score, then C on the tie with the smaller y,
                // so C is recycled.
                int score = AdMarkLogoInserter.calculateScore(nativeAdItem);

                // 分值不大于25分拒绝回收
                if (score > 25 && score >= max) {
                    int x = DisplayUtils2.getViewLocationY(nativeAdItem);

                    if (score > max) {
                        bestNativeAdItem = nativeAdItem;
                        max = score;
                        bestX = x;
                    } else if (x < bestX) {
                        bestNativeAdItem = nativeAdItem;
                        bestX = x;
                    }
                }
            }
            // At most one item is recycled per trim, and that item stays in the list.
            if (null != bestNativeAdItem) {
                bestNativeAdItem.recycle();
            }
        }
        releaseRunning.set(false);
    }


    /**
     * Double-checked locking on the volatile field creates the single instance lazily, and at most
     * once across threads.
     */
    public static NativeViewRecycler getInstance() {
        if (instance == null) {
            synchronized (NativeViewRecycler.class) {
                if (instance == null) {
                    instance = new NativeViewRecycler();
                }
            }
        }
        return instance;
    }

    public void requestTrim() {
        handler.sendEmptyMessage(1);
    }

    public void requestRelease() {
        handler.sendEmptyMessage(2);
    }


    public void addView(NativeAdItem view) {
        // contains compares with equals, so an item equal to one already listed is not added
        // twice; null is ignored.
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }


    public void removeView(NativeAdItem view) {
        if (view != null) {
            views.remove(view);
        }
    }

    public boolean isOverLimit() {
        return views.size() > 6;
    }

    /**
     * Past the limit of six items, requests ask for material ads.
     */
    public boolean isMaterialRequired() {
        return isOverLimit();
    }

    public int remainingCapacity() {
        // Goes negative past the limit; for example, 8 items give -2.
        return 6 - views.size();
    }
}
