package com.vivo.hybrid.ad;

import android.app.Activity;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.instance.NativeAdInstance;
import com.vivo.hybrid.log.Logger;

import org.brivirel.features.vivo.adapter.R;

/**
 * The native ad a page's native ad component shows (createNativeComponentAd). It loads and
 * reports as a native ad; an app on the native component ad blacklist is refused its loads.
 */
public class NativeComponentAd {

    private static final String TAG = "NativeComponentAd";

    public static class NativeComponentAdInstance extends NativeAdInstance {

        private final Activity activity;
        private final String packageName;

        public NativeComponentAdInstance(Activity activity, AdParamsProvider.Builder builder, boolean multiton) {
            super(activity, builder);
            this.activity = activity;
            this.packageName = builder.getPackageName();
        }

        @Override
        public void load() {
            if (AdRemoteControlUtils.isInNativeComponentAdBlacklist(activity, packageName)) {
                Logger.d(TAG, "load: fail, rpk is in native component ad blacklist.");
                onError(1006, activity.getResources()
                        .getString(R.string.vivo_ad_native_ad_permission_denied_error_message));
                return;
            }
            super.load();
        }
    }
}
