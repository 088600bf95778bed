// Stand-in for com.evmerel.sdk.core.DataQueryApi of the vendor app store download SDK, which no registry serves. Queries to the app store.
package com.evmerel.sdk.core;

public interface DataQueryApi {

    interface DataResponseListener {
        void onDataResponse(int dataType, String queryValue);
    }

    void query(int dataType, String value, DataResponseListener listener);
}
