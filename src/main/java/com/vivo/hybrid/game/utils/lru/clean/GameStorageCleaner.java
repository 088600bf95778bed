/*
 * Finds games whose files or cache directory has grown past a size limit and deletes their
 * contents in passes triggered by game start and stop notices. Every notice runs on one
 * single-thread executor: it records the running package, then, unless a pass is already active,
 * loads the task list from MMKV or builds it with scanGames, and hands it to cleanGames, which
 * saves back the unfinished tasks. Because runningPkg is written only on that executor, a game
 * started during a pass is seen only by later passes. An empty task list sets the finished flag
 * that stops further notices.
 */
package com.vivo.hybrid.game.utils.lru.clean;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.InternalFileProvider;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.provider.GameModelProvider;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.hybrid.game.utils.lru.JournalLruCache;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameStorageCleaner {

    private AtomicBoolean cleaning = new AtomicBoolean(false);
    private String runningPkg = null;
    /**
     * Bytes deleted in the current cleanGames call, reset at its start and shared across all
     * packages. cleanFileTree stops the run once this passes 10 GiB.
     */
    private long cleanedSize = 0L;
    private MMKV storage;
    private Executor executor;

    private GameStorageCleaner() {
        storage = MMKVUtils.getDefaultMMKV();
        executor = Executors.newSingleThreadExecutor();
    }

    public static GameStorageCleaner getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static GameStorageCleaner instance = new GameStorageCleaner();
    }

    public void updateRunningGame(final int state, final String pkg) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 2 游戏停止，1 游戏启动
                if (state == 2) {
                    runningPkg = null;
                } else if (state == 1) {
                    runningPkg = pkg;
                }
                // 已有清理任务在执行则直接返回
                if (cleaning.getAndSet(true)) {
                    return;
                }
                try {
                Context context = RuntimeApplicationDelegate.getInstance().getContext();
                if (context == null) {
                    return;
                }
                // The query result is keyed by package and supplies both the games to scan and the
                // last-open times used by isGameInactive.
                GameModelProvider provider = (GameModelProvider) ObjectStore.getInstance().get("GameModelProvider");
                //快游戏列表数据库
                Map<String, GameItem> dbGameMap = provider.queryAllGamesFromDB(context);

                List<CleanItemInfo> cleanList = null;
                String data = storage.decodeString("largeStorageCleanList");
                // The scan runs only while no list is stored. After that the stored list, possibly
                // "[]", is reused, so later passes resume unfinished tasks instead of rescanning.
                if (TextUtils.isEmpty(data)) {
                    cleanList = scanGames(context, dbGameMap);
                } else {
                    cleanList = JsonUtil.fromJson(data, new TypeReference<ArrayList<CleanItemInfo>>() {
                    }.getType());
                }
                if (cleanList != null && cleanList.size() > 0) {
                    cleanGames(context, cleanList, dbGameMap);
                } else {
                    storage.encode("largeStorageCleanFinished", true);
                }
                } finally {
                    // 重置清理标识
                    cleaning.set(false);
                }
            }
        });
    }

    public List<CleanItemInfo> scanGames(Context context, Map<String, GameItem> dbGameMap) {
        List<CleanItemInfo> list = new ArrayList<>();
        for (String pkg : dbGameMap.keySet()) {
            ApplicationContext appContext = new ApplicationContext(context, pkg);
            CleanItemInfo info = null;
            try {
                // Each package yields at most one task, created by whichever directory first
                // exceeds its limit; a package under both limits is not listed.
                long size = measureSize(appContext.getFilesDir(), false);
                if (size > getSizeLimit(false)) {
                    info = new CleanItemInfo();
                    info.pkg = pkg;
                    info.cleanFile = true;
                }
                size = measureSize(appContext.getCacheDir(), true);
                if (size > getSizeLimit(true)) {
                    if (info == null) {
                        info = new CleanItemInfo();
                    }
                    info.pkg = pkg;
                    info.cleanCache = true;
                }
                if (info != null) {
                    list.add(info);
                }
            } catch (Exception e) {
                // A failure in one package only skips that package; the rest are still scanned.
                LogUtils.logError("GameStorageCleanTools", "scanGame error", e);
            }
        }
        // 扫描任务结果保存到MMKV
        storage.encode("largeStorageCleanList", JsonUtil.toJson(list));
        return list;
    }

    public void cleanGames(Context context, List<CleanItemInfo> cleanList, Map<String, GameItem> dbGameMap) {
        if (ListUtils.isEmpty(cleanList)) {
            return;
        }
        // Copy holding the tasks still to be saved. Its items are the same objects as in
        // cleanList, so flags cleared below are saved too. For example, a task whose files were
        // cleaned but whose cache was not is stored with just cleanCache true.
        List<CleanItemInfo> whileList = new ArrayList<>();
        whileList.addAll(cleanList);
        cleanedSize = 0;
        for (CleanItemInfo item : cleanList) {
            try {
                ApplicationContext appContext = new ApplicationContext(context, item.pkg);
                // Cleaning needs an allow flag or inactivity. A Front flag passes null as the
                // exclusion, so the running-game check cannot match; otherwise the package itself
                // is excluded.
                if (item.cleanFile && (item.allowCleanFileBack || item.allowCleanFileFront || isGameInactive(dbGameMap, item.pkg))) {
                    cleanDirectory(appContext, true, item.allowCleanFileFront ? null : item.pkg);
                    // Cleared only when cleanDirectory returns normally. If it throws, the flag
                    // stays set and the task is retried on a later pass.
                    item.cleanFile = false;
                }
                if (item.cleanCache && (item.allowCleanCacheBack || item.allowCleanCacheFront || isGameInactive(dbGameMap, item.pkg))) {
                    cleanDirectory(appContext, false, item.allowCleanCacheFront ? null : item.pkg);
                    item.cleanCache = false;
                }
                // 清理完成剔除任务
                if (item.cleanFile || item.cleanCache) {
                    // Do nothing
                } else {
                    whileList.remove(item);
                }
                // 完成单轮清理
            } catch (Throwable e) {
                LogUtils.logError("GameStorageCleanTools", "cleanStorage error", e);
                // After an OutOfMemoryError the remaining tasks are left untouched and saved as
                // they were.
                if (e instanceof OutOfMemoryError) {
                    //释放内存, 便于下次清理
                    break;
                }
                // Code 2 (game running) falls through, so only this package is skipped and the
                // loop moves on.
                if (e instanceof CleanLimitException) {
                    if (((CleanLimitException) e).cleanCode == 1) {
                        // 已清理大小达到上限，停止所有任务
                        break;
                    }
                }

            }
        }
        // 清理任务结果保存到MMKV
        storage.encode("largeStorageCleanList", JsonUtil.toJson(whileList));
        // The run counts as finished only when every task is done; otherwise the next notice
        // resumes from this list.
        if (whileList.size() == 0) {
            storage.encode("largeStorageCleanFinished", true);
        }
    }

    private void cleanDirectory(ApplicationContext appContext, boolean file, String no_clean_pkg) {
        // 清理文件
        File dir = file ? appContext.getFilesDir() : appContext.getCacheDir();
        String files[] = dir.list();
        if (files == null)
            return;

        // Files whose provider prefix plus relative path appears as a key in these LRU entries are
        // kept.
        Map<String, JournalLruCache.Entry> lruCache = JournalLruCache.loadEntries(dir);
        String prefix = file ? InternalFileProvider.getFilesPrefix() : InternalFileProvider.getCachePrefix();
        for (String item : files) {
            // 跳过空文件名
            if (TextUtils.isEmpty(item))
                continue;

            // Cache目录需要特殊处理
            if (!file && ("lruCache".equals(item) || "http".equals(item))) {
                continue;
            }

            if (item.startsWith("journal")) {
                // 跳过journal文件
                continue;
            }
            File currentFile = new File(dir, item);
            cleanFileTree(prefix + item, currentFile, no_clean_pkg, lruCache);
        }

    }

    private void cleanFileTree(String path, File currentFile, String exclude, Map<String, JournalLruCache.Entry> lruCache) {
        if (currentFile.isFile()) {
            // Checked only at files, so reaching the first file of the running package aborts its
            // whole directory. With a null exclude the check never matches.
            if (!TextUtils.isEmpty(runningPkg) && runningPkg.equals(exclude)) {
                //当前游戏正在运行
                throw new CleanLimitException(2, "game is running");
            }
            if (lruCache != null && lruCache.containsKey(path)) {
                // 跳过LRU缓存记录中的文件
                return;
            }
            // Counted before deletion, whether or not the delete succeeds. Example: at 10737418000
            // bytes, deleting a 1000-byte file gives 10737419000, which is above 10737418240, so
            // the walk ends with code 1 after that file is gone.
            cleanedSize += currentFile.length();
            try {
                currentFile.delete();
            } catch (Exception e) {
                //不做处理
                LogUtils.logInfo("GameStorageCleanTools", "file delete failed", e);
            }
            // 超过单次清理上限
            if (cleanedSize > 10737418240L) {
                throw new CleanLimitException(1, "limit once clean size");
            }
            return;
        }
        // Child paths are built as parent plus "/" plus name; for example, prefix+"img" becomes
        // prefix+"img/a.png" for the lruCache lookup.
        if (!path.endsWith("/")) {
            path += "/";
        }
        String[] files = currentFile.list();
        if (files == null) {
            return;
        }
        for (String tmp : files) {
            if (TextUtils.isEmpty(tmp)) {
                continue;
            }
            File file = new File(currentFile, tmp);
            cleanFileTree(path + tmp, file, exclude, lruCache);
        }
        try {
            // Runs after the children. File.delete fails on a directory that still holds kept LRU
            // files, so such directories stay.
            currentFile.delete();
        } catch (Exception e) {
            //不做处理
            LogUtils.logInfo("GameStorageCleanTools", "file delete failed", e);
        }
    }

    /**
     * Returns false for packages missing from the map or mapped to null. Returns true only when
     * more than 889032704 ms have passed since the last open.
     */
    private boolean isGameInactive(Map<String, GameItem> dbGameMap, String pkg) {
        if (dbGameMap != null && dbGameMap.containsKey(pkg)) {
            GameItem item = dbGameMap.get(pkg);
            if (item == null) {
                return false;
            }
            long passedTime = System.currentTimeMillis() - item.getLastOpenTime();
            if (passedTime > 889032704L) {
                return true;
            }
        }
        return false;
    }

    // 递归测量文件、目录大小,超过规定值立即返回
    private long measureSize(File file, boolean isCache) {
        if (file == null || !file.exists()) {
            return 0;
        }
        long total = 0;
        // For the cache, directories whose name contains lruCache or http count as zero at any
        // depth, unlike the exact top-level names that cleanDirectory skips.
        if (file.isDirectory()) {
            // Cache目录需要过滤掉部分文件
            if (isCache && (file.getName().contains("lruCache") || file.getName().contains("http"))) {
                return 0;
            }
            String files[] = file.list();
            if (files == null)
                return 0;
            for (String item : files) {
                if (TextUtils.isEmpty(item))
                    continue;
                File currentFile = new File(file, item);
                total += measureSize(currentFile, isCache);
                // Counting stops early once the limit is passed, so results above it are partial
                // sums; that is enough for the threshold test in scanGames.
                if (total > getSizeLimit(isCache)) {
                    break;
                }
            }
        } else {
            if (file == null || !file.exists()) {
                total = 0;
            } else {
                total = file.length();
            }
        }
        return total;
    }

    /**
     * The cache limit is 200 MiB (209715200 bytes) and the files limit is 1 GiB (1073741824
     * bytes).
     */
    private long getSizeLimit(boolean isCache) {
        if (isCache) {
            return 209715200L;
        } else {
            return 1073741824L;
        }
    }

}
