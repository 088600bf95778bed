package org.brivirel.bridge;

import android.content.Context;

/** ApplicationContext2 under the name the requests and hybrid managers hand out. */
public class ApplicationContext extends ApplicationContext2 {

    public ApplicationContext(Context context, String pkg) {
        super(context, pkg);
    }

    /** The uri of the app's icon as its manifest names it, null when the app info is unknown. */
    public android.net.Uri getIcon() {
        org.brivirel.model.AppInfo2 appInfo = getAppInfo();
        return appInfo == null ? null : getResourceUri(appInfo.getIcon());
    }
}
