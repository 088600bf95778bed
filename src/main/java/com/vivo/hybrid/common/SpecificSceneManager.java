/*
 * Answers launch-scene queries from a JSON rule set that is read from stored preferences on a pool
 * thread. A scene is a source channel, source type, source package and app id. parseCloudSetting
 * fills two fresh lists of SceneRule and assigns them to the fields only at its end. Any parse
 * failure or wrong version therefore replaces the old rules with empty lists. isPreserved and
 * getTaskAnimMode scan those lists. Until a parse has filled them, both queries report no match.
 */
package com.vivo.hybrid.common;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecificSceneManager {

    private static final String TAG = "SpecificSceneManager";

    private final Context context;

    /**
     * Holds every rule that has an isTaskAnim key, in JSON order. The first matching rule decides
     * the task-animation mode.
     */
    private List<SceneRule> taskAnimRules = new ArrayList<>();
    /**
     * Holds only the rules whose isPreserve value is true.
     */
    private List<SceneRule> preserveRules = new ArrayList<>();

    /**
     * Created once by getInstance. The context from the first call is kept, and contexts passed on
     * later calls are ignored.
     */
    private static SpecificSceneManager instance;

    public SpecificSceneManager(Context context) {
        this.context = context;
    }

    public static SpecificSceneManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SpecificSceneManager.class) {
                if (instance == null) {
                    instance = new SpecificSceneManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so two refreshes cannot interleave their writes. Expected shape:
     * {"version":1,"rules":[{"source_pkg":[...],"isTaskAnim":true,...}]}.
     */
    public synchronized void parseCloudSetting(String settingsJson) {
        if (TextUtils.isEmpty(settingsJson)) {
            Logger.error(TAG, "parseCloudSetting fail because str is empty");
            return;
        }

        long time = System.currentTimeMillis();
        List<SceneRule> taskAnimSceneRules = new ArrayList<>();
        List<SceneRule> preserveSceneRules = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(settingsJson);
            // getInt throws JSONException when version is missing or not numeric. That lands in
            // the catch block and empties both lists.
            int version = jsonObject.getInt("version");
            // Any version other than 1 leaves both lists empty, and they are still assigned below.
            // Rules from an earlier parse are dropped.
            if (version != 1) {
                taskAnimSceneRules.clear();
                preserveSceneRules.clear();
                Logger.debug(TAG, "parseCloudSetting fail because the version number does not match");
            } else {
                JSONArray array = jsonObject.getJSONArray("rules");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject ruleJson = array.getJSONObject(i);
                    // optJSONArray returns null for an absent key. A null list means the rule does
                    // not filter on that field.
                    JSONArray sourceChannels = ruleJson.optJSONArray("source_channel");
                    JSONArray sourceTypes = ruleJson.optJSONArray("source_type");
                    JSONArray sourcePkgs = ruleJson.optJSONArray("source_pkg");
                    JSONArray appIds = ruleJson.optJSONArray("appId");
                    // The same SceneRule object can go into both lists when it has isTaskAnim and
                    // also has isPreserve set to true.
                    SceneRule singleResult = new SceneRule()
                            .parseSourceChannels(sourceChannels)
                            .parseSourceTypes(sourceTypes)
                            .parseSourcePkgs(sourcePkgs)
                            .parseAppIds(appIds);

                    // Only the presence of the key decides membership. A value of false still adds
                    // the rule, and a match then gives mode 1.
                    if (ruleJson.has("isTaskAnim")) {
                        singleResult.setTaskAnim(ruleJson.getBoolean("isTaskAnim"));
                        taskAnimSceneRules.add(singleResult);
                    }
                    if (ruleJson.has("isPreserve")) {
                        boolean isPreserve = ruleJson.getBoolean("isPreserve");
                        if (isPreserve) {
                            preserveSceneRules.add(singleResult);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            // One bad entry anywhere discards every rule parsed so far, not just that entry.
            Logger.warn(TAG, "parseCloudSetting fail: ", e);
            taskAnimSceneRules.clear();
            preserveSceneRules.clear();
        }
        taskAnimRules = taskAnimSceneRules;
        preserveRules = preserveSceneRules;
        Logger.debug(TAG, "parseCloudSetting time: " + (System.currentTimeMillis() - time));
    }

    /**
     * Returns at once; the read and the parse run on AsyncTask's thread pool. A query made right
     * after this call can still see the previous rules.
     */
    public void refreshCloudSettings() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String specialSceneSettings = AppPrefs.getSpecificSceneSettings(context);
                parseCloudSetting(specialSceneSettings);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True if any preserve rule matches. An empty list gives false.
     */
    public boolean isPreserved(String sourceChannel, String sourceType, String sourcePkg, String appId) {
        for (SceneRule rule : preserveRules) {
            if (rule.matches(sourceChannel, sourceType, sourcePkg, appId)) {
                return true;
            }
        }
        return false;
    }

    // 0: no rule matched, 1: matched without task animation, 2: matched with task animation
    public int getTaskAnimMode(String sourceChannel, String sourceType, String sourcePkg, String appId) {
        // Example: rules [A with isTaskAnim false, B with isTaskAnim true], and both match. A is
        // checked first, so the result is 1.
        for (SceneRule rule : taskAnimRules) {
            if (rule.matches(sourceChannel, sourceType, sourcePkg, appId)) {
                return rule.isTaskAnim() ? 2 : 1;
            }
        }
        return 0;
    }

    /**
     * Holds one rule. Each filter list is skipped when it is null or empty, or when the queried
     * value is null. A rule with no lists matches every scene.
     */
    private class SceneRule {
        private List<String> sourceChannels;
        private List<String> sourceTypes;
        private List<String> sourcePkgs;
        private boolean internalFlag = false;
        private boolean externalFlag = false;
        private List<String> appIds;

        private boolean taskAnim = false;

        boolean matches(String sourceChannel, String sourceType, String sourcePkg, String appId) {
            // Example: with sourceChannels ["a","b"], the query "c" returns false, while a null
            // query passes this check.
            if (sourceChannels != null && !sourceChannels.isEmpty() && sourceChannel != null && !sourceChannels.contains(sourceChannel)) {
                return false;
            }
            if (sourceTypes != null && !sourceTypes.isEmpty() && sourceType != null && !sourceTypes.contains(sourceType)) {
                return false;
            }
            if (appIds != null && !appIds.isEmpty() && appId != null && !appIds.contains(appId)) {
                return false;
            }
            if (sourcePkgs != null && !sourcePkgs.isEmpty() && sourcePkg != null) {
                // "internal"/"external" entries match whole groups of source packages
                if (internalFlag || externalFlag) {
                    // Example: sourcePkgs ["internal","com.x"] and query "com.y". If com.y is
                    // internal, the rule matches at once. If it is external, the contains check
                    // below fails because com.y is not listed.
                    boolean external = isExternalPackage(sourcePkg);
                    if ((external && externalFlag) || (!external && internalFlag)) {
                        return true;
                    }
                }
                if (!sourcePkgs.contains(sourcePkg)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Appends to the list and creates it on the first non-null array. Returns this so the
         * parse calls can be chained.
         */
        SceneRule parseSourceChannels(JSONArray sourceChannels) throws JSONException {
            if (sourceChannels != null) {
                if (this.sourceChannels == null) {
                    this.sourceChannels = new ArrayList<>();
                }
                for (int i = 0; i < sourceChannels.length(); i++) {
                    this.sourceChannels.add(sourceChannels.getString(i));
                }
            }
            return this;
        }

        SceneRule parseSourceTypes(JSONArray sourceTypes) throws JSONException {
            if (sourceTypes != null) {
                if (this.sourceTypes == null) {
                    this.sourceTypes = new ArrayList<>();
                }
                for (int i = 0; i < sourceTypes.length(); i++) {
                    this.sourceTypes.add(sourceTypes.getString(i));
                }
            }
            return this;
        }

        SceneRule parseSourcePkgs(JSONArray sourcePkgs) throws JSONException {
            if (sourcePkgs != null) {
                if (this.sourcePkgs == null) {
                    this.sourcePkgs = new ArrayList<>();
                }
                for (int i = 0; i < sourcePkgs.length(); i++) {
                    String pkg = sourcePkgs.getString(i);
                    // The keywords "external" and "internal" set the group flags and are still
                    // stored in the list like any other entry.
                    if (TextUtils.equals(pkg, "external")) {
                        externalFlag = true;
                    }
                    if (TextUtils.equals(pkg, "internal")) {
                        internalFlag = true;
                    }
                    this.sourcePkgs.add(pkg);
                }
            }

            return this;
        }

        SceneRule parseAppIds(JSONArray appIds) throws JSONException {
            if (appIds != null) {
                if (this.appIds == null) {
                    this.appIds = new ArrayList<>();
                }
                for (int i = 0; i < appIds.length(); i++) {
                    this.appIds.add(appIds.getString(i));
                }
            }
            return this;
        }

        public boolean isTaskAnim() {
            return taskAnim;
        }

        public void setTaskAnim(boolean taskAnim) {
            this.taskAnim = taskAnim;
        }
    }

    /**
     * Treats a package as internal when either PackageUtils2 check accepts it or when it appears
     * in the configured internalSourceList. Any other package, including an unknown one, counts as
     * external.
     */
    private boolean isExternalPackage(String packageName) {
        if (PackageUtils2.isSystemApp(context, packageName)) {
            return false;
        }
        if (PackageUtils2.isVivoPackage(packageName)) {
            return false;
        }
        JSONArray internalSourceList = ConfigManager2.getInstance(context)
                .getJSONArray("internalSourceList");
        if (internalSourceList != null && internalSourceList.length() > 0) {
            for (int i = 0; i < internalSourceList.length(); i++) {
                if (TextUtils.equals(packageName, internalSourceList.optString(i, ""))) {
                    return false;
                }
            }
        }
        return true;
    }

}
