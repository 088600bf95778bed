/*
 * Records ad frequency statistics by mapping the request's type string to one of four ad labels
 * and passing it to the FAQ statistics manager. invokeInner first rejects offscreen-render and
 * game-card runtimes, then runs collectFrequency for that action.
 */
package com.vivo.hybrid.game.feature.ad;

import android.text.TextUtils;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONException;

public class GameFrequencyFeature extends CallbackHybridFeature {
    private static final String TAG = "GameFrequencyFeature";
    protected static final String FEATURE_NAME = "game.frequency";

    protected static final String ACTION_COLLECT_FREQUENCY = "collectFrequency";
    protected static final String PARAMS_TYPE = "type";

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        // In either rejected mode, the error goes both to the callback and to the return value.
        if (GameRuntime.getInstance().isOffscreenRenderMode() || GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }

        // Unknown actions fall through and still report success.
        if (ACTION_COLLECT_FREQUENCY.equals(action)) {
            collectFrequency(request);
        }
        return Response.SUCCESS;
    }

    public void collectFrequency(Request request) throws JSONException {
        // getString throws JSONException when type is absent, and the exception propagates out of
        // invokeInner.
        String key = request.getJSONParams().getString(PARAMS_TYPE);
        LogUtils.logInfo(TAG, "collectFrequency key:" + key);
        // An empty key records nothing, yet the caller still gets SUCCESS.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Matching is by substring and the first hit wins, so "game.bannerad.show" records
        // bannerAd; a key matching none of the four records nothing.
        if (key.contains("game.bannerad")) {
            FaqStatisticsManager.getInstance().recordAd("bannerAd", "frequency_count", 0L, 30009L);
        } else if (key.contains("game.interstitialad")) {
            FaqStatisticsManager.getInstance().recordAd("interstitialAd", "frequency_count", 0L, 30009L);
        } else if (key.contains("game.nativead")) {
            FaqStatisticsManager.getInstance().recordAd("nativeAd", "frequency_count", 0L, 30009L);
        } else if (key.contains("game.rewardedVideoAd")) {
            FaqStatisticsManager.getInstance().recordAd("rewardedAd", "frequency_count", 0L, 30009L);
        }
    }
}
