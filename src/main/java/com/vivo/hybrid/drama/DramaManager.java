/*
 * Connects script requests to the short-drama SDK. It fetches categories and paged drama lists,
 * opens the detail activity, and relays playback and rewarded-ad events back to script callbacks,
 * reporting statistics through DramaReporter. A single shared instance holds the state. openDrama
 * calls configureDetail, which stores the request and drama id and installs play and ad listeners
 * into a reused VDJDramaDetailConfig that the detail screen reads through getDetailConfig. Script
 * listeners added by addCallback are kept per event name and per callback key. An ad event with no
 * listener map for its name is parked as one pending result and handed to the next matching
 * listener that is added.
 */
package com.vivo.hybrid.drama;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.ad.model.DJCategoryData;
import com.vivo.ad.model.DJListData;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.dj.IDJVAdListener;
import com.vivo.mobilead.unified.dj.IDJVDramaListener;
import com.vivo.mobilead.unified.dj.IVivoDJService;
import com.vivo.mobilead.unified.dj.VDJDramaDetailConfig;
import com.vivo.mobilead.unified.dj.VivoDJAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DramaManager {

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static DramaManager instance;

    /**
     * The outer key is the subscribe action name, such as onRewardedAdLoad. The inner key is the
     * script callback key, so registering the same key again replaces the earlier callback.
     */
    private Map<String, Map<String, Callback2>> callbacks = new ConcurrentHashMap<>();

    /**
     * Drama items keyed by drama id. They are filled by putShortplayItem and read when building
     * play reports, and this class never removes them.
     */
    private ConcurrentHashMap<Long, DJListData.ShortplayItem> shortplayItems = new ConcurrentHashMap<>();

    /**
     * Created on the first configureDetail call and reused afterwards. Each configureDetail call
     * overwrites its settings and both listeners, and clearDetailConfig drops it.
     */
    private VDJDramaDetailConfig detailConfig;

    private PlayCallback playCallback;

    private OnCloseListener closeListener;

    /**
     * Holds at most one undelivered ad event result; see savePendingCallback.
     */
    private PendingCallback pendingCallback;

    /**
     * The request and drama id from the latest configureDetail call. closeDetail uses them for its
     * back report.
     */
    private Request2 request;

    private long dramaId;

    /**
     * Last episode index seen in a play, playback-error or request-failure event; closeDetail
     * reports it.
     */
    private int currentIndex;

    /**
     * Set true once the reward is verified for the current ad. Load, load failure and video error
     * reset it, and onVideoClose reads it to decide whether to send a not-ended close.
     */
    private boolean rewardVerified;

    /**
     * A new id is made on each ad load or load failure. Later click, start and close reports share
     * it, which ties them to that ad.
     */
    private String adRequestId;

    private DramaManager() {
    }

    public static DramaManager getInstance() {
        if (instance == null) {
            synchronized (DramaManager.class) {
                if (instance == null) {
                    instance = new DramaManager();
                }
            }
        }
        return instance;
    }

    // 获取短剧分类
    public void requestCategories(final Request2 request) {
        // The script callback is answered before the category-load report is sent. Success reports
        // result "1" with no failure fields, and an error reports "2" with the mapped code.
        VivoDJAd.service().requestDramaCategory(new IVivoDJService.IVDJDramaCallback<List<DJCategoryData>>() {
            @Override
            public void onSuccess(List<DJCategoryData> djCategoryDataList) {
                JSONObject response;
                try {
                    response = DramaUtils.toCategoryJson(djCategoryDataList);
                } catch (JSONException e) {
                    // A JSON conversion failure answers Response2.ERROR and returns before any
                    // report is made.
                    request.getCallback().callback(Response2.ERROR);
                    return;
                }
                request.getCallback().callback(new Response2(response));
                DramaReporter.reportCategoryLoad(request, 0, null, "1", 8);
            }

            @Override
            public void onError(int errorCode, String errMsg) {
                // toError maps the SDK code and message, and the same mapped pair goes to both the
                // script and the report.
                DramaUtils.ErrorResult errorResult = DramaUtils.toError(errorCode, errMsg);
                request.getCallback().callback(new Response2(errorResult.code, errorResult.message));
                DramaReporter.reportCategoryLoad(request, errorResult.code, errorResult.message, "2", 8);
            }
        });
    }

    // 获取短剧列表
    public void loadDramaList(final Request2 request) {
        try {
            // Defaults are page 1 and 20 items per page, used when params are null or the keys are
            // absent.
            JSONObject param = request.getJSONParams();
            int page = 1;
            int count = 20;
            HashMap<Integer, List<String>> ids = new HashMap<>();
            if (param != null) {
                page = param.optInt("page", 1);
                count = param.optInt("count", 20);
                // Only the keys CATEGORY and SEARCH are kept, mapped to 0 and 1, and other keys
                // are skipped. For example, {"CATEGORY":["3","5"],"X":[]} becomes {0:["3","5"]}.
                if (param.optJSONObject("ids") != null) {
                    JSONObject idJson = param.optJSONObject("ids");
                    Iterator<String> jsonIds = idJson.keys();
                    while (jsonIds.hasNext()) {
                        int id;
                        String idKey = jsonIds.next();
                        if ("CATEGORY".equals(idKey)) {
                            id = 0;
                        } else if ("SEARCH".equals(idKey)) {
                            id = 1;
                        } else {
                            continue;
                        }
                        // getJSONArray throws if the value is not an array. The outer catch then
                        // answers code 1005 and reports a list-load failure.
                        JSONArray idJsonAry = idJson.getJSONArray(idKey);
                        List<String> idStringList = new ArrayList<>();
                        for (int i = 0; i < idJsonAry.length(); i++) {
                            idStringList.add(idJsonAry.getString(i));
                        }
                        ids.put(id, idStringList);
                    }
                }
            }
            // The count is passed before the page. Success and error are handled as in
            // requestCategories but reported as the list type.
            VivoDJAd.service().requestAllDrama(count, page, ids, new IVivoDJService.IVDJDramaCallback<DJListData>() {
                @Override
                public void onSuccess(DJListData djListData) {
                    JSONObject response;
                    try {
                        response = DramaUtils.toListJson(djListData);
                    } catch (JSONException e) {
                        request.getCallback().callback(Response2.ERROR);
                        return;
                    }
                    request.getCallback().callback(new Response2(response));
                    DramaReporter.reportCategoryLoad(request, 0, null, "1", 7);
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    DramaUtils.ErrorResult errorResult = DramaUtils.toError(errorCode, errMsg);
                    request.getCallback().callback(new Response2(errorResult.code, errorResult.message));
                    DramaReporter.reportCategoryLoad(request, errorResult.code, errorResult.message, "2", 7);
                }
            });
        } catch (Exception e) {
            // Any exception while parsing params or issuing the request ends here, both answered
            // and reported with code 1005.
            Logger.e("DramaManager", e.getMessage());
            request.getCallback().callback(new Response2(1005, e.getMessage()));
            DramaReporter.reportCategoryLoad(request, 1005, e.getMessage(), "2", 7);
        }
    }

    /**
     * Reads adUnitId, freeSet (default 5), adSkipSet (default 2), dramaId and index (default 1).
     * No script callback is answered here, params that are null do nothing, and exceptions are
     * only logged.
     */
    public void openDrama(Request2 request) {
        try {
            JSONObject param = request.getJSONParams();
            if (param != null) {
                String adUnitId = param.optString("adUnitId");
                int freeSet = param.optInt("freeSet", 5);
                int adSkipSet = param.optInt("adSkipSet", 2);
                long dramaId = param.optLong("dramaId");
                int index = param.optInt("index", 1);

                // This runs before the launch checks, so the shared request, drama id and
                // listeners change even when no activity starts.
                configureDetail(request, freeSet, adSkipSet, dramaId, adUnitId);

                Activity activity = request.getNativeInterface().getActivity();
                // The detail activity starts, and the open is reported, only with an activity, a
                // non-empty adUnitId and a non-zero dramaId.
                if (activity != null && !TextUtils.isEmpty(adUnitId) && dramaId != 0) {
                    Intent intent = new Intent(activity, VDJDetailActivity.class);
                    intent.putExtra("dramaId", dramaId);
                    intent.putExtra("index", index);
                    intent.putExtra("adUnitId", adUnitId);
                    activity.startActivity(intent);

                    DramaReporter.reportDetailOpen(request, dramaId, adSkipSet, freeSet, index);
                }
            }
        } catch (Exception e) {
            Logger.e("DramaManager", e.getMessage());
        }
    }

    /**
     * Null before the first configureDetail call and after clearDetailConfig.
     */
    public VDJDramaDetailConfig getDetailConfig() {
        return detailConfig;
    }

    public void putShortplayItem(long dramaId, DJListData.ShortplayItem item) {
        if (shortplayItems == null) {
            return;
        }
        shortplayItems.put(dramaId, item);
    }

    /**
     * Returns null when no item was stored for the id.
     */
    public DJListData.ShortplayItem getShortplayItem(long dramaId) {
        DJListData.ShortplayItem shortplayItem = null;
        if (shortplayItems != null && !shortplayItems.isEmpty()) {
            shortplayItem = shortplayItems.get(dramaId);
        }
        return shortplayItem;
    }

    /**
     * Only one play callback and one close listener are held, and setting either again replaces
     * the previous one.
     */
    public void setPlayCallback(PlayCallback callback) {
        this.playCallback = callback;
    }

    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Ignored when the callback key fails isValidCallback. Otherwise the callback is stored under
     * the request's action name and key, and any pending ad result for that action is then handed
     * to it.
     */
    public void addCallback(Request2 request) {
        String cbKey = request.getJsCallback();
        if (ExtensionManager.isValidCallback(cbKey)) {
            String event = request.getAction();
            Callback2 callback = request.getCallback();
            Map<String, Callback2> eventCbMap = callbacks.get(event);
            if (eventCbMap == null) {
                eventCbMap = new ConcurrentHashMap<>();
                eventCbMap.put(cbKey, callback);
                callbacks.put(event, eventCbMap);
            } else {
                eventCbMap.put(cbKey, callback);
            }
            // Adding the listener triggers delivery of the pending result, so an event that fired
            // before subscription still reaches the first listener for it.
            flushPendingCallback(event, callback);
        }
    }

    /**
     * Maps an off action to its on event name. An unknown action leaves onKey empty, so nothing
     * matches.
     */
    public void removeCallback(Request2 request) {
        String onKey = "";
        switch (request.getAction()) {
            case "offRewardedAdLoad":
                onKey = "onRewardedAdLoad";
                break;
            case "offRewardedAdStart":
                onKey = "onRewardedAdStart";
                break;
            case "offRewardedAdClose":
                onKey = "onRewardedAdClose";
                break;
            case "offRewardedAdError":
                onKey = "onRewardedAdError";
                break;
            case "offRewardedAdClick":
                onKey = "onRewardedAdClick";
                break;
        }

        String cbKey = request.getJsCallback();
        if (ExtensionManager.isValidCallback(cbKey)) {
            // With a valid key only that listener is removed, and the event's map stays in place
            // even when empty.
            Map<String, Callback2> eventCbMap = callbacks.get(onKey);
            if (eventCbMap != null) {
                eventCbMap.remove(cbKey);
            }
        } else {
            // Without a valid key every listener for the event is dropped, so later events of that
            // name are parked as pending again.
            callbacks.remove(onKey);
        }
    }

    /**
     * Delivers the pending result only when its event name matches. It is cleared afterwards, so
     * it is sent at most once.
     */
    private void flushPendingCallback(String event, Callback2 callback) {
        if (pendingCallback != null && event != null && callback != null
                && event.equals(pendingCallback.eventName) && pendingCallback.result != null) {
            callback.callback(pendingCallback.result);
            pendingCallback = null;
        }
    }

    /**
     * Stores the request and drama id for closeDetail and replaces both listeners on the shared
     * config. The listeners use this call's request, dramaId and adUnitId, but read playCallback
     * and closeListener at event time. The play report codes are 6 for play, 5 for pause, 4 for
     * completion and over, 1 for errors, 3 for reject and 2 for back.
     */
    public void configureDetail(final Request2 request, int freeSet, int rewardSkipSet, final long dramaId, final String adUnitId) {
        if (detailConfig == null) {
            detailConfig = new VDJDramaDetailConfig();
        }

        this.request = request;
        this.dramaId = dramaId;
        detailConfig.mRewardSkipSet = rewardSkipSet;
        detailConfig.mFreeSet = freeSet;

        detailConfig.mListener = new IDJVDramaListener() {
            @Override
            public void onDJVideoPlay(int currentItem) {
                if (playCallback != null) {
                    playCallback.onPlay(currentItem);
                }
                // Play, playback error and request failure each update currentIndex. Pause,
                // completion, over and reject leave it unchanged.
                currentIndex = currentItem;
                // getShortplayItem may return null, in which case the report leaves out the drama
                // fields.
                DramaReporter.reportPlayEvent(request, 6, getShortplayItem(dramaId), currentItem, 0, null, false);
            }

            @Override
            public void onDJVideoPause(int currentItem) {
                if (playCallback != null) {
                    playCallback.onPause(currentItem);
                }
                DramaReporter.reportPlayEvent(request, 5, getShortplayItem(dramaId), currentItem, 0, null, false);
            }

            @Override
            public void onDJVideoCompletion(int currentItem) {
                if (playCallback != null) {
                    playCallback.onCompletion(currentItem);
                }
                DramaReporter.reportPlayEvent(request, 4, getShortplayItem(dramaId), currentItem, 0, null, false);
            }

            @Override
            public void onDJVideoOver(int currentItem) {
                if (playCallback != null) {
                    playCallback.onOver(currentItem);
                }
                if (closeListener != null) {
                    closeListener.onDismiss();
                }
                // Over also dismisses through closeListener. It shares code 4 with completion but
                // reports isEnded true.
                DramaReporter.reportPlayEvent(request, 4, getShortplayItem(dramaId), currentItem, 0, null, true);
            }

            @Override
            public void onDJVideoError(int currentItem) {
                if (playCallback != null) {
                    playCallback.onError(currentItem, "drama play error", 1006);
                }
                currentIndex = currentItem;
                // Playback errors use the fixed code 1006 and message for both playCallback and
                // the report.
                DramaReporter.reportPlayEvent(request, 1, getShortplayItem(dramaId), currentItem, 1006, "drama play error", false);
            }

            @Override
            public void onReject(int currentItem) {
                if (playCallback != null) {
                    playCallback.onReject(currentItem);
                }
                if (closeListener != null) {
                    closeListener.onDismiss();
                }
                DramaReporter.reportPlayEvent(request, 3, getShortplayItem(dramaId), currentItem, 0, null, false);
            }

            @Override
            public void onBackBtnClick(int currentItem) {
                // closeDetail sends playCallback.onBack and a code 2 report before the dismiss.
                closeDetail();
                if (closeListener != null) {
                    closeListener.onDismiss();
                }
            }

            @Override
            public void onDJXRequestSuccess(int currentItem) {

            }

            @Override
            public void onDJXRequestFail(int code, String errorMsg, int currentItem) {
                // The SDK's code is mapped by toError. The mapped code and message go to both
                // playCallback and the report.
                DramaUtils.ErrorResult errorResult = DramaUtils.toError(code, errorMsg);
                if (playCallback != null) {
                    playCallback.onError(currentItem, errorResult.message, errorResult.code);
                }
                currentIndex = currentItem;
                DramaReporter.reportPlayEvent(request, 1, getShortplayItem(dramaId), currentItem, errorResult.code, errorResult.message, false);
            }
        };

        // Each ad event goes to script listeners first, or is parked as pending when no listener
        // map exists for it.
        detailConfig.mAdListener = new IDJVAdListener() {
            @Override
            public void onAdLoad() {
                dispatchRewardedAdLoad();
                // A load starts a new ad: the reward flag is cleared and a 32-character hex id is
                // made before the load report.
                rewardVerified = false;
                adRequestId = UUID.randomUUID().toString().replaceAll("-", "");
                DramaReporter.reportAdEvent(request, dramaId, adRequestId, adUnitId, false, 0, 0, null, "1", 12);
            }

            @Override
            public void onAdFailed(VivoAdError addError) {
                AdDataUtils.ErrorInfo errorInfo = AdDataUtils.toErrorInfo(addError.getErrorCode(), addError.getErrorMsg());
                dispatchRewardedAdError(errorInfo.code, errorInfo.message);
                rewardVerified = false;
                // A failed load also gets a fresh id, so its failure report is not tied to the
                // previous ad.
                adRequestId = UUID.randomUUID().toString().replaceAll("-", "");
                DramaReporter.reportAdEvent(request, dramaId, adRequestId, adUnitId, false, 0, errorInfo.code, errorInfo.message, "2", 12);
            }

            @Override
            public void onAdClick(ClickInfo clickInfo) {
                dispatchRewardedAdClick(clickInfo);
                // The click report carries whether the reward was already verified, along with the
                // click area.
                DramaReporter.reportAdEvent(request, dramaId, adRequestId, adUnitId, rewardVerified, clickInfo.getClickArea(), 0, null, null, 10);
            }

            @Override
            public void onRewardVerify(int callbackType) {

            }

            @Override
            public void onRewardVerify() {
                // A verified reward sends onRewardedAdClose with isEnded true right away. The flag
                // then stops onVideoClose from sending a second close.
                dispatchRewardedAdClose(true);
                rewardVerified = true;
            }

            @Override
            public void onVideoStart() {
                dispatchRewardedAdStart();
                DramaReporter.reportAdEvent(request, dramaId, adRequestId, adUnitId, false, 0, 0, null,null, 11);
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onVideoCompletion() {

            }

            @Override
            public void onVideoCloseAfterComplete() {

            }

            @Override
            public void onVideoClose(int currentType) {
                if (!rewardVerified) {
                    dispatchRewardedAdClose(false);
                }
                // The close report is sent either way and carries the reward flag as
                // rewardAd_isEnded.
                DramaReporter.reportAdEvent(request, dramaId, adRequestId, adUnitId, rewardVerified, 0, 0, null, null, 9);
            }

            @Override
            public void onVideoError(VivoAdError addError) {
                AdDataUtils.ErrorInfo errorInfo = AdDataUtils.toErrorInfo(addError.getErrorCode(), addError.getErrorMsg());
                dispatchRewardedAdError(errorInfo.code, errorInfo.message);
                rewardVerified = false;
                // Unlike a load failure, a video error keeps the current adRequestId and reports
                // under the load/error type with result "2".
                DramaReporter.reportAdEvent(request, dramaId, adRequestId, adUnitId, false, 0, errorInfo.code, errorInfo.message, "2", 12);
            }
        };
    }

    /**
     * Called from the back button and usable by other callers. The back report is skipped until a
     * configureDetail call has stored a request.
     */
    public void closeDetail() {
        if (playCallback != null) {
            playCallback.onBack(currentIndex);
        }
        if (request != null) {
            DramaReporter.reportPlayEvent(request, 2, getShortplayItem(dramaId), currentIndex, 0, null, false);
        }
    }

    /**
     * Sends SUCCESS to every listener of onRewardedAdLoad and parks it when no map exists. A map
     * that exists but is empty sends nothing and parks nothing.
     */
    private void dispatchRewardedAdLoad() {
        Map<String, Callback2> eventCbMap = callbacks.get("onRewardedAdLoad");
        Response2 response = Response2.SUCCESS;
        if (eventCbMap == null) {
            savePendingCallback("onRewardedAdLoad", response);
            return;
        }
        for (Map.Entry<String, Callback2> entry : eventCbMap.entrySet()) {
            entry.getValue().callback(response);
        }
    }

    private void dispatchRewardedAdStart() {
        Map<String, Callback2> eventCbMap = callbacks.get("onRewardedAdStart");
        Response2 response = Response2.SUCCESS;
        if (eventCbMap == null) {
            savePendingCallback("onRewardedAdStart", response);
            return;
        }
        for (Map.Entry<String, Callback2> entry : eventCbMap.entrySet()) {
            entry.getValue().callback(response);
        }
    }

    /**
     * The result is {"isEnded": true|false}. A JSONException falls back to a generic error
     * response, which is still sent or parked.
     */
    private void dispatchRewardedAdClose(boolean isEnded) {
        JSONObject result = new JSONObject();
        Response2 response;
        try {
            result.put("isEnded", isEnded);
            response = new Response2(result);
        } catch (JSONException e) {
            Logger.e("DramaManager", "onClose fail,JSONException occurred");
            response = new Response2(Response2.CODE_GENERIC_ERROR, "onClose fail,JSONException occurred");
        }

        Map<String, Callback2> eventCbMap = callbacks.get("onRewardedAdClose");
        if (eventCbMap == null) {
            savePendingCallback("onRewardedAdClose", response);
            return;
        }
        for (Map.Entry<String, Callback2> entry : eventCbMap.entrySet()) {
            entry.getValue().callback(response);
        }
    }

    /**
     * The result is {"errCode": code, "errMsg": message} built from the mapped values.
     */
    private void dispatchRewardedAdError(int errCode, String errMsg) {
        JSONObject result = new JSONObject();
        Response2 response;
        try {
            result.put("errCode", errCode);
            result.put("errMsg", errMsg);
            response = new Response2(result);
        } catch (JSONException e) {
            Logger.e("DramaManager", "onRewardedAdError fail,JSONException occurred");
            response = new Response2(Response2.CODE_GENERIC_ERROR, "onRewardedAdError fail,JSONException occurred");
        }

        Map<String, Callback2> eventCbMap = callbacks.get("onRewardedAdError");
        if (eventCbMap == null) {
            savePendingCallback("onRewardedAdError", response);
            return;
        }
        for (Map.Entry<String, Callback2> entry : eventCbMap.entrySet()) {
            entry.getValue().callback(response);
        }
    }

    /**
     * The result holds area only when clickInfo is non-null; otherwise it is an empty object.
     */
    private void dispatchRewardedAdClick(ClickInfo clickInfo) {
        Map<String, Callback2> eventCbMap = callbacks.get("onRewardedAdClick");
        Response2 response;
        JSONObject result = new JSONObject();
        try {
            if (clickInfo != null) {
                result.put("area", clickInfo.getClickArea());
            }
            response = new Response2(result);
        } catch (Exception e) {
            Logger.e("DramaManager", "onRewardedAdClick fail,JSONException occurred");
            response = new Response2(Response2.CODE_GENERIC_ERROR, "onRewardedAdClick fail,JSONException occurred");
        }

        if (eventCbMap == null) {
            savePendingCallback("onRewardedAdClick", response);
        } else {
            for (Map.Entry<String, Callback2> entry : eventCbMap.entrySet()) {
                entry.getValue().callback(response);
            }
        }
    }

    /**
     * Only the config is dropped. The next configureDetail builds a new one, and the stored
     * request, listeners and pending result stay as they are.
     */
    public void clearDetailConfig() {
        detailConfig = null;
    }

    /**
     * Keeps only the newest unheard event, since any later save overwrites it. For example, a
     * parked load result is lost if a start event is parked before anyone subscribes to load.
     */
    private void savePendingCallback(String event, Response2 result) {
        if (TextUtils.isEmpty(event) || result == null) {
            return;
        }
        pendingCallback = new PendingCallback(event, result);
    }

    private class PendingCallback {
        String eventName;
        Response2 result;

        PendingCallback(String eventName, Response2 result) {
            this.eventName = eventName;
            this.result = result;
        }
    }

    /**
     * Every method gets the SDK's episode index. onError's third argument carries the error code:
     * 1006 for playback errors, otherwise the code mapped by toError.
     */
    public interface PlayCallback {

        void onPlay(int currentItem);

        void onError(int currentItem, String errorMsg, int totalNum);

        void onPause(int currentItem);

        void onCompletion(int currentItem);

        void onOver(int currentItem);

        void onReject(int currentItem);

        void onBack(int currentItem);
    }

    /**
     * Called on video over, on reject and on the back button.
     */
    public interface OnCloseListener {

        void onDismiss();
    }
}
