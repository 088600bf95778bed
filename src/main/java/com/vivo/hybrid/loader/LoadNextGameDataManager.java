/*
 * Picks the game to switch to when a user asks for the previous or next quick game, and tracks the
 * processes and activity classes of started games so they can be shut down later. Recording a
 * launch updates one of two recent lists, chosen by a boolean mode flag. It also starts a network
 * fetch of two game lists when the last saved fetch is missing or a day old. Fetched lists,
 * reordered so recently played games sit at the tail, are cached in MMKV and copied into two
 * in-memory rotation queues. Lookups try a local test list, then the recent list, then the queue,
 * then the MMKV copy, and finally the network.
 */
package com.vivo.hybrid.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mmkv.MMKV;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.GameListReader;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.hybrid.game.utils.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadNextGameDataManager {

    private String TAG = LoadNextGameDataManager.class.getSimpleName();
    //游戏列表
    private ArrayList<String> rowGameQueue = new ArrayList<>();
    private ArrayList<String> crossGameQueue = new ArrayList<>();
    //访问过的游戏列表
    private ArrayList<String> recentRowGames = new ArrayList<>();
    private ArrayList<String> recentCrossGames = new ArrayList<>();
    // 启动的游戏的进程id列表
    private ArrayList<Integer> mProcessIds = new ArrayList<>();
    // 启动游戏的Activity类名列表
    private ArrayList<String> taskClassNames = new ArrayList<>();

    // 1 天更新一次游戏列表
    private long refreshIntervalMs = 1000 * 60 * 60 * 24;
    /**
     * True from the start of a fetch until either of its result callbacks runs; fetchNextGameData
     * checks it before sending anything.
     */
    private boolean requesting = false;
    // 最近访问游戏列表的最大长度
    private int maxRecentSize = 20;
    /**
     * Default MMKV instance holding the fetched lists as JSON under "RandomPlayBean" and the time
     * of their last save under "LastRandomPlayUpdateTime".
     */
    private final MMKV storage;

    /**
     * Holder class: the instance is built when getInstance first touches it, and JVM class
     * initialisation guarantees that happens once.
     */
    private static class InstanceHolder {
        private static LoadNextGameDataManager instance = new LoadNextGameDataManager();
    }

    private LoadNextGameDataManager() {
        storage = MMKVUtils.getDefaultMMKV();
    }

    public static LoadNextGameDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * indexOf boxes pid, so the entry is found by value and not treated as a list position; an
     * absent pid changes nothing.
     */
    public synchronized void removeProcessId(int pid) {
        int index = mProcessIds.indexOf(pid);
        if (index >= 0) {
            mProcessIds.remove(index);
        }
    }

    /**
     * Records that pkg was opened: updates the recent list for the mode given by randomOrder (true
     * selects the row lists), may start a refresh of the game lists, and registers processId and
     * className for killOtherGames. insertFirst chooses where a new entry goes, and moveLast set
     * to true leaves an existing entry where it is.
     */
    public synchronized void recordGame(Context context, boolean randomOrder, String pkg, boolean insertFirst,
                                        boolean moveLast, int processId, String className) {
        int recentIndex = getRecentList(randomOrder).indexOf(pkg);
        if (recentIndex == -1) {
            if (insertFirst) {
                // Example with the cap of 20: a full list drops its last element before pkg is
                // prepended, so the size stays 20.
                if (getRecentList(randomOrder).size() >= maxRecentSize) {
                    // 超过了最近池子最大长度，移除掉最旧的
                    getRecentList(randomOrder).remove(getRecentList(randomOrder).size() - 1);
                }
                getRecentList(randomOrder).add(0, pkg);
            } else {
                // Appending mode evicts from the head instead, keeping the newest entries at the
                // tail.
                if (getRecentList(randomOrder).size() >= maxRecentSize) {
                    getRecentList(randomOrder).remove(0);
                }
                getRecentList(randomOrder).add(pkg);
            }
        } else {
            // An entry already at the tail is not moved; otherwise it is taken out and re-added at
            // the end, e.g. [a,b,c] with pkg a becomes [b,c,a].
            if (!moveLast && recentIndex != getRecentList(randomOrder).size() - 1) {
                // 移到最新的位置
                getRecentList(randomOrder).remove(recentIndex);
                getRecentList(randomOrder).add(pkg);
            }
        }

        long lastTime = storage.decodeLong("LastRandomPlayUpdateTime", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // Zero means no complete list pair has ever been saved; otherwise refresh after 86,400,000
        // ms. The time is saved only when both lists arrive, so after a partial response this
        // stays true on the next call.
        if (lastTime == 0 || currentTimeMillis - lastTime >= refreshIntervalMs) {
            // No callback: the result only refreshes the queues and the MMKV copy.
            fetchNextGameData(context, null);
        }
        // Duplicates are skipped so each pid and class name is stored once.
        if (mProcessIds.indexOf(processId) == -1) {
            mProcessIds.add(processId);
        }
        if (taskClassNames.indexOf(className) == -1) {
            taskClassNames.add(className);
        }
    }

    /**
     * Kills every recorded process except currentProcessId and forgets it, then finishes each app
     * task whose base activity class name contains a recorded class name but not currentClassName,
     * dropping that recorded name.
     */
    public synchronized void killOtherGames(Context context, int currentProcessId, String currentClassName) {
        LogUtils.logWarning(TAG, "killOtherGames: mProcessIds.size() = " + mProcessIds.size());
        for (int i = 0; i < mProcessIds.size(); i++) {
            Integer pid = mProcessIds.get(i);
            if (pid != currentProcessId) {
                try {
                    // Removing before the kill keeps the pid out of the list even if the kill
                    // throws; the following i-- re-reads the element that slid into slot i.
                    mProcessIds.remove(i);
                    // 元素已移除，下一个元素移到了当前下标
                    i--;
                    ProcessUtils2.killProcess(pid);
                } catch (Throwable ex) {
                    LogUtils.logWtf(TAG, "killProcess error id = " + pid);
                }
            }
        }
        // Task cleanup is skipped when the service is unavailable; an exception while walking the
        // tasks is logged and ends the loop.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            try {
                List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();
                LogUtils.logInfo(TAG, "taskList is:" + taskList);
                if (taskList != null && taskList.size() > 0) {
                    for (ActivityManager.AppTask appTask : taskList) {
                        // 杀死快游戏化页面的Activity
                        String recentClassName = appTask.getTaskInfo().baseIntent.getComponent().getClassName();
                        for (int i = 0; i < taskClassNames.size(); i++) {
                            String processClassName = taskClassNames.get(i);
                            // Substring matching lets a recorded name match any task class
                            // containing it, while a task whose class contains currentClassName is
                            // kept.
                            if (!TextUtils.isEmpty(recentClassName) && recentClassName.contains(processClassName) && !recentClassName.contains(currentClassName)) {
                                LogUtils.logWarning(TAG, "finish and remove task info! appTask recentClassName: " + recentClassName + " currentClassName:" + currentClassName);
                                taskClassNames.remove(i);
                                appTask.finishAndRemoveTask();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "killTaskAndFinish failed!");
            }
        }
    }

    /**
     * Delivers the previous (showLast) or next game after pkg through callback, trying in order
     * the local list from GameListReader, the recent list for landscapeMode, the in-memory queue,
     * the MMKV copy and a network fetch. Each source either answers and returns or falls through
     * when it has no neighbour in the requested direction.
     */
    public void getNextGame(final Context context, final boolean showLast, final boolean landscapeMode, final String pkg, final LoadNextGameDataManager.LoadCallback callback) {
        ArrayList<String> realRpkList = GameListReader.getInstance().getValidPackages(context);
        // 本地列表，取上一个，下一个
        if (!ListUtils.isEmpty(realRpkList)) {
            int currentIndex = realRpkList.indexOf(pkg);
            // A pkg missing from the local list counts as index 0. Example with [a,b,c]: pkg b
            // gives a for previous and c for next; an unknown pkg gives b for next and falls
            // through for previous.
            int nextIndex = currentIndex != -1 ? currentIndex : 0;
            if (showLast && nextIndex != 0) {
                // 不是第一个游戏并且是请求上一个游戏
                int lastIndex = nextIndex - 1;
                callback.success(realRpkList.get(lastIndex));
                LogUtils.logInfo(TAG, "local test next isPrevious game:" + realRpkList.get(lastIndex));
                ToastUtils.makeToast(context, "本地列表测试，前一个序号为：" + lastIndex, Toast.LENGTH_SHORT).show();
                return;
            }
            // The last local entry has no next one, so the search continues with the other
            // sources.
            if (!showLast && nextIndex != realRpkList.size() - 1) {
                // 不是最后一个游戏并且是请求下一个游戏
                nextIndex = nextIndex + 1;
                callback.success(realRpkList.get(nextIndex));
                LogUtils.logInfo(TAG, "local test next game:" + realRpkList.get(nextIndex));
                ToastUtils.makeToast(context, "本地列表测试，下一个序号为：" + nextIndex, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 最近访问的游戏列表，上一个，下一个
        int indexRecent = getRecentList(landscapeMode).indexOf(pkg);
        // 当前包名在最近访问的列表中
        if (indexRecent != -1) {
            // Unlike the local list, a pkg absent from the recent list skips this step entirely.
            if (showLast && indexRecent != 0) {
                //不是第一个游戏并且是请求上一个游戏
                callback.success(getRecentList(landscapeMode).get(indexRecent - 1));
                return;
            }
            if (!showLast && indexRecent != getRecentList(landscapeMode).size() - 1) {
                //不是最后一个游戏并且是请求下一个游戏
                callback.success(getRecentList(landscapeMode).get(indexRecent + 1));
                return;
            }
        }

        // 内存中获取游戏列表，下一个游戏
        String nextGame = getNextGameFromMemory(pkg, landscapeMode);
        // Empty means the queue for this mode is empty, so the cached data is tried.
        if (!TextUtils.isEmpty(nextGame)) {
            callback.success(nextGame);
            return;
        }
        // 缓存中获取游戏列表，下一个游戏
        String randomBeanJson = storage.decodeString("RandomPlayBean");
        if (!TextUtils.isEmpty(randomBeanJson)) {
            RandomPlayBean randomPlayBean = JsonUtil.fromJson(randomBeanJson, RandomPlayBean.class);
            // The cache is used only when both lists are non-empty; it then replaces both
            // in-memory queues before rotating.
            if (randomPlayBean != null && randomPlayBean.checkAllGameList()) {
                fillQueuesFromBean(randomPlayBean);
                nextGame = getNextGameFromMemory(pkg, landscapeMode);
                callback.success(nextGame);
                return;
            }
        }

        // 网络请求获取游戏列表，下一个游戏
        fetchNextGameData(context, new LoadNextGameDataManager.LoadCallback() {
            @Override
            public void success(String data) {
                // The data argument is ignored; the answer is read from the queues the fetch just
                // filled, or from what they already held if the response lacked a list.
                callback.success(getNextGameFromMemory(pkg, landscapeMode));
            }

            @Override
            public void error() {
                callback.error();
            }
        });

    }

    /**
     * true selects the row list, false the cross list; getGameQueue uses the same flag for the
     * queues.
     */
    private ArrayList<String> getRecentList(boolean isRow) {
        return isRow ? recentRowGames : recentCrossGames;
    }

    private ArrayList<String> getGameQueue(boolean isRow) {
        return isRow ? rowGameQueue : crossGameQueue;
    }

    /**
     * 获取下一个游戏
     */
    private synchronized String getNextGameFromMemory(String currentName, boolean isRow) {
        // Rotates the queue: each step moves the head to the tail and stops at the first name
        // different from currentName. Example: [a,b,c] with current a moves a, then returns b,
        // leaving [c,a,b]. At most size steps run, so a queue holding only currentName returns it,
        // and an empty queue returns "".
        ArrayList<String> tempQueue = getGameQueue(isRow);
        String nextGameName = "";
        if (tempQueue.size() != 0) {
            for (int index = 0; index < tempQueue.size(); index++) {
                nextGameName = tempQueue.get(0);
                tempQueue.remove(0);
                tempQueue.add(nextGameName);
                if (!TextUtils.equals(currentName, nextGameName)) {
                    break;
                }
            }
        }
        LogUtils.logWarning(TAG, " getNextGameNameFromMemory  nextGame = " + nextGameName);
        return nextGameName;
    }

    /**
     * 用列表数据覆盖内存中的游戏队列
     */
    private synchronized void fillQueuesFromBean(RandomPlayBean randomPlayBean) {
        // Index 0 fills the cross queue from the bean's cross list and index 1 the row queue from
        // its row list; callers check both lists are non-empty first.
        for (int index = 0; index < 2; index++) {
            boolean isRow = index != 0;
            getGameQueue(isRow).clear();
            getGameQueue(isRow).addAll(randomPlayBean.getGameList(isRow));
        }
    }

    /**
     * For each mode, moves every recent game that is also in the fetched list to that list's tail,
     * in recent order, so games not played lately come first. Example: fetched [a,b,c,d] and
     * recent [c,a] give [b,d,c,a]. Skipped when the fetched list is null or empty, or the recent
     * list is not shorter than it.
     */
    private synchronized void mergeRecentIntoBean(RandomPlayBean bean) {
        for (int index = 0; index < 2; index++) {
            boolean cross = index != 0;
            if (bean.checkGameList(cross) && getRecentList(cross).size() < bean.getGameList(cross).size()) {
                ArrayList<String> gameList = bean.getGameList(cross);
                ArrayList<String> recentList = getRecentList(cross);
                for (int i = 0; i < recentList.size(); i++) {
                    String name = recentList.get(i);
                    int gameIndex = gameList.indexOf(name);
                    if (gameIndex != -1) {
                        gameList.remove(gameIndex);
                        gameList.add(name);
                    }
                }
            }
        }
    }

    /**
     * 获取游戏列表数据
     */
    private void fetchNextGameData(Context context, final LoadCallback callback) {
        // Only one request runs at a time; a caller arriving while one is in flight gets error()
        // immediately and no request is sent.
        if (requesting) {
            LogUtils.logWtf(TAG, "getNetData is neting");
            if (callback != null) {
                callback.error();
            }
            return;
        }
        requesting = true;
        Map<String, String> params = new HashMap<>();
        // Sends "1" when the personalisation setting is on or unset, and "0" otherwise.
        params.put("personalizedRecommend", MMKVUtils.getDefaultMMKV().decodeBool("KEY_PERSONALISE_SET_ENABLE", true) ? "1" : "0");
        HttpClientFactory.create(context).setPost(true)
                .setEncrypt(true)
                .setWithCommonParams(true)
                .setRequestType(1)
                .setParams(params)
                .setUrl("https://games.example/api/quickgamecenter/randomPlay")
                .setResponseClass(RandomPlayBean.class)
                .setTransformer(new Transformer<RandomPlayBean, RandomPlayBean>() {
                    @Override
                    public RandomPlayBean apply(RandomPlayBean responseData) {
                        // The transformer runs before the callback, so the reordered bean is what
                        // gets cached and later copied into the queues.
                        mergeRecentIntoBean(responseData);
                        // 如果2个数据都拿到了则保存起来跟上次接口请求更新时间
                        if (responseData.checkAllGameList()) {
                            // Cache and timestamp are written only for a complete response, so a
                            // partial one is requested again on the next recordGame.
                            storage.encode("RandomPlayBean", JsonUtil.toJson(responseData));
                            storage.encode("LastRandomPlayUpdateTime", System.currentTimeMillis());
                        }
                        return responseData;
                    }
                })
                .setCallback(new SimpleRequestCallback<RandomPlayBean>() {
                    @Override
                    public void onRequestFinish(RandomPlayBean response) {
                        // 网络请求结果保存入内存
                        if (response.checkAllGameList()) {
                            // A partial response leaves the queues as they were but still reports
                            // success.
                            fillQueuesFromBean(response);
                        }
                        if (callback != null) {
                            callback.success(null);
                        }
                        // Cleared only after the callback, so a fetch started from inside that
                        // callback still sees the flag set and fails.
                        requesting = false;
                    }

                    @Override
                    public void onRequestError(int code, String msg) {
                        if (callback != null) {
                            callback.error();
                        }
                        requesting = false;
                    }
                }).request();
    }

    /**
     * Response of the game list request. getGameList(true) and checkGameList(true) refer to
     * rowQuickgames, false to crossQuickgames; checkAllGameList needs both non-null and non-empty.
     */
    public static class RandomPlayBean {
        public ArrayList<String> rowQuickgames;
        public ArrayList<String> crossQuickgames;

        public ArrayList<String> getGameList(boolean isGrossGame) {
            return isGrossGame ? rowQuickgames : crossQuickgames;
        }

        public boolean checkGameList(boolean isGrossGame) {
            ArrayList<String> gameList = getGameList(isGrossGame);
            return gameList != null && gameList.size() > 0;
        }

        public boolean checkAllGameList() {
            return checkGameList(true) && checkGameList(false);
        }
    }

    /**
     * Result of a lookup or fetch: success carries a package name from getNextGame, and null when
     * fetchNextGameData reports completion.
     */
    public interface LoadCallback {
        void success(String data);

        void error();
    }
}
