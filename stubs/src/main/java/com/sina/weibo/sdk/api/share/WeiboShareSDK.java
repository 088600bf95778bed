// Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK of the old (3.x) Weibo share API. Sharing hands the message to
// the Weibo app, which this old API reached through its own protocol; that path is not supported
// here: registerApp and sendRequest answer false, and the callers report the failure.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}
