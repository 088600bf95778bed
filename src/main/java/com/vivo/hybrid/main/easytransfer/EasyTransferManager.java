/*
 * Moves the user's quick-app shortcuts from one device to another through the transfer framework.
 * On the sending side, isTransferAllowed and filterShortcuts decide whether anything can go.
 * collectShortcuts then copies icons under the external files dir, hands each file to
 * MultiFileHelper and finally writes a JSON index in the cache dir. On the receiving side,
 * restoreShortcuts waits for MultiFileHelper to finish writing and moves the received icons into
 * place. It then restores through TransferShortcutService on Android O and later, or through
 * ShortcutInstaller before that, and readShortcutJson rebuilds the shortcut list. The service
 * connection and binder are shared state, torn down under mLock by clearTransferData or release.
 */
package com.vivo.hybrid.main.easytransfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.adapter.MenubarShortcutProvider;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.easytransfer.controller.MultiFileHelper;
import com.vivo.hybrid.main.easytransfer.model.DeviceCompatInfo;
import com.vivo.hybrid.main.easytransfer.model.TransferShortcutInfo;
import com.vivo.hybrid.main.easytransfer.stats.TransferReporter;
import com.vivo.hybrid.main.storage.AppsModel;
import com.vivo.hybrid.main.storage.ShortcutHistory;
import com.vivo.hybrid.main.storage.ShortcutHistoryModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.model.AppInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the cache and external paths it derives are fixed for its lifetime, so
 * every method builds file names against the same two roots.
 */
public class EasyTransferManager {
    private static final String TAG = "EasyTransferManager";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile EasyTransferManager sInstance;
    private Context mContext;
    private String mCacheDirPath;
    private String mExternalDirPath;
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; setShortcutDir is a no-op
     * while it is null.
     */
    private TransferShortcutService.LocalBinder mShortcutBndr;
    /**
     * Created only when null, so a bind that finds an existing connection reuses it; unbinding
     * sets it back to null so the next bind builds a fresh one.
     */
    private volatile ServiceConnection mServiceConnection;
    public static int UNSET = -1;
    /** The mode the transfer framework gave onInit; UNSET until then. */
    public static int mode = UNSET;
    /**
     * Serialises unbindTransferService against onServiceDisconnected so the binder and connection
     * fields are not torn down twice at once.
     */
    private final Object mLock = new Object();
    private TransferShortcutService mShortcutService;

    /**
     * Paths are resolved once here, so icons and the JSON index always live under this app's own
     * cache and external files directories.
     */
    private EasyTransferManager(Context context) {
        mContext = context;
        mCacheDirPath = context.getCacheDir().getAbsolutePath();
        mExternalDirPath = context.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Stores the application context rather than the caller's, so the singleton does not keep an
     * Activity alive.
     */
    public static EasyTransferManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EasyTransferManager.class) {
                if (sInstance == null) {
                    sInstance = new EasyTransferManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Gates a transfer on three checks, in order: the remote config switch (true when the key is
     * absent), device types, and the target's setup wizard. Two devices of different types are
     * refused when either is type 1, so 0→1 fails while 0→2 or 1→1 passes.
     */
    public boolean isTransferAllowed(DeviceCompatInfo srcDevice,
                                     DeviceCompatInfo targetDevice)
    {
        //EasyTransfer switch, turned on by default.
        if (!ConfigManager2.getInstance(mContext).getBoolean("shortcutEasyTransferSwitch", true)) {
            Logger.info(TAG, "shortcutEasyTransferSwitch is false");
            return false;
        }
        // device type 1 is a pad
        if (srcDevice.deviceType != targetDevice.deviceType) {
            if (srcDevice.deviceType == 1 ||
                targetDevice.deviceType == 1) {
                Logger.info(TAG, "pad and phone do not support EasyTransfer");
                return false;
            }
        }
        if(!targetDevice.setupWizardComplete){
            Logger.info(TAG, "The setup wizard is not complete");
            return false;
        }
        return true;
    }

    /**
     * Reads DEVICE_PROVISIONED with a default of 1, so a missing setting or a read exception both
     * count as completed. Only a stored value other than 1, for example 0, returns false.
     */
    public boolean isSetupWizardCompleted() {
        boolean result = false;
        int setupWizardCompleted = 1;
        try {
            setupWizardCompleted = Settings.Global.getInt(mContext.getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 1);
            Logger.info(TAG,"setupWizardCompleted = "+setupWizardCompleted);
        } catch (Exception e) {
            Logger.warn(TAG, "getInt Settings.Global.DEVICE_PROVISIONED Exception");
        }
        if (setupWizardCompleted == 1) {
            result = true;
        }
        return result;
    }

    /**
     * Prunes the provider's package set in place and returns true when at least one package
     * survives. A package with a cached AppInfo is kept unless it is a game. Otherwise it needs a
     * saved history with a name, a non-game type and an existing png or jpg icon in the transfer
     * image dir.
     */
    public boolean filterShortcuts() {
        Set<String> installedShortuctSet = MenubarShortcutProvider.getShortcutPkgSet(mContext);
        if (installedShortuctSet.isEmpty()) {
            Logger.info(TAG, "no shortcut data");
            return false;
        }
        Map<String, ShortcutHistory> shortcutHistories =
                ShortcutHistoryModel.getAllShortcutHistories(mContext);
        String transferShortcutDir = mExternalDirPath + File.separator + "transfer_shortcut_image";

        Iterator<String> iterator = installedShortuctSet.iterator();
        while (iterator.hasNext()) {
            String pkg = iterator.next();
            CacheEntry entry = CacheManager2.getInstance(mContext).getCacheEntry(pkg);
            AppInfo appInfo2 = entry.getAppInfo();
            if (appInfo2 != null) {
                if (appInfo2.isGame()) {
                    Logger.info(TAG, "filter game icon, pkg : " + pkg);
                    iterator.remove();
                }
                // Cached non-game apps are kept without an icon check, because collectShortcuts
                // copies their icon from the cache entry later.
                continue;
            }
            if (shortcutHistories == null || shortcutHistories.isEmpty() ) {
                Logger.info(TAG, "no shortcutHistories, pkg : " + pkg);
                iterator.remove();
                continue;
            }
            ShortcutHistory shortcutHistory = shortcutHistories.get(pkg);
            if (shortcutHistory == null ) {
                Logger.info(TAG, "no shortcutHistory, pkg : " + pkg);
                iterator.remove();
                continue;
            }
            if (TextUtils.isEmpty(shortcutHistory.getAppName()) ||
                    "game".equals(shortcutHistory.getAppType())) {
                Logger.info(TAG, "wrong shortcut information, pkg : " + pkg);
                iterator.remove();
                continue;
            }
            // Icon files are named by the package with dots stripped and lowercased, e.g.
            // "com.Foo.bar" → "comfoobar.png"; saveIcon and collectShortcuts use the same rule, so
            // the names must stay in step.
            String imgPkgName = pkg.replace(".", "").toLowerCase();
            File pngIcon = new File(transferShortcutDir + File.separator + imgPkgName + ".png");
            File jpgIcon = new File(transferShortcutDir + File.separator + imgPkgName + ".jpg");
            if (!pngIcon.exists() && !jpgIcon.exists()) {
                Logger.info(TAG, "no shortcut icon, pkg : " + pkg);
                iterator.remove();
                continue;
            }
        }

        Logger.info(TAG, "installedShortuctNum : " + installedShortuctSet.size());
        return !installedShortuctSet.isEmpty();
    }

    public void clearShortcutCache() {
        MultiFileHelper multiFileHelper = MultiFileHelper.getInstance(mContext);
        multiFileHelper.deleteCachedFiles();
    }

    public void release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unbindTransferService();
        }
    }

    /**
     * Builds one TransferShortcutInfo per usable package, then writes the JSON index. Progress
     * total is the map size plus one, the extra step being the index write. Each package advances
     * current exactly once, kept or skipped, so three shortcuts report 1, 2, 3 and then 4/4. An
     * empty map still ends with a single report of (0, 1).
     */
    public void collectShortcuts(ProgressCallBack progressCallBack) {
        List<TransferShortcutInfo> transferShortcutInfoList = new ArrayList<>();
        Map<String, TransferShortcutInfo> transferShortcutInfoMap =
                MenubarShortcutProvider.getInstalledShortcutInfos(mContext);
        String transferShortcutDir = mExternalDirPath + File.separator +
                "transfer_shortcut_image";
        int total = 0;
        int current = 0;
        if (transferShortcutInfoMap != null && transferShortcutInfoMap.size() > 0){
            total = transferShortcutInfoMap.size();
            total = total + 1;
            Map<String, ShortcutHistory> shortcutHistoriesMap =
                    ShortcutHistoryModel.getAllShortcutHistories(mContext);
            Map<String, AppItem> onlineAppItemMap = AppsModel.queryAllApps(mContext);
            for (String pkg : transferShortcutInfoMap.keySet()) {
                // The host package itself is never sent, but it still counts toward progress so
                // the final count reaches total.
                if("com.vivo.hybrid".equals(pkg)){
                    current++;
                    progressCallBack.onProgressCount(total, current);
                    continue;
                }
                TransferShortcutInfo shortcut = transferShortcutInfoMap.get(pkg);
                // Two sources of data: a cached AppInfo is preferred, and the saved shortcut
                // history is used only when the cache has none.
                CacheEntry entry = CacheManager2.getInstance(mContext).getCacheEntry(pkg);
                AppInfo appInfo2 = entry.getAppInfo();
                if (appInfo2 != null) {
                    if (appInfo2.isGame()) {
                        Logger.info(TAG, "pkg : " + pkg + " is game");
                        current++;
                        progressCallBack.onProgressCount(total, current);
                        continue;
                    }
                    // Name and type come from the cache entry; the server icon URL is taken from
                    // the locally stored online app list only when that list has the package.
                    shortcut.setName(appInfo2.getName());
                    shortcut.setType(appInfo2.getType());
                    Uri iconUri = entry.getIconUri();
                    AppItem appItem = null;
                    if (onlineAppItemMap != null) {
                        appItem = onlineAppItemMap.get(pkg);
                    }
                    if (appItem != null) {
                        shortcut.setServerIconUrl(appItem.getIconUrl());
                    }
                    // A content-scheme URI is skipped, because saveIcon copies from uri.getPath()
                    // as a plain file path.
                    if (TextUtils.isEmpty(shortcut.getName()) || iconUri == null ||
                            "content".equals(iconUri.getScheme())) {
                        String msg = "incomplete shortcut information, name : " + shortcut.getName()
                                + ", hasIcon : " + (iconUri != null);
                        Logger.info(TAG, msg);
                        TransferReporter.reportRpkResult(mContext, true, pkg, msg);

                        current++;
                        progressCallBack.onProgressCount(total, current);
                        continue;
                    }
                    File iconFile = saveIcon(pkg, iconUri, transferShortcutDir);
                    if (iconFile == null) {
                        Logger.info(TAG, "save icon failed, pkg : " + pkg);
                        TransferReporter.reportRpkResult(mContext, true, pkg, "save icon failed");

                        current++;
                        progressCallBack.onProgressCount(total, current);
                        continue;
                    }
                    // Extra carries the absolute icon path here; writeShortcutJson turns it into a
                    // path relative to the external dir before writing.
                    shortcut.setExtra(iconFile.getAbsolutePath());
                    MultiFileHelper multiFileHelper = MultiFileHelper.getInstance(mContext);
                    // Registering the icon with MultiFileHelper is what puts it in the set of
                    // files sent alongside the index.
                    multiFileHelper.addFile(iconFile.getAbsolutePath());
                } else {
                    // Without a cache entry, the shortcut can only be rebuilt from its saved
                    // history and an icon already present in the transfer image dir.
                    if (shortcutHistoriesMap == null || shortcutHistoriesMap.isEmpty()) {
                        Logger.info(TAG, "shortcutHistoriesMap is null, pkg : " + pkg);
                        TransferReporter.reportRpkResult(mContext, true, pkg, "shortcutHistoriesMap is null");
                        current++;
                        progressCallBack.onProgressCount(total, current);
                        continue;
                    }
                    ShortcutHistory shortcutHistory = shortcutHistoriesMap.get(pkg);
                    if (shortcutHistory == null) {
                        Logger.info(TAG, "shortcutHistory is null, pkg : " + pkg);
                        TransferReporter.reportRpkResult(mContext, true, pkg, "shortcutHistory is null");
                        current++;
                        progressCallBack.onProgressCount(total, current);
                        continue;
                    }
                    if (TextUtils.isEmpty(shortcutHistory.getAppName()) ||
                            "game".equals(shortcutHistory.getAppType())) {
                        String msg = "wrong shortcut information, name : " + shortcutHistory.getAppName();
                        Logger.info(TAG, msg);
                        TransferReporter.reportRpkResult(mContext, true, pkg, msg);
                        current++;
                        progressCallBack.onProgressCount(total, current);
                        continue;
                    }
                    String imgPkgName = pkg.replace(".", "").toLowerCase();
                    File pngIcon = new File(transferShortcutDir + File.separator + imgPkgName + ".png");
                    File jpgIcon = new File(transferShortcutDir + File.separator + imgPkgName + ".jpg");
                    if (!pngIcon.exists() && !jpgIcon.exists()) {
                        Logger.info(TAG, "icon does not exist, pkg : " + pkg);
                        TransferReporter.reportRpkResult(mContext, true, pkg, "icon does not exist");
                        current++;
                        progressCallBack.onProgressCount(total, current);
                        continue;
                    }
                    // When both formats exist, the png wins.
                    String iconPathInLocal = pngIcon.exists() ? pngIcon.getAbsolutePath() : jpgIcon.getAbsolutePath();
                    shortcut.setExtra(iconPathInLocal);
                    shortcut.setName(shortcutHistory.getAppName());
                    shortcut.setType(shortcutHistory.getAppType());
                    shortcut.setServerIconUrl(shortcutHistory.getAppIconUrl());
                    MultiFileHelper multiFileHelper = MultiFileHelper.getInstance(mContext);
                    multiFileHelper.addFile(shortcut.getExtra());
                }
                transferShortcutInfoList.add(shortcut);
                current++;
                progressCallBack.onProgressCount(total, current);
            }

        }

        // The index is written only when something was kept, but the final progress step and the
        // report happen either way.
        int shortcutCnt = transferShortcutInfoList.size();
        boolean result = true;
        String msg = "";
        if (shortcutCnt > 0) {
            // 把打包好的文件信息压入json
            String jsonFilePath = mCacheDirPath + File.separator + MultiFileHelper.shortcutInfoFilePath;
            File jsonFile = new File(jsonFilePath);
            // Checking exists() as well catches a write that reported success but left no file.
            if (!writeShortcutJson(transferShortcutInfoList, jsonFile) || !jsonFile.exists()) {
                result = false;
                msg = "create shortcut_info json file failed";
            } else {
                Logger.info(TAG, "create shortcut_info json file success");
                // The index is added to MultiFileHelper after all the icons it refers to.
                MultiFileHelper.getInstance(mContext).addFile(jsonFile.getAbsolutePath());
            }
        }
        current++;
        progressCallBack.onProgressCount(total, current);
        TransferReporter.reportTransformWithShortcut(mContext,
                1, result, msg, shortcutCnt);
    }

    /**
     * Takes the extension from the URI text, so ".../icon.png" for "com.foo" gives "comfoo.png",
     * and a URI with no extension gives a bare "comfoo". An existing file of that name is copied
     * over. On a failed copy, any partial file is deleted and null is returned.
     */
    private File saveIcon(String pkg, Uri uri, String dir){
        String mimeType = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String fileExtension = TextUtils.isEmpty(mimeType) ? "" : "." + mimeType;
        String fileName = pkg.replace(".", "").toLowerCase() + fileExtension;

        File iconFile = new File(dir + File.separator + fileName);
        if (!iconFile.exists()) {
            File parent = iconFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
        boolean copied = FileUtils2.copyFile(new File(uri.getPath()), iconFile);
        if (!copied || !iconFile.exists()) {
            iconFile.delete();
            return null;
        }
        return iconFile;
    }

    /**
     * Restore entry point on the receiving side. It must wait for MultiFileHelper to finish
     * writing before checking for the index, or a file still arriving would look missing. Each
     * early failure clears the transfer data, reports, resets the session id and finishes with -1.
     */
    public void restoreShortcuts(ProgressCallBack progressCallBack) {
        MultiFileHelper multiFileHelper = MultiFileHelper.getInstance(mContext);
        multiFileHelper.waitWriteFinish();
        File jsonFile = new File(mCacheDirPath + File.separator
                + MultiFileHelper.shortcutInfoFilePath);
        if (!jsonFile.exists()) {
            Logger.info(TAG, "json file does not exist");
            clearTransferData();
            TransferReporter.reportTransformWithShortcut(mContext,
                    6, false,
                    "json file does not exist", 0);
            AppPrefs.setEasyTransferSessionId(mContext,"");
            progressCallBack.onFinish(-1);
            return;
        }

        // Icons are moved out of the temp dir into the same transfer_shortcut_image dir that
        // readShortcutJson resolves relative paths against.
        File tempIconDir = new File(mExternalDirPath + File.separator
                + "temp_transfer_shortcut_image");
        File iconDir = new File(mExternalDirPath + File.separator
                + "transfer_shortcut_image");
        boolean renameRet = renameIconFiles(mContext, tempIconDir, iconDir);
        if (!renameRet) {
            Logger.info(TAG, "renameIconFileToTargetDir failed");
            clearTransferData();
            TransferReporter.reportTransformWithShortcut(mContext,
                    6, false,
                    "renameIconFileToTargetDir failed", 0);
            AppPrefs.setEasyTransferSessionId(mContext,"");
            progressCallBack.onFinish(-1);
            return;
        }

        bindAndRestore(progressCallBack);
    }

    /**
     * Adapts the framework callback to TransferProgressListener. Whatever the outcome, completion
     * clears the transfer data (which also unbinds or cancels), resets the session id and finishes
     * with 0 on success or -1 on failure.
     */
    private void bindAndRestore(ProgressCallBack progressCallBack) {
        TransferProgressListener progressListener = new TransferProgressListener() {
            @Override
            public void onProgress(int total, int current) {
                if (progressCallBack != null) {
                    progressCallBack.onProgressCount(total, current);
                }
            }

            @Override
            public void onComplete(boolean succ) {
                clearTransferData();
                AppPrefs.setEasyTransferSessionId(mContext,"");
                if (progressCallBack != null) {
                    if (succ) {
                        progressCallBack.onFinish(0);
                    } else {
                        progressCallBack.onFinish(-1);
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bindTransferService(mContext, progressListener);
        } else {
            ShortcutInstaller.getInstance(mContext).install(progressListener);
        }
    }

    /**
     * On connect, it stores the binder, hands the listener to the service, shows the foreground
     * notification and then starts loading shortcuts, in that order so progress has somewhere to
     * go. If binding fails, the listener is completed with false at once, which runs
     * clearTransferData.
     */
    public void bindTransferService(Context context, final TransferProgressListener listener) {
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mShortcutBndr = (TransferShortcutService.LocalBinder) service;
                    mShortcutService = mShortcutBndr.getService();
                    mShortcutService.setCallback(listener);
                    mShortcutBndr.showForegroundNotificationCompat();
                    mShortcutBndr.loadShortcuts();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    synchronized (mLock) {
                        // Only the still-current connection unbinds and clears the field, so a
                        // stale connection's disconnect cannot drop a newer binding.
                        if (mServiceConnection == this) {
                            try {
                                mContext.unbindService(this);
                            } catch (Exception e) {
                                Logger.error(TAG, "unbindTransferShortcutService err", e);
                            }
                            mServiceConnection = null;
                        }
                        mShortcutBndr = null;
                    }
                }
            };
        }

        boolean bindSrvRet = bindService();
        if (!bindSrvRet) {
            listener.onComplete(false);
        }
    }

    /**
     * Returns true once Context.bindService returns without throwing; its boolean result is not
     * checked. Returns false when there is no connection, no context, or an exception, and the
     * exception is also reported.
     */
    private boolean bindService() {
        if (mServiceConnection != null) {
            if (mContext != null) {
                try {
                    Intent intent = new Intent(mContext, TransferShortcutService.class);
                    mContext.bindService(
                            intent,
                            mServiceConnection,
                            Context.BIND_AUTO_CREATE);
                    return true;
                } catch (Exception e) {
                    Logger.error(TAG, "bindTransferShortcutService err", e);
                    String reason = "bindTransferShortcutService err, " + e.getMessage();
                    TransferReporter.reportTransformWithShortcut(mContext,
                            6, false, reason, 0);
                }
            } else {
                Log.e(TAG, "Application Context is null.");
            }
        }
        return false;
    }

    /**
     * Stops the foreground notification through the binder before unbinding, and clears both
     * fields under mLock so a later bind starts from scratch.
     */
    private void unbindTransferService() {
        synchronized (mLock) {
            if (mShortcutBndr != null) {
                mShortcutBndr.stopForegroundNotification();
                mShortcutBndr = null;
            }
            if (mServiceConnection != null) {
                if (mContext != null) {
                    try {
                        mContext.unbindService(mServiceConnection);
                    } catch (Exception e) {
                        Logger.error(TAG, "unbindTransferShortcutService err", e);
                    }
                } else {
                    Log.e(TAG, "Application Context is null.");
                }
                mServiceConnection = null;
            }
        }
    }

    public void setShortcutDir(String dir) {
        // Read once into a local, so a concurrent disconnect that nulls the field between the
        // check and the call cannot cause a null dereference.
        TransferShortcutService.LocalBinder shortcutBndr = mShortcutBndr;
        if (shortcutBndr != null) {
            shortcutBndr.onInstallSuccess(dir);
        }
    }

    /**
     * Creates the temp dir if it is absent, so an empty transfer still has a source dir. If the
     * icon dir is new, the temp dir is renamed onto it as a whole. Otherwise files are moved one
     * by one, and a failed move is only reported, so the method still returns true. It returns
     * false only when a dir cannot be made, the directory rename fails, or the temp dir cannot be
     * listed.
     */
    private boolean renameIconFiles(Context context, File tempIconDir, File iconDir) {
        if (!FileUtils2.ensureDir(tempIconDir)) {
            Log.e(TAG, "failed to mkdirs " + tempIconDir.getAbsolutePath());
            return false;
        }

        if (!iconDir.exists()) {
            boolean mk = iconDir.mkdirs();
            if (!mk) {
                return false;
            }
            return tempIconDir.renameTo(iconDir);
        } else {
            File[] files = tempIconDir.listFiles();
            if (files == null) {
                Log.i(TAG, "no temp icon file");
                return false;
            }

            for (File f : files) {
                String fileName = f.getName();
                File newF = new File(iconDir, fileName);
                // An icon already present in the target dir is kept, and the incoming copy is left
                // in the temp dir.
                if (!newF.exists()) {
                    boolean ret = f.renameTo(newF);
                    if (!ret) {
                        Logger.info(TAG, "rename icon file failed, fileName : " + fileName);
                        TransferReporter.reportRpkResult(context, false, null,
                                "rename icon file failed, fileName : " + fileName);
                    }
                }
            }
        }

        return true;
    }

    /**
     * 把信息压入json
     */
    private boolean writeShortcutJson(List<TransferShortcutInfo> shortcutInfos,
                                      File jsonFile) {
        // Writes {"shortcutInfos": [...]}, each entry being toJson plus iconRelativePath, and
        // overwrites any earlier contents. Returns false on a JSON or IO error, and the writer is
        // always closed in finally.
        OutputStreamWriter jsonFileWriter = null;
        try {
            JSONObject result = new JSONObject();
            JSONArray shortcuts = new JSONArray();
            for (TransferShortcutInfo shortcutInfo : shortcutInfos) {
                JSONObject shortcutInfoJson = shortcutInfo.toJson();

                String icon = shortcutInfo.getExtra();
                //判断icon是否属于mExternalDirPath路径
                if (icon != null && icon.startsWith(mExternalDirPath)) {
                    // The +1 drops the separator: with "/x/files" as the root,
                    // "/x/files/transfer_shortcut_image/a.png" becomes
                    // "transfer_shortcut_image/a.png", which the receiver re-roots under its own
                    // dir.
                    icon = icon.substring(mExternalDirPath.length() + 1);
                }
                shortcutInfoJson.put("iconRelativePath", icon);

                shortcuts.put(shortcutInfoJson);
            }
            result.put("shortcutInfos", shortcuts);

            if (!jsonFile.exists()) {
                File parent = jsonFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                jsonFile.createNewFile();
            }

            String jsonStr = result.toString();
            jsonFileWriter = new OutputStreamWriter(
                    new FileOutputStream(jsonFile), StandardCharsets.UTF_8.name());
            jsonFileWriter.write(jsonStr);
            jsonFileWriter.flush();
            return true;
        } catch (JSONException | IOException e) {
            Logger.error(TAG, "failed to create json file", e);
        } finally {
            FileUtils2.closeQuietly(jsonFileWriter);
        }
        return false;
    }

    /**
     * 从json获得桌面信息
     */
    public List<TransferShortcutInfo> readShortcutJson() {
        // Returns null when the index is missing. A parse error is logged and ends reading early,
        // leaving the entries parsed before it in the returned list.
        File jsonFile = new File(mCacheDirPath + File.separator
                + MultiFileHelper.shortcutInfoFilePath);
        if (!jsonFile.exists()) {
            Logger.info(TAG, "json file does not exist");
            return null;
        }
        List<TransferShortcutInfo> shortcutInfos = new ArrayList<>();
        try {
            FileInputStream fileInputStream = new FileInputStream(jsonFile);
            String jsonContent = FileUtils2.readStream(fileInputStream, true);
            JSONObject root = new JSONObject(jsonContent);
            JSONArray shortcuts = root.optJSONArray("shortcutInfos");
            JSONObject shortcutInfoJson;
            if (shortcuts != null) {
                for (int i = 0; i < shortcuts.length(); i++) {
                    shortcutInfoJson = shortcuts.getJSONObject(i);
                    TransferShortcutInfo shortcutInfo = TransferShortcutInfo.fromJson(shortcutInfoJson);
                    //从json获取icon并判断所在目录
                    String icon = shortcutInfoJson.optString("iconRelativePath");
                    if (icon != null && icon.startsWith("transfer_shortcut_image")) {
                        icon = mExternalDirPath + File.separator + icon;
                    }
                    shortcutInfo.setExtra(icon);
                    if (TextUtils.isEmpty(shortcutInfo.getPkg())
                            || TextUtils.isEmpty(shortcutInfo.getName())
                            || TextUtils.isEmpty(shortcutInfo.getExtra())) {
                        Logger.info(TAG, "shortcut info is incomplete");
                        TransferReporter.reportRpkResult(mContext,
                                false, shortcutInfo.getPkg(), "shortcut info is incomplete");
                        continue;
                    }
                    shortcutInfos.add(shortcutInfo);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "parse shortcut_info json file failed", e);
        }
        return shortcutInfos;
    }

    /**
     * Deletes every file registered with MultiFileHelper and then stops restoring: it unbinds the
     * service on O and later, and cancels the installer before that.
     */
    public void clearTransferData() {
        MultiFileHelper multiFileHelper = MultiFileHelper.getInstance(mContext);
        multiFileHelper.deleteCachedFiles();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unbindTransferService();
        } else {
            ShortcutInstaller installer = ShortcutInstaller.getInstance(mContext);
            installer.cancel();
        }
    }
}
