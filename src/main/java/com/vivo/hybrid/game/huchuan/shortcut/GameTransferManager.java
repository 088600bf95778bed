/*
 * Backs up game shortcuts and later restores them as launcher shortcuts. backupShortcuts copies
 * each game's icon into the backup image directory and writes the kept entries to a shortcut JSON
 * file. restoreShortcuts moves received icons from the temp image directory into the final one,
 * then starts installation. From Android O installation runs through a bound
 * GameTransferShortcutService; below O it runs through GameTransferShortcutInstaller directly, and
 * stopTransfer tears down whichever path is in use. loadShortcutInfos undoes the relative-path
 * rewriting that writeShortcutJson applies to icon paths.
 */
package com.vivo.hybrid.game.huchuan.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.game.huchuan.path.DataTransferReportHelper;
import com.vivo.hybrid.game.huchuan.path.GameMultiFileHelper;
import com.vivo.hybrid.game.huchuan.path.ProgressListener;
import com.vivo.hybrid.game.huchuan.path.TransferJsonPaths;
import com.vivo.hybrid.game.runtime.apps.GamesModel;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.GameTransferShortcutInfo;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏快应用 易迁移管理器
 */
public class GameTransferManager {
    private static final String TAG = "GameTransferManager";
    /**
     * Final icon directory under the shortcut image dir. Backup copies icons here and restore
     * moves received icons into it. loadShortcutInfos also treats a path starting with this name
     * as relative.
     */
    private static final String GAME_TRANSFER_SHORTCUT_IMAGE_DIR = "game_transfer_shortcut_image";
    /**
     * Temporary icon directory that restore moves icons out of and into the final directory.
     */
    private static final String GAME_TEMP_TRANSFER_SHORTCUT_IMAGE_DIR = "game_temp_transfer_shortcut_image";
    public static int NOT_SET = -1;
    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile GameTransferManager instance;

    /**
     * Always the application context, since only getInstance constructs this, so the singleton
     * holds no Activity.
     */
    private Context context;
    private final Object lock = new Object();
    /**
     * Volatile because connectTransferService and bindTransferService read it outside the lock,
     * while unbindTransferService and onServiceDisconnected clear it.
     */
    private volatile ServiceConnection connection;
    private GameTransferShortcutService.LocalBinder binder;
    private GameTransferShortcutService service;

    private GameTransferManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is used; context arguments from later calls are ignored once the
     * instance exists.
     */
    public static GameTransferManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GameTransferManager.class) {
                if (instance == null) {
                    instance = new GameTransferManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Below Android O no service is bound, so nothing is released here. Unlike stopTransfer, this
     * does not reset the pre-O installer.
     */
    public void releaseService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unbindTransferService();
        }
    }

    /**
     * Walks every entry and keeps only games whose cached AppInfo exists and whose icon can be
     * copied. Each entry, kept or skipped, raises the progress count by exactly one, and a final
     * onProgress(count + 1) marks the JSON step, so 3 entries yield 1, 2, 3, 4. The result is
     * reported as backup_shortcut with the number of kept shortcuts. When none are kept, no JSON
     * is written and success stays true.
     */
    public void backupShortcuts(Map<String, GameTransferShortcutInfo> shortcutInfos, ProgressListener listener) {
        final List<GameTransferShortcutInfo> transferShortcuts = new ArrayList<>();

        // 保存桌面图标的地址
        boolean success = true;
        int count = 0;
        String backupShortcutImageDir = GameMultiFileHelper.getInstance(context).getShortcutImageDir()
            + File.separator + GAME_TRANSFER_SHORTCUT_IMAGE_DIR;
        if (shortcutInfos != null && shortcutInfos.size() > 0) {
            // The server game list is fetched once, outside the loop. It may be null, and then no
            // server icon URL is set.
            Map<String, GameItem> allGameItems = GamesModel.queryAllGamesSync(context, false);
            for (Map.Entry<String, GameTransferShortcutInfo> entry : shortcutInfos.entrySet()) {
                String pkg = entry.getKey();
                // 过滤入口应用
                if ("com.vivo.hybrid".equals(pkg)) {
                    count++;
                    listener.onProgress(count);
                    continue;
                }

                GameTransferShortcutInfo shortcutInfo = entry.getValue();
                Cache cache = CacheStorage.getInstance(context).getCache(pkg);
                AppInfo appInfo = cache.getAppInfo();
                if (appInfo == null) {
                    LogUtils.logWarning(TAG, "pkg : " + pkg + " appInfo is null");
                    count++;
                    listener.onProgress(count);
                    continue;
                } else if (!appInfo.isGame()) {
                    LogUtils.logWarning(TAG, "pkg : " + pkg + " is not game");
                    count++;
                    listener.onProgress(count);
                    continue;
                }

                shortcutInfo.setName(appInfo.getName());
                shortcutInfo.setType(appInfo.getType());
                Uri iconUri = cache.getIconUri();

                GameItem serverGameItem = null;
                if (allGameItems != null) {
                    serverGameItem = allGameItems.get(pkg);
                }
                if (serverGameItem != null) {
                    shortcutInfo.setServerIconUrl(serverGameItem.getServerIconUrl());
                }
                // Icons are copied through new File(iconUri.getPath()), so a content URI, which
                // has no file path to copy from, is not backed up. An entry without a name is
                // dropped as well.
                if (!TextUtils.isEmpty(shortcutInfo.getName()) && iconUri != null && !"content".equals(iconUri.getScheme())) {
                    File file = saveIcon(pkg, iconUri, backupShortcutImageDir);
                    if (file == null) {
                        LogUtils.logWarning(TAG, "save icon failed, pkg : " + pkg);
                        count++;
                        listener.onProgress(count);
                        continue;
                    }
                    shortcutInfo.setIconPath(file.getAbsolutePath());
                    // Both the saved icon and, later, the JSON file are registered through
                    // GameMultiFileHelper.addFile.
                    GameMultiFileHelper.getInstance(context).addFile(file.getAbsolutePath());
                    transferShortcuts.add(shortcutInfo);
                    count++;
                    listener.onProgress(count);
                } else {
                    LogUtils.logWarning(TAG, "incomplete shortcut information, name : "
                        + shortcutInfo.getName() + ", hasIcon : " + (iconUri != null));
                    count++;
                    listener.onProgress(count);
                }
            }
        }

        int installedCount = transferShortcuts.size();
        String message = "";
        if (installedCount > 0) {
            File shortcutInfoFile = new File(GameMultiFileHelper.getInstance(context).getTransferDir()
                + File.separator + TransferJsonPaths.shortcutInfoJsonPath);
            // writeShortcutJson returns false on a JSON or IO error. The exists check also catches
            // a file that was never created.
            success = writeShortcutJson(transferShortcuts, shortcutInfoFile);
            if (!success || !shortcutInfoFile.exists()) {
                success = false;
                message = "create shortcut_info json file failed";
            } else {
                LogUtils.logWarning(TAG, "create shortcut_info json file success");
                GameMultiFileHelper.getInstance(context).addFile(shortcutInfoFile.getAbsolutePath());
            }
        }

        // An extra step beyond the per-entry counts. It is sent even when no entries were given,
        // and then it is onProgress(1).
        listener.onProgress(count + 1);
        DataTransferReportHelper.reportTransferResult(context, "backup_shortcut",
            success, message, installedCount);
    }

    /**
     * Copies the file at the URI's path to "<pkg without dots, lowercased><.ext>", e.g.
     * com.Foo.Game with a .png URL becomes comfoogame.png. Returns the new file, or returns null
     * after deleting any partial copy when the copy fails.
     */
    private File saveIcon(String pkg, Uri icon, String backupShortcutImageDir) {
        // getFileExtensionFromUrl yields an empty string when the URL has no extension, and the
        // file is then named without one.
        String extension = MimeTypeMap.getFileExtensionFromUrl(icon.toString());
        if (TextUtils.isEmpty(extension)) {
            extension = "";
        } else {
            extension = "." + extension;
        }

        String fileName = pkg.replace(".", "").toLowerCase() + extension;
        File file = new File(backupShortcutImageDir + File.separator + fileName);
        if (!file.exists()) {
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
        }
        boolean succeed = FileUtils2.copyFile(new File(icon.getPath()), file);
        if (!succeed || !file.exists()) {
            file.delete();
            file = null;
        }
        return file;
    }

    /**
     * 安装游戏快应用
     *
     * @param progressListener 进度监听器
     */
    public void restoreShortcuts(final ProgressListener progressListener) {
        // 无JSON数据则退出
        File jsonFile = new File(GameMultiFileHelper.getInstance(context).getTransferDir()
            + File.separator + TransferJsonPaths.shortcutInfoJsonPath);
        // Without the JSON written by backup there is nothing to install. The listener gets code 0
        // here, the same code a finished successful install gets; -1 marks the other failures.
        if (!jsonFile.exists()) {
            LogUtils.logWarning(TAG, "json file does not exist");
            stopTransfer();
            DataTransferReportHelper.reportTransferResult(context, "restore_shortcut",
                false, "json file does not exist", 0);
            progressListener.onError(0);
            return;
        }

        // 重命名图标目录
        String shortcutImageDir = GameMultiFileHelper.getInstance(context).getShortcutImageDir();
        File sourceFile = new File(shortcutImageDir + File.separator + GAME_TEMP_TRANSFER_SHORTCUT_IMAGE_DIR);
        File destFile = new File(shortcutImageDir + File.separator + GAME_TRANSFER_SHORTCUT_IMAGE_DIR);
        // Icons must be in the final directory before installing, because loadShortcutInfos
        // resolves relative icon paths against it.
        if (!moveIconFiles(context, sourceFile, destFile)) {
            LogUtils.logWarning(TAG, "renameIconFileToTargetDir failed");
            stopTransfer();
            String message = "renameIconFileToTargetDir failed";
            DataTransferReportHelper.reportTransferResult(context, "restore_shortcut",
                false, message, 0);
            progressListener.onError(-1);
            return;
        }

        startInstall(progressListener);
    }

    // 触发添加快捷方式
    private void startInstall(final ProgressListener progressListener) {
        // Bridges installer or service progress to the listener, forwarding only the current
        // count.
        ShortcutCallback callback = new ShortcutCallback() {
            @Override
            public void onProgress(int total, int current) {
                if (progressListener != null) {
                    progressListener.onProgress(current);
                }
            }

            @Override
            public void onResult(boolean result) {
                // Runs stopTransfer before notifying the listener on either outcome. Success maps
                // to code 0 and failure to -1.
                stopTransfer();
                if (progressListener != null) {
                    if (result) {
                        progressListener.onError(0);
                    } else {
                        progressListener.onError(-1);
                    }
                }
            }
        };
        // From Android O, installing runs inside a bound service that shows a notification. Older
        // versions drive the installer in this process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectTransferService(context, callback);
        } else {
            GameTransferShortcutInstaller.getInstance(context).install(callback);
        }
    }

    /**
     * Creates the connection only when none exists, so a call made while one is held reuses it
     * along with the callback it captured earlier. If binding fails at once, the callback gets
     * onResult(false), which in startInstall's callback stops the transfer and reports -1.
     */
    public void connectTransferService(Context context, final ShortcutCallback callback) {
        if (connection == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    synchronized (lock) {
                        // Unbinds only when this object is still the current connection, so a
                        // newer connection is left alone. The binder is cleared either way.
                        if (connection == this) {
                            try {
                                GameTransferManager.this.context.unbindService(this);
                            } catch (Exception e) {
                                LogUtils.logError(TAG, "unbindTransferShortcutService err", e);
                            }
                            connection = null;
                        }
                        binder = null;
                    }
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Set outside the lock. unbindTransferService and cancelTransfer read the
                    // binder stored here.
                    binder = (GameTransferShortcutService.LocalBinder) service;
                    GameTransferManager.this.service = binder.getService();
                    // The callback is handed to the service before startRestore, so that progress
                    // and the result of the restore can reach it.
                    GameTransferManager.this.service.setCallback(callback);

                    binder.showNotification();
                    binder.startRestore();
                }
            };
        }

        if (!bindTransferService()) {
            callback.onResult(false);
        }
    }

    /**
     * Success means bindService was called without throwing; an exception is logged and reported
     * as a failed restore_shortcut. Also returns false when no connection exists or the context is
     * null.
     */
    private boolean bindTransferService() {
        if (connection != null) {
            Context appContext = context;
            if (appContext != null) {
                try {
                    Intent service = new Intent(appContext, GameTransferShortcutService.class);
                    appContext.bindService(service, connection, Context.BIND_AUTO_CREATE);
                    return true;
                } catch (Exception e) {
                    LogUtils.logError(TAG, "bindTransferShortcutService err", e);
                    String message = "bindTransferShortcutService err, " + e.getMessage();
                    DataTransferReportHelper.reportTransferResult(context, "restore_shortcut",
                        false, message, 0);
                }
            } else {
                Log.e(TAG, "Application Context is null.");
            }
        }
        return false;
    }

    /**
     * Runs under the lock so it does not interleave with onServiceDisconnected. The foreground
     * notification is stopped through the binder before unbinding, and both fields end up null, so
     * a later connectTransferService builds a new connection.
     */
    private void unbindTransferService() {
        synchronized (lock) {
            if (binder != null) {
                binder.stopForegroundNotification();
                binder = null;
            }

            if (connection != null) {
                Context appContext = context;
                if (appContext != null) {
                    try {
                        appContext.unbindService(connection);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "unbindTransferShortcutService err", e);
                    }
                } else {
                    Log.e(TAG, "Application Context is null.");
                }
                connection = null;
            }
        }
    }

    public void cancelTransfer(String pkg) {
        // Reads the field once into a local, so a concurrent unbind that clears it cannot cause a
        // null dereference between the check and the call.
        GameTransferShortcutService.LocalBinder currentBinder = binder;
        if (currentBinder != null) {
            currentBinder.notifyInstallSuccess(pkg);
        }
    }

    /**
     * First ensures the temp directory exists and fails if it cannot. If the final directory is
     * missing, it is created and the whole temp directory is renamed onto it, and the rename
     * result is returned. Otherwise each temp file is moved across unless a file of the same name
     * is already there, in which case the existing file is kept. Per-file rename failures are only
     * logged, so that branch returns true unless the temp directory cannot be listed.
     */
    private boolean moveIconFiles(Context context, File sourceFile, File destFile) {
        if (!FileUtils2.mkdirs(sourceFile)) {
            Log.e(TAG, "failed to mkdirs " + sourceFile.getAbsolutePath());
            return false;
        }
        if (!destFile.exists()) {
            if (!destFile.mkdirs()) {
                return false;
            }
            return sourceFile.renameTo(destFile);
        } else {
            File[] files = sourceFile.listFiles();

            if (files == null) {
                Log.i(TAG, "no temp icon file");
                return false;
            }

            for (File file : files) {
                String fileName = file.getName();
                File destFileItem = new File(destFile, fileName);

                if (!destFileItem.exists()) {
                    if (!file.renameTo(destFileItem)) {
                        LogUtils.logWarning(TAG, "rename icon file failed, fileName : " + fileName);
                        continue;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Serializes the entries as {"shortcutInfos": [...]} and adds iconRelativePath to each.
     * Returns false on a JSON or IO error, and the writer is closed in every case.
     */
    private boolean writeShortcutJson(List<GameTransferShortcutInfo> shortcutInfos, File file) {
        JSONObject jsonObject = new JSONObject();
        JSONArray shortcutInfoArray = new JSONArray();
        OutputStreamWriter outputStreamWriter = null;
        try {
            for (GameTransferShortcutInfo info : shortcutInfos) {
                JSONObject jsonInfo = info.toJson();
                String oldPath = info.getIconPath();
                if (oldPath != null) {
                    String dirPath = GameMultiFileHelper.getInstance(context).getShortcutImageDir();
                    // Strips the image directory and the separator after it, e.g.
                    // <img>/game_transfer_shortcut_image/abc.png becomes
                    // game_transfer_shortcut_image/abc.png, so the path can be rebuilt against the
                    // receiving side's directory. Paths outside that directory stay absolute.
                    if (oldPath.startsWith(dirPath)) {
                        // 去掉图标目录前缀，转为相对路径
                        oldPath = oldPath.substring(dirPath.length() + 1);
                    }
                }
                jsonInfo.put("iconRelativePath", oldPath);
                shortcutInfoArray.put(jsonInfo);
            }
            jsonObject.put("shortcutInfos", shortcutInfoArray);

            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }
            String content = jsonObject.toString();
            // FileOutputStream truncates, so any older JSON at this path is replaced.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8.name());
            outputStreamWriter.write(content);
            outputStreamWriter.flush();
        } catch (JSONException | IOException e) {
            LogUtils.logError(TAG, "failed to create json file", e);
            return false;
        } finally {
            FileUtils2.closeQuietly(outputStreamWriter);
        }
        return true;
    }

    /**
     * Returns null when the JSON file is missing; otherwise returns a list, possibly empty. A
     * parse error part-way keeps the entries read before it. Only entries with a package, a name
     * and an icon path are returned.
     */
    public List<GameTransferShortcutInfo> loadShortcutInfos() {
        File shortcutInfoFile = new File(GameMultiFileHelper.getInstance(context).getTransferDir()
            + File.separator + TransferJsonPaths.shortcutInfoJsonPath);
        if (!shortcutInfoFile.exists()) {
            LogUtils.logWarning(TAG, "json file does not exist");
            return null;
        }

        List<GameTransferShortcutInfo> shortcutInfos = new ArrayList<>();
        try {
            String jsonString = FileUtils2.readStream(new FileInputStream(shortcutInfoFile), true);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray shortcutInfoArray = jsonObject.optJSONArray("shortcutInfos");
            if (shortcutInfoArray != null) {
                for (int i = 0; i < shortcutInfoArray.length(); i++) {
                    JSONObject jsonInfo = shortcutInfoArray.getJSONObject(i);
                    GameTransferShortcutInfo info = GameTransferShortcutInfo.fromJson(jsonInfo);
                    String path = jsonInfo.optString("iconRelativePath");
                    if (path != null) {
                        // Only paths written as relative get this side's image directory prefixed.
                        // Absolute paths are used unchanged.
                        if (path.startsWith(GAME_TRANSFER_SHORTCUT_IMAGE_DIR)) {
                            String dirPath = GameMultiFileHelper.getInstance(context).getShortcutImageDir();
                            path = dirPath + File.separator + path;
                        }
                    }
                    info.setIconPath(path);
                    if (!TextUtils.isEmpty(info.getPkg()) && !TextUtils.isEmpty(info.getName())
                        && !TextUtils.isEmpty(info.getIconPath())) {
                        shortcutInfos.add(info);
                    } else {
                        LogUtils.logWarning(TAG, "shortcut info is incomplete");
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "parse shortcut_info json file failed", e);
        }
        return shortcutInfos;
    }

    /**
     * Below Android O no service was bound, so the installer's worker thread, queue and counters
     * are reset instead.
     */
    public void stopTransfer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unbindTransferService();
        } else {
            GameTransferShortcutInstaller.getInstance(context).reset();
        }
    }
}
