/*
 * Asks a remote service once whether a package is a platform-pay package, and keeps the answer in
 * static flags. checkPlatformPayRpk sends the package name through the netloader provider. Its
 * callback clears mIsChecking and records the result, and the two getters read the flags. Calls
 * made while a request is in flight, or after any successful response, are ignored. A network
 * failure resets the checked flag so a later call can try again.
 */
package org.brivirel.common.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.vivo.hybrid.log.Logger;
import org.brivirel.netloader.LoadResult;
import org.brivirel.netloader.NetLoaderProvider;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONObject;

public class PlatformPayManager {
    /**
     * Stays false until a response's data object maps the package name to "true", ignoring case.
     */
    private static boolean mIsPlatformPayRpk;
    /**
     * Set on every onSuccess, even when the result is null or empty, which stops further requests.
     * Cleared only in onFailure.
     */
    private static boolean mIsPlatformPayRpkChecked;
    /**
     * Stops overlapping requests. It is set just before loadData and cleared in both callbacks.
     */
    private static boolean mIsChecking;

    public boolean isPlatformPayRpk() {
        return mIsPlatformPayRpk;
    }

    public boolean isPlatformPayRpkChecked() {
        return mIsPlatformPayRpkChecked;
    }

    /**
     * The holder class is first initialized here, so the single instance is created lazily and
     * only once by class initialization.
     */
    public static PlatformPayManager getInstance() {
        return PlatformPayManager.InstanceHolder.instance;
    }

    private PlatformPayManager() {
    }

    /**
     * Once one check has succeeded, later calls return early even with a different rpkPkg, so the
     * flags reflect only the first package checked.
     */
    public void checkPlatformPayRpk(String rpkPkg) {
        if (mIsChecking) {
            Logger.d("PlatformPayManager", "mIsChecking is true");
            return;
        } else if (mIsPlatformPayRpkChecked) {
            Logger.d("PlatformPayManager", "mIsPlatformPayRpkChecked is true");
            return;
        }
        NetLoaderProvider provider = ProviderManager.getDefault().getProvider("netloader");
        if (provider == null) {
            Logger.d("PlatformPayManager", "error checkPlatformPayRpk provider null.");
            return;
        }
        if (TextUtils.isEmpty(rpkPkg)) {
            Logger.d("PlatformPayManager", "error checkPlatformPayRpk rpkPkg null.");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("rpkPackages", rpkPkg);
        // Set only after every early return, so none of them can leave it stuck true.
        mIsChecking = true;
        provider.loadData("https://service.example//rpk-payment/check", params, new NetLoaderProvider.LoadCallback() {
            @Override
            public void onSuccess(LoadResult loadResult) {
                Logger.d("PlatformPayManager", "onSuccess");
                mIsChecking = false;
                // Marked checked before the body is read, so a null, empty or malformed response
                // still counts as done.
                mIsPlatformPayRpkChecked = true;
                if (loadResult == null) {
                    Logger.d("PlatformPayManager", "checkPlatformPayRpk onSuccess loadResult is null.");
                    return;
                }
                Logger.d("PlatformPayManager", "loadResult= " + loadResult.getData());

                        String result = (String) loadResult.getData();
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                // A 21000 response returns with mIsPlatformPayRpk unchanged while
                                // checked stays true, so no retry follows.
                                if (code == 21000) {
                                    Logger.e("PlatformPayManager", "checkPlatformPayRpk too many request");
                                    return;
                                }

                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data == null) {
                                    Logger.d("PlatformPayManager", "checkPlatformPayRpk data is null");
                                    mIsPlatformPayRpk = false;
                                    return;
                                }
                                // Looks up the package name as a key. For example,
                                // {"data":{"com.a.b":"TRUE"}} for com.a.b gives true, and a
                                // missing key gives "" and so false.
                                boolean isPlatformRpk = "true".equalsIgnoreCase(data.optString(rpkPkg));
                                if (isPlatformRpk) {
                                    mIsPlatformPayRpk = true;
                                } else {
                                    mIsPlatformPayRpk = false;
                                }
                                Logger.d("PlatformPayManager", "checkPlatformPayRpk mIsPlatformPayRpk = "
                                        + mIsPlatformPayRpk);
                            } catch (Exception e) {
                                // A parse error counts as not a platform-pay package.
                                mIsPlatformPayRpk = false;
                                Logger.e("PlatformPayManager", "startCollectRequest onSuccess error exception msg : " + e.getMessage());
                            }
                        }
            }

            @Override
            public void onFailure(LoadResult loadResult) {
                // Clearing checked lets the next call send a new request.
                mIsPlatformPayRpkChecked = false;
                mIsChecking = false;
                Logger.d("PlatformPayManager", "onFailure");
                if (loadResult != null && loadResult.getException() != null) {
                    Logger.d("PlatformPayManager", "loadResult= " + loadResult.getException().getMessage());
                }
            }
        }, 0);
    }

    private static class InstanceHolder {
        static final PlatformPayManager instance = new PlatformPayManager();
    }


}
