/*
 * Keeps a per-package type table, loaded once from the hybridList.json asset on a background
 * worker. It answers whether a package is a game by checking, in order, the integer
 * CallbackRegistry holds for it, the table, and name patterns.
 */
package com.vivo.hybrid.main.apps;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.CallbackRegistry;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;

import org.brivirel.runtime.Runtime;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackageListManager {

    public static final Integer TYPE_ENABLED = Integer.valueOf(1);
    public static final Integer TYPE_DISABLED = Integer.valueOf(0);
    private static PackageListManager instance;
    /**
     * Written by the worker thread and read by isGamePackage callers; until loading finishes,
     * lookups fall through to the name checks.
     */
    private final Map<String, Integer> packageTypes = new ConcurrentHashMap<>();
    private Context context;
    private boolean loaded = false;

    private PackageListManager() {
        this.context = Runtime.getInstance().getContext();
    }

    public static synchronized PackageListManager getInstance() {
        if (instance == null) {
            instance = new PackageListManager();
        }
        return instance;
    }

    /**
     * The flag is set before posting, so later calls return at once even if the load then fails.
     */
    public void loadLocalListAsync() {
        if (loaded) {
            return;
        }
        loaded = true;
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                loadLocalList();
            }
        });
    }


    private void loadLocalList() {
        String hybridListStr = "";
        try {

            InputStream jobInfo = context.getAssets()
                    .open("hybridList.json");
            hybridListStr = FileUtils.readStreamAsString(jobInfo, true);
            List<JSONObject> hybridList = (List<JSONObject>) (List) JSONArray.parseArray(hybridListStr);
            // An entry lacking packageName or type makes ConcurrentHashMap.put throw, which the
            // catch below logs, dropping that entry and all later ones.
            for (JSONObject jo : hybridList) {
                String pkgName = jo.getString("packageName");
                Integer type = jo.getInteger("type");
                packageTypes.put(pkgName, type);
            }
        } catch (Error | Exception e) {
            Logger.error("PackageListManager", "checkoutLocal failed,hybridListStr is" + hybridListStr, e);
        }
    }

    /**
     * E.g. with no registry value and no table entry, "com.x.minigame" counts as a game, and a
     * registry value of 2 overrides a table type of 0.
     */
    public Boolean isGamePackage(String packageName) {
        Integer type = packageTypes.get(packageName);
        Integer callbackType = CallbackRegistry.getInstance().getInteger(packageName);
        if (callbackType != null) {
            return callbackType.equals(2);
        }
        if (type != null) {
            return type.equals(TYPE_ENABLED);
        }
        return packageName.contains("vivominigame")
                || packageName.endsWith("quickgame")
                || packageName.endsWith("minigame");
    }

}
