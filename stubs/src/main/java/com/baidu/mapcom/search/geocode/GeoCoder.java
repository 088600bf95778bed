// Stand-in for com.baidu.mapcom.search.geocode.GeoCoder of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: geocoding. The search service is not served here: each request is answered, on the main thread, with a result carrying ERRORNO.NETWORK_ERROR.
package com.baidu.mapcom.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapcom.search.core.SearchResult;

public class GeoCoder {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;
    private boolean mDestroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (mDestroyed || option == null) {
            return false;
        }
        mHandler.post(() -> {
            if (mListener != null && !mDestroyed) {
                GeoCodeResult result = new GeoCodeResult();
                result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                mListener.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (mDestroyed || option == null) {
            return false;
        }
        mHandler.post(() -> {
            if (mListener != null && !mDestroyed) {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                mListener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
