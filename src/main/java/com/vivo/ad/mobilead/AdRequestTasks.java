/*
 * Groups callable tasks that each send one HTTP request or fetch files, then report the outcome
 * twice: through a callback and as the return value of call(). The request tasks build a string
 * parameter map in their constructor from shared singletons such as config, preferences, stored
 * ids and the RPK manager. They wrap the map in an ApiRequest with a response parser, and call()
 * runs it through a DownloadTask and casts the parsed object. The logo and material tasks instead
 * ask AdInfoParser which URLs are cached, download the rest with retry and return 0 for success or
 * 1 for failure.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.DJListData;
import com.vivo.ad.model.RpkInfo;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.manager.RpkManager;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.AppStoreHelper;
import com.vivo.mobilead.util.DisplayUtils2;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.SdkConfig;
import com.vivo.mobilead.util.SharedPrefsStore;
import com.vivo.mobilead.video.BiddingVideoAdParams;
import com.vivo.ad.view.nativead.NativeViewRecycler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AdRequestTasks {
    /**
     * 素材下载总大小
     */
    private static int totalDownloaded = 0;
    
    /**
     * Generic result callback interface
     */
    public interface ResultCallback<T> {
        /**
         * Called directly from call(), so it runs on whatever thread runs the task; onError
         * receives the DownloadException's code and message.
         */
        void onResult(T result);
        void onError(int code, String message);
    }
    
    /**
     * Simple callback for success/error
     */
    public interface SimpleAdCallback {
        /**
         * Used by AdMarkLogoTask; onSuccess fires both when the logo was already cached and when
         * it was just downloaded.
         */
        void onSuccess();
        void onError(AdError error);
    }
    
    /**
     * Ad loading callback
     */
    public interface AdLoadCallback {
        void onResult(AdItem2 item);
        /**
         * elapsedMillis is 0 when the item has no material URLs; otherwise it is the time from the
         * start of the download phase to the failure.
         */
        void onError(AdError error, long elapsedMillis);
    }
    
    /**
     * List callback for ad list request
     */
    public interface AdListCallback {
        void onResult(List<AdItem2> result);
        void onError(int code, String message);
    }
    
    /**
     * Splash callback
     */
    public interface SplashCallback {
        void onResult(AdRequestData result);
        void onError(int code, String message);
    }
    
    /**
     * Integer callback
     */
    public interface IntegerCallback {
        void onResult(Integer result);
        void onError(int code, String message);
    }

    /**
     * 获取广告列表
     */
    public static class AdListRequestTask implements Callable<List<AdItem2>> {
        private AdListCallback callback;
        private ApiRequest request;

        /**
         * Handed to the DownloadTask in call() rather than read from the parameter map;
         * positionKey is derived from positionType.
         */
        private String positionId;
        private String positionKey;
        private String extraId;

        public AdListRequestTask(final String adUuid, final int positionType, int renderType,
                                 final String sourceAppend, final HashMap<String, String> extractHashMap,
                                 final AdListCallback callback,
                                 int supportDeeplink, int adCount, String fingerprintId,
                                 int bidFloor, String verId) {
            // Passes -1 as templateStyle, so no interfaceVersion is sent, and null for both the
            // extra parameter map and the BaseAdParams.
            this(adUuid, positionType, renderType, sourceAppend, extractHashMap, callback,
                    supportDeeplink, -1, adCount, fingerprintId, bidFloor, verId, null, null);
        }

        /**
         * The whole request is built here, so singleton values such as user agent, app status, RPK
         * versions and the stored security value are captured when the task is created, not when
         * call() runs.
         */
        public AdListRequestTask(final String adUuid, final int positionType, int renderType,
                                 final String sourceAppend, final HashMap<String, String> extParams,
                                 final AdListCallback callback,
                                 int supportDeeplink, int templateStyle, int adCount,
                                 String fingerprintId, int bidFloor, String verId,
                                 Map<String, String> extraRequestParams, BaseAdParams baseAdParams) {
            this.callback = callback;
            this.extraId = verId;
            this.positionId = adUuid;
            this.positionKey = AdUtils2.getPositionKey(positionType);
            HashMap<String, String> hashMap = new HashMap<String, String>();

            hashMap.put("fingerprintId", fingerprintId);
            hashMap.put("adCount", String.valueOf(adCount));
            hashMap.put("positionId", adUuid);
            hashMap.put("ua", SdkConfig.getInstance().getUserAgent() );
            hashMap.put("appInstallStatus", SharedPrefsStore.getInstance().getAppStatusStr());
            hashMap.put("entryPackage", GlobalConfig2.getInstance().getChannel());
            hashMap.put("sourceAppend", HttpUtils.encode(sourceAppend));
            hashMap.put("appStoreList", AppStoreHelper.getInstance().getAppStoreList(positionType));
            hashMap.put("positionType", String.valueOf(positionType));
            // -1 means "not set" for bidFloor, supportDeeplink and templateStyle; any other value,
            // including 0, is sent.
            if (bidFloor != -1) {
                hashMap.put("bidFloor", String.valueOf(bidFloor));
            }
            hashMap.put("renderType", String.valueOf(renderType));
            if (supportDeeplink != -1) {
                // supportDeeplink travels under the key renderStyle, and templateStyle below under
                // interfaceVersion.
                hashMap.put("renderStyle", String.valueOf(supportDeeplink));
            }
            if (templateStyle != -1) {
                hashMap.put("interfaceVersion", String.valueOf(templateStyle));
            }
            if (extraRequestParams != null && !extraRequestParams.isEmpty()) {
                // Caller entries overwrite keys set above, e.g. a positionId in extraRequestParams
                // replaces adUuid. Keys written after this point, such as orientationSplash,
                // hostPackage and the RPK versions, overwrite caller entries in turn.
                hashMap.putAll(extraRequestParams);
            }

            hashMap.put("orientationSplash", AdUtils2.getOrientationString());
            // All of extParams is serialised and encoded into the single extParam value. The
            // key is left out when the serialised string is empty.
            String paramsString = HttpUtils.mapToString(extParams);
            if (!TextUtils.isEmpty(paramsString)) {
                hashMap.put("extParam", HttpUtils.encode(paramsString));
            }
            String hostPackage = GlobalConfig2.getInstance().getAppName();
            if (!TextUtils.isEmpty(hostPackage)) {
                hashMap.put("hostPackage", hostPackage);
            }

            // Only the combination positionType 5 with renderType 2 adds these keys;
            // materialRequireType is left out entirely rather than sent as 0 when the recycler
            // does not require material.
            if (positionType == 5 && renderType == 2) {
                if (NativeViewRecycler.getInstance().isMaterialRequired()) {
                    hashMap.put("materialRequireType", "1");
                }
                hashMap.put("renderReqType", GlobalConfig2.getInstance().getRequestType() + "");
            }

            // Without an application context the RPK version keys are skipped, but that context,
            // possibly null, is still passed to PrefStringHelper below.
            Context context = AppContextHolder.getAppContext();
            if (context != null) {
                RpkInfo rpkInfo = RpkManager.getInstance().getRpkInfo(context);
                if (rpkInfo != null) {
                    int versionCode = rpkInfo.getPkgVerCode();
                    int patchVersionCode = rpkInfo.getPVerCode();
                    hashMap.put("rpkPkgVerCode", String.valueOf(versionCode));
                    hashMap.put("rpkPVerCode", String.valueOf(patchVersionCode));
                }
            }
            String storedValue = PrefStringHelper.getStoredValue(context);
            // Put unconditionally, so the key is present even when the stored value is null or
            // empty.
            hashMap.put("appstoreSecurityCode", storedValue);

            // Only BiddingVideoAdParams adds these keys: bidType is sent as sourceChannel and
            // createTime as contentId. An expireTime of 0 becomes an empty subContentId, while
            // e.g. 1700 becomes "1700".
            if (baseAdParams instanceof BiddingVideoAdParams) {
                BiddingVideoAdParams biddingVideoAdParams = (BiddingVideoAdParams) baseAdParams;
                hashMap.put("sourceChannel", String.valueOf(biddingVideoAdParams.getBidType()));
                hashMap.put("contentId", String.valueOf(biddingVideoAdParams.getCreateTime()));
                String subContentId = biddingVideoAdParams.getExpireTime() != 0 ? String.valueOf(biddingVideoAdParams.getExpireTime()) : "";
                hashMap.put("subContentId", subContentId);
            }

            // call() casts doRequest()'s result to List<AdItem2>, so the parser given here has to
            // yield that type.
            request = new ApiRequest(2,
                                     AdEventModel.AD_LIST_URL,
                                     hashMap,
                                     null,
                                     new AdListParser());
        }

        @Override
        public List<AdItem2> call() throws Exception {
            // Screen info is read when call() runs, unlike the parameters captured in the
            // constructor.
            DownloadTask task =
                new DownloadTask(request, true, positionKey, DisplayUtils2.getScreenInfo(), extraId, positionId);
            try {
                // Exceptions other than DownloadException, including one thrown by the callback
                // itself, leave call() without reaching onError.
                List<AdItem2> result = (List<AdItem2>) task.doRequest();
                if (callback != null) {
                    callback.onResult(result);
                }
                return result;
            } catch (DownloadException e) {
                if (callback != null) {
                    callback.onError(e.getErrorCode(), e.getErrorMsg());
                }
                // The caller of call() only sees null; the error code and message reach the
                // callback alone.
                return null;
            }
        }
    }

    /**
     * 请求开屏广告配置
     */
    public static class SplashConfigTask implements Callable<AdRequestData> {
        private SplashCallback callback;
        private ApiRequest request;

        /**
         * Sends only orientation, the RPK versions when available, the host package and the media
         * mode, with no position or device parameters.
         */
        public SplashConfigTask(SplashCallback callback) {
            this.callback = callback;
            HashMap<String, String> params = new HashMap<>();
            params.put("orientationSplash", AdUtils2.getOrientationString());

            Context context = AppContextHolder.getAppContext();
            if (context != null) {
                RpkInfo rpkInfo = RpkManager.getInstance().getRpkInfo(context);
                if (rpkInfo != null) {
                    int versionCode = rpkInfo.getPkgVerCode();
                    int patchVersionCode = rpkInfo.getPVerCode();
                    params.put("rpkPkgVerCode", String.valueOf(versionCode));
                    params.put("rpkPVerCode", String.valueOf(patchVersionCode));
                }
            }
            String hostPackage = GlobalConfig2.getInstance().getAppName();
            if (!TextUtils.isEmpty(hostPackage)) {
                params.put("hostPackage", hostPackage);
            }
            params.put("mediaMode", String.valueOf(GlobalConfig2.getInstance().getAdMode()));

            try {
                request = new ApiRequest(2, AdEventModel.SPLASH_CONFIG_URL, params,
                                        null, new AdRequestDataParser());
            } catch (Exception ignored) {
            }
        }

        @Override
        public AdRequestData call() throws Exception {
            DownloadTask task =
                new DownloadTask(request, true, "", DisplayUtils2.getScreenInfo(), "", "");
            try {
                AdRequestData result = (AdRequestData) task.doRequest();
                if (callback != null) {
                    callback.onResult(result);
                }
                return result;
            } catch (DownloadException e) {
                if (callback != null) {
                    callback.onError(e.getErrorCode(), e.getErrorMsg());
                }
            }
            // Reached only after a DownloadException, once onError has run.
            return null;
        }
    }

    /**
     * 广告标识logo下载
     */
    public static class AdMarkLogoTask implements Callable<Integer> {

        private String mAdID;
        private String mUrl;
        private SimpleAdCallback mCallback;

        public AdMarkLogoTask(String adID, String url, SimpleAdCallback callback) {
            mAdID = adID;
            mUrl = url;
            mCallback = callback;
        }

        @Override
        public Integer call() throws Exception {
            // A null URL fails at once with 402122 and returns 1. An empty URL is not caught here
            // and goes on to the cache check.
            if (mUrl == null) {
                if (mCallback != null) {
                    mCallback.onError(new AdError(402122, "没有logo数据", null, null));
                }
                return 1;
            }
            boolean isExist = AdInfoParser.getInstance().isCached(mUrl);
            Logger.warn("ADMarkLogoRequest", "ad mark logo is downloaded : " + isExist);
            if (isExist) {
                // A cached logo is not downloaded again; AdInfoParser is only asked to refresh it
                // before success is reported.
                AdInfoParser.getInstance().refresh(mUrl);
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
                return 0;
            }
            // 不存在，需要下载
            DownloadRequest downloadRequest = new DownloadRequest(mUrl,
                    AdInfoParser.getInstance().getFilePath(mUrl), mAdID, null);
            // The target file path comes from AdInfoParser for this URL, the same helper that
            // answers isCached above.
            DownloadTask downloadTask = new DownloadTask(downloadRequest);
            try {
                // The URL is marked downloaded only if requestWithRetry returns without a
                // DownloadException, so a failed logo is never marked.
                downloadTask.requestWithRetry(4);
                AdInfoParser.getInstance().markDownloaded(mUrl);
            } catch (DownloadException e) {
                if (mCallback != null) {
                    mCallback.onError(new AdError(e.getErrorCode(), e.getErrorMsg(), null, null));
                }
                return 1;
            }
            if (mCallback != null) {
                mCallback.onSuccess();
            }
            return 0;
        }
    }

    /**
     * 广告素材下载
     */
    public static class AdMaterialDownloadTask implements Callable<Integer> {

        private AdItem2 mAdItem2;
        private AdLoadCallback mCallback;

        public AdMaterialDownloadTask(AdItem2 adItem2, AdLoadCallback callback) {
            mAdItem2 = adItem2;
            mCallback = callback;
        }

        @Override
        public Integer call() throws Exception {
            // A missing item or material, or a null or empty URL list, fails with 40219 and an
            // elapsed time of 0 before any timing starts.
            if (mAdItem2 == null || mAdItem2.getMaterial() == null
                    || mAdItem2.getMaterial().getUrls() == null || mAdItem2.getMaterial().getUrls().size() == 0) {
                if (mCallback != null) {
                    mCallback.onError(new AdError(40219, "没有广告素材，建议重试", null, null), 0L);
                }
                return 1;
            }
            // Elapsed times reported in onError are measured from this point.
            Long start = System.currentTimeMillis();
            List<String> listMaterial = new ArrayList<String>();
            List<String> list = mAdItem2.getMaterial().getUrls();
            if (list != null && list.size() > 0) {
                listMaterial.addAll(list);
            }
            // A non-empty deep-link material URL is appended so it is checked and downloaded
            // together with the regular material URLs.
            if (mAdItem2.hasDeepLinkMaterial()) {
                String url = AdActionUtils.getDeepLinkUrl(mAdItem2);
                if (!TextUtils.isEmpty(url)) {
                    listMaterial.add(url);
                }
            }
            // 判断所有的素材文件是否已经存在
            List<String> notExistMaterialList = AdInfoParser.getInstance().getUncached(listMaterial);
            // Only URLs AdInfoParser reports as uncached are fetched. A null or empty list means
            // nothing needs downloading, which sets materialCached instead of materialSize.
            if (notExistMaterialList != null && !notExistMaterialList.isEmpty()) {
                long materialSize = 0L;
                // Downloads run one after another. The first failure reports the item's request id
                // and token and returns 1, leaving earlier files downloaded and marked but
                // materialSize unset.
                for (String materialUrl : notExistMaterialList) {
                    DownloadRequest downloadRequest = new DownloadRequest(materialUrl,
                            AdInfoParser.getInstance().getFilePath(materialUrl), mAdItem2.getAdId(), null);
                    DownloadTask downloadTask = new DownloadTask(downloadRequest);
                    try {
                        downloadTask.requestWithRetry(4);
                        AdInfoParser.getInstance().markDownloaded(materialUrl);
                        // 统计加载广告物料的size
                        materialSize += downloadRequest.getDownloadedSize();
                    } catch (DownloadException e) {
                        if (mCallback != null) {
                            mCallback.onError(new AdError(e.getErrorCode(), e.getErrorMsg(),
                                    mAdItem2.getRequestId(), mAdItem2.getToken()),
                                              System.currentTimeMillis() - start);
                        }
                        return 1;
                    }
                }
                if (mAdItem2 != null) {
                    // Gets the bytes downloaded by this task only, e.g. 200 here gives 200.
                    mAdItem2.setMaterialSize(materialSize);
                }
            } else if (mAdItem2 != null) {
                // Set only when nothing had to be downloaded; after downloads the flag is left as
                // it was.
                mAdItem2.setMaterialCached(true);
            }
            if (mCallback != null) {
                // The same item is passed on, now carrying either its downloaded size or the
                // cached flag.
                mCallback.onResult(mAdItem2);
            }
            return 0;
        }
    }

    /**
     * 短剧详情请求
     */
    public static class ShortPlayDetailTask<T> implements Callable<T> {
        private ResultCallback<T> callback;
        private ApiRequest request;

        public ShortPlayDetailTask(long shortplayId, int index, ResultCallback<T> callback) {
            this.callback = callback;

            HashMap<String, String> params = new HashMap<>();
            params.put("shortplayId", String.valueOf(shortplayId));
            // An index of 0 or below is sent as 1, e.g. -3 becomes 1; positive values pass through
            // unchanged.
            index = index <= 0 ? 1 : index;
            params.put("index", String.valueOf(index));
            params.put("appPackage", Uri.encode(DisplayUtils2.getAppPackageName()));
            // The timestamp is taken at construction, so a task run later still sends its creation
            // time.
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            params.put("oaid", AdUtils2.getStoredId());
            try {
                request = new ApiRequest(2, AdEventModel.SHORT_PLAY_DETAIL_URL, params,
                                          null, new ShortPlayDetailParser(), false);
            } catch (Exception ignored) {
            }
        }

        @Override
        public T call() throws Exception {
            DownloadTask task = new DownloadTask(request, true, "", DisplayUtils2.getScreenInfo(), "", "");
            // The form content type is set explicitly here, as in the short-play list and generic
            // tasks; the ad list and splash tasks keep the DownloadTask default.
            task.setContentType("application/x-www-form-urlencoded");
            try {
                // The cast to T is unchecked because of erasure, so a mismatch between the
                // parser's output and T only shows up where the caller uses the result.
                T result = (T) task.doRequest();
                if (callback != null) {
                    callback.onResult(result);
                }
                return result;
            } catch (DownloadException e) {
                if (callback != null) {
                    callback.onError(e.getErrorCode(), e.getErrorMsg());
                }
            }
            return null;
        }
    }

    /**
     * 短剧列表请求
     */
    public static class ShortPlayListTask implements Callable<DJListData> {
        /**
         * Raw type, so onResult accepts the DJListData without any generic check.
         */
        private ResultCallback callback;
        private ApiRequest request;

        public ShortPlayListTask(int pageSize, int pageNum, Map<Integer, List<String>> categoryMap, ResultCallback callback) {
            this.callback = callback;
            HashMap<String, String> params = new HashMap<>();
            // page and pageSize are omitted when 0 or negative.
            if (pageNum > 0) {
                params.put("page", String.valueOf(pageNum));
            }
            if (pageSize > 0) {
                params.put("pageSize", String.valueOf(pageSize));
            }
            // Key 0 holds category ids and key 1 short-play ids. Category ids win when both are
            // non-empty; key 1 is read only when key 0 is absent or empty, e.g. {0: [], 1: ["7",
            // "9"]} sends queryType shortplay and shortplayIds "7,9".
            if (categoryMap != null && !categoryMap.isEmpty()) {
                List<String> ids = categoryMap.get(0);
                String key = null;
                if (ids != null && !ids.isEmpty()) {
                    params.put("queryType", "category");
                    key = "categoryIds";
                } else {
                    ids = categoryMap.get(1);
                    if (ids != null && !ids.isEmpty()) {
                        params.put("queryType", "shortplay");
                        key = "shortplayIds";
                    }
                }
                // When neither list has entries, key stays null and nothing is added, not even
                // queryType.
                if (ids != null && !ids.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Joins with commas and no trailing comma, e.g. ["3", "5", "8"] gives "3,5,8".
                    for (int i = 0; i < ids.size(); i++) {
                        stringBuilder.append(ids.get(i));
                        if (i != ids.size() - 1) {
                            stringBuilder.append(",");
                        }
                    }
                    params.put(key, stringBuilder.toString());
                }
            }
            params.put("appPackage", Uri.encode(DisplayUtils2.getAppPackageName()));
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            params.put("oaid", AdUtils2.getStoredId());
            try {
                request = new ApiRequest(2, AdEventModel.SHORT_PLAY_LIST_URL, params,
                                          null, new ShortPlayListParser(), false);
            } catch (Exception ignored) {
            }
        }

        @Override
        public DJListData call() throws Exception {
            DownloadTask task = new DownloadTask(request, true, "", DisplayUtils2.getScreenInfo(), "", "");
            task.setContentType("application/x-www-form-urlencoded");
            try {
                DJListData result = (DJListData) task.doRequest();
                if (callback != null) {
                    callback.onResult(result);
                }
                return result;
            } catch (DownloadException e) {
                if (callback != null) {
                    callback.onError(e.getErrorCode(), e.getErrorMsg());
                }
            }
            return null;
        }
    }

    /**
     * 使用外部传入解析器的请求
     */
    public static class GenericRequestTask<T> implements Callable<T> {
        private ResultCallback<T> callback;
        private ApiRequest request;

        /**
         * Sends only package, timestamp and oaid. What the response turns into is decided entirely
         * by the caller's parser, and T has to match its output.
         */
        public GenericRequestTask(ResultCallback<T> callback, AbstractResponseParser parser) {
            this.callback = callback;

            HashMap<String, String> params = new HashMap<>();
            params.put("appPackage", Uri.encode(DisplayUtils2.getAppPackageName()));
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            params.put("oaid", AdUtils2.getStoredId());
            try {
                request = new ApiRequest(2, AdEventModel.GENERIC_URL, params,
                        null, parser, false);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }

        @Override
        public T call() throws Exception {
            DownloadTask task = new DownloadTask(request, true, "", DisplayUtils2.getScreenInfo(), "", "");
            task.setContentType("application/x-www-form-urlencoded");
            try {
                T result = (T) task.doRequest();
                if (callback != null) {
                    callback.onResult(result);
                }
                return result;
            } catch (DownloadException e) {
                if (callback != null) {
                    callback.onError(e.getErrorCode(), e.getErrorMsg());
                }
            }
            return null;
        }
    }

    /**
     * 上报设备标识
     */
    public static class DeviceIdReportTask implements Callable<Integer> {
        private IntegerCallback callback;
        private ApiRequest request;

        /**
         * Reports imei and oaid from SdkConfig together with the given requestId.
         */
        public DeviceIdReportTask(String requestId, IntegerCallback callback) {
            this.callback = callback;

            HashMap<String, String> params = new HashMap<>();
            params.put("imei", SdkConfig.getInstance().getImei());
            params.put("oaid", SdkConfig.getInstance().getOaid());
            params.put("requestId", requestId);
            request = new ApiRequest(2, AdEventModel.DEVICE_ID_URL, params,
                    null, new DeviceIdParser(), false);
        }

        @Override
        public Integer call() throws Exception {
            // Uses the one-argument DownloadTask constructor: no screen info, position ids or
            // explicit content type.
            DownloadTask task = new DownloadTask(request);
            try {
                int result = (Integer) task.doRequest();
                if (callback != null) {
                    callback.onResult(result);
                }
                return result;
            } catch (DownloadException e) {
                if (callback != null) {
                    callback.onError(e.getErrorCode(), e.getErrorMsg());
                }
            }
            // Reached only after a DownloadException; the caller gets null, not an error code.
            return null;
        }
    }
}
