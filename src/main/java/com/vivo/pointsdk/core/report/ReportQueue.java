package com.vivo.pointsdk.core.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vivo.pointsdk.bean.ActionBean;
import com.vivo.pointsdk.bean.DisabledAction;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns reported events into actions for ReportExecutor, on one report thread. An event is
 * reported as the action of the same id; an action the server disabled for the current user is
 * dropped until its disable time has passed. The disabled actions are kept across starts.
 */
public class ReportQueue implements ReportStore {
    private static final String TAG = "ReportQueue";
    private static final String SP_NAME = "pointsdk_report";
    private static final String KEY_DISABLED_ACTIONS = "disabled_actions";
    private static final String KEY_TRANSMISSION_VALUE = "transmissionValue";

    private final ConcurrentHashMap<String, PendingReport> reportStates = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Long, ActionBean>>> pendingActions =
            new ConcurrentHashMap<>();
    private final Handler handler;
    private volatile Map<String, DisabledAction> disabledActions;

    public ReportQueue() {
        HandlerThread thread = new HandlerThread("Report-Thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public ConcurrentHashMap<String, PendingReport> getReportStates() {
        return reportStates;
    }

    @Override
    public ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Long, ActionBean>>> getPendingActions() {
        return pendingActions;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void reportEvent(String eventId) {
        enqueue(eventId, null, false, 1);
    }

    /**
     * A retry of the action with the count to send again.
     */
    public void reportEvent(String eventId, int count) {
        enqueue(eventId, null, true, count);
    }

    /**
     * An event with extra data; a "transmissionValue" makes it go out at once.
     */
    public void reportEvent(String eventId, Map<String, String> reportData) {
        String value = reportData == null ? null : reportData.get(KEY_TRANSMISSION_VALUE);
        enqueue(eventId, value, false, 1);
    }

    private void enqueue(final String eventId, final String transmissionValue, final boolean retry, final int count) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        handler.post(new Task() {
            @Override
            public void execute() {
                PointManager manager = PointManager.getInstance();
                String token = manager.getUserSession().getToken();
                if (isDisabled(eventId, token)) {
                    Logger.info(TAG, "action disabled by server, skip report. actionId: " + eventId);
                    return;
                }
                long now = System.currentTimeMillis();
                ActionBean action = new ActionBean(eventId, eventId, now);
                ConcurrentHashMap<String, ConcurrentHashMap<Long, ActionBean>> events = pendingActions.get(eventId);
                if (events == null) {
                    events = new ConcurrentHashMap<>();
                    pendingActions.put(eventId, events);
                }
                ConcurrentHashMap<Long, ActionBean> times = events.get(eventId);
                if (times == null) {
                    times = new ConcurrentHashMap<>();
                    events.put(eventId, times);
                }
                times.put(now, action);

                ReportSnapshot snapshot = new ReportSnapshot(manager.getOpenId(), token, retry, count);
                snapshot.getActions().put(eventId, action);
                snapshot.getPairs().put(eventId, new Pair<>(eventId, now));
                if (!TextUtils.isEmpty(transmissionValue)) {
                    snapshot.getTransmissionValues().put(eventId, transmissionValue);
                }
                manager.getPointDataCache().report(eventId, snapshot);
            }
        });
    }

    private boolean isDisabled(String actionId, String token) {
        DisabledAction disabled = getDisabledActions().get(actionId);
        return disabled != null && disabled.isDisabled()
                && TextUtils.equals(disabled.getToken(), token)
                && disabled.getDisableUntil() > System.currentTimeMillis();
    }

    /**
     * Drops everything not yet sent, as on logout.
     */
    public void clear() {
        reportStates.clear();
        pendingActions.clear();
    }

    public Map<String, DisabledAction> getDisabledActions() {
        if (disabledActions == null) {
            synchronized (this) {
                if (disabledActions == null) {
                    disabledActions = loadDisabledActions();
                }
            }
        }
        return disabledActions;
    }

    private Map<String, DisabledAction> loadDisabledActions() {
        ConcurrentHashMap<String, DisabledAction> map = new ConcurrentHashMap<>();
        Context context = PointManager.getInstance().getContext();
        if (context == null) {
            return map;
        }
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_DISABLED_ACTIONS, "");
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            Map<String, DisabledAction> stored = new Gson().fromJson(json,
                    new TypeToken<Map<String, DisabledAction>>() { }.getType());
            if (stored != null) {
                map.putAll(stored);
            }
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "load disabled actions failed.", e);
        }
        return map;
    }

    public void saveDisabledActions() {
        Context context = PointManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        String json = new Gson().toJson(getDisabledActions());
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_DISABLED_ACTIONS, json).apply();
    }
}
