/*
 * Fetches the exit-recommendation config from a remote endpoint and keeps the latest result in a
 * process-wide singleton. loadExitGuide builds the request parameters and parses the response's
 * "data" field into an ExitGuideBean. The load callback then clears the loaded flag and both ready
 * flags, and sets them again only when the guide's type matches its content: type 1 needs a game
 * list and type 2 needs a banner. The query methods and getExitGuide only read this shared state.
 * Until a load callback has run, they report false or null.
 */
package com.vivo.hybrid.game.main.titlebar.recommend;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.ExitGuideBean;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRecommendManager {

    /**
     * Created on first use inside the synchronized getInstance, so a single instance serves every
     * caller.
     */
    private static volatile GameRecommendManager instance;
    // 游戏离开推荐数据
    private ExitGuideBean exitGuide;
    // 是否存在游戏离开推荐配置
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * gameListReady and bannerReady are set only by the load callbacks, and at most one of them is
     * true at a time.
     */
    private boolean gameListReady;

    private boolean bannerReady;

    private GameRecommendManager() {

    }

    public static synchronized GameRecommendManager getInstance() {
        if (instance == null) {
            instance = new GameRecommendManager();
        }
        return instance;
    }

    /**
     * 预加载推荐数据
     */
    public void loadExitGuide(Context context) {
        // Pad devices return here before any request is built, so the state from earlier calls
        // stays as it was.
        if(GameScreenUtils.isVivoPad()){
            return;
        }
        DataLoader2 dataLoader = new AutoRetryDataLoader<>(context, 0);
        // A connection type of zero or below counts as no network. The early return leaves the
        // earlier state untouched.
        if (NetUtils.getConnectionType(context) <= 0) {
            LogUtils.logInfo("GameRecommendManager", "network unavailable");
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (GameStartHelper.isCalledFromGameCenterFlashScreen()) {
            params.put("from", "com.vivo.game");
        }
        // Personalised recommendation is on by default. The stored setting is sent as "1" or "0".
        params.put("personalizedRecommend", MMKVUtils.getDefaultMMKV().getBoolean("KEY_PERSONALISE_SET_ENABLE", true) ? "1" : "0");
        dataLoader.fetchAsync("https://api.example/api/quickgame/exitGuide", params, new JsonResultParser<ExitGuideBean>() {
            @Override
            public ExitGuideBean parse(JSONObject resultJson) throws JSONException {
                // A null response gives a null guide, and the success callback then treats it as
                // "nothing to show".
                ExitGuideBean guide = null;
                if (resultJson != null) {
                    String data = resultJson.optString("data");
                    if (!z.a(data)) {
                        guide = JSON.parseObject(data, ExitGuideBean.class);
                    }
                }
                return guide;
            }
        }, new DataLoader2.LoadCallback<ExitGuideBean>() {
            @Override
            public void onSuccess(LoadResult<ExitGuideBean> result) {
                // The flags are reset before the new result is checked, so a new response never
                // inherits the ready state of an older one.
                loaded.set(false);
                gameListReady = false;
                bannerReady = false;
                exitGuide = result.getData();
                if (exitGuide != null) {
                    // For example, guidetype 1 with a null game list stores the guide but leaves
                    // every flag false. isLoaded then stays false, although getExitGuide still
                    // returns that guide.
                    if (exitGuide.getGuidetype() == 1 && exitGuide.getGamelist() != null) {
                        loaded.set(true);
                        gameListReady = true;
                    } else if (exitGuide.getGuidetype() == 2 && exitGuide.getBanner() != null) {
                        loaded.set(true);
                        bannerReady = true;
                    }
                }
                LogUtils.logInfo("GameRecommendManager", "loadRecommendInfo success.");
            }

            @Override
            public void onFailure(LoadResult<ExitGuideBean> result) {
                // Failure clears the guide as well as the flags, so getExitGuide returns null
                // afterwards.
                loaded.set(false);
                gameListReady = false;
                bannerReady = false;
                exitGuide = null;
            }
        }, 0);
    }

    private boolean isLoaded() {
        return loaded.get();
    }

    public boolean isGameListReady(){
        return gameListReady;
    }

    public boolean isBannerReady() {
        return bannerReady;
    }

    private boolean isPopoutEnabled(Context context) {
        // The config key defaults to 2, so the popout stays off unless the config sets it to
        // exactly 1. A null context also returns false.
        return context != null && GameConfig.getInstance().getInt("gamerecommendpopout", 2) == 1;
    }

    public boolean shouldShowPopout(Context context) {
        // 只有打开了 pop 快游戏开关并预下载到了推荐配置信息，才会展示主动退出弹窗
        return isPopoutEnabled(context) && isLoaded();
    }

    /**
     * The context is not used here. The result is the same as isLoaded.
     */
    public boolean canShowExitGuide(Context context) {
        // 点击离开快游戏中心弹窗（非主动退出），是否展示推荐取决于是否预下载到了推荐配置信息
        return isLoaded();
    }

    public ExitGuideBean getExitGuide() {
        return exitGuide;
    }
}
