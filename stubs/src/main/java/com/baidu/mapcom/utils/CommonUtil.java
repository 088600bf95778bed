// Stand-in for com.baidu.mapcom.utils.CommonUtil of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: whether a point lies in China, by the rough bounding box the coordinate shift applies to.
package com.baidu.mapcom.utils;

public class CommonUtil {

    public enum CType {
        WGS,
        GCJ,
        BD09LL
    }

    private static final CommonUtil sInstance = new CommonUtil();

    public static CommonUtil getInstance() {
        return sInstance;
    }

    public boolean isInChina(double longitude, double latitude) {
        return isInChina(longitude, latitude, CType.BD09LL);
    }

    public boolean isInChina(double longitude, double latitude, CType type) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }
}
