// Stand-in for vivo.sina.weibo.sdk.api.share.IWeiboShareAPI of the vendor-relocated copy of the old (3.x) Weibo share API.
package vivo.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
