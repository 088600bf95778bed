/*
 * Installs or refreshes a home-screen shortcut for a game on request from another package.
 * installGameShortcut applies a permission mode read from configuration, checks the arguments and
 * builds a Source describing the caller. It then uses the locally cached icon if one exists. With
 * no cached icon, installByServerIcon finds a server icon URL, from the stored game item or from a
 * fetched detail record. loadServerIcon then downloads that icon on a background thread and
 * installs the shortcut afterwards. Most outcomes also send a report under event "00633|068".
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.vivo.hybrid.game.alive.AliveSubManager;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionProvider;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.CommonAsyncTask;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.utils.view.SignatureUtils;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class InstallGameShortcutResponse extends Response {
    private static final String TAG = "InstallGameShortcutRes";

    public InstallGameShortcutResponse(Context context, RemoteRequest request,
                                       ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void installGameShortcut(@RemoteParam(
                                            key = "pkgName",
                                            paramType = 1)
                                    String packageName, @RemoteParam(key = "appName",
                                            paramType = 1)
                                    String appName,
                                    @RemoteParam(
                                            key = "sourcePkg",
                                            paramType = 1)
                                    String sourcePkg,
                                    @RemoteParam(key = "sourceType",
                                            paramType = 1)
                                    String sourceType) {
        String callingPkg = getRequest().getClientPkg();
        // Permission mode from the config key "enableAddShortcutLimit", default 2. Mode 0 admits
        // only the game center package or a caller with the same signature as this app. Mode 1
        // admits only sourceType "adnetad". Any other value, including the default 2, applies no
        // caller check.
        final int limitType = GameConfig.getInstance().getInt("enableAddShortcutLimit", 2);
        // Started before any permission check, so it also runs for calls that are then rejected.
        AliveSubManager.getInstance().startSubService();
        if (limitType == 0) {
            if (!"com.vivo.minigamecenter".equals(callingPkg)
                    && !SignatureUtils.isSameSignature(getContext(), Binder.getCallingUid())) {
                callback(-500, "no permission");
                return;
            }
        }
        if (limitType == 1) {
            if (TextUtils.isEmpty(sourceType) || !TextUtils.equals(sourceType, "adnetad")) {
                callback(-500, "no permission");
                return;
            }
        }
        // A missing package name or a missing app name ends with -501 before any shortcut work.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
            callback(-501, "lack of packageName argument");
            return;
        }
        Source source = new Source();
        source.putExtra("scene", "api");
        // When the "runtime.source" system property is set, it is recorded on the source as
        // "original".
        if (!TextUtils.isEmpty(System.getProperty("runtime.source"))) {
            source.putExtra("original", System.getProperty("runtime.source"));
        }
        // Defaults the source package to the caller. For example, a call from com.example with no
        // sourcePkg records com.example both on the Source and in the report.
        if (TextUtils.isEmpty(sourcePkg)) {
            sourcePkg = callingPkg;
            source.setPackageName(sourcePkg);
        } else {
            source.setPackageName(sourcePkg);
        }
        if (!TextUtils.isEmpty(sourceType)) {
            source.setType(sourceType);
        } else {
            // Reassigned as well as set on the Source, so the report also carries "api".
            sourceType = "api";
            source.setType(sourceType);
        }
        CacheStorage storage = CacheStorage.getInstance(getContext());
        // With a cached icon URI the shortcut is made at once; a null URI moves to the server-icon
        // path, which may answer only after a download finishes.
        Uri iconUri = storage.getCache(packageName).getIconUri();
        if (iconUri == null) {
            installByServerIcon(packageName, appName, source, sourcePkg, sourceType);
        } else {
            // An existing shortcut is updated rather than installed again, and the update counts
            // as success.
            if (ShortcutManager.hasShortcutInstalled(getContext(), packageName)) {
                ShortcutManager.update(getContext(), packageName, appName, iconUri);
                callback(0, null);
                reportInstallGameShortcut(getContext(), packageName, sourcePkg, sourceType, true);
            } else {
                boolean success = ShortcutManager.install(getContext(), packageName, appName,
                        iconUri, source);
                if (success) {
                    callback(0, null);
                    reportInstallGameShortcut(getContext(), packageName, sourcePkg, sourceType,
                            true);
                } else {
                    callback(-500, "install fail");
                    reportInstallGameShortcut(getContext(), packageName, sourcePkg, sourceType,
                            false);
                }
            }
        }
    }

    /**
     * Uses the icon URL stored on the local game item when there is one. Only when the item or its
     * URL is missing does it ask the "gamePackage" provider for detail data. The preview listener
     * does nothing, so only the returned data is used. Any exception, such as a bad JSON body,
     * answers -500 and reports a failure.
     */
    public void installByServerIcon(final String packageName,
            final String appName, Source source, final String sourcePkg, final String sourceType) {
        try {
            GameAppManager appManager = GameAppManager.getInstance();
            GameItem gameItem = appManager.getGameItem(packageName);
            if (gameItem == null || TextUtils.isEmpty(gameItem.getServerIconUrl())) {
                GameProviderManager manager = GameProviderManager.getDefault();
                GameDistributionProvider provider =
                        (GameDistributionProvider) manager.getProvider("gamePackage");
                LoadResult<String> result = provider.getDetailInfo(packageName, new GameDistributionService.PreviewInfoListener() {
                    @Override
                    public void onPreviewInfo(String pkg, PreviewInfo previewInfo) {

                    }
                });

                // The returned data is parsed as a JSON object; a detail record with no icon URL
                // also ends in -500 with a failure report.
                GameItem gameItemDetail = GameItem.generateGameItem(new JSONObject(result.getData()));
                if (gameItemDetail != null && !TextUtils.isEmpty(gameItemDetail.getServerIconUrl())) {
                    loadServerIcon(packageName, appName, gameItemDetail.getServerIconUrl(), source, sourcePkg, sourceType);
                } else {
                    callback(-500, "install fail");
                    reportInstallGameShortcut(getContext(), packageName, sourcePkg, sourceType, false);
                }
            } else {
                loadServerIcon(packageName, appName, gameItem.getServerIconUrl(), source, sourcePkg, sourceType);
            }
        } catch (Exception e) {
            callback(-500, "install fail");
            reportInstallGameShortcut(getContext(), packageName, sourcePkg, sourceType, false);
        }
    }

    /**
     * Downloads the icon in doInBackground and then, in onPostExecute, follows the same
     * update-or-install steps as the cached-icon path, using the downloaded file's URI.
     */
    public void loadServerIcon(final String packageName, final String appName,
            final String serverIcon, final Source source, final String sourcePkg,
            final String sourceType) {
        ExecutorThread.execute(new CommonAsyncTask<Uri>() {
            @Override
            protected Uri doInBackground() {
                Uri uri = null;
                // Blocking on get() is done here, inside the background task.
                try {
                    // Downloads the icon at its original size
                    uri = Uri.fromFile(com.bumptech.glide.Glide.with(getContext()).load(serverIcon)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get());
                } catch (Exception e) {
                }
                // Any download error has been swallowed, so a null URI is the only sign of
                // failure.
                return uri;
            }

            @Override
            protected void onPostExecute(Uri uri) {
                // A failed download answers -500 but sends no report, unlike the other failure
                // paths.
                if (uri == null) {
                    callback(-500, "install fail");
                } else {
                    if (ShortcutManager.hasShortcutInstalled(getContext(), packageName)) {
                        ShortcutManager.update(getContext(), packageName, appName, uri);
                        callback(0, null);
                        reportInstallGameShortcut(getContext(), packageName, sourcePkg, sourceType, true);
                    } else {
                        boolean success = ShortcutManager.install(
                                getContext(), packageName, appName, uri, source);
                        if (success) {
                            callback(0, null);
                            reportInstallGameShortcut(getContext(), packageName, sourcePkg,
                                    sourceType, true);
                        } else {
                            callback(-500, "install fail");
                            reportInstallGameShortcut(getContext(), packageName, sourcePkg,
                                    sourceType, false);
                        }

                    }
                }
            }
        });
    }

    /**
     * Sends one report per outcome with the package, source package, source type, and isSuccess as
     * the text "true" or "false".
     */
    private void reportInstallGameShortcut(Context context, String packageName,
            String sourcePkg, String sourceType, boolean isSuccess) {
        Map<String, String> keyValues = new HashMap();
        keyValues.put("package", packageName);
        keyValues.put("source_pkg", sourcePkg);
        keyValues.put("source_type", sourceType);
        keyValues.put("is_success", String.valueOf(isSuccess));
        GameReportHelper.reportSingle(context,
                "00633|068", keyValues, false);
    }
}
