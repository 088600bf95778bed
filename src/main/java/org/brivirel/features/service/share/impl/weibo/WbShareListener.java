package org.brivirel.features.service.share.impl.weibo;

import org.brivirel.features.service.share.ShareRequest;

/** The outcome of a Weibo share the proxy activity made for a request. */
public interface WbShareListener {
    void onShareSuccess(ShareRequest request);

    void onShareFailed(ShareRequest request, String message);
}
