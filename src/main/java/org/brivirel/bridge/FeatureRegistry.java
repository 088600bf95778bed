/*
 * Builds one fixed table that maps each feature name string to a FeatureDefinition, and answers
 * lookups from it through the two FeatureProvider overrides. The static field is filled during
 * class initialization by buildFeatures. For each feature, that method creates a definition from a
 * name and a fully qualified class name string, registers the feature's methods with addMethod,
 * calls finish, and stores the definition in a HashMap under the same name. The finished map is
 * wrapped read-only, so after initialization getFeature and getFeatures only read one shared map
 * that nothing changes. Each addMethod call passes its settings by position, and each slot keeps
 * the same meaning across the whole table.
 */
package org.brivirel.bridge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.brivirel.webviewapp.bridge.FeatureProvider;

/**
 * Holds no instance fields. Every instance answers from the same static table, so any number of
 * instances return identical definitions for the same name. Being final, it cannot be subclassed
 * to add or replace entries, so new features have to be added inside buildFeatures.
 */
public final class FeatureRegistry extends FeatureProvider {

    /**
     * Assigned once, during class initialization, from buildFeatures. The JVM finishes that
     * initializer before any method of the class can read the field, so getFeature and getFeatures
     * never see a partly built table. The value is a read-only view over the HashMap built inside
     * buildFeatures, and no other reference to that HashMap leaves the method.
     */
    private static final Map<String, FeatureDefinition> features = buildFeatures();

    /**
     * Builds the whole table in one straight pass with no branches. Every block follows the same
     * order: construct a FeatureDefinition from the public feature name and a class name string,
     * add its methods, call finish, then put it under that same name. In every block here, finish
     * comes after the last addMethod and before put, and nothing is added after finish. The
     * constructor name and the put key are the same string in every block, so renaming a feature
     * means changing both.
     */
    private static Map<String, FeatureDefinition> buildFeatures() {
        // Used only while building. Each key put below occurs once, so no put replaces an earlier
        // entry. A new block that reused an existing key would silently replace that earlier
        // definition, because HashMap.put overwrites without complaint.
        Map<String, FeatureDefinition> m = new HashMap<>();

        // ---- service.push ----
        FeatureDefinition f;
        // The local f is reused for every feature. Once a definition is put, the map holds the
        // only remaining reference to it, so each block has to be complete before f is reassigned
        // to the next constructor. The second constructor argument is a class name held as a plain
        // string, not a Class literal, so a misspelled name still compiles and nothing in this
        // file checks it.
        f = new FeatureDefinition("service.push",
                "org.brivirel.features.service.push.ChimeraPush");
        // Slot order used by every addMethod call in the table: method name; a boolean, false in
        // every call here; ExecutionMode; InvokeType; PermissionAccess; DataFormat; CallbackCount;
        // an attribute name string; an array of Android permission names or null; and an array of
        // extra flags or null. Plain function entries pass an empty attribute string and
        // PermissionAccess.NONE. This provider query is SYNC, as are the other provider-returning
        // entries later in the table.
        f.addMethod("getPushProvider", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // This and the next three push entries are ASYNC function entries with default slots.
        // onPush and offPush are declared ASYNC rather than CALLBACK, so their dispatch mode comes
        // from the ExecutionMode argument as written, not from the on/off prefix of the name.
        f.addMethod("subscribePush", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("unsubscribePush", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onPush", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("offPush", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // finish runs once, after every method of this definition has been added. Only then is the
        // object put, so whatever finish does to the definition is complete before the definition
        // becomes reachable through the map.
        f.finish();
        // The key here equals the name passed to the constructor above. Lookups compare whole
        // strings, so the table relies on callers using exactly this spelling.
        m.put("service.push", f);

        // ---- system.vivopush ----
        f = new FeatureDefinition("system.vivopush",
                "com.vivo.hybrid.msgcenter.ChimeraPrivatePush");
        // The three entries in this feature are ASYNC with no permission list. Method names need
        // only be unique within one definition, so subscribe and unsubscribe appear again in the
        // SMS feature near the end of the method, with different modes and counts.
        f.addMethod("subscribe", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("unsubscribe", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getstate", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.vivopush", f);

        // ---- service.ad ----
        f = new FeatureDefinition("service.ad",
                "com.vivo.chimera.webad.Ad");
        // All four entries in this feature are SYNC. The names load, show and the on/off listener
        // methods are registered under the separate keys service.ad.rewardedVideo,
        // service.ad.interstitial, service.ad.feed and service.ad.insertclickeyead. Each dotted
        // name is its own key, and map lookup does no prefix matching, so asking for service.ad
        // does not reach any of them.
        f.addMethod("createInterstitialAd", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("createRewardedVideoAd", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The method name getProvider recurs in service.share with the same SYNC settings. The two
        // are separate entries because each is added to a different FeatureDefinition object.
        f.addMethod("getProvider", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // isCanPersonalRecommend keeps the default slots and is SYNC like the rest of this
        // feature. A caller gets its result directly rather than through a later callback, which
        // matches the other queries in this block.
        f.addMethod("isCanPersonalRecommend", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("service.ad", f);

        // ---- system.webviewaccount ----
        f = new FeatureDefinition("system.webviewaccount",
                "org.brivirel.features.service.account.WebviewAccount");
        // First entry with a permission list. The ninth slot holds Android permission names, here
        // GET_ACCOUNTS, while the tenth, flag slot stays null. The trailing comma inside the array
        // literal is allowed by Java and adds no element, so the array has exactly one entry.
        f.addMethod("login", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.GET_ACCOUNTS",
                }, null);
        // Carries the same one-element permission array as login. Each call builds its own array
        // literal, so changing the permission of one method leaves the other unchanged.
        f.addMethod("getUserInfo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.GET_ACCOUNTS",
                }, null);
        // This feature ends with two methods, both ASYNC and both declaring GET_ACCOUNTS. Those
        // are the only two uses of that permission in the table.
        f.finish();
        m.put("system.webviewaccount", f);

        // ---- service.account ----
        f = new FeatureDefinition("service.account",
                "org.brivirel.features.service.account.ChimeraAccount");
        // Only getAccountProvider is SYNC. The four account calls after it are ASYNC and declare
        // no permission list, unlike the two account methods in the previous feature, which list
        // GET_ACCOUNTS.
        f.addMethod("getAccountProvider", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("accountAuthorize", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getAccountProfile", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("isAccountLogin", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // getAccountPhoneNumber keeps the same default slots as the other account queries. No
        // permission array is attached at this level, so any check for it would have to come from
        // outside this table.
        f.addMethod("getAccountPhoneNumber", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("service.account", f);

        // ---- service.share ----
        f = new FeatureDefinition("service.share",
                "org.brivirel.features.service.share.ChimeraShare");
        // serviceShare and getAvailablePlatforms are ASYNC, while getProvider between them is
        // SYNC. Entry order inside a block does not matter for lookup here, so the sync entry can
        // sit between the async ones.
        f.addMethod("serviceShare", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getProvider", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getAvailablePlatforms", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("service.share", f);

        // ---- system.tabbar ----
        f = new FeatureDefinition("system.tabbar",
                "org.brivirel.webviewapp.navigator.TabbarFeature");
        // All eight tab bar entries are ASYNC, JSON, SINGLE, with no permission or flag array, so
        // they differ only in name. A new tab bar method with the same behaviour needs only a copy
        // of one of these calls with a new name.
        f.addMethod("showTabBarRedDot", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("showTabBar", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setTabBarStyle", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setTabBarItem", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setTabBarBadge", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("removeTabBarBadge", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("hideTabBarRedDot", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("hideTabBar", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // Eight methods are added before finish for this feature. The show/hide and set/remove
        // names come in pairs, but each is an independent entry with no link between them in this
        // table.
        f.finish();
        m.put("system.tabbar", f);

        // ---- system.router ----
        f = new FeatureDefinition("system.router",
                "org.brivirel.webviewapp.navigator.RouterFeature");
        // The five navigation calls in this block are ASYNC. getLaunchOptionsSync and exit below
        // are SYNC. The Sync suffix in a name does nothing by itself: only the ExecutionMode
        // argument sets the mode, as the canvas block shows.
        f.addMethod("navigateTo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("reLaunch", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("redirectTo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("switchTab", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("navigateBack", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // SYNC with default slots. The class string for this feature belongs to the navigator
        // package shared with system.tabbar, but the two features are separate keys with separate
        // definitions.
        f.addMethod("getLaunchOptionsSync", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // exit is SYNC and takes no permission or flag, the same as getLaunchOptionsSync. They are
        // the only two non-ASYNC methods in this feature.
        f.addMethod("exit", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.router", f);

        // ---- system.map ----
        f = new FeatureDefinition("system.map",
                "org.brivirel.webviewapp.extentions.MapExtension");
        // createMapContext is SYNC. The context operations after it are ASYNC. Within this
        // feature, only moveToLocation declares a permission.
        f.addMethod("createMapContext", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getCenterLocation", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The permission array holds ACCESS_FINE_LOCATION. Permissions are attached per method, so
        // getCenterLocation, getRegion and the other map methods in the same feature declare none.
        f.addMethod("moveToLocation", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_FINE_LOCATION",
                }, null);
        // translateMarker, includePoints, getRegion and getScale share identical slots with
        // getCenterLocation. The only differences inside this feature are the SYNC context factory
        // and the one permission on moveToLocation.
        f.addMethod("translateMarker", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("includePoints", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getRegion", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getScale", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.map", f);

        // ---- system.canvas ----
        f = new FeatureDefinition("system.canvas",
                "org.brivirel.webviewapp.component.canvas.WebCanvasExtension");
        // Five of the six canvas entries are SYNC. preloadImage, below, is the only ASYNC one.
        f.addMethod("enable", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getContext", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // preloadImage is ASYNC while its neighbours are SYNC. It is the one canvas method whose
        // result is not returned directly in the call's own mode.
        f.addMethod("preloadImage", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // canvasNative2D and canvasNative2DSync are both declared SYNC, so here the Sync suffix
        // does not mark a mode difference between the pair. Compare the storage block, where the
        // suffix lines up with a SYNC versus ASYNC split.
        f.addMethod("canvasNative2D", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("canvasNative2DSync", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // canvasToTempFilePath is SYNC as well, and it closes this block. The block's only ASYNC
        // entry is preloadImage.
        f.addMethod("canvasToTempFilePath", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.canvas", f);

        // ---- system.storage ----
        f = new FeatureDefinition("system.storage",
                "org.brivirel.webviewfeature.data.LocalStorageFeature");
        // The storage methods come in pairs. Each base name is ASYNC, and its Sync twin is SYNC
        // with every other slot equal. Example: setStorage is registered ASYNC and setStorageSync
        // SYNC. getStorage, removeStorage, getStorageInfo and clearStorage follow the same split,
        // and a new storage operation should keep it.
        f.addMethod("setStorage", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // Twin of setStorage. It differs only in the ExecutionMode slot: SYNC instead of ASYNC.
        f.addMethod("setStorageSync", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getStorage", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getStorageSync", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("removeStorage", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("removeStorageSync", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getStorageInfo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getStorageInfoSync", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // clearStorage and clearStorageSync close the five pairs. Ten entries in total,
        // alternating ASYNC and SYNC in declaration order.
        f.addMethod("clearStorage", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("clearStorageSync", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // finish is called once per definition, after all ten storage entries. The finished object
        // is then stored under system.storage.
        f.finish();
        m.put("system.storage", f);

        // ---- system.recordermanager ----
        f = new FeatureDefinition("system.recordermanager",
                "org.brivirel.webviewfeature.media.record.RecorderManager");
        // getRecorderManager is SYNC. Of the control calls, only start declares RECORD_AUDIO,
        // while stop, pause and resume declare no permission list.
        f.addMethod("getRecorderManager", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The permission sits on start alone. stop, pause and resume are separate entries with a
        // null permission slot.
        f.addMethod("start", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.RECORD_AUDIO",
                }, null);
        f.addMethod("stop", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("pause", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("resume", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The recorder events use ExecutionMode.CALLBACK with SINGLE count and a null flag array.
        // They do not get the multi-listeners flag that the event entries in system.audio carry.
        f.addMethod("onStart", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onStop", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onPause", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onResume", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // onError is the last of five recorder events, all CALLBACK. This feature registers no off
        // entries to go with them.
        f.addMethod("onError", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.recordermanager", f);

        // ---- system.record ----
        f = new FeatureDefinition("system.record",
                "org.brivirel.webviewfeature.media.record.Record");
        // startRecord declares RECORD_AUDIO, like start in the recorder feature above. stopRecord,
        // next, declares none.
        f.addMethod("startRecord", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.RECORD_AUDIO",
                }, null);
        f.addMethod("stopRecord", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.record", f);

        // ---- system.imageapi ----
        f = new FeatureDefinition("system.imageapi",
                "org.brivirel.webviewfeature.media.ImageFeature");
        // All five image entries are ASYNC with identical remaining slots and no permission list.
        // They differ only in their names.
        f.addMethod("saveImageToPhotosAlbum", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("previewImage", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getImageInfo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("compressImage", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // chooseImage declares no permission here. barcode and camera entries later list CAMERA,
        // but this table does not add it to image selection.
        f.addMethod("chooseImage", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.imageapi", f);

        // ---- system.volume ----
        f = new FeatureDefinition("system.volume",
                "org.brivirel.webviewfeature.WebVolume");
        // Both volume entries are ASYNC with default slots. The setter and getter are plain
        // functions, not ATTRIBUTE entries, even though they read and write one value.
        f.addMethod("setVolumeMediaValue", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getVolumeMediaValue", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.volume", f);

        // ---- system.vibrate ----
        f = new FeatureDefinition("system.vibrate",
                "org.brivirel.webviewfeature.Vibrator");
        // Both vibration entries are ASYNC with default slots and no permission list in this
        // table.
        f.addMethod("vibrateShort", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("vibrateLong", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.vibrate", f);

        // ---- system.backgroundaudio ----
        f = new FeatureDefinition("system.backgroundaudio",
                "org.brivirel.webviewfeature.audio.BackgroundAudio");
        // This feature mixes two sets of names: the *BackgroundAudio calls and the short names
        // play, pause, seek and stop. Every call entry in it is ASYNC, and every on-prefixed name
        // is CALLBACK.
        f.addMethod("stopBackgroundAudio", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("seekBackgroundAudio", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("playBackgroundAudio", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("pauseBackgroundAudio", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getBackgroundAudioPlayerState", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // getBackgroundAudioManager is ASYNC. In system.audio, the context factory
        // createInnerAudioContext is SYNC.
        f.addMethod("getBackgroundAudioManager", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The background audio events are CALLBACK with SINGLE count and a null flag array. Unlike
        // the matching events in system.audio, they carry no multi-listeners flag.
        f.addMethod("onBackgroundAudioStop", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onBackgroundAudioPlay", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onBackgroundAudioPause", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // pause, play, seek and stop recur in system.audio and system.videocontext. Each
        // definition keeps its own methods, so these entries do not clash with those. In
        // system.videocontext the same names are registered SYNC.
        f.addMethod("pause", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("play", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("seek", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stop", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onPlay", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onSeeked", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onSeeking", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onStop", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onTimeUpdate", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onWaiting", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onCanplay", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onEnded", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // onError and onPause close the event list. This feature has no off entries for any of its
        // events, while system.audio pairs each of its events with one.
        f.addMethod("onError", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onPause", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // Twenty-three methods are added before finish for this feature. It is the largest block
        // apart from system.audio.
        f.finish();
        m.put("system.backgroundaudio", f);

        // ---- system.audio ----
        f = new FeatureDefinition("system.audio",
                "org.brivirel.webviewfeature.audio.Audio");
        // createInnerAudioContext is SYNC. The playback controls that follow are ASYNC.
        f.addMethod("createInnerAudioContext", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // setInnerAudioOption is ASYNC with default slots, like the playback controls after it.
        f.addMethod("setInnerAudioOption", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("play", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("pause", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("seek", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stop", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // destroy is ASYNC here. In the rewarded video and interstitial ad features, destroy is
        // SYNC.
        f.addMethod("destroy", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // Each audio event is a CALLBACK entry flagged multi-listeners in the tenth slot, and is
        // followed by an ASYNC off entry with a null flag. Example: onCanplay gets CALLBACK plus
        // the flag, and offCanplay gets ASYNC and null. The ten event pairs in this block all keep
        // that shape, and new ones should too.
        f.addMethod("onCanplay", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        // These off entries are ordinary ASYNC functions with SINGLE count. In the ad features
        // further down, off entries are SYNC with MULTI count instead.
        f.addMethod("offCanplay", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onEnded", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offEnded", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onError", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offError", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onPause", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offPause", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onPlay", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offPlay", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onSeeked", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offSeeked", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onSeeking", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offSeeking", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // onStop and offStop follow the same pair shape. There are ten event pairs in this block:
        // canplay, ended, error, pause, play, seeked, seeking, stop, timeupdate and waiting.
        f.addMethod("onStop", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offStop", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onTimeUpdate", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offTimeUpdate", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onWaiting", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offWaiting", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // From here the entries are attribute accessors: InvokeType.ATTRIBUTE, SYNC mode, and the
        // eighth slot names the attribute. A getter gets READ and a setter gets WRITE for the same
        // name. Example: __getSrc is READ on src, and __setSrc is WRITE on src. These are the only
        // READ and WRITE entries apart from the pair in system.shortcut.
        f.addMethod("__getSrc", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "src",
                null, null);
        f.addMethod("__setSrc", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.WRITE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "src",
                null, null);
        // startTime follows the getter/setter pattern. The attribute string is the camel-case name
        // without the __get or __set prefix.
        f.addMethod("__getStartTime", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "startTime",
                null, null);
        f.addMethod("__setStartTime", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.WRITE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "startTime",
                null, null);
        f.addMethod("__getAutoplay", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "autoplay",
                null, null);
        f.addMethod("__setAutoplay", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.WRITE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "autoplay",
                null, null);
        f.addMethod("__getLoop", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "loop",
                null, null);
        f.addMethod("__setLoop", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.WRITE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "loop",
                null, null);
        // The volume attribute pair follows the READ/WRITE pattern. It is separate from the volume
        // feature above, which exposes plain ASYNC functions.
        f.addMethod("__getVolume", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "volume",
                null, null);
        f.addMethod("__setVolume", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.WRITE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "volume",
                null, null);
        // duration, currentTime, paused and buffered have only a getter with READ and no WRITE
        // entry, so the table exposes them as read-only attributes.
        f.addMethod("__getDuration", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "duration",
                null, null);
        f.addMethod("__getCurrentTime", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "currentTime",
                null, null);
        f.addMethod("__getPaused", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "paused",
                null, null);
        f.addMethod("__getBuffered", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "buffered",
                null, null);
        // system.audio closes with 37 methods: eight plain calls, ten event pairs and nine
        // attribute accessors. finish runs after all of them.
        f.finish();
        m.put("system.audio", f);

        // ---- service.wxpay ----
        f = new FeatureDefinition("service.wxpay",
                "org.brivirel.webviewfeature.pay.WXPay");
        // The payment request is ASYNC and the payment-type query SYNC. The next payment feature
        // uses the same split.
        f.addMethod("requestWxPayment", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getWxPaymentType", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("service.wxpay", f);

        // ---- service.alipay ----
        f = new FeatureDefinition("service.alipay",
                "org.brivirel.webviewfeature.pay.AliPay");
        f.addMethod("requestAliPayment", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // getVersion is ASYNC here, while the payment-type query after it is SYNC.
        f.addMethod("getVersion", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getAliPaymentType", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("service.alipay", f);

        // ---- system.sharecontext ----
        f = new FeatureDefinition("system.sharecontext",
                "org.brivirel.webviewfeature.share.ShareExtension");
        // A single-method feature. Its key, system.sharecontext, is different from system.share
        // further down; the two are separate map entries with different class strings.
        f.addMethod("buttonshare", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.sharecontext", f);

        // ---- system.contact ----
        f = new FeatureDefinition("system.contact",
                "org.brivirel.webviewfeature.Contact");
        // The only entry with two permissions, READ_CONTACTS and READ_EXTERNAL_STORAGE, in one
        // array. The array keeps the order written here, and the trailing comma adds no element.
        f.addMethod("addPhoneContact", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.READ_CONTACTS",
                        "android.permission.READ_EXTERNAL_STORAGE",
                }, null);
        f.finish();
        m.put("system.contact", f);

        // ---- service.wxaccount ----
        f = new FeatureDefinition("service.wxaccount",
                "org.brivirel.webviewfeature.wxaccount.WXAccount");
        // The authorize-type query is SYNC and the authorize request ASYNC. Type queries and
        // provider getters in this table are SYNC.
        f.addMethod("getWxAuthorizeType", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("requestWxAuthorize", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("service.wxaccount", f);

        // ---- system.bluetooth ----
        f = new FeatureDefinition("system.bluetooth",
                "org.brivirel.webviewfeature.bluetooth.Bluetooth");
        // Every Bluetooth call is ASYNC, and none declares a permission list in this table.
        f.addMethod("openBluetoothAdapter", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("closeBluetoothAdapter", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("startBluetoothDevicesDiscovery", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stopBluetoothDevicesDiscovery", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getBluetoothDevices", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getBluetoothAdapterState", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("createBLEConnection", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("closeBLEConnection", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("readBLECharacteristicValue", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // DataFormat.RAW instead of JSON. In this table RAW appears only here and on the two
        // websocket send entries; every other entry uses JSON.
        f.addMethod("writeBLECharacteristicValue", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.RAW, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("notifyBLECharacteristicValueChange", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getBLEDeviceServices", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getBLEDeviceCharacteristics", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getConnectedBluetoothDevices", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The four Bluetooth events are CALLBACK with SINGLE count and no multi-listeners flag,
        // and this feature registers no off entries for them.
        f.addMethod("onBluetoothDeviceFound", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onBluetoothAdapterStateChange", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onBLECharacteristicValueChange", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onBLEConnectionStateChange", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // Nineteen Bluetooth entries are added before finish: fifteen ASYNC calls, including the
        // RAW write, and four events.
        f.finish();
        m.put("system.bluetooth", f);

        // ---- web.file ----
        f = new FeatureDefinition("web.file",
                "org.brivirel.webviewfeature.file.WebFileStorageFeature");
        // The key is web.file, without a system. or service. prefix. Map lookup compares whole
        // strings, so callers must use exactly this name. All six file entries here are ASYNC with
        // default slots.
        f.addMethod("saveFile", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("removeSavedFile", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("openDocument", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getSavedFileList", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getSavedFileInfo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getFileInfo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("web.file", f);

        // ---- system.webgeolocation ----
        f = new FeatureDefinition("system.webgeolocation",
                "org.brivirel.webviewfeature.webgeolocation.WebGeolocation");
        // All three entries in this feature declare ACCESS_FINE_LOCATION. The later
        // system.geolocation feature also has a getLocation with the same permission, but it
        // points to a different class string.
        f.addMethod("getLocation", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_FINE_LOCATION",
                }, null);
        f.addMethod("openLocation", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_FINE_LOCATION",
                }, null);
        // chooseLocation repeats the same fine-location permission. Each method in this feature
        // builds its own one-element array.
        f.addMethod("chooseLocation", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_FINE_LOCATION",
                }, null);
        f.finish();
        m.put("system.webgeolocation", f);

        // ---- system.page ----
        f = new FeatureDefinition("system.page",
                "org.brivirel.webviewfeature.page.PageExtension");
        // Four ASYNC page entries with default slots and no permissions.
        f.addMethod("startPullDownRefresh", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stopPullDownRefresh", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setBackgroundTextStyle", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setBackgroundColor", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.page", f);

        // ---- system.video ----
        f = new FeatureDefinition("system.video",
                "org.brivirel.webviewfeature.video.VideoFeature");
        // saveVideoToPhotosAlbum and chooseVideo declare no permission, like their image
        // counterparts in system.imageapi.
        f.addMethod("saveVideoToPhotosAlbum", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("chooseVideo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.video", f);

        // ---- system.screendirection ----
        f = new FeatureDefinition("system.screendirection",
                "org.brivirel.webviewfeature.video.ScreenDirectionFeature");
        // Both orientation entries are SYNC with default slots. Their class string sits in the
        // same video package as the other video features, but this is a separate key.
        f.addMethod("setScreenDirection", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("revertScreenDirection", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.screendirection", f);

        // ---- system.videocontext ----
        f = new FeatureDefinition("system.videocontext",
                "org.brivirel.webviewfeature.video.VideoExtension");
        // Every entry in this feature is SYNC, including pause, play, stop and seek. The same
        // names in the audio features are ASYNC.
        f.addMethod("createVideoContext", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("pause", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("play", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stop", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("seek", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // requestFullScreen and exitFullScreen are SYNC like the rest of the video context
        // methods.
        f.addMethod("requestFullScreen", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("exitFullScreen", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.videocontext", f);

        // ---- system.barcode ----
        f = new FeatureDefinition("system.barcode",
                "org.brivirel.webviewfeature.barcode.Barcode");
        // scanCode declares CAMERA. takePhoto in system.cameracontext lists the same permission,
        // and those are the only two CAMERA entries.
        f.addMethod("scanCode", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.CAMERA",
                }, null);
        f.finish();
        m.put("system.barcode", f);

        // ---- system.screen ----
        f = new FeatureDefinition("system.screen",
                "org.brivirel.webviewfeature.system.ScreenFeature");
        // Four ASYNC calls and one CALLBACK event, onUserCaptureScreen, which carries no
        // multi-listeners flag.
        f.addMethod("getScreenBrightness", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setScreenBrightness", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setKeepScreenOn", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The screen capture event is CALLBACK with SINGLE count. It sits between ASYNC setters,
        // and declaration order has no effect on its mode.
        f.addMethod("onUserCaptureScreen", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setScreenBrightnessAuto", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.screen", f);

        // ---- system.battery ----
        f = new FeatureDefinition("system.battery",
                "org.brivirel.webviewfeature.system.BatteryFeature");
        // The same ASYNC/SYNC pairing as the storage methods: getBatteryInfo is ASYNC and
        // getBatteryInfoSync is SYNC, with all other slots equal.
        f.addMethod("getBatteryInfo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getBatteryInfoSync", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.battery", f);

        // ---- system.clipboard ----
        f = new FeatureDefinition("system.clipboard",
                "org.brivirel.webviewfeature.system.ClipboardFeature");
        // Both clipboard entries are ASYNC with default slots.
        f.addMethod("setClipboardData", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getClipboardData", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.clipboard", f);

        // ---- system.network ----
        f = new FeatureDefinition("system.network",
                "org.brivirel.webviewfeature.system.NetworkFeature");
        f.addMethod("getNetworkType", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // onNetworkStatusChange is a CALLBACK flagged multi-listeners. This feature registers no
        // matching off entry.
        f.addMethod("onNetworkStatusChange", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.finish();
        m.put("system.network", f);

        // ---- system.share ----
        f = new FeatureDefinition("system.share",
                "org.brivirel.webviewfeature.system.Share");
        // Single ASYNC entry with default slots.
        f.addMethod("share", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.share", f);

        // ---- system.phone ----
        f = new FeatureDefinition("system.phone",
                "org.brivirel.webviewfeature.system.PhoneFeature");
        // makePhoneCall is ASYNC and declares no permission list in this table.
        f.addMethod("makePhoneCall", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.phone", f);

        // ---- service.ad.rewardedVideo ----
        f = new FeatureDefinition("service.ad.rewardedVideo",
                "com.vivo.hybrid.ad.RewardedVideoAd");
        // The ad object features share a pattern: load and show are ASYNC, destroy is SYNC, the on
        // events are CALLBACK with CallbackCount.MULTI, and the off entries are SYNC, also with
        // MULTI. None of them use the multi-listeners flag array; the count is set through the
        // seventh slot instead.
        f.addMethod("load", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("show", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("destroy", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // MULTI in the seventh slot is what sets these events apart from the SINGLE-count CALLBACK
        // entries elsewhere. The tenth slot stays null here.
        f.addMethod("onLoad", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("onClose", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("onError", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        // The off entries are SYNC FUNCTION entries with MULTI count, matching the count on the on
        // entries above them.
        f.addMethod("offLoad", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("offClose", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("offError", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        // Nine entries in this feature: three calls, three on events and three off entries.
        f.finish();
        m.put("service.ad.rewardedVideo", f);

        // ---- service.ad.interstitial ----
        f = new FeatureDefinition("service.ad.interstitial",
                "com.vivo.hybrid.ad.InterstitialAd");
        // This feature has no load entry, only show and destroy, plus the same three on/off pairs
        // as the rewarded video feature.
        f.addMethod("show", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("destroy", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onLoad", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("onClose", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("onError", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("offLoad", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("offClose", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("offError", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.finish();
        m.put("service.ad.interstitial", f);

        // ---- service.ad.feed ----
        f = new FeatureDefinition("service.ad.feed",
                "com.vivo.hybrid.ad.feed.FeedAd");
        // Only load and destroy, both ASYNC. destroy is ASYNC here, whereas it is SYNC in the
        // rewarded video and interstitial features.
        f.addMethod("load", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("destroy", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("service.ad.feed", f);

        // ---- service.ad.insertclickeyead ----
        f = new FeatureDefinition("service.ad.insertclickeyead",
                "com.vivo.hybrid.ad.insertclickeyead.InsertClickEyeAd");
        // Adds an onClick/offClick pair on top of the load, close and error pairs, and
        // getAppStatus as an ASYNC call. This feature has no destroy entry.
        f.addMethod("load", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("show", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getAppStatus", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onLoad", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("onClose", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("onError", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        // onClick follows the CALLBACK/MULTI shape of the other events in this block, and offClick
        // below follows the SYNC/MULTI shape.
        f.addMethod("onClick", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("offLoad", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("offClose", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("offError", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("offClick", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        // Eleven entries are added before finish for this feature: three ASYNC calls, four events
        // and four off entries.
        f.finish();
        m.put("service.ad.insertclickeyead", f);

        // ---- system.caniuse ----
        f = new FeatureDefinition("system.caniuse",
                "org.brivirel.webviewfeature.caniuse.CanIUse");
        // One SYNC entry with default slots.
        f.addMethod("canIUse", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.caniuse", f);

        // ---- system.authsetting ----
        f = new FeatureDefinition("system.authsetting",
                "org.brivirel.webviewfeature.authsetting.AuthSetting");
        // Both authorization entries are ASYNC with no permission list.
        f.addMethod("getSetting", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("authorize", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.authsetting", f);

        // ---- system.system ----
        f = new FeatureDefinition("system.system",
                "org.brivirel.webviewfeature.base.System");
        // getSystemInfo and getSystemInfoSync follow the ASYNC/SYNC pairing. onMemoryWarning is a
        // CALLBACK with the multi-listeners flag.
        f.addMethod("getSystemInfo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getSystemInfoSync", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The memory warning event has the flag but no off entry registered in this feature.
        f.addMethod("onMemoryWarning", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.finish();
        m.put("system.system", f);

        // ---- system.navigationbar ----
        f = new FeatureDefinition("system.navigationbar",
                "org.brivirel.webviewfeature.Navigator");
        // Six ASYNC calls and one SYNC query, getMenuButtonBoundingClientRect.
        f.addMethod("showNavigationBarLoading", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("hideNavigationBarLoading", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setNavigationBarTitle", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setNavigationBarColor", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("hideHomeButton", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The only SYNC entry of the navigation bar feature; the others are ASYNC.
        f.addMethod("getMenuButtonBoundingClientRect", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("setMenubarData", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.navigationbar", f);

        // ---- system.card ----
        f = new FeatureDefinition("system.card",
                "org.brivirel.webviewfeature.HiboardCard");
        // Both card entries are ASYNC with default slots.
        f.addMethod("checkCardState", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("addCard", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.card", f);

        // ---- system.webprompt ----
        f = new FeatureDefinition("system.webprompt",
                "org.brivirel.webviewfeature.prompt.WebPrompt");
        // All six prompt entries are ASYNC here, while system.prompt further down declares
        // showToast, showLoading and hideLoading SYNC. The same method name can carry a different
        // mode in each feature.
        f.addMethod("showToast", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("showLoading", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("hideToast", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("hideLoading", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("showModal", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("showActionSheet", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.webprompt", f);

        // ---- qa ----
        f = new FeatureDefinition("qa",
                "org.brivirel.webviewfeature.qaweb.QaWebApi");
        // The key qa has no dotted prefix. setTrustedUrls is its only entry and is SYNC.
        f.addMethod("setTrustedUrls", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("qa", f);

        // ---- system.upload ----
        f = new FeatureDefinition("system.upload",
                "org.brivirel.webviewfeature.network.Upload");
        // uploadFile is SYNC and abort is ASYNC. The progress event is a CALLBACK with the
        // multi-listeners flag, and it has an ASYNC off entry.
        f.addMethod("uploadFile", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("abort", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // onProgressUpdate and offProgressUpdate form the same pair shape used in system.audio: a
        // flagged CALLBACK, then a plain ASYNC off entry.
        f.addMethod("onProgressUpdate", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offProgressUpdate", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.upload", f);

        // ---- system.fetch ----
        f = new FeatureDefinition("system.fetch",
                "org.brivirel.webviewfeature.network.Fetch");
        // request is SYNC and abort ASYNC, like uploadFile and downloadFile. This feature has no
        // progress event.
        f.addMethod("request", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("abort", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.fetch", f);

        // ---- system.download ----
        f = new FeatureDefinition("system.download",
                "org.brivirel.webviewfeature.network.Download");
        // The same four-entry layout as system.upload: a SYNC start call, an ASYNC abort, and a
        // flagged progress event with an ASYNC off entry.
        f.addMethod("downloadFile", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("abort", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onProgressUpdate", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("offProgressUpdate", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.download", f);

        // ---- system.websocket ----
        f = new FeatureDefinition("system.websocket",
                "org.brivirel.webviewfeature.network.WebSocket");
        // connectSocket is SYNC. The other socket-level calls are ASYNC.
        f.addMethod("connectSocket", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("closeSocket", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // RAW data format, as for send below. These two websocket entries and the Bluetooth write
        // are the only RAW entries.
        f.addMethod("sendSocketMessage", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.RAW, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // The onSocket* events are CALLBACK without the flag. The shorter onOpen, onMessage,
        // onError and onClose events below carry the multi-listeners flag.
        f.addMethod("onSocketOpen", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onSocketClose", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onSocketError", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onSocketMessage", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // send is ASYNC with RAW format, matching sendSocketMessage above; close uses JSON.
        f.addMethod("send", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.RAW, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("close", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // From here the four events carry the multi-listeners flag. No off entries are registered
        // for them in this feature.
        f.addMethod("onOpen", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("onMessage", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("onError", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("onClose", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.finish();
        m.put("system.websocket", f);

        // ---- system.cameracontext ----
        f = new FeatureDefinition("system.cameracontext",
                "org.brivirel.webviewfeature.camera.CameraFeature");
        // createCameraContext, start, stop and onCameraFrame are SYNC. Only takePhoto is ASYNC,
        // and only it lists CAMERA.
        f.addMethod("createCameraContext", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("takePhoto", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.CAMERA",
                }, null);
        f.addMethod("start", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stop", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // onCameraFrame is a SYNC FUNCTION entry, not a CALLBACK one. The table uses the declared
        // ExecutionMode whatever the name prefix.
        f.addMethod("onCameraFrame", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.cameracontext", f);

        // ---- system.sensor ----
        f = new FeatureDefinition("system.sensor",
                "org.brivirel.webviewfeature.Sensor");
        // Four sensors with the same triple: an ASYNC start, an ASYNC stop, and an on...Change
        // CALLBACK carrying the multi-listeners flag. No off entries are registered.
        f.addMethod("startAccelerometer", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stopAccelerometer", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onAccelerometerChange", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("startCompass", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stopCompass", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onCompassChange", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("startDeviceMotionListening", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stopDeviceMotionListening", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onDeviceMotionChange", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        f.addMethod("startGyroscope", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("stopGyroscope", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("onGyroscopeChange", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, new String[]{"multi-listeners"});
        // Twelve sensor entries are added before finish, three for each of the four sensors.
        f.finish();
        m.put("system.sensor", f);

        // ---- system.wifi ----
        f = new FeatureDefinition("system.wifi",
                "org.brivirel.webviewfeature.Wifi");
        // Every wifi entry, including the two CALLBACK events, lists ACCESS_COARSE_LOCATION. It is
        // the only use of that permission in this table.
        f.addMethod("startWifi", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                }, null);
        f.addMethod("stopWifi", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                }, null);
        f.addMethod("connectWifi", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                }, null);
        f.addMethod("getWifiList", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                }, null);
        // The events carry the permission too, so each of the seven entries has its own
        // one-element array.
        f.addMethod("onGetWifiList", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                }, null);
        f.addMethod("onWifiConnected", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                }, null);
        f.addMethod("getConnectedWifi", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                }, null);
        f.finish();
        m.put("system.wifi", f);

        // ---- system.navigation ----
        f = new FeatureDefinition("system.navigation",
                "org.brivirel.webviewfeature.navigation.Navigation");
        // Both entries are ASYNC with default slots.
        f.addMethod("navigateToQuickapp", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("navigateBackQuickapp", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.navigation", f);

        // ---- system.shortcut ----
        f = new FeatureDefinition("system.shortcut",
                "com.vivo.hybrid.shortcut.ChimeraShortcut");
        // install and hasInstalled are ASYNC. The attribute pair below follows the READ/WRITE
        // pattern used in system.audio and names systemPromptEnabled.
        f.addMethod("install", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("hasInstalled", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // A getter with READ and a setter with WRITE on the same attribute name, both SYNC
        // ATTRIBUTE entries, as in the audio accessors.
        f.addMethod("__getSystemPromptEnabled", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.READ, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "systemPromptEnabled",
                null, null);
        f.addMethod("__setSystemPromptEnabled", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.ATTRIBUTE,
                ApiTypes.PermissionAccess.WRITE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "systemPromptEnabled",
                null, null);
        f.finish();
        m.put("system.shortcut", f);

        // ---- system.notification ----
        f = new FeatureDefinition("system.notification",
                "com.vivo.hybrid.adapter.ChimeraNotification");
        // showNotification is SYNC with default slots and no permission list.
        f.addMethod("showNotification", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.notification", f);

        // ---- system.vendorpay ----
        f = new FeatureDefinition("system.vendorpay",
                "org.brivirel.features.service.pay.VendorPay");
        // The provider getter is SYNC and the payment request ASYNC, the same split as the account
        // and push providers.
        f.addMethod("getVendorPaymentProvider", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("requestVendorPayment", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.vendorpay", f);

        // ---- hap.io.Video ----
        f = new FeatureDefinition("hap.io.Video",
                "com.vivo.hybrid.Video");
        // The permission array is written inline on one line. It has the same meaning as the
        // multi-line arrays above: one READ_EXTERNAL_STORAGE entry.
        f.addMethod("compressVideo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
        f.addMethod("abort", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        // A CALLBACK FUNCTION with MULTI count. Unlike other function entries, it fills the eighth
        // slot, with onprogressupdate. Its name has a double underscore like the attribute
        // accessors, but its InvokeType is FUNCTION.
        f.addMethod("__onprogressupdate", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "onprogressupdate",
                null, null);
        f.finish();
        m.put("hap.io.Video", f);

        // ---- system.device ----
        f = new FeatureDefinition("system.device",
                "com.vivo.hybrid.Device");
        // Both device entries are ASYNC with default slots.
        f.addMethod("getInfo", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("getOAID", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.device", f);

        // ---- system.prompt ----
        f = new FeatureDefinition("system.prompt",
                "com.vivo.hybrid.Prompt");
        // showToast, showLoading and hideLoading are SYNC here, and showDialog is ASYNC. This
        // differs from system.webprompt, where all six are ASYNC.
        f.addMethod("showToast", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("showDialog", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("showLoading", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.addMethod("hideLoading", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.prompt", f);

        // ---- system.sms ----
        f = new FeatureDefinition("system.sms",
                "com.vivo.hybrid.ShortMessage");
        // readSafely lists READ_SMS. subscribe is CALLBACK with MULTI count, and unsubscribe is
        // SYNC with SINGLE count.
        f.addMethod("readSafely", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{"android.permission.READ_SMS"}, null);
        // subscribe shares its name with the ASYNC subscribe in the push feature near the top. The
        // two entries live in different definitions, so their differing modes do not collide.
        f.addMethod("subscribe", false,
                ApiTypes.ExecutionMode.CALLBACK, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.MULTI,
                "",
                null, null);
        f.addMethod("unsubscribe", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.sms", f);

        // ---- system.geolocation ----
        f = new FeatureDefinition("system.geolocation",
                "com.vivo.hybrid.Geolocation");
        // getLocation lists ACCESS_FINE_LOCATION; getLocationType is SYNC with no permission.
        f.addMethod("getLocation", false,
                ApiTypes.ExecutionMode.ASYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, null);
        f.addMethod("getLocationType", false,
                ApiTypes.ExecutionMode.SYNC, ApiTypes.InvokeType.FUNCTION,
                ApiTypes.PermissionAccess.NONE, ApiTypes.DataFormat.JSON, ApiTypes.CallbackCount.SINGLE,
                "",
                null, null);
        f.finish();
        m.put("system.geolocation", f);

        // Wraps m in a read-only view, so put or remove on the returned map throws
        // UnsupportedOperationException. The view reads through to m, and nothing else references
        // m once this method returns, so the table stays as built.
        return Collections.unmodifiableMap(m);
    }

    /**
     * Returns the definition stored under exactly this name, or null when no feature has it.
     * HashMap accepts a null key, so a null name also yields null instead of throwing. Lookup is a
     * whole-string match, so service.ad does not find service.ad.feed.
     */
    @Override
    public FeatureDefinition getFeature(String name) {
        return features.get(name);
    }

    /**
     * Returns the same read-only view on every call, not a copy. Callers can iterate over it and
     * look up entries, but any attempt to change it throws UnsupportedOperationException.
     * Iteration order follows HashMap hashing, not the order of the blocks in buildFeatures.
     */
    @Override
    public Map<String, FeatureDefinition> getFeatures() {
        return features;
    }
}
