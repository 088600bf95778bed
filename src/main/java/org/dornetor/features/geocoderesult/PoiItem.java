/*
 * Data holder for one POI in a reverse geocoding result; GeocodeProvider fills each field from the
 * SDK's POI info.
 */
package org.dornetor.features.geocoderesult;

/**
 * 逆地理编码结果中的poi信息
 */
public class PoiItem {

    public String uid;

    /**
     * poi名称
     */
    public String name;

    /**
     *poi上的纬度坐标
     */
    public double latitude;

    /**
     *poi上的经度坐标
     */
    public double longitude;

    /**
     *poi地址信息
     */
    public String address;

    /**
     *poi所在城市
     */
    public String city;

    /**
     * 电话号码
     */
    public String phoneNum;
}
