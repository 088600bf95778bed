package org.brivirel.distribution;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The subpackages installed of each app, with the app version they belong to, kept in the
 * preferences: a record of another version counts as nothing installed.
 */
public class DistributionStore {
    private static final String PREFS_NAME = "distribution_store";
    private static final String KEY_VERSION = "version";
    private static final String KEY_SUBPACKAGES = "subpackages";

    private static final DistributionStore INSTANCE = new DistributionStore();

    public static DistributionStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized List<String> getInstalledSubpackages(Context context, String packageName, int versionCode) {
        List<String> installed = new ArrayList<>();
        String record = prefs(context).getString(packageName, null);
        if (record == null) {
            return installed;
        }
        try {
            JSONObject json = new JSONObject(record);
            if (json.optInt(KEY_VERSION, -1) != versionCode) {
                return installed;
            }
            JSONArray names = json.optJSONArray(KEY_SUBPACKAGES);
            for (int i = 0; names != null && i < names.length(); i++) {
                installed.add(names.getString(i));
            }
        } catch (JSONException e) {
            installed.clear();
        }
        return installed;
    }

    public boolean isSubpackageInstalled(Context context, String packageName, String subpackage, int versionCode) {
        return getInstalledSubpackages(context, packageName, versionCode).contains(subpackage);
    }

    /** Records subpackage as installed for versionCode; a record of another version is replaced. */
    public synchronized void addSubpackage(Context context, String packageName, String subpackage, int versionCode) {
        List<String> installed = getInstalledSubpackages(context, packageName, versionCode);
        if (installed.contains(subpackage)) {
            return;
        }
        installed.add(subpackage);
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_VERSION, versionCode);
            json.put(KEY_SUBPACKAGES, new JSONArray(installed));
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString(packageName, json.toString()).apply();
    }

    public synchronized void clearSubpackages(Context context, String packageName) {
        prefs(context).edit().remove(packageName).apply();
    }

    public void removeApp(Context context, String packageName) {
        clearSubpackages(context, packageName);
    }
}
