/*
 * Tracks preview builds of quick apps, which are identified by a package name ending in
 * .__preview__. A preview launch must carry a __previewRpkVersionId__ query value in its path.
 * That value is kept per package in a static map, and a changed value marks the installed app item
 * as having an update. Each recorded launch also sends an onPreviewAppLaunch request through
 * Hybrid.execute.
 */
package com.vivo.hybrid.main.dispatch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.dispatch.StartUpOptions.StartUpOptionsBuilder;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;

/**
 * preview rpk utils.
 */

public class PreviewRpkUtils {

    /**
     * key: package name
     * value: preview version id
     */
    private static volatile HashMap<String, String> previewVersionIds;

    /**
     * Check for previewing and record preview version id.
     *
     * @return false if invalid.
     */
    public static boolean handlePreviewLaunch(StartUpOptionsBuilder builder) {
        // Non-preview packages always pass. A preview package passes only when its path contains
        // the version id key.
        if (isPreviewPackage(builder.appId)) {
            if (hasPreviewVersionId(builder.path)) {
                recordPreviewVersion(builder.context, builder.appId, builder.path);
            } else {
                Logger.error("PreviewRpkUtils", "invalid preview launch.");
                return false;
            }
        }
        return true;
    }

    /**
     * Record version id for preview app.
     */
    public static void recordPreviewVersion(Context context, String pkg, String path) {
        // hasPreviewVersionId only checks that the key text appears. A path such as
        // /p?__previewRpkVersionId__= therefore passes the launch check but records nothing here.
        String queryParam = "__previewRpkVersionId__";
        String versionId = Uri.parse(path).getQueryParameter(queryParam);
        if (TextUtils.isEmpty(versionId)) {
            return;
        }

        if (previewVersionIds == null) {
            previewVersionIds = new HashMap<>();
        }

        // The first version recorded for a package also counts as new, because the map holds no
        // earlier value. Launching with 7 marks an update, launching with 7 again does not, and
        // launching with 8 marks one again.
        if (!versionId.equals(previewVersionIds.get(pkg))) {
            //new version
            AppItem op = AppManager.getInstance().getAppItem(pkg);
            if (op != null) {
                op.setUpdateAvailable(true);
            }
        }

        previewVersionIds.put(pkg, versionId);

        Request request = new Request("onPreviewAppLaunch");
        request.addParam("launchPkg", pkg);
        Hybrid.execute(context.getApplicationContext(), request, null);
    }

    /**
     * Get version id for preview app.
     *
     * @return version id.
     */
    public static String getPreviewVersion(String pkg) {
        if (previewVersionIds == null) {
            return null;
        }
        String version = previewVersionIds.get(pkg);

        // The version is read before this size check. The call that finds more than 100 entries
        // still returns its value, then empties the whole map.
        if (previewVersionIds.size() > 100) {
            previewVersionIds.clear();
        }

        return version;
    }

    public static boolean isPreviewPackage(String pkg) {
        return !TextUtils.isEmpty(pkg) && pkg.endsWith(".__preview__");
    }

    public static boolean hasPreviewVersionId(String path) {
        return !TextUtils.isEmpty(path) && path.contains("__previewRpkVersionId__");
    }
}
