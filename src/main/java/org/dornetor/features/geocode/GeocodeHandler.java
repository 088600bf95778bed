package org.dornetor.features.geocode;

import org.dornetor.bridge.ApiRequest;

/**
 * 地理编码接口
 */
public interface GeocodeHandler {

    /**
     * 正向地址编码
     *
     * @param request 请求
     */
    void geocodeQuery(ApiRequest request);

    /**
     * 反地址编码
     *
     * @param request 请求
     */
    void reverseGeocodeQuery(ApiRequest request);

    /**
     * 取消所有未完成的编码请求
     */
    void cancel();

}
