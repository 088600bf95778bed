/*
 * Decides which package names count as games and builds, in the background, a list of game
 * packages that the distribution provider describes with a server icon. getValidPackages starts at
 * most one scan at a time. The scan runs only in all-game debug mode: it loads a package-type
 * table from the hybridList.json asset, then reads package names from .txt files in the app's
 * check_cache directory. Each name that isGamePackage accepts is looked up, and those with an icon
 * URL are appended to validPackages, which is replaced rather than mutated.
 */
package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.vivo.hybrid.common.CallbackRegistry;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionProvider;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.logging.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GameListReader {
    private static final String TAG = "GameListReaderUtils";

    public static final Integer TYPE_ALLOWED = 1;

    /**
     * Volatile and replaced whole on each addition, so a list already returned to a caller is not
     * modified by the scan.
     */
    private volatile ArrayList<String> validPackages = new ArrayList<>();
    /**
     * True while a background scan is queued or running; getValidPackages uses it so only one scan
     * runs at a time.
     */
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Maps a package name to its type from the local asset; isGamePackage consults it when no
     * server value exists.
     */
    private final Map<String, Integer> packageTypes = new ConcurrentHashMap<>();
    private AtomicBoolean localListLoaded = new AtomicBoolean(false);

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static GameListReader INSTANCE = new GameListReader();
    }

    public static GameListReader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void readCheckCache(Context context) {
        if (null == context) {
            return;
        }
        // Outside all-game debug mode the scan does nothing, so the valid list stays empty.
        if (!DebugManager.getInstance().getIsAllGameDebug()) {
            return;
        }

        try {
            File checkDir = context.getDir("check_cache", Context.MODE_PRIVATE);

            if (!checkDir.exists()) {
                return;
            }

            File[] files = checkDir.listFiles();
            if (null == files) {
                return;
            }

            // Loaded before the files are read so that isGamePackage can use the local types for
            // every line.
            loadLocalHybridList(context);

            for (int i = 0; i < files.length; i++) {
                if (files[i].getAbsolutePath().endsWith(".txt")) {
                    readListFile(files[i]);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "read failed", e);
        }
    }

    private void readListFile(File file) {

        if (null == file || !file.exists()) {
            return;
        }

        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String lineText = null;
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(file));
            bufferedReader = new BufferedReader(inputStreamReader);
            // Each non-empty line is taken as one package name; a package listed twice is added
            // twice.
            while ((lineText = bufferedReader.readLine()) != null) {
                if (!"".equals(lineText)) {
                    String packageName = lineText.split("\n")[0];
                    if (isGamePackage(packageName)) {
                        try {
                            // The detail lookup is synchronous on the scan thread and its preview
                            // listener does nothing; any failure here, including unparseable data,
                            // skips only this package.
                            LoadResult<String> loadResult = ((GameDistributionProvider) GameProviderManager.
                                    getDefault().getProvider("gamePackage"))
                                    .getDetailInfo(packageName, new GameDistributionService.PreviewInfoListener() {
                                        @Override
                                        public void onPreviewInfo(String pageName, PreviewInfo previewInfo) {

                                        }
                                    });

                            JSONObject resultObject = new JSONObject(loadResult.getData());
                            GameItem gameItem = GameItem.generateGameItem(resultObject);
                            if (gameItem != null && !TextUtils.isEmpty(gameItem.getServerIconUrl())) {
                                // The lock serialises copy-and-replace so that concurrent
                                // readCheckCache calls cannot lose each other's additions.
                                synchronized (this) {
                                    ArrayList<String> updated = new ArrayList<>(validPackages);
                                    updated.add(packageName);
                                    validPackages = updated;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logWtf(TAG, "load result failed");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadLocalHybridList(Context context) {
        String hybridListStr = "";
        try {
            // The flag is set only after the whole asset is parsed, so a failed load is retried on
            // the next scan; Errors as well as exceptions are only logged.
            if (localListLoaded.get()) return;
            InputStream inputStream = context.getAssets().open("hybridList.json");
            hybridListStr = FileUtils.readStreamAsString(inputStream, true);
            JSONArray array = JSONArray.parseArray(hybridListStr);
            for (Object item : array) {
                com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) item;
                packageTypes.put(object.getString("packageName"), object.getInteger("type"));
            }
            localListLoaded.set(true);
        } catch (Error | Exception e) {
            LogUtils.logError(TAG, "checkoutLocal failed,hybridListStr is" + hybridListStr, e);
        }
    }

    /**
     * A server value from CallbackRegistry wins and means game only when it is 2; otherwise the
     * local type decides, game only when it equals TYPE_ALLOWED (1); with neither, the name
     * decides. For example, a name ending in quickgame with local type 0 is not a game, but with
     * no entry at all it is.
     */
    public Boolean isGamePackage(String packageName) {
        Integer localType = packageTypes.get(packageName);
        Integer serverType = CallbackRegistry.getInstance().getInteger(packageName);
        if (serverType != null) {
            return serverType.equals(2);
        }
        if (localType != null) {
            return localType.equals(TYPE_ALLOWED);
        }
        return packageName.contains("vivominigame") || packageName.endsWith("quickgame");
    }

    public ArrayList<String> getValidPackages(final Context context) {
        // Returns the current list snapshot at once. When it is empty, filling starts in the
        // background, so the first caller usually gets an empty list and later calls see more.
        if (ListUtils.isEmpty(validPackages) && scanning.compareAndSet(false, true)) {
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // finally clears the flag even if the scan throws, so a later call that
                        // finds the list empty can start a new scan.
                        readCheckCache(context);
                    } finally {
                        scanning.set(false);
                    }
                }
            });
        }
        return validPackages;
    }
}
