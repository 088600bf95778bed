package org.brivirel.vcard.common.net;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求劫持类
 */
public interface NetworkBanner {

    /**
     * 网络是否被禁止
     * @return 是否被禁止
     */
    boolean isBanNetwork();

    /**
     * 构建一个原网络请求屏蔽结果
     * @param request 原请求
     * @return 屏蔽结果
     */
    Response buildBannedResponse(Request request);
}
