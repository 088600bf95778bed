// Stand-in for com.baidu.mapcom.search.poi.PoiCitySearchOption of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a city POI search request.
package com.baidu.mapcom.search.poi;

public class PoiCitySearchOption {

    String city;
    String keyword;
    int pageNum;
    int pageCapacity = 10;
    boolean cityLimit = true;

    public PoiCitySearchOption city(String city) { this.city = city; return this; }
    public PoiCitySearchOption keyword(String keyword) { this.keyword = keyword; return this; }
    public PoiCitySearchOption pageNum(int pageNum) { this.pageNum = pageNum; return this; }
    public PoiCitySearchOption pageCapacity(int capacity) { this.pageCapacity = capacity; return this; }
    public PoiCitySearchOption cityLimit(boolean limit) { this.cityLimit = limit; return this; }
}
