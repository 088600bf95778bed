// Stand-in for com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest of the old (3.x) Weibo share API: a share request.
package com.sina.weibo.sdk.api.share;

public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public com.sina.weibo.sdk.api.WeiboMultiMessage multiMessage;
}
