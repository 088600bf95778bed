// Stand-in for com.baidu.mapcom.search.poi.PoiResult of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a POI search result.
package com.baidu.mapcom.search.poi;

import com.baidu.mapcom.search.core.PoiInfo;
import com.baidu.mapcom.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> allPoi;
    int totalPageNum;
    int totalPoiNum;
    int currentPageNum;

    public List<PoiInfo> getAllPoi() { return allPoi; }
    public int getTotalPageNum() { return totalPageNum; }
    public int getTotalPoiNum() { return totalPoiNum; }
    public int getCurrentPageNum() { return currentPageNum; }
}
