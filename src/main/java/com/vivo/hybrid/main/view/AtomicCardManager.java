/*
 * Keeps two in-memory lists of card descriptors held as JSON objects, one per widget size (TYPE_1
 * uses cards2x2, TYPE_2 uses cards4x2), and pushes every change to the listener set registered for
 * that size. Cards enter through initCards, which parses a response with "cp" and "hybrid" arrays,
 * and through broadcasts that onReceive sends to add, remove, reorder, status-update and clear
 * helpers. Each helper ends by calling an onAddCard, onRemoveCard, onCardUpdate or onUpdatePager
 * notification. All state is static and shared, so init must run before anything that uses
 * appContext, and destroy wipes it and resets the singleton so init can build it again. Cards are
 * matched by a key made of rpkName, rpkCardPath and the type.
 */
package com.vivo.hybrid.main.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.brivirel.card.api.EngineStatusListener;
import org.brivirel.card.sdk.CardClient;
import org.brivirel.vcard.ipc.CardV8Service;
import org.brivirel.vcard.render.jsruntime.multiprocess.ProxyServiceFactory;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.appwidget.ipc.AtomicWidgetManager;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor is private, so the only instance is the one init creates, and init registers
 * that same instance as the broadcast receiver.
 */
public class AtomicCardManager extends BroadcastReceiver {
    /**
     * Used both when building the intent filter in init and when dispatching in onReceive, so the
     * two always match.
     */
    public static final String HYBRID_CARD_UPDATE = "android.appwidget.action.HYBRID_CARD_UPDATE";
    /**
     * TYPE_1 selects the 2x2 list and listener set, and TYPE_2 selects the 4x2 ones; getCards
     * returns a fresh throwaway list for any other value.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    private static final String TAG = "AtomicCardManager";
    /**
     * Null until init runs and set back to null by destroy, so getInstance can return null.
     */
    private static AtomicCardManager instance;

    /**
     * Set by the constructor and cleared by destroy; DeskLayoutObserver, destroy and the error
     * reports in addCard all dereference it, so they depend on init having run.
     */
    private static Context appContext;
    private static DeskLayoutObserver deskLayoutObserver;
    /**
     * Copy-on-write collections let the loops below remove items or call listeners while
     * iterating, because each iterator walks a snapshot and never throws
     * ConcurrentModificationException.
     */
    private static Set<AtomicCardListener> listeners4x2 = new CopyOnWriteArraySet<>();
    private static CopyOnWriteArrayList<JSONObject> cards4x2 = new CopyOnWriteArrayList<>();
    private static Set<AtomicCardListener> listeners2x2 = new CopyOnWriteArraySet<>();
    private static CopyOnWriteArrayList<JSONObject> cards2x2 = new CopyOnWriteArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * that thread must have a looper or class initialization throws.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Only onPlatformDataClear acts; the other callbacks are empty, so those service events leave
     * the card lists alone.
     */
    private static ProxyServiceFactory.ServiceCallback serviceCallback = new ProxyServiceFactory.ServiceCallback() {
        @Override
        public void onAppDataClear(String pkg) {
        }

        @Override
        public void onPlatformDataClear() {
            // Posting to mainHandler makes the list rewrite and the listener callbacks run on that
            // handler's thread rather than the service callback's thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "onPlatformDataClear");
                    // Keeps only the first "default" card of each list and drops every cp and
                    // hybrid card. For example, [cp A, default, hybrid H] becomes [default], and a
                    // list with no default card becomes empty.
                    CopyOnWriteArrayList<JSONObject> defaultCard = new CopyOnWriteArrayList<>();
                    for (JSONObject jsonObject : cards2x2) {
                        if ("default".equals(jsonObject.optString("widget_type"))) {
                            defaultCard.add(jsonObject);
                            break;
                        }
                    }
                    cards2x2.clear();
                    cards2x2.addAll(defaultCard);

                    CopyOnWriteArrayList<JSONObject> defaultCardAtomic = new CopyOnWriteArrayList<>();
                    for (JSONObject jsonObject : cards4x2) {
                        if ("default".equals(jsonObject.optString("widget_type"))) {
                            defaultCardAtomic.add(jsonObject);
                            break;
                        }
                    }
                    cards4x2.clear();
                    cards4x2.addAll(defaultCardAtomic);

                    // Both sizes are notified because both lists were rewritten; listeners get
                    // onCardUpdate with the live list, not onUpdatePager.
                    notifyCardUpdate(TYPE_1);
                    notifyCardUpdate(TYPE_2);
                }
            });
        }

        @Override
        public void onServiceUnbind(Set<String> pkgNames) {

        }

        @Override
        public void onServiceDeath() {

        }

        @Override
        public void onCardDataChanged(String pkg, String cardName) {

        }

        @Override
        public void onServiceConnected(CardV8Service service) {

        }
    };

    /**
     * Registers the shared serviceCallback once per instance; destroy removes it again, so a later
     * init can register it once more.
     */
    private AtomicCardManager(Context context) {
        appContext = context;
        ProxyServiceFactory.getInstance().addServiceCallback(serviceCallback);
    }

    /**
     * Does nothing while an instance exists or when the context is null, so repeated calls are
     * harmless. On UPSIDE_DOWN_CAKE and later, runtime receivers must declare an export flag, and
     * RECEIVER_EXPORTED lets broadcasts from other apps reach onReceive.
     */
    public static void init(Context context) {
        if (instance == null && context != null) {
            Logger.debug(TAG, "AtomicCardData, checkInstance");
            instance = new AtomicCardManager(context);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.appwidget.action.ACTION_ATOMIC_CARD_DISABLED");
            intentFilter.addAction("android.appwidget.action.ACTION_DELETE_CP_CARD");
            intentFilter.addAction("android.appwidget.action.ACTION_ADD_CARD_TO_ATOMIC_WIDGET");
            intentFilter.addAction("android.appwidget.action.ACTION_REMOVE_CARD_FROM_ATOMIC_WIDGET");
            intentFilter.addAction("android.appwidget.action.ACTION_REORDER_CARD");
            intentFilter.addAction("android.appwidget.action.ACTION_UPDATE_CARD_FROM_ATOMIC_WIDGET");
            intentFilter.addAction(HYBRID_CARD_UPDATE); //对接运营平台
            intentFilter.addAction("android.appwidget.action.ACTION_DELETE_ALL_CARD");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.registerReceiver(instance, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(instance, intentFilter);
            }
            // An engine update tears everything down through destroy. This listener replaces
            // whatever listener CardClient held, and destroy later sets it to null.
            CardClient.getInstance().setEngineStatusListener(new EngineStatusListener() {
                @Override
                public void onEngineUpdated() {
                    destroy();
                }

                @Override
                public void onSdkDisabled() {

                }

                @Override
                public void onSdkEnabled() {

                }
            });
        }
    }

    /**
     * Returns null before init and after destroy, so callers must check the result.
     */
    public static AtomicCardManager getInstance() {
        return instance;
    }

    /**
     * Builds a fresh list in a fixed order: up to six cp cards tagged "cp" with their widget_key,
     * then one untagged default placeholder, then hybrid cards. For example,
     * {"cp":[a,b],"hybrid":[h]} yields [a, b, default, h]. The stored list is replaced and
     * listeners get onUpdatePager only when compareCards reports a difference.
     */
    public void initCards(int type, String response) {
        try {
            Logger.debug(TAG, "initCards cardsInfo : " + response);

            CopyOnWriteArrayList<JSONObject> newCards = new CopyOnWriteArrayList<>();

            JSONObject result = new JSONObject(response);
            if (result.has("cp")) {
                JSONArray cpCards = result.optJSONArray("cp");
                if (cpCards != null && cpCards.length() > 0) {
                    // Entries after the sixth are ignored. A non-object element makes
                    // getJSONObject throw, and the catch below then leaves the stored list
                    // unchanged.
                    for (int i = 0; i < Math.min(cpCards.length(), 6); i++) {
                        JSONObject card = cpCards.getJSONObject(i);
                        if (card != null) {
                            String widget_key = buildWidgetKey(card, type);
                            card.put("widget_type", "cp");
                            card.put("widget_key", widget_key);
                            Logger.debug(TAG, "AtomicCardData, initView addCard cp WIDGET_KAY : " + widget_key + " type : " + type);
                            newCards.add(card);
                        }
                    }
                }
            }

            //没有添加过卡片的适配
            JSONObject defCard = new JSONObject();
            defCard.put("widget_type", "default");
            Logger.debug(TAG, "AtomicCardData : init addCard def " + " type : " + type);
            // The placeholder has no rpkName or rpkCardPath, so it never matches a cp card's key
            // in the duplicate checks.
            newCards.add(defCard);
            if (result.has("hybrid")) {
                JSONArray hybridCards = result.optJSONArray("hybrid");
                // newCards holds no hybrid cards yet, so the removal inside addHybridCards finds
                // nothing, and only hybrids whose key clashes with a cp card are skipped.
                addHybridCards(type, hybridCards, newCards);
            }
            CopyOnWriteArrayList<JSONObject> oldCards = getCards(type);
            // The stored list is cleared and refilled rather than swapped, so references already
            // handed out by getCards keep pointing at the current data.
            if (compareCards(type, newCards, oldCards)) {
                oldCards.clear();
                oldCards.addAll(newCards);
                notifyUpdatePager(type);
            }
        } catch (Exception e) {
            //数据意外，保持现状
            Logger.error(TAG, "initView error :" + e);
        }
        // Sits outside the try, so the observer is registered on the first call even when the
        // response fails to parse; it needs appContext, so init must have run.
        if (deskLayoutObserver == null) {
            deskLayoutObserver = new DeskLayoutObserver(new Handler(Looper.getMainLooper()));
            deskLayoutObserver.register();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The disabled action is checked before the type extra, so it tears down both sizes at
        // once regardless of type.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        Logger.debug(TAG, "onReceive action : " + intent.getAction());
        if ("android.appwidget.action.ACTION_ATOMIC_CARD_DISABLED".equals(intent.getAction())) {
            //如果所有的原子工具卡均被移除, bound中所有卡片状态不变，重置列表
            destroy();
            return;
        }
        // A missing type extra yields -100, which fails the range check, so every other action
        // needs an explicit type of 1 or 2.
        int type = intent.getIntExtra("type", -100);
        if (type != TYPE_1 && type != TYPE_2) {
            return;
        }
        String action = intent.getAction();
        Logger.debug(TAG, "AtomicCardData, CardManager action onReceive :" + action + " type : " + type);
        try {
            if ("android.appwidget.action.ACTION_ADD_CARD_TO_ATOMIC_WIDGET".equals(action)) {
                String newCardInfo = intent.getStringExtra("cardInfo");
                Logger.debug(TAG, "add card :" + newCardInfo);
                // An empty or missing cardInfo is ignored without any listener call.
                if (!TextUtils.isEmpty(newCardInfo)) {
                    addCard(type, newCardInfo);
                }
            } else if ("android.appwidget.action.ACTION_REMOVE_CARD_FROM_ATOMIC_WIDGET".equals(action)) {
                String removeInfo = intent.getStringExtra("remove_data");
                Logger.debug(TAG, "remove card :" + removeInfo);
                // A null remove_data makes the JSON parse in removeCard throw; removeCard catches
                // it and skips notification.
                removeCard(type, removeInfo);
            } else if ("android.appwidget.action.ACTION_REORDER_CARD".equals(action)) {
                String newOrder = intent.getStringExtra("newOrder");
                Logger.debug(TAG, "reOrder  :" + newOrder);
                notifyReOrder(type, newOrder);
            } else if ("android.appwidget.action.ACTION_UPDATE_CARD_FROM_ATOMIC_WIDGET".equals(action)) {
                Logger.debug(TAG, "update card status ");
                String data = intent.getStringExtra("data");
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // Status updates replace matching cards in the live list and finish with
                // onUpdatePager.
                updateCardStatus(data, type, getCards(type));
            } else if ("android.appwidget.action.ACTION_DELETE_CP_CARD".equals(action)) {
                // Removes only the cp cards, keeping the default and hybrid entries, and then
                // sends the remaining list to onUpdatePager.
                removeAllCpCards(type, getCards(type));
                notifyUpdatePager(type);
            } else if (HYBRID_CARD_UPDATE.equals(action)) {
                // A true hybrid_card_type replaces all hybrid cards with the "hybrid" array from
                // the data extra; false removes them all. A parse failure in the true branch jumps
                // to the catch and skips notifyCardUpdate.
                boolean open = intent.getBooleanExtra("hybrid_card_type", false);
                Logger.debug(TAG, "AtomicCardData, updateHybridCards open = " + open + " type : " + type);
                if (open) {
                    JSONArray newCards = new JSONObject(intent.getStringExtra("data")).getJSONArray("hybrid");
                    addHybridCards(type, newCards, getCards(type));
                } else {
                    //关闭状态，全部删除
                    removeHybridCards(type, (String) null, getCards(type));
                }
                notifyCardUpdate(type);
            } else if ("android.appwidget.action.ACTION_DELETE_ALL_CARD".equals(action)) {
                // The list is emptied, default placeholder included, so listeners receive an empty
                // copy until initCards runs again.
                getCards(type).clear();
                notifyUpdatePager(type);
            }
        } catch (Throwable throwable) {
            Logger.error(TAG, "remove card error :" + throwable);
        }
    }

    /**
     * 接收原子工具卡的服务更新
     */
    private void updateCardStatus(String response, int type, CopyOnWriteArrayList<JSONObject> cards) {
        // The response is a JSON array of cards. Each card replaces the stored card with the same
        // key at the same index, taking over the stored widget_type so its cp or hybrid
        // classification survives. Cards with no match are ignored, and listeners are notified
        // even when parsing fails.
        try {
            JSONArray cpCards = new JSONArray(response);
            for (int i = 0; i < cpCards.length(); i++) {
                JSONObject card = cpCards.optJSONObject(i);
                String widget_key = buildWidgetKey(card, type);
                Logger.debug(TAG, "updateCardStatus new data : " + widget_key);
                int index = -1;
                for (int j = 0; j < cards.size(); j++) {
                    JSONObject tempCard = cards.get(j);
                    String tempKey = buildWidgetKey(tempCard, type);
                    // Only the first match is replaced, because the inner loop breaks after it.
                    if (tempKey.equals(widget_key)) {
                        index = j;
                        card.put("widget_type", tempCard.optString("widget_type"));
                        cards.set(index, card);
                        Logger.debug(TAG, "card status change : " + widget_key);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateCardStatus error : " + e);
        }
        notifyUpdatePager(type);
    }

    /**
     * A null or empty array returns at once and leaves the existing hybrids in place. Otherwise
     * every hybrid is removed first, then up to three new ones are appended to the end, and an
     * entry is skipped when its key is already in the list. For example, with [cp A, default] and
     * result [A, H1, H2, H3], indices 0 to 2 are read, A is skipped, and H1 and H2 are appended.
     */
    private void addHybridCards(int type, JSONArray result, CopyOnWriteArrayList<JSONObject> cards) {
        if (result != null && result.length() > 0) {
            Logger.debug(TAG, "addHybridCards cards size = " + result.length() + " type : " + type);
            removeHybridCards(type, (String) null, cards);//把所有的hybrid卡片先删除
            for (int i = 0; i < Math.min(result.length(), 3); i++) {
                try {
                    JSONObject hybridCard = result.getJSONObject(i);
                    if (hybridCard != null) {
                        String widget_key = buildWidgetKey(hybridCard, type);
                        boolean isExist = false;
                        for (JSONObject card : cards) {
                            String originKey = buildWidgetKey(card, type);
                            if (originKey.equals(widget_key)) {
                                isExist = true;
                                Logger.debug(TAG, "addHybridCards exist widgetKey : " + widget_key);
                                break;
                            }
                        }
                        if (!isExist) {
                            hybridCard.put("widget_type", "hybrid");
                            hybridCard.put("widget_key", widget_key);
                            Logger.debug(TAG, "AtomicCardData, 运营卡片 : " + widget_key + " type : " + type);
                            cards.add(hybridCard);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "addHybridCards error :" + e);
                }
            }
        }
    }

    /**
     * A null or empty key removes every hybrid card; otherwise only the hybrid whose key equals it
     * is removed. Cards of other widget types are never touched.
     */
    private void removeHybridCards(int type, String key, CopyOnWriteArrayList<JSONObject> cards) {
        Logger.debug(TAG, "AtomicCardData, removeHybridCards " + key + " type : " + type);
        List<JSONObject> removeCards = new ArrayList<>();
        for (JSONObject card : cards) {
            String widget_key = buildWidgetKey(card, type);
            if ("hybrid".equals(card.optString("widget_type"))) {
                //要删除只有两种情况，全删和删除单个
                if (TextUtils.isEmpty(key) || widget_key.equals(key)) {
                    Logger.debug(TAG, "AtomicCardData, hybrid card removed : " + widget_key + " type : " + type);
                    removeCards.add(card);
                }
            }
        }
        // Matches are collected first and removed afterwards, so the scan runs over a list that is
        // not changing underneath it.
        if (removeCards.size() > 0) {
            Logger.debug(TAG, "AtomicCardData, remove size " + removeCards.size() + " type : " + type);
            for (JSONObject card : removeCards) {
                cards.remove(card);
            }
        }
    }

    private void removeAllCpCards(int type, CopyOnWriteArrayList<JSONObject> cards) {
        Logger.debug(TAG, "AtomicCardData, removeAllCpCards " + " type : " + type);
        // Removing inside the loop works because the copy-on-write iterator keeps walking its
        // original snapshot.
        for (JSONObject card : cards) {
            if ("cp".equals(card.optString("widget_type"))) {
                cards.remove(card);
            }
        }
    }

    //用户操作某个开发者的A卡片
    public void addCard(int type, String cardInfo) {
        // Returns an error card to AtomicWidgetManager instead of adding when the list already
        // holds six cp cards (code 12) or a cp card with the same key (code 11). The error card
        // carries rpkName, rpkCardPath and the type as cardSize. Hybrid and default cards do not
        // count toward either check.
        try {
            CopyOnWriteArrayList<JSONObject> cards = getCards(type);
            int mCpCardCount = countCpCards(cards);
            Logger.debug(TAG, "addCard : " + cardInfo);
            Logger.debug(TAG, "AtomicCardData, addCard size : " + cards.size() + " mCpCardCount : " + mCpCardCount + " type : " + type);
            JSONObject obj = new JSONObject(cardInfo);
            String widgetKey = buildWidgetKey(obj, type);
            String rpkName = obj.optString("rpkName");
            String rpkCardPath = obj.optString("rpkCardPath");
            // The count check runs before the duplicate check, so a duplicate added to a full list
            // is reported with code 12, not 11.
            if (mCpCardCount >= 6) {
                //超出最大数量限制
                Logger.debug(TAG, "AtomicCardData, addCard err size :" + mCpCardCount + " type : " + type);
                JSONObject errorCard = new JSONObject();
                errorCard.put("rpkName", rpkName);
                errorCard.put("rpkCardPath", rpkCardPath);
                errorCard.put("cardSize", type);
                errorCard.put("code", 12);
                AtomicWidgetManager.getInstance(appContext).addCard(errorCard);
                return;
            }
            for (JSONObject card : cards) {
                String originKey = buildWidgetKey(card, type);
                String atomicType = card.optString("widget_type");
                if ("cp".equals(atomicType)) {
                    //cp卡不重复
                    if (widgetKey.equals(originKey)) {
                        Logger.debug(TAG, "AtomicCardData, addCard repeat err : " + widgetKey + " type : " + type);
                        JSONObject errorCard = new JSONObject();
                        errorCard.put("rpkName", rpkName);
                        errorCard.put("rpkCardPath", rpkCardPath);
                        errorCard.put("cardSize", type);
                        errorCard.put("code", 11);
                        AtomicWidgetManager.getInstance(appContext).addCard(errorCard);
                        return;
                    }
                }
            }
            widgetKey = buildWidgetKey(obj, type);
            // A hybrid card with the same key is dropped so the key appears only once, now as a cp
            // card.
            removeHybridCards(type, widgetKey, cards);//冲突了
            obj.put("widget_type", "cp");
            obj.put("widget_key", widgetKey);
            Logger.debug(TAG, "AtomicCardData, addCard : " + widgetKey + " type : " + type);
            // The newest cp card goes to index 0, ahead of the default and hybrid cards.
            cards.add(0, obj);//插到最前面
            for (AtomicCardListener listener : getListeners(type)) {
                // Listeners receive the live shared list rather than the copy that
                // notifyUpdatePager sends.
                listener.onAddCard(cards);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "notifyAddCard", e);
        }

    }

    //用户操作某个开发者的R卡片
    public void removeCard(int type, String cardInfo) {
        // Removes the first card whose key matches, whatever its widget type, and notifies
        // listeners even when nothing matched. Malformed JSON skips the notification.
        CopyOnWriteArrayList<JSONObject> cards = getCards(type);
        try {
            Logger.debug(TAG, "AtomicCardData, removeCard before size = " + cards.size() + " type : " + type);
            JSONObject obj = new JSONObject(cardInfo);
            String widgetKey = buildWidgetKey(obj, type);
            for (JSONObject card : cards) {
                String originKey = buildWidgetKey(card, type);
                if (widgetKey.equals(originKey)) {
                    Logger.debug(TAG, "AtomicCardData, card removed : " + widgetKey + " type : " + type);
                    cards.remove(card);
                    break;
                }
            }
            Logger.debug(TAG, "AtomicCardData, end size " + cards.size() + " type : " + type);
            for (AtomicCardListener listener : getListeners(type)) {
                listener.onRemoveCard(cards);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the live list to each listener; a type outside 1 and 2 gets a new empty list on every
     * call.
     */
    public static void notifyCardUpdate(int type) {
        for (AtomicCardListener listener : getListeners(type)) {
            listener.onCardUpdate(getCards(type));
        }
    }

    /**
     * Returns true when the lists differ: in size, in key at the same index, or in the "status"
     * value (optInt, 0 when absent). Any exception also counts as a difference. Order matters, so
     * the same cards reordered count as changed. For example, [A status 1, default] against [A
     * status 2, default] returns true at index 0.
     */
    public boolean compareCards(int type, CopyOnWriteArrayList<JSONObject> from, CopyOnWriteArrayList<JSONObject> to) {
        Logger.debug(TAG, "compareCards from :" + from + " , to : " + to);
        try {
            if (from.size() != to.size()) {
                Logger.debug(TAG, "from.size() " + from.size() + " to.size() " + to.size() + " type : " + type);
                return true;
            }
            for (int i = 0; i < from.size(); i++) {
                String fromKey = buildWidgetKey(from.get(i), type);
                String toKey = buildWidgetKey(to.get(i), type);
                Logger.debug(TAG, "compareCards key1 " + fromKey);
                Logger.debug(TAG, "compareCards key2 " + toKey);
                if (!fromKey.equals(toKey)) {
                    Logger.debug(TAG, "key equals false type : " + type + " index : " + i);
                    return true;
                }
                int fromStatus = from.get(i).optInt("status");
                int toStatus = to.get(i).optInt("status");
                if (fromStatus != toStatus) {
                    Logger.debug(TAG, "status equals false, key :" + fromKey + ", oldStatus : " + fromStatus + " newStatus : " + toStatus);
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Sends one listener a private copy of the list, with deskLayoutChanged false; a null listener
     * is ignored.
     */
    public void updatePage(int type, AtomicCardListener listener) {
        Logger.debug(TAG, "updatePage type : " + type);
        if (listener != null) {
            CopyOnWriteArrayList<JSONObject> temp = new CopyOnWriteArrayList<>();
            temp.addAll(getCards(type));
            listener.onUpdatePager(temp, false);
        }
    }

    public void notifyUpdatePager(int type) {
        Logger.debug(TAG, "notifyUpdatePager type : " + type);
        // One copy is shared by all listeners, so they see the same list, and changes to the
        // stored list after this point do not reach them.
        CopyOnWriteArrayList<JSONObject> temp = new CopyOnWriteArrayList<>();
        temp.addAll(getCards(type));
        for (AtomicCardListener listener : getListeners(type)) {
            listener.onUpdatePager(temp, false);
        }
    }

    /**
     * Walks the echo list from last to first and moves each matching card to the front, so the
     * cards end up in echo order, followed by the unmatched cards in their previous order. For
     * example, [A, B, C] with echo [C, A] becomes [A, B, C] after A and then [C, A, B] after C.
     */
    public void notifyReOrder(int type, String reOrderStr) {
        Logger.debug(TAG, "notifyReOrder data " + reOrderStr + " type : " + type);
        try {
            JSONArray echoList = new JSONArray(reOrderStr);
            CopyOnWriteArrayList<JSONObject> datas = getCards(type);
            CopyOnWriteArrayList<JSONObject> temp = new CopyOnWriteArrayList<>();
            temp.addAll(datas);
            boolean changed = false;
            for (int m = echoList.length() - 1; m >= 0; m--) {
                JSONObject echo = echoList.getJSONObject(m);
                String key = echo.optString("widget_key");
                Logger.debug(TAG, "echoList key :" + key);
                for (int i = 0; i < temp.size(); i++) {
                    JSONObject card = temp.get(i);
                    Logger.debug(TAG, "carddatas key :" + card.optString("widget_key"));
                    // Cards are matched on their stored widget_key field rather than a rebuilt
                    // key, so a card without that field, such as the default placeholder, keeps
                    // its relative position.
                    if (card == null || !card.has("widget_key")) {
                        continue;
                    }
                    if (key.equals(card.optString("widget_key"))) {
                        Logger.debug(TAG, "echoList exchage :" + card);
                        temp.remove(i);
                        temp.add(0, card);
                        changed = true;
                    }
                }
            }

            // changed becomes true on any match, even one that leaves the order the same, so
            // listeners are notified whenever at least one key matched.
            if (changed) {
                datas.clear();
                datas.addAll(temp);
                notifyCardUpdate(type);
            } else {
                Logger.warn(TAG, "reOrder no change ");
            }
        } catch (Exception e) {
            Logger.error(TAG, "reOrder Exception :" + e);
        }
    }

    /**
     * The set ignores a listener that is already registered, and any type other than TYPE_2 maps
     * to the 2x2 set.
     */
    public void addCallback(int type, AtomicCardListener listener) {
        Logger.debug(TAG, "addCallback " + listener);
        getListeners(type).add(listener);
    }

    public void removeCallback(int type, AtomicCardListener listener) {
        Logger.debug(TAG, "removeCallback " + listener);
        getListeners(type).remove(listener);
    }

    // Key identifying a card: rpkName_rpkCardPath_type
    private String buildWidgetKey(JSONObject card, int type) {
        // The type is part of the key, so the same card in the two sizes gives two different keys.
        // Callers rebuild the key from the card fields instead of reading the stored widget_key.
        return card.optString("rpkName") + "_" + card.optString("rpkCardPath") + "_" + type;
    }

    /**
     * Counts only entries tagged "cp"; a card whose check throws is logged and left out of the
     * count.
     */
    private int countCpCards(CopyOnWriteArrayList<JSONObject> cards) {
        int cpCardCount = 0;
        for (int i = 0; i < cards.size(); i++) {
            JSONObject card = cards.get(i);
            try {
                if (card.has("widget_type")) {
                    String widget_type = card.getString("widget_type");
                    if ("cp".equals(widget_type)) {
                        cpCardCount++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn(TAG, "readCpCardCount", e);
            }
        }
        return cpCardCount;
    }

    /**
     * Returns the live shared list, so callers that change it change the stored state. For other
     * types the fresh list is thrown away, so changes made to it are lost.
     */
    public static CopyOnWriteArrayList<JSONObject> getCards(int type) {
        if (type == TYPE_1) {
            return cards2x2;
        } else if (type == TYPE_2) {
            return cards4x2;
        } else {
            return new CopyOnWriteArrayList<>();
        }
    }

    private static Set<AtomicCardListener> getListeners(int type) {
        if (type == TYPE_1) {
            return listeners2x2;
        } else if (type == TYPE_2) {
            return listeners4x2;
        } else {
            return listeners2x2;
        }
    }

    /**
     * Unregisters the receiver through appContext before appContext is nulled, then clears both
     * lists and both listener sets, so listeners must register again after a new init.
     */
    private static void destroy() {
        Logger.debug(TAG, "destroy");
        ProxyServiceFactory.getInstance().removeServiceCallback(serviceCallback);
        CardClient.getInstance().setEngineStatusListener(null);//没有就不管它
        appContext.unregisterReceiver(instance);
        if (deskLayoutObserver != null) {
            deskLayoutObserver.unregister();
            deskLayoutObserver = null;
        }
        listeners4x2.clear();
        listeners2x2.clear();
        cards4x2.clear();
        cards2x2.clear();
        instance = null;
        appContext = null;
    }


    /**
     * onAddCard, onRemoveCard and onCardUpdate receive the live list, while onUpdatePager receives
     * a copy; deskLayoutChanged is true only when DeskLayoutObserver sends the call.
     */
    public interface AtomicCardListener {
        void onAddCard(CopyOnWriteArrayList<JSONObject> newCardData);

        void onRemoveCard(CopyOnWriteArrayList<JSONObject> newCardData);

        void onUpdatePager(CopyOnWriteArrayList<JSONObject> cardData, boolean deskLayoutChanged);

        void onCardUpdate(CopyOnWriteArrayList<JSONObject> cards);
    }

    /**
     * Watches the "current_desktop_layout" system setting through appContext, so register and
     * unregister need init to have run. The false flag means changes to descendant URIs are not
     * reported.
     */
    static class DeskLayoutObserver extends ContentObserver {

        DeskLayoutObserver(Handler handler) {
            super(handler);
        }

        void register() {
            appContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("current_desktop_layout"),
                    false, this);
        }

        void unregister() {
            appContext.getContentResolver().unregisterContentObserver(this);
        }

        /**
         * Notifies only the TYPE_1 (2x2) listeners, each with a copy of the list and
         * deskLayoutChanged set to true; the 4x2 listeners are not told about layout changes.
         */
        @Override
        public void onChange(boolean selfChange) {
            Logger.info(TAG, "desk_layout change");
            CopyOnWriteArrayList<JSONObject> temp = new CopyOnWriteArrayList<>();
            temp.addAll(AtomicCardManager.getCards(AtomicCardManager.TYPE_1));
            for (AtomicCardListener listener : getListeners(TYPE_1)) {
                listener.onUpdatePager(temp, true);
            }
        }
    }
}
