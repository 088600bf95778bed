/*
 * Backs up and restores the list of recently opened hybrid games for a device transfer, reporting
 * through BaseDataTransfer's progress and error callbacks. getBackupCount must run before a
 * backup, because it fills the gameItems field. It loads all games, sorts them newest first, drops
 * games not launched through hybrid (pre_ keys in MMKV count as launched and are also recorded in
 * launchedPkgs), and refreshes last open times from the database. backupGames then writes both
 * lists to a JSON file and passes every data file of each game's folders to
 * GameMultiFileHelper.addFile. Restore sends that JSON to a "huchuanUpdateGameInfo" hybrid request
 * and moves each listed game's data out of trans_temp_dir folders into place.
 */
package com.vivo.hybrid.game.huchuan.transfer;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.game.huchuan.path.GameMultiFileHelper;
import com.vivo.hybrid.game.huchuan.path.ProgressListener;
import com.vivo.hybrid.game.huchuan.path.TransferJsonPaths;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.apps.GamesModel;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.provider.GameModelProvider;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryGameDataTransfer extends BaseDataTransfer {

    private List<GameItem> gameItems = new ArrayList<>(); //待备份的游戏信息列表
    /**
     * Filled only as a side effect of mergePreInstalledPkgs during getBackupCount, and written as
     * the "pkgList" array of the backup JSON.
     */
    private List<String> launchedPkgs = new ArrayList<>(); //预埋游戏包名列表，用于额外的迁移备份和恢复

    @Override
    public String getDataType() {
        // ShortcutDataTransfer returns "0", so the two transfers report different type codes.
        return "1";
    }

    @Override
    public int getBackupCount() {
        //1.获取数据; 2.过滤数据; 3.保存文件; 4.数据删除
        Map<String, GameItem> allGames = GamesModel.queryAllGamesSync(context,false);
        // This local map shadows the gameItems field; it is keyed by package name and is only used
        // below to refresh last open times.
        Map<String, GameItem> gameItems = ((GameModelProvider)ObjectStore.getInstance().get("GameModelProvider")).queryAllGamesFromDB(context);
        // onBackupFinish sets both lists to null, so they must be recreated before another count
        // and backup.
        if (this.gameItems == null) {
            this.gameItems = new ArrayList<GameItem>();
        }
        if (launchedPkgs == null) {
            launchedPkgs = new ArrayList<String>();
        }
        //过滤，排除未通过hybrid启动过的游戏
        List<GameItem> gamesItemList = new ArrayList<GameItem>();
        if (allGames != null) {
            gamesItemList.addAll(allGames.values());
        }
        // A historySize of 0 keeps the whole list, and reverse false orders it by descending last
        // open time.
        gamesItemList = sortByLastOpenTime(gamesItemList, 0, false);
        this.gameItems = filterInstalledGames(gamesItemList);

        //更新为数据库中的最新使用记录
        for (GameItem item : this.gameItems) {
            GameItem dbItem = gameItems.get(item.getPackageName());
            if (dbItem != null) {
                item.setLastOpenTime(dbItem.getLastOpenTime());
            }
        }
        // The count matches backupGames' progress steps: 1 after the JSON is saved, 2 after the
        // cache folder, then one per game. For 3 games that is 5, the last value backupGames
        // reports; an empty list gives 1, matching its single onProgress(1).
        return this.gameItems.size() > 0 ? this.gameItems.size() + 2 : 1;
    }

    @Override
    protected void onBackupImpl(ProgressListener progressListener) {
        progressListener.onProgress(0);
        backupGames(progressListener);
    }

    @Override
    public void onBackupInit() {

    }

    @Override
    public void onBackupFinish() {
        if (gameItems != null) {
            gameItems.clear();
            gameItems = null;
        }
        if (launchedPkgs != null) {
            launchedPkgs.clear();
            launchedPkgs = null;
        }
    }

    @Override
    protected void onRestoreImpl(ProgressListener progressListener) {
        progressListener.onProgress(0);
        restoreGames(progressListener);
    }

    @Override
    public void onRestoreInit() {

    }

    @Override
    public void onRestoreFinish() {
    }

    /**
     * 恢复模块数据
     */
    private void restoreGames(ProgressListener progressListener) {
        // Same path backupGames writes to, so restore reads exactly the file the backup produced.
        String jsonPath = GameMultiFileHelper.getInstance(context).getTransferDir() + File.separator + TransferJsonPaths.historyGameJsonPath;
        File jsonFile = new File(jsonPath);
        // A missing file still ends with onError(0), while an empty file below ends with
        // onError(-1).
        if (!jsonFile.exists()) {
            LogUtils.logWarning("HistoryGameDataTransfer", "json file does not exist");
            progressListener.onProgress(1);
            progressListener.onError(0);
            return;
        }
        int progress = 0;
        try {
            String historyInfo = FileUtils2.readFile(jsonPath);
            if (TextUtils.isEmpty(historyInfo)) {
                LogUtils.logWarning("HistoryGameDataTransfer", "historyInfo is empty");
                progress = 1;
                progressListener.onProgress(progress);
                progressListener.onError(-1);
                return;
            }

            Request request = new Request("huchuanUpdateGameInfo");
            request.addParam("gameInfos", historyInfo);
            // The callback is empty, so the request's result code has no effect on the progress or
            // error code reported here.
            Hybrid.execute(context, request, new Hybrid.Callback() {
                @Override
                public void callback(int i, String s) {
                }
            });

            progress = 1;
            progressListener.onProgress(progress);
            //恢复后要把历史数据文件夹拷贝回去
            //恢复前，先把缓存数据文件夹拷贝到对应目录，然后在修改name为真正的游戏名称
            File tempFile = new File(GameMultiFileHelper.getInstance(context).getCacheDir());
            File backupFile = new File(GameMultiFileHelper.getInstance(context).getBackupDir());
            File dataFile = new File(GameMultiFileHelper.getInstance(context).getDataDir());
            File filesFile = new File(GameMultiFileHelper.getInstance(context).getFilesDir());
            File transferFile = new File(GameMultiFileHelper.getInstance(context).getTransferDir());

            // Copies the contents of cache/trans_temp_dir up into the cache folder itself; the
            // trans_temp_dir folder is not removed afterwards.
            File chachedFile = new File(tempFile, "trans_temp_dir");
            copyDirectory(chachedFile, tempFile);
            progress = 2;
            progressListener.onProgress(progress);

            // The gameList array is parsed from the same text sent in the request. Each entry
            // raises progress by one after its four moves, so 3 games end at 5, matching the
            // backup count.
            JSONObject jsonObj = new JSONObject(historyInfo);
            JSONArray jsonArray = jsonObj.getJSONArray("gameList");
            GameItem gameItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                gameItem = GameItem.generateGameItem((JSONObject) jsonArray.get(i));
                moveTempGameData(backupFile, gameItem.getPackageName());
                moveTempGameData(dataFile, gameItem.getPackageName());
                moveTempGameData(filesFile, gameItem.getPackageName());
                moveTempGameData(transferFile, gameItem.getPackageName());
                progress ++;
                progressListener.onProgress(progress);
            }

            progressListener.onError(0);
        } catch(Exception e) {
            LogUtils.logError("HistoryGameDataTransfer", "handleRestoreData error", e);
            // Progress moves one step past wherever the failure happened before -1 is reported.
            progress ++;
            progressListener.onProgress(progress);
            progressListener.onError(-1);
        }
    }

    /**
     * For a base folder D, moves D/trans_temp_dir/<pkg> to D/<pkg> by copying and then deleting
     * the source; an existing target is deleted first.
     */
    private void moveTempGameData(File tempFile, String gamePkg) {
        File mChachedFile = new File(tempFile, "trans_temp_dir");
        File file = new File(mChachedFile, gamePkg);
        File pkgFile = new File(tempFile, gamePkg);
        // Both paths must resolve strictly inside their folders. A name such as "../x" resolves
        // outside and is skipped, and an empty name resolves to the folder itself, which also
        // fails.
        if (!isInsideDir(mChachedFile, file) || !isInsideDir(tempFile, pkgFile)) {
            LogUtils.logWarning("HistoryGameDataTransfer", "invalid package name: " + gamePkg);
            return;
        }
        if (!file.exists()) {
            //缓存中无该游戏的数据，无需迁移
            return;
        }

        //把缓存目录中相应游戏的数据移动到以游戏package命名的位置
        //cacheFile下可能会有 pakcage 文件夹，也可能是 pakcage 文件, 所以这里需要区分
        if (pkgFile.exists()) {
            //目标已存在，先删除
            FileUtils2.deleteFile(pkgFile);
        }
        // A directory is copied recursively and a regular file copied directly; if the source is
        // neither, nothing is copied, though the source is still deleted afterwards.
        if (file.isDirectory()) {
            copyDirectory(file, pkgFile);
        } else if (file.isFile()) {
            FileUtils2.copyFile(file, pkgFile);
        }

        //移动完成后删除缓存文件
        FileUtils2.deleteFile(file);
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. The added separator stops
     * "/a/b" from accepting "/a/bc", and the folder itself never counts as inside. An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Recursively merges oldFile's tree into copyFile. A missing source does nothing, and an empty
     * source still leaves the target folder created, since mkdirs runs before listing.
     */
    private void copyDirectory(File oldFile, File copyFile) {
        if (!oldFile.exists()) {
            return;
        }


        if (!copyFile.exists()) {
            copyFile.mkdirs();
        }

        File[] fileList = oldFile.listFiles();
        if (fileList == null || fileList.length == 0) {
            return;
        }
        for (File file : fileList) {
            if (file.isFile()) {
                FileUtils2.copyFile(file, new File(copyFile, file.getName()));
            } else if (file.isDirectory()) {
                copyDirectory(file, new File(copyFile, file.getName()));
            }
        }
    }

    /**
     * 备份某一类型的数据。
     */
    private void backupGames(ProgressListener progress) {
        // With no games the whole backup is one step, matching getBackupCount's return of 1.
        if (gameItems.size() == 0) {
            progress.onProgress(1);
            progress.onError(0);
            return;
        }

        // getBytes uses the platform default charset.
        ByteArrayInputStream bais = new ByteArrayInputStream(buildBackupJson(gameItems, launchedPkgs).toString().getBytes());
        String jsonPath = GameMultiFileHelper.getInstance(context).getTransferDir() +
                File.separator + TransferJsonPaths.historyGameJsonPath;
        File jsonFile = new File(jsonPath);
        // Parent folders are created first so saveToFile has somewhere to write.
        if (!jsonFile.getParentFile().exists()) {
            jsonFile.getParentFile().mkdirs();
        }
        boolean isSaved = FileUtils2.saveToFile(bais, jsonFile);
        if (isSaved && jsonFile.exists()) {
            // The JSON path goes through addFile, the same call deleteFiles uses for every data
            // file.
            GameMultiFileHelper.getInstance(context).addFile(jsonPath);
            progress.onProgress(1);

            File tempFile = new File(GameMultiFileHelper.getInstance(context).getCacheDir());
            File backupFile = new File(GameMultiFileHelper.getInstance(context).getBackupDir());
            File dataFile = new File(GameMultiFileHelper.getInstance(context).getDataDir());
            File filesFile = new File(GameMultiFileHelper.getInstance(context).getFilesDir());
            File transferFile = new File(GameMultiFileHelper.getInstance(context).getTransferDir());

            int progressValue = 2;
            // The whole cache folder is walked once, then four per-package folders for each game.
            deleteFiles(tempFile);
            progress.onProgress(progressValue);
            for (GameItem item : gameItems) {
                String pkg = item.getPackageName();
                deleteFiles(new File(backupFile, pkg));
                deleteFiles(new File(dataFile, pkg));
                deleteFiles(new File(filesFile, pkg));
                deleteFiles(new File(transferFile, pkg));
                progressValue ++;
                progress.onProgress(progressValue);
            }

            progress.onError(0);
        } else {
            LogUtils.logWarning("HistoryGameDataTransfer", "handleBackUpData save file failed");
            progress.onProgress(1);
            progress.onError(-1);
        }
    }

    /**
     * Nothing is deleted here: the walk passes each regular file's absolute path to addFile and
     * recurses into subfolders.
     */
    private void deleteFiles(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                if (subFile.isFile()) {
                    GameMultiFileHelper.getInstance(context).addFile(subFile.getAbsolutePath());
                } else {
                    deleteFiles(subFile);
                }
            }
        } else {
            GameMultiFileHelper.getInstance(context).addFile(file.getAbsolutePath());
        }
    }

    /**
     * 过滤掉未通过hybrid启动过的游戏
     */
    private List<GameItem> filterInstalledGames(List<GameItem> gameItems) {
        // A null or empty list is returned unchanged.
        if (gameItems != null && gameItems.size() > 0) {
            //通过hybrid启动过的游戏包名，包括预埋游戏
            List<String> installedPkgs = null;

            // Besides returning the merged list, mergePreInstalledPkgs appends to launchedPkgs.
            installedPkgs = mergePreInstalledPkgs(GameAppManager.getInstance().queryGamesLaunchByHybrid());
            Iterator<GameItem> iterator = gameItems.iterator();
            GameItem gameItem = null;
            while (iterator.hasNext()) {
                gameItem = iterator.next();
                // Only entries whose isGame() is true are removed, so other items stay whatever
                // their package. If no package list exists, every game is removed.
                if (gameItem.isGame() && (installedPkgs == null || !installedPkgs.contains(gameItem.getPackageName()))) {
                    iterator.remove();
                }

            }
        }
        return gameItems;
    }

    /**
     * 按照最近打开时间排序，reverse为false时从大到小
     */
    private List<GameItem> sortByLastOpenTime(List<GameItem> gameList, int historySize, final boolean reverse) {
        // The caller's list is sorted in place, and a new list is returned; null input returns
        // null. A positive historySize caps the length, so 5 with 3 items gives 3.
        List<GameItem> items = null;
        if (gameList != null) {
            Collections.sort(gameList, new Comparator<GameItem>() {

                @Override
                public int compare(GameItem lhs, GameItem rhs) {
                    // Swapping operands gives descending order when reverse is false: times 10 for
                    // lhs and 5 for rhs give left 5 and right 10, so -1 puts lhs first.
                    long left = (reverse ? lhs.getLastOpenTime() : rhs.getLastOpenTime());
                    long right = (reverse ? rhs.getLastOpenTime() : lhs.getLastOpenTime());

                    if (left < right)
                        return -1;
                    else if (left == right)
                        return 0;
                    else
                        return 1;
                }
            });

            if (historySize <= 0) {
                items = new ArrayList<GameItem>(gameList);
            } else {
                int listSize = (historySize > gameList.size() ? gameList.size() : historySize);
                items = new ArrayList<GameItem>(gameList.subList(0, listSize));
            }
        }

        return items;
    }

    /**
     * 将MMKV中以pre_开头的预埋游戏包名合并到列表中
     *
     * @param pkgs 已有的游戏包名列表，为null时新建
     */
    private List<String> mergePreInstalledPkgs(List<String> pkgs) {
        // Without an MMKV instance or keys the input comes back as is, possibly null.
        MMKV mmkv = MMKVUtils.getBatchCacheMMKV(context);
        if (mmkv == null) {
            return pkgs;
        }
        String[] keys = mmkv.allKeys();
        if (keys == null || keys.length == 0) {
            return pkgs;
        }

        if (pkgs == null) {
            pkgs = new ArrayList<String>();
        }
        for (String key : keys) {
            // A key "pre_com.x" yields "com.x". A bare "pre_" yields an empty name and is skipped,
            // and so is a name already in the list, so launchedPkgs only gains names the hybrid
            // query did not return.
            if (key.startsWith("pre_")) {
                String pkgName = key.substring(4);
                if (TextUtils.isEmpty(pkgName) || pkgs.contains(pkgName)) {
                    continue;
                }

                // pkgs may be the list returned by queryGamesLaunchByHybrid, which is modified
                // here.
                pkgs.add(pkgName);
                launchedPkgs.add(pkgName);
            }
        }

        return pkgs;
    }

    /**
     * 将列表数据转换成JSONArray
     */
    private JSONArray gameListToJson(List<GameItem> items) {
        // Null input gives a null array. Invalid items and items whose JSON fails to parse are
        // skipped, so the array can hold fewer entries than the input.
        JSONArray jsonArray = null;
        if (items != null) {
            jsonArray = new JSONArray();
            int size = items.size();
            GameItem item = null;
            for (int i = 0; i < size; i++) {
                item = items.get(i);
                if (isInvalidGame(item)) {
                    LogUtils.logDebug("HistoryGameDataTransfer", "skip invalidate info:" + item);
                    continue;
                }
                try {
                    String gameJson = item.toJson();
                    if (!TextUtils.isEmpty(gameJson)) {
                        jsonArray.put(new JSONObject(gameJson));
                    }
                } catch (JSONException e) {
                    LogUtils.logError("HistoryGameDataTransfer", "getHistoryHybridList exception: ", e);
                }
            }
        }
        return jsonArray;
    }

    /**
     * 装载待备份的信息列表到json中
     */
    public JSONObject buildBackupJson(List<GameItem> gameItems, List<String> pkgItems) {
        // pkgList is added only when non-empty. On an exception the error is logged and whatever
        // was already put is returned.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("gameList", gameListToJson(gameItems));
            if (pkgItems != null && pkgItems.size() > 0) {
                JSONArray pkgList = new JSONArray();
                for (String pkg : pkgItems) {
                    pkgList.put(pkg);
                }
                jsonData.put("pkgList", pkgList);
            }
        } catch (Exception e) {
            LogUtils.logError("HistoryGameDataTransfer", "dataToJson exception", e);
        }
        return jsonData;
    }

    /**
     * Applied only while building the JSON. gameItems itself is not filtered, so the JSON may list
     * fewer games than getBackupCount counted, while backupGames still walks folders for every
     * item.
     */
    public boolean isInvalidGame(GameItem item) {
        return item == null || item.getLastOpenTime() <= 0 ||
                TextUtils.isEmpty(item.getPackageName()) ||
                TextUtils.isEmpty(item.getServerIconUrl()) ||
                !item.isInstalled();
    }
}
