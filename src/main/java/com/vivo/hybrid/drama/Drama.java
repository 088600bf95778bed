/*
 * Exposes a short-drama feature to hybrid apps. invokeAction routes each action name either to a
 * handler here or to the DramaManager singleton. A subscribe request stores a SubscribeCallback
 * under the key "subscribe", and creating that context installs a PlayCallback on DramaManager.
 * From then on, each playback event goes through runCallbackContext to SubscribeCallback.callback,
 * which answers the original subscribe request with a JSON object. An unsubscribe request removes
 * the stored context by the same key.
 */
package com.vivo.hybrid.drama;

import android.text.TextUtils;

import com.vivo.hybrid.drama.progress.DramaProgress;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.CallbackHybridFeature;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.ActionCallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class Drama extends CallbackHybridFeature {

    @Override
    public String featureName() {
        return "service.drama";
    }

    @Override
    protected ActionResponse invokeAction(ActionRequest request) throws Exception {
        // Every action returns ActionResponse.SUCCESS, including unrecognized ones. The return values of the
        // handlers are not used.
        switch (request.action()) {
            case "subscribe":
                handleSubscribe(request);
                break;
            case "unsubscribe":
                handleUnsubscribe();
                break;
            case "getDramaCategory":
                DramaManager.getInstance().getDramaCategory(request);
                break;
            case "getDramaList":
                DramaManager.getInstance().getDramaList(request);
                break;
            case "play":
                DramaManager.getInstance().play(request);
                break;
            // Each group of five rewarded-ad actions shares one DramaManager method, and the
            // request object, including its action name, is passed to it as is.
            case "onRewardedAdLoad":
            case "onRewardedAdStart":
            case "onRewardedAdClick":
            case "onRewardedAdClose":
            case "onRewardedAdError":
                DramaManager.getInstance().onRewardedAd(request);
                break;
            case "offRewardedAdLoad":
            case "offRewardedAdStart":
            case "offRewardedAdClick":
            case "offRewardedAdClose":
            case "offRewardedAdError":
                DramaManager.getInstance().offRewardedAd(request);
                break;
            default:
                break;
        }
        return ActionResponse.SUCCESS;
    }

    private ActionResponse handleSubscribe(ActionRequest request) {
        // The context is stored under "subscribe", the same key that handleUnsubscribe removes and
        // that every play event is dispatched to.
        SubscribeCallback callback = new SubscribeCallback(request, true);
        putCallbackContext(callback);
        return ActionResponse.SUCCESS;
    }

    private ActionResponse handleUnsubscribe() {
        removeCallbackContext("subscribe");
        return ActionResponse.SUCCESS;
    }

    /**
     * 播放事件监听
     */
    private void registerSubscribeListener() {
        // Each PlayCallback method maps one playback event to a fixed code sent as "type": enter
        // 1, play 2, pause 3, continue 4, complete 5, exit 6, error 7.
        DramaManager.getInstance().setPlayCallback(new DramaManager.PlayCallback() {
            @Override
            public void onDramaEnter(int index) {
                DramaProgress dramaProgress = new DramaProgress(index);
                Drama.this.runCallbackContext("subscribe", 1, dramaProgress);
            }

            @Override
            public void onVideoPlay(int index) {
                DramaProgress dramaProgress = new DramaProgress(index);
                Drama.this.runCallbackContext("subscribe", 2, dramaProgress);
            }

            @Override
            public void onVideoPause(int index) {
                DramaProgress dramaProgress = new DramaProgress(index);
                Drama.this.runCallbackContext("subscribe", 3, dramaProgress);
            }

            @Override
            public void onVideoContinue(int index) {
                DramaProgress dramaProgress = new DramaProgress(index);
                Drama.this.runCallbackContext("subscribe", 4, dramaProgress);
            }

            @Override
            public void onVideoComplete(int index) {
                DramaProgress dramaProgress = new DramaProgress(index);
                Drama.this.runCallbackContext("subscribe", 5, dramaProgress);
            }

            @Override
            public void onDramaExit(int index) {
                DramaProgress dramaProgress = new DramaProgress(index);
                Drama.this.runCallbackContext("subscribe", 6, dramaProgress);
            }

            @Override
            public void onDramaError(int index, String msg, int errCode) {
                // Only the error event fills the progress and title slots, using them to carry
                // errCode and msg; callback reads them back as errCode and errMsg.
                DramaProgress dramaProgress = new DramaProgress(index);
                dramaProgress.setProgress(errCode);
                dramaProgress.setTitle(msg);
                Drama.this.runCallbackContext("subscribe", 7, dramaProgress);
            }

        });
    }

    private class SubscribeCallback extends ActionCallbackContext {

        public SubscribeCallback(ActionRequest request, boolean autoRemove) {
            super(Drama.this, "subscribe", request, autoRemove);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // The listener is registered only after super.onCreate() has run.
            registerSubscribeListener();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Destroying the context also drops the "subscribe" entry through handleUnsubscribe.
            handleUnsubscribe();
        }

        @Override
        public void callback(int code, Object obj) {
            // The result always holds "type"; the "index" field is read from getTotal() of the
            // DramaProgress that the event built.
            JSONObject result = new JSONObject();
            try {
                result.put("type", code);
                if (obj instanceof DramaProgress) {
                    DramaProgress dramaProgress = (DramaProgress) obj;
                    result.put("index", dramaProgress.getTotal());
                    // errCode and errMsg are added only when the title is non-empty, so an error
                    // event with an empty or null msg reaches the page with just type and index.
                    if (!TextUtils.isEmpty(dramaProgress.getTitle())) {
                        result.put("errCode", dramaProgress.getProgress());
                        result.put("errMsg", dramaProgress.getTitle());
                    }
                }
                ActionResponse response = new ActionResponse(result);
                request.callback().answer(response);
            } catch (JSONException e) {
                // A JSON failure is logged, and no answer is sent for that event.
                Logger.d("Drama", "drama callback fail", e);
            }
        }
    }
}
