// Stand-in for com.baidu.mapcom.search.poi.PoiSearch of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: POI search. The search service is not served here: each request is answered, on the main thread, with a result carrying ERRORNO.NETWORK_ERROR.
package com.baidu.mapcom.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapcom.search.core.SearchResult;

public class PoiSearch {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;
    private boolean mDestroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (mDestroyed || option == null) {
            return false;
        }
        mHandler.post(() -> {
            if (mListener != null && !mDestroyed) {
                PoiResult result = new PoiResult();
                result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                mListener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
