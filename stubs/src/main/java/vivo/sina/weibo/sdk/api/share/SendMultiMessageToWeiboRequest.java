// Stand-in for vivo.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest of the vendor-relocated copy of the old (3.x) Weibo share API: a share request.
package vivo.sina.weibo.sdk.api.share;

public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public vivo.sina.weibo.sdk.api.WeiboMultiMessage multiMessage;
}
