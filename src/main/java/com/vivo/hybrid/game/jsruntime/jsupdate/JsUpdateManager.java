/*
 * Decides whether the game engine loads its two JS files from assets or from a downloaded update,
 * and drives that download. The singleton reads the jsUpdateEnable flag and, when it is on, loads
 * its MMKV store and the cached platformJs config. updateConfig stores a new platformJs object,
 * needsJsUpdate parses its url and version and compares them with the stored values and the files
 * on disk, and downloadPlatformJs then clears the old update and starts the download. The listener
 * verifies and unzips the archive and sets subProcessEnable, which the two path getters require,
 * together with a version match and both files, before they return update paths instead of asset
 * paths.
 */
package com.vivo.hybrid.game.jsruntime.jsupdate;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.logging.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsupdate包管理类
 */
public class JsUpdateManager {

    private static JsUpdateManager sInstance;
    /**
     * Stays null when the flag was off at construction, because initJsFile never ran.
     */
    private MMKV kvStore;
    private Context context;
    /**
     * JSON text of the platformJs config object, mirrored from the store key of the same name.
     */
    private String platformJs;
    private File builtinJsFile;
    private File gameNativeJsFile;
    /**
     * Set only by needsJsUpdate, so downloadPlatformJs must run after it to use the current url
     * and version.
     */
    private String jsDownloadUrl;
    private String jsVersion;
    // js更新总开关
    private boolean jsUpdateEnable = false;

    /**
     * Lazy creation under the class lock, so concurrent callers get one instance.
     */
    public static synchronized JsUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new JsUpdateManager();
        }
        return sInstance;
    }

    private JsUpdateManager() {
        context = RuntimeApplicationDelegate.getInstance().getContext();
        // The flag is read only once here for setup; if it is off now, the store and file fields
        // stay null even if it is turned on later.
        jsUpdateEnable = GameConfig.getInstance().getBoolean("jsUpdateEnable", false);
        if (jsUpdateEnable) {
            initJsFile();
        }
    }

    private void initJsFile() {
        this.kvStore = MMKVUtils.getPlatformJsUpdateMMKV();
        this.platformJs = kvStore.getString("platformJs", "");
        if (builtinJsFile == null) {
            builtinJsFile = new File(JsUpdateHelper.getUpdateDir(context),
                    "_jsb-builtin.js");
        }
        if (gameNativeJsFile == null) {
            gameNativeJsFile = new File(JsUpdateHelper.getUpdateDir(context),
                    "game_native.js");
        }
        LogUtils.logInfo("JsUpdateManager", "initJsFile, mPlatformJs:" + platformJs);
        // Runs off the caller's thread; checkAppVersion may already wipe an update left from
        // another host version.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                JsUpdateHelper.checkAppVersion(context, kvStore);
                String updateAppVersion = kvStore.getString("app_version", "");
                // Update files with no recorded app version cannot be matched to this host, so
                // they are deleted.
                if (TextUtils.isEmpty(updateAppVersion) && jsFilesExist()) {
                    JsUpdateHelper.clearJsUpdate(context, kvStore);
                }
            }
        });
    }

    /**
     * 游戏js更新内容保存
     * @param gameConfig 引擎信息配置
     */
    public void updatePlatformJs(JSONObject gameConfig) {
        // The flag is read again, so a change in GameConfig takes effect on each call.
        jsUpdateEnable = GameConfig.getInstance().getBoolean("jsUpdateEnable", false);
        if (!jsUpdateEnable || kvStore == null) {
            return;
        }
        if (gameConfig.has("platformJs")) {
            try {
                JSONObject obj = gameConfig.getJSONObject("platformJs");
                String version = obj.optString("version", "");
                // jsVersion holds the last version parsed by needsJsUpdate; example: parsed "5"
                // and incoming "5" return before anything is stored.
                if (!TextUtils.isEmpty(version) && TextUtils.equals(version, jsVersion)) {
                    // js版本号一致不更新
                    return;
                }
                // When the config changed, also erases url, version, app_version and
                // subProcessEnable. The path getters then fall back to assets until a download completes.
                String newPlatformJs = obj.toString();
                if (!TextUtils.equals(platformJs, newPlatformJs)) {
                    kvStore.clearAll();
                }
                kvStore.encode("platformJs", newPlatformJs);
                platformJs = newPlatformJs;
                // Reads the cached platformJs field, which was refreshed just above.
                if (getInstance().needsJsUpdate()) {
                    // Starts the download only when needsJsUpdate reports it is needed.
                    getInstance().downloadPlatformJs();
                }
            } catch (JSONException e) {
                // A platformJs value that is not a JSON object ends up here and leaves the stored
                // config unchanged.
                e.printStackTrace();
            }
        } else {
            // 未配置platformJs
            kvStore.encode("subProcessEnable", false);
        }
        // Re-reads the store, so the field matches it on every path, including after a
        // JSONException.
        platformJs = kvStore.getString("platformJs", "");
    }

    /**
     * 更新游戏js配置
     * @param gameConfig 引擎配置
     */
    public void updateConfig(JSONObject gameConfig) {
        getInstance().updatePlatformJs(gameConfig);
    }

    /**
     * 检查游戏js是否要更新
     * @return true 需要下载更新，false 不需要下载更新
     */
    public boolean needsJsUpdate() {
        jsUpdateEnable = GameConfig.getInstance().getBoolean("jsUpdateEnable", false);
        if (!jsUpdateEnable) {
            return false;
        }
        if (TextUtils.isEmpty(platformJs)) {
            // 未配置platformJs时不更新
            return false;
        }
        // False when the current host version is unknown or differs from the stored one; a
        // mismatch also wipes the update.
        if (!JsUpdateHelper.checkAppVersion(context, kvStore)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(platformJs);
            // getString throws when a key is missing, which ends in the false return below.
            jsDownloadUrl = obj.getString("url");
            jsVersion = obj.getString("version");
            LogUtils.logWarning("JsUpdateManager", "checkGameConfigJsUpdate, mJsDownloadUrl:" + jsDownloadUrl + " mJsVersion:" + jsVersion);
        } catch (JSONException e) {
            LogUtils.logWtf("JsUpdateManager", "JsUpdate fail, platformJS error");
            return false;
        }
        if (TextUtils.isEmpty(jsDownloadUrl) || TextUtils.isEmpty(jsVersion)) {
            return false;
        }
        String kvUrl = kvStore.decodeString("url", "");
        String kvVersion = kvStore.decodeString("version", "");
        // Example: stored url U and version "3", the same values parsed, and both files present
        // turn on subProcessEnable and skip the download; any difference or a missing file returns
        // true.
        if (jsFilesExist()) {
            if (jsDownloadUrl.equals(kvUrl) && jsVersion.equals(kvVersion)) {
                // 更新下载地址url和版本号version一致时，不需要下载更新
                LogUtils.logWarning("JsUpdateManager", "platformJS is already download!");
                kvStore.encode("subProcessEnable", true);
                return false;
            }
        }
        return true;
    }

    /**
     * 下载游戏js更新(下载使用下载管理)
     */
    public void downloadPlatformJs() {
        if (!jsUpdateEnable) {
            return;
        }
        // Turned off before the files are deleted, so the getters fall back to assets while no
        // complete update exists.
        kvStore.encode("subProcessEnable", false);
        // 下载更新前务必清理
        JsUpdateHelper.clearJsUpdate(context, kvStore);
        // The host version is recorded first, so checkAppVersion treats the new files as belonging
        // to this host version.
        JsUpdateHelper.setAppVersion(kvStore, GameStartHelper.getHybridVersionName(context));
        kvStore.encode("url", jsDownloadUrl);
        kvStore.encode("version", jsVersion);

        // The archive is saved inside the update directory, so extracting it next to itself puts
        // the JS files where the file fields point; version "3" gives platformJsFile3.
        File zipFile = new File(JsUpdateHelper.getUpdateDir(context), "platformJsFile" + jsVersion);
        PlatformJsDownloadListener listener = new PlatformJsDownloadListener("platformJsFile");
        DownloadManager2.getInstance()
            .createBuilder(jsDownloadUrl)
            .setPath(zipFile.getAbsolutePath())
            .setListener(listener)
            .setType(1)
            .setShowNotification(true)
            .prepare()
            .start();
    }

    /**
     * 检查游戏js文件是否都在
     * @return true 都存在
     */
    private boolean jsFilesExist() {
        jsUpdateEnable = GameConfig.getInstance().getBoolean("jsUpdateEnable", false);
        if (!jsUpdateEnable) {
            return false;
        }
        // Both files are required; a single one left over from an archive does not count.
        return builtinJsFile.exists() && gameNativeJsFile.exists();
    }

    /**
     * @return 获取_jsb-builtin.js的路径
     */
    public String getJsbBuiltinPath() {
        try {
            jsUpdateEnable = GameConfig.getInstance().getBoolean("jsUpdateEnable", false);
            if(!jsUpdateEnable) {
                LogUtils.logInfo("JsUpdateManager", "mJsUpdateEnable false. mJsbBuiltinUpdateJs:@assets/default/_jsb-builtin.js");
                return "@assets/default/_jsb-builtin.js";
            }
            boolean subProcessEnable = false;
            if (kvStore != null) {
                subProcessEnable = kvStore.decodeBool("subProcessEnable", false);
            }
            // subProcessEnable is checked first, so checkAppVersion, which can wipe the update,
            // runs only when an update is marked usable.
            if (subProcessEnable && JsUpdateHelper.checkAppVersion(context, kvStore) && jsFilesExist()) {
                LogUtils.logWarning("JsUpdateManager", "mJsbBuiltinUpdateJs:" + builtinJsFile.getAbsolutePath());
                return builtinJsFile.getAbsolutePath();
            } else {
                LogUtils.logInfo("JsUpdateManager", "mJsbBuiltinUpdateJs:@assets/default/_jsb-builtin.js");
            }
        } catch (Exception e) {
            LogUtils.logError("JsUpdateManager", "getJsbBuiltinRootDir", e);
        }
        return "@assets/default/_jsb-builtin.js";
    }

    /**
     * @return 获取game_native.js的路径
     */
    public String getGameNativePath() {
        try {
            jsUpdateEnable = GameConfig.getInstance().getBoolean("jsUpdateEnable", false);
            if(!jsUpdateEnable) {
                LogUtils.logInfo("JsUpdateManager", "mJsUpdateEnable false. mGameNativeUpdateJs:@assets/default/_jsb-builtin.js");
                return "@assets/game_native.js";
            }
            boolean subProcessEnable = false;
            if (kvStore != null) {
                subProcessEnable = kvStore.decodeBool("subProcessEnable", false);
            }
            // Same three conditions as getJsbBuiltinPath, so both getters pick the same source
            // while the state is unchanged.
            if (subProcessEnable && JsUpdateHelper.checkAppVersion(context, kvStore) && jsFilesExist()) {
                LogUtils.logWarning("JsUpdateManager", "mGameNativeUpdateJs:" + gameNativeJsFile.getAbsolutePath());
                return gameNativeJsFile.getAbsolutePath();
            } else {
                LogUtils.logInfo("JsUpdateManager", "mGameNativeUpdateJs:@assets/default/_jsb-builtin.js");
            }
        } catch (Exception e) {
            LogUtils.logError("JsUpdateManager", "getJsbBuiltinRootDir", e);
        }
        return "@assets/game_native.js";
    }

    /**
     * Handles the result of one archive download; pkgName is used only in log lines.
     */
    private class PlatformJsDownloadListener implements DownloadListener2 {
        private String pkgName;

        private PlatformJsDownloadListener(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        public void onDownloadSuccess(DownloadTask task) {
            LogUtils.logInfo("JsUpdateManager", "onDownloadSuccess, pkgName = " + pkgName);
            if (task == null) {
                return;
            }
            File file = new File(task.getPath());
            if (file.exists()) {
                // On a signature mismatch the archive and all stored update keys are wiped, so
                // nothing unverified is ever extracted.
                if (!JsUpdateHelper.verifySignature(JsUpdateManager.this.context, file)) {
                    JsUpdateHelper.clearJsUpdate(JsUpdateManager.this.context, JsUpdateManager.this.kvStore);
                    LogUtils.logWarning("JsUpdateManager", "platformJs file checkFileSignature fail!");
                    return;
                }
                try {
                    net.lingala.zip4j.ZipFile extractor = new net.lingala.zip4j.ZipFile(file);
                    // Extracts into the update directory, overwriting earlier copies of the two JS
                    // files.
                    extractor.extractAll(file.getParent());
                    // The update is marked usable only if both expected files came out of the
                    // archive.
                    if (jsFilesExist()) {
                        JsUpdateManager.this.kvStore.encode("subProcessEnable", true);
                    }
                    LogUtils.logWarning("JsUpdateManager", "unzip platformJs update file success!");
                } catch (net.lingala.zip4j.exception.ZipException e) {
                    LogUtils.logWtf("JsUpdateManager", "unzip platformJs update error");
                    JsUpdateHelper.clearJsUpdate(JsUpdateManager.this.context, JsUpdateManager.this.kvStore);
                } catch (Exception e){
                    LogUtils.logError("JsUpdateManager", "install error", e);
                    JsUpdateHelper.clearJsUpdate(JsUpdateManager.this.context, JsUpdateManager.this.kvStore);
                } finally {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask task, int code, String msg) {
            LogUtils.logWtf("JsUpdateManager", "onDownloadFailed, pkgName = " + pkgName + " , code = " + code + " msg = ");
            // The wipe also resets url, version and app_version; subProcessEnable is already false
            // from downloadPlatformJs.
            JsUpdateHelper.clearJsUpdate(JsUpdateManager.this.context, JsUpdateManager.this.kvStore);
        }

        @Override
        public void onDownloadProgress(DownloadTask task, long downloadedSize, long apkSize) {
            // Example: 512 of 2048 bytes logs 25%; a zero total would make the float division NaN
            // or infinite, so it is reset to 0.
            float downloadProgress = (float) downloadedSize / apkSize;
            if (apkSize == 0) {
                downloadProgress = 0;
            }
            LogUtils.logInfo("JsUpdateManager", "onDownloadSizeChanged, pkgName = " + pkgName + ", downloadProgress = " + (int)(downloadProgress * 100) + "%");
        }

        @Override
        public void onDownloadCancelled(DownloadTask task) {
            // Cancelling only logs; subProcessEnable stays false, so the getters keep returning
            // asset paths, and a later needsJsUpdate finds the files missing and asks for the
            // download again.
            LogUtils.logWtf("JsUpdateManager", "onDownloadCancelled, pkgName = " + pkgName);
        }
    }
}
