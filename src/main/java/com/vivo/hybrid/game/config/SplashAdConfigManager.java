/*
 * Decides whether a game may show a splash ad, from a server-sent rule kept in a dedicated MMKV
 * store. requestConfig fetches the rule, and its parser hands the "data" object to updateConfig,
 * which rewrites the "type" and "whiteMap" keys and rebuilds the in-memory whitelist. The
 * constructor also rebuilds that whitelist once on the schedule worker, from whatever was stored
 * earlier. isSplashAdShowEnable reads the type and the whitelist. addGameSplashAdTimes keeps a
 * per-package counter in the same store, and clearExpiredType drops that counter once the stored
 * open date is no longer today.
 */
package com.vivo.hybrid.game.config;

import android.content.Context;

import com.cocos.loopj.android.http.z;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdConfigManager {
    /**
     * Shared by every caller of getCurrentDate, which locks on it because SimpleDateFormat is not
     * thread-safe.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private MMKV mmkv;
    /**
     * Maps a package name to its lowercased ad codes. updateWhiteMap replaces the whole map rather
     * than editing it, and the field is volatile so readers see the new map. It stays the initial
     * empty map until the constructor's posted rebuild runs, and it can become null from
     * parseWhiteMap.
     */
    private volatile ConcurrentHashMap<String, Set<String>> whiteMap = new ConcurrentHashMap<>();

    private static SplashAdConfigManager instance;

    private SplashAdConfigManager() {
        mmkv = MMKVUtils.getGameSplashAdConfigMMKV();
        // Because the rebuild runs off the calling thread, an early isSplashAdShowEnable call can
        // still see the empty map.
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                updateWhiteMap();
            }
        });
    }

    public static synchronized SplashAdConfigManager getInstance() {
        if (instance == null) {
            instance = new SplashAdConfigManager();
        }
        return instance;
    }

    public void updateConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        // Both keys are wiped first. A config without "type" then falls back to the default in
        // isSplashAdShowEnable, and one without "whiteMap" leaves no stored whitelist.
        clearConfig();

        if (config.has("type")) {
            try {
                int type = config.getInt("type");
                mmkv.encode("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (config.has("whiteMap")) {
            try {
                JSONObject whiteMap = config.getJSONObject("whiteMap");
                mmkv.encode("whiteMap", whiteMap.toString());
                updateWhiteMap();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Rebuilds from the now-cleared store so the in-memory whitelist matches the removal
            // above.
            updateWhiteMap();
        }
    }

    private void clearConfig() {
        mmkv.remove("type");
        mmkv.remove("whiteMap");
    }

    public int getInt(String key, int defValue) {
        return mmkv.decodeInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mmkv.decodeString(key, defValue);
    }

    public void requestConfig(Context context, Map<String, String> params) {
        // Runs inside the loader. Both paths end in updateConfig on the singleton, so the response
        // is applied as a side effect and the parsed value is always null.
        JsonResultParser parser = new JsonResultParser<Void>() {
            @Override
            public Void parseData(String jsonString) throws CryptoException, JSONException {
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.optInt("code", -1);
                // Any code other than 0, including a missing code (read as -1), is thrown as
                // CryptoException, so the loader reports failure instead of applying the data.
                if (code != 0) {
                    throw new CryptoException("code =  " + code);
                }
                return parseJsonObject(jsonObject);
            }

            @Override
            public Void parse(JSONObject json) throws JSONException {
                return parseJsonObject(json);
            }

            private Void parseJsonObject(JSONObject jsonObject) throws JSONException {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                if (jsonData == null) {
                    return null;
                }

                SplashAdConfigManager.getInstance().updateConfig(jsonData);
                return null;
            }
        };
        AutoRetryDataLoader<Void> loader = new AutoRetryDataLoader<>(context, 0);
        loader.load("https://quickgame.vivo.com.cn/api/quickgame/ad/launcher", params, parser, new DataLoader2.LoadCallback<Void>() {
            @Override
            public void onSuccess(LoadResult<Void> result) {
                LogUtils.logWarning("GameSplashAdConfigManag", "load splash ad config onSuccess");
            }

            @Override
            public void onFailure(LoadResult<Void> result) {
                LogUtils.logWtf("GameSplashAdConfigManag", "load config onFailure");
            }
        });
    }

    private void updateWhiteMap() {
        String whiteMapStr = getString("whiteMap", null);
        whiteMap = parseWhiteMap(whiteMapStr);
    }

    public boolean isSplashAdShowEnable(String packageName, String adId) {
        try {
            // Runs before the type check, so a stale per-package counter is dropped on the first
            // check of a new day.
            clearExpiredType(packageName);

            // With no stored type, the default is 3 (always show) in the ad test environment and 4
            // otherwise; 4 matches no case, so the method returns false.
            int type = getInt("type", AdManager.isAdTestEnv ? 3 : 4);
            // Only 1 (whitelist) and 3 (always) can return true; any other type falls through to
            // false.
            switch (type) {
                case 1:
                    // Example: a stored whiteMap {"com.x.game":["AD7"]} parses to {"ad7"}, so adId
                    // "Ad7" matches. A set holding "all" matches any adId, even null. A package
                    // missing from the map returns false.
                    if (whiteMap != null && whiteMap.containsKey(packageName)) {
                        Set<String> adCodes = whiteMap.get(packageName);
                        if (adCodes != null) {
                            // Codes are lowercased when parsed, so adId is lowercased too before
                            // the lookup.
                            return adCodes.contains("all")
                                    || (adId != null && adCodes.contains(adId.toLowerCase()));
                        }
                    }
                    break;
                case 3:
                    return true;
            }
        } catch (Exception e) {
            LogUtils.logError("GameSplashAdConfigManag", "isSplashAdShowEnable is Error!", e);
        }
        return false;
    }

    public void addGameSplashAdTimes(final String packageName) {
        try {
            // The read-increment-write runs on the schedule worker, so the caller does not block
            // and the count is updated later.
            ScheduleWorker.post(new Runnable() {
                @Override
                public void run() {
                    int times = getInt(packageName, 0);
                    mmkv.encode(packageName, times + 1);

                    String currentDate = getCurrentDate();
                    // One date is shared by all packages: whichever game opened last sets the day
                    // that clearExpiredType compares against.
                    mmkv.encode("gameOpenDate", currentDate);
                }
            });
        } catch (Exception e) {
            LogUtils.logError("GameSplashAdConfigManag", "addGameSplashAdTimes is Error!", e);
        }
    }

    private String getCurrentDate() {
        try {
            synchronized (dateFormat) {
                return dateFormat.format(new Date());
            }
        } catch (Exception e) {
            LogUtils.logWtf("GameSplashAdConfigManag", "addCurrentDate is failed!");
            return "";
        }
    }

    private void clearExpiredType(String packageName) {
        String currentDate = getCurrentDate();
        String gameOpenDate = getString("gameOpenDate", "");
        if (z.a(currentDate)) {
            return;
        }

        // Keeps the counter when the stored open date passes the z.a check and equals today.
        // Otherwise the package key is removed, so the next addGameSplashAdTimes restarts the
        // count at 1.
        if (!z.a(gameOpenDate)
                && currentDate.equals(gameOpenDate)) {
            return;
        }

        mmkv.remove(packageName);
    }

    /**
     * Turns the stored JSON object into a fresh map. Keys whose value is not a JSON array are
     * skipped, and any parse error yields null, which isSplashAdShowEnable treats as no whitelist.
     */
    private ConcurrentHashMap<String, Set<String>> parseWhiteMap(String whileString) {
        if (z.a(whileString)) {
            return null;
        }

        try {
            ConcurrentHashMap<String, Set<String>> whiteMap = new ConcurrentHashMap<>();
            JSONObject jsonObject = new JSONObject(whileString);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONArray) {
                    whiteMap.put(key, parseStringSet((JSONArray) value));
                }
            }
            return whiteMap;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Set<String> parseStringSet(JSONArray jsonArray) {
        Set<String> set = new HashSet<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Lowercasing here is what lets isSplashAdShowEnable match ad ids without regard
                // to case. Entries rejected by z.a are dropped, and a null or empty array gives an
                // empty set.
                String entry = jsonArray.optString(i).toLowerCase();
                if (!z.a(entry)) {
                    set.add(entry);
                }
            }
        }
        return set;
    }
}
