// Stand-in for com.sina.weibo.sdk.utils.Utility of the old (3.x) Weibo share API: a new GUID.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
