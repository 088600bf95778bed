// Stand-in for com.evmerel.sdk.download.api.DataCallback of the vendor app store download SDK, which no registry serves. Told the answer of a query (data type, JSON value).
package com.evmerel.sdk.download.api;

public interface DataCallback {
    void onResult(int dataType, String value);
}
