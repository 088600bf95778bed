// Stand-in for com.vivo.vcodecommon.FastJsonUtils of the vendor data-reporting SDK: hands on to
// fastjson.
package com.vivo.vcodecommon;

import com.alibaba.fastjson.JSON;

public class FastJsonUtils {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
