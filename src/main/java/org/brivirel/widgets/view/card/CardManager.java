/*
 * Queues card creation requests and hands them to the card client on the main thread, one item per
 * handler message, while an LRU cache keeps up to thirty items keyed by their hash. enqueueCard
 * puts an item at the tail and posts a message. The handler polls one item and calls createCard,
 * whose listener passes results to the item's callback and posts another message while items
 * remain. Activity resume and pause drive the client's resume and pause. An activity destroy
 * clears pending messages, the cache and the queue, destroys the client and unregisters these
 * callbacks.
 */
package org.brivirel.widgets.view.card;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.LruCache;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.sdk.CardClient;
import org.brivirel.common.json.JsonWrapper;
import org.brivirel.runtime.Runtime;
import org.json.JSONException;

public class CardManager {
    private static final String TAG = CardManager.class.getSimpleName();
    /**
     * Capacity of the LRU cache, and also the size at which cacheCard starts protecting entries
     * that ask to reload.
     */
    private final int maxSize = 30;
    private Context context;
    private Handler handler;
    private Queue<CardItem> cardQueue;
    private LruCache<Integer, CardItem> cardCache;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private ActivityManager activityManager;

    private CardManager() {
        cardQueue = new ConcurrentLinkedQueue<>();
        // Bound to the main looper, so createCard runs on the UI thread whichever thread calls
        // enqueueCard.
        handler = new MessageHandler(Looper.getMainLooper());
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                CardClient.getInstance().resume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                CardClient.getInstance().pause();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Drops queued create messages before the queue is cleared, so the handler cannot
                // poll afterwards; evictAll fires entryRemoved, and with it onReload, for each
                // cached item.
                handler.removeCallbacksAndMessages(null);
                cardCache.evictAll();
                cardQueue.clear();
                CardClient.getInstance().destroy();
                if (context instanceof Application) {
                    Application application = (Application) context;
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            }
        };
        // context is set here because initCardSdk, the lifecycle registration and the service
        // lookup below all read it.
        context = Runtime.getInstance().getContext().getApplicationContext();
        initCardSdk();
        if (context instanceof Application) {
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        cardCache = new LruCache<Integer, CardItem>(maxSize) {

            @Override
            protected void entryRemoved(boolean evicted, Integer key, CardItem oldValue, CardItem newValue) {
                // Runs for evictions and also for explicit remove, evictAll and replacement by
                // put, telling the item's owner that its card left the cache.
                oldValue.callback.onReload();
            }
        };
    }

    public static CardManager getInstance() {
        // The holder class defers construction until the first call and relies on class
        // initialisation to build a single instance.
        return InstanceHolder.INSTANCE;
    }

    /**
     * init card client
     */
    private void initCardSdk() {
        // The client is initialised and resumed here in the constructor, before any createCard
        // call can reach it.
        CardClient.init(context, "", PackageUtils2.getAppVersionCode(context), -1, false, false);
        CardClient.getInstance().resume();
    }

    /**
     * 缓存卡片
     */
    public void cacheCard(CardItem cardItem) {
        // When the cache is full, each entry whose callback reports shouldReload is read through
        // get, which marks it most recently used, so the put below evicts the least recently used
        // entry among the rest. Walking a snapshot avoids iterating the live map while get
        // reorders it.
        Map<Integer, CardItem> snapshot = cardCache.snapshot();
        if (snapshot.size() >= maxSize) {
            for (Integer key : snapshot.keySet()) {
                CardItem cache = snapshot.get(key);
                if (cache != null && cache.callback.shouldReload()) {
                    cardCache.get(key);
                }
            }
        }
        // An item whose hash is already cached is not put again, so the existing entry stays and
        // entryRemoved is not fired for it.
        if (cardCache.get(cardItem.hashCode()) == null) {
            cardCache.put(cardItem.hashCode(), cardItem);
        }
    }

    /**
     * 移除缓存
     */
    public void removeCard(CardItem cardItem) {
        // Removing from the cache fires entryRemoved, so the item's onReload runs.
        cardQueue.remove(cardItem);
        cardCache.remove(cardItem.hashCode());
    }

    /**
     * 添加到卡片队列中
     */
    public void enqueueCard(CardItem cardItem) {
        try {
            // Remove before offer, so a repeated request moves to the tail instead of queuing
            // twice; for example, queue [A, B] plus A becomes [B, A].
            cardQueue.remove(cardItem);
            cardQueue.offer(cardItem);
            // Clearing pending code-0 messages before sending leaves at most one queued, and each
            // message takes only one item.
            handler.removeMessages(0);
            Message.obtain(handler, 0).sendToTarget();
        } catch (Exception e) {
            Logger.d(TAG, "create card failed", e);
            if (cardItem.callback != null) {
                cardItem.callback.onFailed(-1);
            }
        }
    }

    private CardItem pollCard() {
        return cardQueue.poll();
    }

    private boolean hasPendingCards() {
        return cardQueue.size() > 0;
    }

    public void createCard(CardItem cardItem) {
        JsonWrapper rpkJson = null;
        try {
            rpkJson = new JsonWrapper(cardItem.rpkInfo);
            // If parsing fails, the raw rpkInfo string is sent unchanged; if only the put fails,
            // the parsed JSON is sent without the mode key.
            rpkJson.put("cardCreateMode", (Object) "componentMode");
        } catch (JSONException e) {
            Logger.d(TAG, "put card data param failed!", e);
        }
        CardClient.getInstance().createCard(rpkJson != null ? rpkJson.toString() : cardItem.rpkInfo, cardItem.cardData, cardItem.cardTheme, new CardListener() {
            @Override
            public void onReloadStart() {

            }

            @Override
            public void onReloadEnd() {

            }

            @Override
            public void onCreated(Card card) {
                if (cardItem.callback != null) {
                    cardItem.callback.onCreated(cardItem, card);
                }
                // Chains the queue: after each result another message is posted while items
                // remain, so later items are created in turn.
                if (hasPendingCards()) {
                    handler.removeMessages(0);
                    Message.obtain(handler, 0).sendToTarget();
                }
            }

            @Override
            public boolean onUpdate() {
                if (cardItem.callback != null) {
                    return cardItem.callback.onUpdate();
                }
                // With no callback, the update is accepted.
                return true;
            }

            @Override
            public void onFailed(int i) {
                if (cardItem.callback != null) {
                    cardItem.callback.onFailed(i);
                }
                if (hasPendingCards()) {
                    handler.removeMessages(0);
                    Message.obtain(handler, 0).sendToTarget();
                }
            }
        });
    }

    public interface CardCallback {
        void onCreated(CardItem cardItem, Card card);
        boolean onUpdate();
        void onFailed(int i);
        void onReload();
        boolean shouldReload();
    }

    private static class InstanceHolder {
        private static final CardManager INSTANCE = new CardManager();
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message code 0 is handled, and an empty queue makes it a no-op.
            if (msg.what == 0) {
                CardItem cardItem = pollCard();
                if (cardItem != null) {
                    createCard(cardItem);
                }
            }
        }
    }
}
