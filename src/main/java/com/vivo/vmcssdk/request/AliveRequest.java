package com.vivo.vmcssdk.request;

import android.os.Process;

import com.vivo.vmcssdk.util.SdkPreferences;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One request to the message centre service: the fields RequestManager puts into the message, and
 * the callback its reply (matched by requestCode) goes to.
 */
public class AliveRequest {
    // The SDK's own version, sent with every request.
    static final int SDK_VERSION = 1;
    // Users are 100000 uids apart, as android.os.UserHandle counts them.
    private static final int PER_USER_RANGE = 100000;
    private static final AtomicLong nextRequestCode = new AtomicLong(System.currentTimeMillis());

    public interface Callback {
        void onResult(int code, String msg);
    }

    final int uid;
    final int userId;
    final int type;
    final int topicType;
    final String topic;
    final String appKey;
    final String appId;
    final String pkgName;
    final int pkgVersion;
    final int appType;
    final int sdkVersion = SDK_VERSION;
    final int pid = Process.myPid();
    final long syncSubDetailTime;
    final long requestCode = nextRequestCode.incrementAndGet();
    final String vmcsPackage;
    final long vmcsClientUpdateTime;
    final Callback callback;

    public AliveRequest(int uid, int type, int topicType, String topic, String appKey, String appId,
            String pkgName, int pkgVersion, int appType, String vmcsPackage, long vmcsClientUpdateTime,
            Callback callback) {
        this.uid = uid;
        this.userId = uid < 0 ? -1 : uid / PER_USER_RANGE;
        this.type = type;
        this.topicType = topicType;
        this.topic = topic;
        this.appKey = appKey;
        this.appId = appId;
        this.pkgName = pkgName;
        this.pkgVersion = pkgVersion;
        this.appType = appType;
        this.vmcsPackage = vmcsPackage;
        this.vmcsClientUpdateTime = vmcsClientUpdateTime;
        this.callback = callback;
        this.syncSubDetailTime = SdkPreferences.getSyncSubDetailTime();
    }
}
