/*
 * Extends the base runtime application module so that "getInfo" is answered here with app metadata
 * and the launch source, while "exit" first records an exit way and then still runs the base
 * handling. attach caches the AppInfo and the root context, and both buildAppInfo and
 * normalizeSourceType read them, so attach must run before invoke. The launch source arrives as a
 * JSON string in the "runtime.source" system property. normalizeSourceType rewrites only its
 * "type" field, and buildAppInfo then turns the result into a SourceInfo for the response.
 */
package org.dornetor.vivo.main.module;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.MMKVUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.common.utils.VersionUtils;
import org.brivirel.model.AppInfo;
import org.brivirel.render.PageManager;
import org.brivirel.render.RootView;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.cache.card.CardSignatureUtils;

public class ApplicationModule extends org.brivirel.render.jsruntime.module.ApplicationModule {
    private static final String TAG = "ApplicationModule";

    /**
     * A type that is not in this list and not in adSourceTypes is replaced by its channel, by
     * "card", or by "other", unless the deeplink rule below leaves it as it is.
     */
    public static final List<String> knownSourceTypes = Arrays.asList("shortcut", "push", "url",
                "barcode", "nfc", "bluetooth", "deeplink", "sdk", "quickApp", "quickGame",
                "history", "card", "notification", "ad", "other");
    /**
     * This list is checked before every other rule, so these types pass through unchanged,
     * including "feed_ads" and "launch_ads", which knownSourceTypes does not contain.
     */
    public static final List<String> adSourceTypes = Arrays.asList("ad", "shortcut", "push",
                "notification", "feed_ads", "launch_ads");
    private AppInfo appModel;
    private Context rootContext;
    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfo appInfo) {
        appModel = appInfo;
        rootContext = rootView.getContext();
        super.attach(rootView, pageManager, appInfo);
    }

    @Override
    public ApiResult invoke(ApiRequest request) throws Exception {
        String action = request.getAction();
        if ("getInfo".equals(action)) {
            // "getInfo" returns here and never reaches super.invoke.
            return buildAppInfo(request);
        } else if ("exit".equals(action)) {
            // Exit way 4 is stored both through MMKV and through AppPrefs, and the code then falls
            // through to super.invoke, so the base exit still happens.
            MMKVUtils.putInt(rootContext, "map_hybrid_common", "exit_way", 4);
            AppPrefs.setPageExitWay(rootContext, 4);
        }
        return super.invoke(request);
    }

    public ApiResult buildAppInfo(ApiRequest request) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", appModel.getName());
        obj.put("icon", appModel.getIcon());
        // In card mode the package is reported without its card suffix, and otherwise it is
        // reported as stored.
        if (request.getHost().isCardMode()) {
            String packageName = CardSignatureUtils.stripCardSuffix(appModel.getPackage());
            obj.put("packageName", packageName);
        } else {
            obj.put("packageName", appModel.getPackage());
        }
        obj.put("versionName", appModel.getVersionName());
        obj.put("versionCode", appModel.getVersionCode());
        obj.put("logLevel", appModel.getConfig().get("logLevel"));
        // If SourceInfo.fromJson returns null, the "source" key is simply left out of the result.
        SourceInfo sourceInfo = SourceInfo.fromJson(normalizeSourceType(
                System.getProperty("runtime.source")));
        if (sourceInfo != null) {
            obj.put("source", sourceInfo.toPublicJson());
        }
        return new ApiResult(obj);
    }

    // Maps the launch source's type onto one of the known source types
    public String normalizeSourceType(String sourceType) {
        // A null or empty source is returned unchanged, so fromJson receives the same value.
        if (TextUtils.isEmpty(sourceType)) {
            return sourceType;
        }
        try {
            JSONObject sourceObject = new JSONObject(sourceType);
            // getString throws if "packageName" or "type" is missing, and the catch below then
            // returns the input unchanged.
            String pkg = sourceObject.getString("packageName");
            String type = sourceObject.getString("type");
            String channel = null;
            JSONObject internal = sourceObject.optJSONObject("internal");
            if (internal != null && internal.has("channel")) {
                channel = internal.getString("channel");
            }
            // Example: type "unknown" with internal.channel "push" becomes "push", and with no
            // channel it becomes "other".
            if (type == null || "unknown".equals(type)) {
                type = (TextUtils.isEmpty(channel)) ? "other" : channel;
            } else {
                if (adSourceTypes.contains(type)) {
                    // these types are kept as they are
                } else if (type.contains("wk_h5")) {
                    // Example: type "x_wk_h5" with no channel becomes "deeplink", and with channel
                    // "sdk" it becomes "sdk".
                    type = (TextUtils.isEmpty(channel)) ? "deeplink" : channel;
                } else if ("com.quickapp.center".equals(pkg) || "rpk".equals(type)) {
                    type = "quickApp";
                } else if (!knownSourceTypes.contains(type)) {
                    if (TextUtils.isEmpty(channel)) {
                        type = "other";
                    } else if (("com.vivo.hiboard".equals(pkg) || "com.evmerel.launcher2".equals(pkg))
                            && "hiboard_card".equals(type)) {
                        type = "card";
                    } else if (!"deeplink".equals(channel) || rootContext == null
                            || VersionUtils.isPackageInstalled(rootContext, pkg)) {
                        SdkLogger.info(TAG, "ApplicationModuleAdapter,use channel as type");
                        type = channel;
                    }
                }
            }
            // Only "type" is overwritten, and every other field of the source object is kept in
            // the returned string.
            sourceObject.put("type", type);
            SdkLogger.info(TAG, "ApplicationModuleAdapter,result rpk source = " + sourceObject.toString());
            return sourceObject.toString();
        } catch (Exception e) {
            SdkLogger.error(TAG, "Fail from Json to Source", e);
        }
        return sourceType;
    }
}
