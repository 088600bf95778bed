package org.brivirel.vcard.bridge;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.card.api.CardLifecycleCallback;
import org.brivirel.card.api.CardMessageCallback;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.render.jsruntime.JsThread;

/**
 * The card views of each host and what the host is told of them: a card's creation (its first
 * screen laid out: the lifecycle callback the card registered), its failure (the create request's
 * listener, once), the messages of its script (the host's message callback). The host's binding
 * shows and hides its cards: attached hosts' cards resume, detached ones pause, destroyed ones go.
 */
public class BridgeManager {
    private static final String TAG = "BridgeManager";
    /** The event of a card whose first screen has been laid out. */
    public static final int EVENT_FIRST_SCREEN = 1005;

    private final Map<String, Set<RootView>> hostCards = new ConcurrentHashMap<>();
    private final Set<String> attachedHosts = ConcurrentHashMap.newKeySet();
    private final Map<RootView, VirtualCardListener> cardListeners = new ConcurrentHashMap<>();
    private final Map<Integer, CardLifecycleCallback> lifecycleCallbacks = new ConcurrentHashMap<>();
    private final Map<CardHost, CardMessageCallback> messageCallbacks = new ConcurrentHashMap<>();

    private static class Holder {
        static final BridgeManager INSTANCE = new BridgeManager();
    }

    public static BridgeManager getInstance() {
        return Holder.INSTANCE;
    }

    /** The card view a create request made, with the request's listener. */
    public void setCardListener(RootView view, VirtualCardListener listener) {
        if (view == null) {
            return;
        }
        String hostId = view.getHostId() == null ? "" : view.getHostId();
        Set<RootView> cards = hostCards.computeIfAbsent(hostId, k -> ConcurrentHashMap.<RootView>newKeySet());
        cards.add(view);
        if (listener != null) {
            cardListeners.put(view, listener);
        }
    }

    public void setLifecycleCallback(int viewHashCode, CardLifecycleCallback callback) {
        lifecycleCallbacks.put(viewHashCode, callback);
    }

    public void setMessageCallback(CardHost host, CardMessageCallback callback) {
        messageCallbacks.put(host, callback);
    }

    public void removeMessageCallback(CardHost host) {
        messageCallbacks.remove(host);
    }

    /** A message of the host to the card's script: its onHostMessage({code, data}). */
    public void sendMessage(CardHost host, int code, String data) {
        RootView view = host == null ? null : host.getHybridView().getWebView();
        JsThread jsThread = view == null ? null : view.getJsThread();
        if (jsThread == null) {
            CardLogger.info(TAG, "sendMessage: the card has no script runtime, code = " + code);
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("code", code);
        message.put("data", data);
        jsThread.postCallFunction("onHostMessage", message);
    }

    /** A message of the card's script to its host. */
    public void dispatchMessage(CardHost host, int code, String data) {
        CardMessageCallback callback = host == null ? null : messageCallbacks.get(host);
        if (callback != null) {
            callback.onMessage(code, data);
        } else {
            CardLogger.info(TAG, "no message callback for code " + code);
        }
    }

    /**
     * An event of a card's engine: the first screen laid out tells the card's lifecycle callback
     * the card is created; other events go to the host's message callback.
     */
    public void sendEvent(CardHost host, String message, int code) {
        RootView view = host == null ? null : host.getHybridView().getWebView();
        if (view == null) {
            return;
        }
        if (code == EVENT_FIRST_SCREEN) {
            CardLifecycleCallback callback = lifecycleCallbacks.get(view.hashCode());
            if (callback != null) {
                callback.onCreateFinish();
            }
        } else {
            dispatchMessage(host, code, message);
        }
    }

    /** A card failed (install, load, script): its create request's listener is told, once. */
    public void sendError(RootView view, int code) {
        VirtualCardListener listener = view == null ? null : cardListeners.remove(view);
        CardLogger.info(TAG, "sendError " + code + " of " + view);
        if (listener != null) {
            listener.onFailed(code);
        }
    }

    /** The engine could not make the card (4 no answer in time, 6 the load failed). */
    public void setEngineStatus(RootView view, int status) {
        sendError(view, status);
    }

    /** Forgets a card view its host destroyed. */
    public void release(RootView view) {
        if (view == null) {
            return;
        }
        cardListeners.remove(view);
        lifecycleCallbacks.remove(view.hashCode());
        messageCallbacks.remove(view.getHybridManager());
        for (Set<RootView> cards : hostCards.values()) {
            cards.remove(view);
        }
    }

    /** The host is bound: its cards may show. */
    public void attach(String hostId) {
        attachedHosts.add(key(hostId));
        for (RootView view : cardsOf(hostId)) {
            view.resume();
        }
    }

    /** The host is unbound: its cards are hidden. */
    public void detach(String hostId) {
        attachedHosts.remove(key(hostId));
        for (RootView view : cardsOf(hostId)) {
            view.pause();
        }
    }

    /** The host is gone: its cards are destroyed. */
    public void destroy(String hostId) {
        attachedHosts.remove(key(hostId));
        Set<RootView> cards = hostCards.remove(key(hostId));
        if (cards != null) {
            for (RootView view : cards) {
                release(view);
                view.destroy(false);
            }
        }
    }

    public void attachCards(String hostId) {
        attach(hostId);
    }

    public void detachCards(String hostId) {
        detach(hostId);
    }

    public void destroyCards(String hostId) {
        destroy(hostId);
    }

    /** A card shows only while its host is bound and the card is in view. */
    public boolean canShow(RootView view) {
        return attachedHosts.contains(key(view.getHostId())) && view.isCardVisible();
    }

    private Set<RootView> cardsOf(String hostId) {
        Set<RootView> cards = hostCards.get(key(hostId));
        return cards == null ? ConcurrentHashMap.<RootView>newKeySet() : cards;
    }

    private static String key(String hostId) {
        return TextUtils.isEmpty(hostId) ? "" : hostId;
    }
}
