/*
 * Extends the engine's application module. The getInfo action is answered here, and the exit
 * action records an exit way before delegating. attach must run before invoke, because both the
 * info response and the exit bookkeeping read the app info and context stored there. For getInfo,
 * the launch source from the runtime.source system property is first rewritten by normalizeSource,
 * which maps its raw type onto a report type, and is then parsed into the response.
 */
package com.vivo.hybrid.main.module;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.log.Logger;

import java.util.Arrays;
import java.util.List;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.common.utils.PackageHelper;
import org.brivirel.e.LaunchSource;
import org.brivirel.m.a.a.CardPackageNames;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.render.PageManager;
import org.brivirel.render.RootView;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModule extends org.brivirel.render.jsruntime.module.ApplicationModule {
    private BaseAppInfo appInfo;

    private Context context;

    /**
     * Types that normalizeSource keeps unchanged, but only when none of the earlier rules have
     * matched.
     */
    public static final List<String> SOURCE_TYPES = Arrays.asList("shortcut", // 桌面快捷键
            "push",  //外链push
            "url",   // 网页短链接
            "barcode",   //扫码
            "nfc", //NFC
            "bluetooth", //蓝牙
            "deeplink", // deepLink，通过wk_h5快应用来跳转至快应用详情，属于deeplink
            "sdk",             //sdk
            "quickApp",  //其他快应用
            "quickGame",   // 快游戏
            "history",   // history
            "card",   //卡片
            "notification", //推送
            "ad", //广告
            "other", //其他
            "iframe");
    /**
     * Checked right after the unknown rule, so these types are never rewritten. feed_ads and
     * launch_ads appear only in this list.
     */
    public static final List<String> AD_TYPES = Arrays.asList("ad", "shortcut", "push", "notification", // 推送
            "feed_ads", "launch_ads");


    @Override
    public void attach(RootView rootView, PageManager pageManager, BaseAppInfo appInfo) {
        this.appInfo = appInfo;
        context = rootView.getContext();
        super.attach(rootView, pageManager, appInfo);
    }

    @Override
    public ActionResponse invoke(ActionRequest request) throws Exception {
        String action = request.action();
        if ("getInfo".equals(action)) {
            return buildInfoResponse(request);
        } else if ("exit".equals(action)) {
            //记录关闭方式
            MMKVUtils.putInt(context, "map_hybrid_common", "exit_way", 4);
            // Exit way 4 is stored in both MMKV and AppPrefs. The exit itself still runs through
            // super.invoke below.
            AppPrefs.setPageExitWay(context, 4);
        }
        // Every action other than getInfo, exit included, reaches the superclass.
        return super.invoke(request);
    }

    public ActionResponse buildInfoResponse(ActionRequest request) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", appInfo.getName());
        json.put("icon", appInfo.getIcon());
        // In card mode, the package name is passed through CardPackageNames.getHostPackage instead of being reported raw.
        if (request.hapEngine().isCardMode()) {
            json.put("packageName", CardPackageNames.getHostPackage(appInfo.getPackage()));
        } else {
            json.put("packageName", appInfo.getPackage());
        }
        json.put("versionName", appInfo.getVersionName());
        json.put("versionCode", appInfo.getVersionCode());
        json.put("logLevel", appInfo.getConfigInfo().getString("logLevel"));

        // When LaunchSource.d returns null, "source" is left out of the response.
        LaunchSource appSource = LaunchSource.parseSource(normalizeSource(System.getProperty("runtime.source")));
        if (appSource != null) {
            json.put("source", appSource.toAppJson());
        }
        return new ActionResponse(json);
    }


    /**
     * Rewrites only the type field of a JSON launch source, and strips extra.define_pkg. Empty
     * input, and any JSON error, return the input unchanged.
     */
    public String normalizeSource(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        try {
            JSONObject json = new JSONObject(source);
            String packageName = json.getString("packageName");
            String type = json.getString("type");
            String channel = null;
            // If internal is present but has no channel key, getString throws and the whole source
            // is returned unchanged.
            JSONObject internal = json.optJSONObject("internal");
            if (internal != null) {
                channel = internal.getString("channel");
            }
            // Rules are tried in order and the first match wins. For example, type unknown with
            // channel abc becomes abc, and without a channel it becomes other.
            if (type == null || "unknown".equals(type)) {
                type = TextUtils.isEmpty(channel) ? "other" : channel;
            } else if (AD_TYPES.contains(type)) {
                //do nothing
            } else if (type.contains("wk_h5")) {
                // For example, a type containing wk_h5 with channel xyz becomes xyz; with no
                // channel it becomes deeplink.
                type = TextUtils.isEmpty(channel) ? "deeplink" : channel;
            } else if ("com.quickapp.center".equals(packageName) ||
                    "rpk".equals(type)) {
                // Reached only after the ad check, so a push from com.quickapp.center stays push.
                type = "quickApp";
            } else if (SOURCE_TYPES.contains(type)) {
                //do nothing
            } else if (TextUtils.isEmpty(channel)) {
                // Unrecognised types without a channel collapse to other. This rule runs before
                // the card rule, so hiboard_card becomes card only when a channel is set.
                type = "other";
            } else if (("com.vivo.hiboard".equals(packageName) || "com.evmerel.launcher2".equals(packageName))
                    && "hiboard_card".equals(type)) {
                type = "card";
            } else if (!"deeplink".equals(channel) ||
                    context == null || PackageHelper.isInstalled(context, packageName)) {
                //非已知类型需根据channel 判断是否需要自定义类型上报
                Logger.info("ApplicationModule", "ApplicationModuleAdapter,use channel as type");
                // Unrecognised types take the channel as their type. The exception is a deeplink
                // channel with a context attached and the package not installed; then the original
                // type is kept.
                type = channel;
            }
            json.put("type", type);
            //将rpk来源中携带的特殊标记"define_pkg"去掉
            if (json.has("extra")) {
                // If extra is not a JSON object this throws, and the original source is returned.
                JSONObject extra = json.getJSONObject("extra");
                if (extra != null) {
                    extra.remove("define_pkg");
                }
            }
            Logger.info("ApplicationModule", "ApplicationModuleAdapter,result rpk source = " + json.toString());
            return json.toString();
        } catch (Exception e) {
            Logger.error("ApplicationModule", "Fail from Json to Source", e);
            return source;
        }
    }

}
