// Stand-in for com.baidu.mapcom.search.poi.PoiDetailResult of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a POI detail result.
package com.baidu.mapcom.search.poi;

import com.baidu.mapcom.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
