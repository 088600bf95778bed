package org.brivirel.vcard.stat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.card.api.StatisticsListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.statistics.StatisticsManager;

/**
 * The card engine's events (creation, install, errors, page life, clicks). Each event goes to the
 * log with its parameters (no data reporting service here); clicks also go to the host's
 * StatisticsListener. The first render of a card path is told once, until clearRecord of an
 * engine key ("pkg_vivo_card_host:path") with that path.
 */
public class CardStatistics {
    private static final String TAG = "CardStatistics";
    private static final String CATEGORY = "card";

    private final Map<String, Boolean> firstRenders = new ConcurrentHashMap<>();

    private static class Holder {
        static final CardStatistics INSTANCE = new CardStatistics();
    }

    public static CardStatistics getInstance() {
        return Holder.INSTANCE;
    }

    private void onEvent(String eventId, Map<String, String> params) {
        CardLogger.info(TAG, CATEGORY + " " + eventId + " " + params);
    }

    private static Map<String, String> cardParams(CardInfo cardInfo) {
        Map<String, String> params = new HashMap<>();
        if (cardInfo != null) {
            params.put("card_name", cardInfo.getName());
            params.put("card_path", cardInfo.getPath());
            params.put("card_version", String.valueOf(cardInfo.getVersionCode()));
        }
        return params;
    }

    private static Map<String, String> pageParams(String pkg, String page) {
        Map<String, String> params = new HashMap<>();
        params.put("app_package", pkg);
        params.put("page", page);
        return params;
    }

    public void recordCreateCard(String hostId, int hostVersion, String uri) {
        recordCreateCard(hostId, hostVersion, uri, "1");
    }

    public void recordCreateCard(String hostId, int hostVersion, String uri, String createType) {
        Map<String, String> params = new HashMap<>();
        params.put("card_host", hostId);
        params.put("host_version", String.valueOf(hostVersion));
        params.put("card_url", uri);
        params.put("create_type", createType);
        onEvent("create_card", params);
    }

    /** A card loaded again (type "2" a reload) for its host. */
    public void recordCardLoad(String hostId, int hostVersion, String cardData, String loadType) {
        Map<String, String> params = new HashMap<>();
        params.put("card_host", hostId);
        params.put("host_version", String.valueOf(hostVersion));
        params.put("card_data", cardData);
        params.put("load_type", loadType);
        onEvent("card_load", params);
    }

    public void recordCreateFailed(String hostId, String uri, int errorCode, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("card_host", hostId);
        params.put("card_url", uri);
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_msg", message);
        onEvent("create_card_failed", params);
    }

    public void recordIllegalBind(String hostId) {
        Map<String, String> params = new HashMap<>();
        params.put("card_host", hostId);
        onEvent("illegal_bind", params);
    }

    public void recordCardEvent(String hostId, String cardData, int eventType, Map<String, String> keyStatus) {
        Map<String, String> params = new HashMap<>();
        if (keyStatus != null) {
            params.putAll(keyStatus);
        }
        params.put("card_host", hostId);
        params.put("card_data", cardData);
        params.put("event_type", String.valueOf(eventType));
        onEvent("card_event", params);
    }

    public void record(CardInfo cardInfo, String key, String value) {
        Map<String, String> params = cardParams(cardInfo);
        params.put(key, value);
        onEvent("card_" + key, params);
    }

    public void record(String pkg, Map<String, String> attrs, String eventId) {
        Map<String, String> params = new HashMap<>();
        if (attrs != null) {
            params.putAll(attrs);
        }
        params.put("app_package", pkg);
        onEvent(eventId, params);
    }

    public void record(String engineKey, String eventId, int type, Map<String, Object> attrs) {
        Map<String, String> params = new HashMap<>();
        if (attrs != null) {
            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        params.put("engine_key", engineKey);
        params.put("type", String.valueOf(type));
        onEvent(eventId, params);
    }

    public void recordError(String errorType, Exception e) {
        recordError(null, errorType, e);
    }

    public void recordError(CardInfo cardInfo, String errorType, Exception e) {
        Map<String, String> params = cardParams(cardInfo);
        params.put("error_type", errorType);
        if (e != null) {
            params.put("error_msg", e.toString());
        }
        onEvent("card_error", params);
    }

    public void recordException(String exceptionType, Exception e) {
        recordException(null, exceptionType, e);
    }

    public void recordException(CardInfo cardInfo, String exceptionType, Exception e) {
        Map<String, String> params = cardParams(cardInfo);
        params.put("exception_type", exceptionType);
        if (e != null) {
            params.put("exception", e.toString());
        }
        onEvent("card_exception", params);
    }

    public void recordCardRefreshError() {
        onEvent("card_refresh_error", new HashMap<>());
    }

    /**
     * The statistics of a card install (card_host, card_path, result_code ...).
     */
    public void report(Map<String, String> card) {
        onEvent("card_install", card);
    }

    public void reportCardInstall(Map<String, String> params) {
        report(params);
    }

    public void recordCardShow(CardInfo cardInfo) {
        onEvent("card_show", cardParams(cardInfo));
    }

    public void recordUseDuration(CardInfo cardInfo, long duration) {
        Map<String, String> params = cardParams(cardInfo);
        params.put("duration", String.valueOf(duration));
        onEvent("card_use_duration", params);
    }

    /**
     * Told once per engine key until clearRecord(engineKey).
     */
    public void recordFirstRender(CardInfo cardInfo, long installWaitTime) {
        String key = cardInfo == null ? "" : cardInfo.getPath();
        if (firstRenders.put(key, Boolean.TRUE) != null) {
            return;
        }
        Map<String, String> params = cardParams(cardInfo);
        params.put("install_wait_time", String.valueOf(installWaitTime));
        onEvent("card_first_render", params);
    }

    public void clearRecord(String engineKey) {
        if (TextUtils.isEmpty(engineKey)) {
            return;
        }
        for (String key : firstRenders.keySet()) {
            if (engineKey.endsWith(":" + key)) {
                firstRenders.remove(key);
            }
        }
    }

    public void recordClickEvent(CardInfo cardInfo, String componentId, String clickParams) {
        Map<String, String> params = cardParams(cardInfo);
        params.put("component_id", componentId);
        params.put("params", clickParams);
        onEvent("card_click", params);
        StatisticsListener listener = StatisticsManager.getStatisticsListener();
        if (listener != null) {
            listener.onClickEvent(cardInfo == null ? null : cardInfo.getPath(), componentId, clickParams);
        }
    }

    public void recordAppCreate(String pkg) {
        onEvent("app_create", pageParams(pkg, null));
    }

    public void recordSessionStart(String pkg) {
        onEvent("session_start", pageParams(pkg, null));
    }

    public void recordPageLoad(String pkg, String page) {
        onEvent("page_load", pageParams(pkg, page));
    }

    public void recordPageRestore(String pkg, String page) {
        onEvent("page_restore", pageParams(pkg, page));
    }

    public void recordPageRecreate(String pkg, String page) {
        onEvent("page_recreate", pageParams(pkg, page));
    }

    public void recordPageRendered(String pkg, String page) {
        onEvent("page_rendered", pageParams(pkg, page));
    }

    public void recordPageLoadStart(String pkg, String page) {
        onEvent("page_load_start", pageParams(pkg, page));
    }

    public void recordPageLoadEnd(String pkg, String page) {
        onEvent("page_load_end", pageParams(pkg, page));
    }

    public void recordPageViewStart(String pkg, String page, String referrer) {
        Map<String, String> params = pageParams(pkg, page);
        params.put("referrer", referrer);
        onEvent("page_view_start", params);
    }

    public void recordPageViewEnd(String pkg, String page) {
        onEvent("page_view_end", pageParams(pkg, page));
    }
}
