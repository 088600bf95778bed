/*
 * Keeps card engine settings read from a content provider row and refreshes them at most once per
 * calendar day. Callers invoke refreshConfig, which queues a background query on TaskExecutor. The
 * query reads one JSON string, and parseConfig copies the settings it finds into volatile fields
 * that the getters read from any thread. Until a config has been parsed, request blocking and host
 * install both read as true and the blacklist reads as null.
 */
package org.brivirel.vcard.runtime;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.common.executors.TaskExecutor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardConfigManager {

    private static final Uri DATA_URI = Uri.parse("content://com.vivo.hybrid.hybridData/datas");

    private volatile boolean cardRequestBlock = true;

    private volatile boolean cardSupportHostInstall = true;

    /**
     * Replaced on every parse, so a settings object without this key leaves it null.
     */
    private volatile JSONArray routerCardAppBlacklist;

    /**
     * Wall-clock millis of the last queued refresh; -1 means none yet, which forces the first
     * refreshConfig call to query.
     */
    private volatile long lastUpdateTime = -1;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static CardConfigManager getInstance() {
        return ConfigManagerHolder.instance;
    }

    public void refreshConfig(final Context context) {
        if (lastUpdateTime < 0 || !isSameDay(lastUpdateTime)) {
            TaskExecutor.getInstance().execute(
                () -> initConfig(context)
            );
            // Stamped when the task is queued, not when it finishes, so a query that fails or
            // finds no row is not retried until the date changes.
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    private void initConfig(Context context) {
        queryEngineConfig(context);
        CardLogger.i("CardConfigManager", "initConfig");
    }

    private void queryEngineConfig(Context context) {
        Cursor cursor = null;
        try {
            // Asks for rows whose dataKey equals engineConfig; only the first row's data column is
            // used, and any exception is logged and leaves the current values in place.
            cursor = context.getContentResolver().query(DATA_URI,
                null, "dataKey=?", new String[] {"engineConfig"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String config = cursor.getString(cursor.getColumnIndex("data"));
                parseConfig(config);
            }
        } catch (Exception e) {
            CardLogger.d("CardConfigManager", "initRequestBlockConfig error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void parseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(config);
        } catch (JSONException e) {
            return;
        }
        if (!jsonObject.has("settings")) {
            return;
        }
        JSONObject settings = jsonObject.optJSONObject("settings");
        if (settings == null) {
            return;
        }

        // optBoolean gives false for a value that is neither a boolean nor a true/false string, so
        // a key that is present but malformed turns blocking off.
        if (settings.has("cardRequestBlock")) {
            Boolean isRequest = settings.optBoolean("cardRequestBlock");
            if (isRequest != null) {
                cardRequestBlock = isRequest.booleanValue();
            }
        }

        this.routerCardAppBlacklist = settings.optJSONArray("routerCardAppBlacklist");

        if (settings.has("cardSupportHostInstall")) {
            Boolean support = settings.optBoolean("cardSupportHostInstall");
            if (support != null) {
                cardSupportHostInstall = support.booleanValue();
                CardLogger.d("CardConfigManager", "parseConfig  mIsSupportHostInstall:" + cardSupportHostInstall);
            }
        }
    }

    public boolean isCardRequestBlock() {
        return cardRequestBlock;
    }

    public boolean isCardSupportHostInstall() {
        return cardSupportHostInstall;
    }

    public JSONArray getRouterCardAppBlacklist() {
        return routerCardAppBlacklist;
    }

    private boolean isSameDay(long lastTime) {
        try {
            Date lastDate = new Date(lastTime);
            String lastDateString = dateFormat.format(lastDate);
            Date currentDate = new Date(System.currentTimeMillis());
            String currentDateString = dateFormat.format(currentDate);

            // Compares yyyy-MM-dd strings in the formatter's time zone: 23:59 and 00:01 of the
            // next day differ, so a refresh runs two minutes later, while 00:01 and 23:59 of one
            // day match.
            if (currentDateString.equals(lastDateString)) {
                return true;
            }
        } catch (Exception e) {
            CardLogger.d("CardConfigManager", e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily and only once.
     */
    private static class ConfigManagerHolder {
        public static final CardConfigManager instance = new CardConfigManager();
    }
}
