// Stand-in for com.baidu.mapcom.search.poi.OnGetPoiSearchResultListener of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: receives POI search results.
package com.baidu.mapcom.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
