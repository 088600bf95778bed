// Stand-in for com.baidu.mapcom.search.geocode.OnGetGeoCoderResultListener of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: receives geocode results.
package com.baidu.mapcom.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
