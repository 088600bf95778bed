/*
 * Base for configs fetched by BusinessConfigLoader. needsRefresh decides from a stored request
 * time whether the server should be asked, and postValue publishes a value to the LiveData on the
 * main thread. Fresh values are cached as JSON in the default MMKV under keys prefixed by the
 * subclass's simple name. A null value makes postValue replay that cache when useCache allows.
 */
package com.vivo.hybrid.game.config.livedata;

import androidx.lifecycle.MutableLiveData;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ViewPositionUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.logging.LogUtils;

public abstract class AbstractBusinessConfig<T> implements BusinessConfig<T> {
    private MutableLiveData<T> liveData = new MutableLiveData<>();
    private final String KEY_REQUEST_TIME = "RequestTime";
    private final String KEY_REQUEST_DATA = "RequestData";
    /**
     * Uses the simple class name, so QuickSwitchConfig stores QuickSwitchConfigRequestTime and
     * QuickSwitchConfigRequestData.
     */
    private String cacheKey = "";
    /**
     * Special refresh intervals: 0 refreshes on every fetch, -1 refreshes only until a request
     * time is stored, and 1 always refreshes.
     */
    protected final long intervalEveryTime = 0;
    protected final long intervalNever = -1;
    protected final long intervalOnce = 1;

    public AbstractBusinessConfig() {
        this.cacheKey = this.getClass().getSimpleName();
    }

    @Override
    public boolean needsRefresh() {
        long requestInterval = getRefreshInterval();
        // Example traces: interval 1 returns true at once. Interval -1 with no stored time gives a
        // span equal to now, which is >= -1, so true. Interval 3600000, last stored 600000 ms ago,
        // gives 600000 < 3600000, so false.
        if (requestInterval == intervalOnce) {
            return true;
        }
        long time = MMKVUtils.getDefaultMMKV().decodeLong(cacheKey + KEY_REQUEST_TIME, 0L);
        if (requestInterval == intervalEveryTime && time == 0) {
            return true;
        }
        if (time != 0 && requestInterval == intervalNever) {
            return false;
        }
        long current = System.currentTimeMillis();
        long span = current - time;
        return span >= requestInterval;
    }

    @Override
    public MutableLiveData<T> getLiveData() {
        return liveData;
    }

    public void postValue(final T data) {
        try {
            Object resolvedData = data;
            // Null means no fresh value. With useCache off or no cached JSON, nothing is posted
            // and the LiveData keeps its current value.
            if (resolvedData == null) {
                if (!useCache()) {
                    return;
                }
                String json = MMKVUtils.getDefaultMMKV().decodeString(cacheKey + KEY_REQUEST_DATA);
                if (z.a(json)) {
                    return;
                }
                // Deserializes into the type that getGenericTypeArgument returns for this class; a
                // null result posts nothing.
                resolvedData = JsonUtil.fromJson(json, ViewPositionUtils.getGenericTypeArgument(this.getClass()));
                if (resolvedData == null) {
                    return;
                }
            }
            final Object cacheData = resolvedData;
            if (data != null) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        getLiveData().setValue(data);
                    }
                });
                // Only fresh values are written back, together with the current time, which later
                // needsRefresh calls compare against.
                String json = JsonUtil.toJson(resolvedData);
                MMKVUtils.getDefaultMMKV().encode(cacheKey + KEY_REQUEST_DATA, json);
                MMKVUtils.getDefaultMMKV().encode(cacheKey + KEY_REQUEST_TIME, System.currentTimeMillis());
            } else {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        getLiveData().setValue((T) cacheData);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logError("AbsBusinessConfigType", " callBackLiveData error ", e);
        }
    }

    /**
     * @return 刷新间隔，单位毫秒
     */
    public long getRefreshInterval() {
        return intervalEveryTime;
    }
}
