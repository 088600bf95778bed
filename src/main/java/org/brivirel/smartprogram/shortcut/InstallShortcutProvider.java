/*
 * Exposes shortcut operations for quick apps through the content provider call interface:
 * "isSupported", "hasInstalled" and "install". Each returns a Bundle with a boolean "result".
 * Every method first checks the caller, and only a signing digest of the calling uid's first
 * package that the ShortcutPolicy accepts gets through. A named source package must then be
 * allowed by the policy, either as a pair or by belonging to the calling uid with an allowed quick
 * app. Install takes the app name and icon from the local app cache, or else from preview info
 * with a blocking icon download, then updates or creates the shortcut and reports the outcome. The
 * policy is created lazily and can be replaced by overriding createShortcutPolicy.
 */
package org.brivirel.smartprogram.shortcut;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import org.brivirel.AbstractContentProvider;
import org.brivirel.ShortcutReporter;
import org.brivirel.cache.AppCache;
import org.brivirel.cache.AppCacheManager;
import org.brivirel.cache.CacheException;
import org.brivirel.common.utils.IconUtils;
import org.brivirel.common.utils.InstallShortcutUtils;
import org.brivirel.common.utils.SignatureUtils;
import org.brivirel.distribution.DistributionProvider;
import org.brivirel.distribution.PreviewInfo;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.BehaviorExtra;

public class InstallShortcutProvider extends AbstractContentProvider {
    private static final String TAG = "InstallShortcutProvider";

    /**
     * Filled on first use by getShortcutPolicy and then reused for every call.
     */
    private volatile ShortcutPolicy shortcutPolicy;

    @Override
    public Bundle doCall(String method, String arg, Bundle extras) {
        boolean result = false;
        // With null extras both package names are null. For "hasInstalled" and "install" that
        // leads to an IllegalArgumentException.
        String sourcePkg = getBundleString(extras, "sourcePkg");
        String quickAppPkg = getBundleString(extras, "quickAppPkg");

        if ("isSupported".equals(method)) {
            result = canInstallShortcut(sourcePkg, quickAppPkg);
        } else if ("hasInstalled".equals(method)) {
            result = checkInstalled(sourcePkg, quickAppPkg);
        } else if ("install".equals(method)) {
            String params = getBundleString(extras, "params");
            result = installShortcut(sourcePkg, quickAppPkg, params);
        } else {
            Log.e(TAG, "unsupported method: " + method);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("result", result);
        return bundle;
    }

    private String getBundleString(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }

    /**
     * Returns false instead of throwing. With no source package named, any allowed caller gets
     * true without a source check.
     */
    private boolean canInstallShortcut(String sourcePkg, String quickAppPkg) {
        if (!isCallerAllowed()) {
            return false;
        }

        if (!TextUtils.isEmpty(sourcePkg)) {
            return isSourceAllowed(sourcePkg, quickAppPkg);
        }

        return true;
    }

    /**
     * A rejected caller or an empty package name throws. A source package that the policy refuses
     * only returns false.
     */
    private boolean checkInstalled(String sourcePkg, String quickAppPkg) {
        if (!isCallerAllowed()) {
            throw new IllegalStateException("calling app is not allowed to install shortcut");
        }

        if (TextUtils.isEmpty(sourcePkg)) {
            throw new IllegalArgumentException("sourcePkg is empty");
        }

        if (TextUtils.isEmpty(quickAppPkg)) {
            throw new IllegalArgumentException("quickAppPkg is empty");
        }

        if (!isSourceAllowed(sourcePkg, quickAppPkg)) {
            Log.w(TAG, sourcePkg + " is not allowed to install shortcut for " + quickAppPkg);
            return false;
        }

        return InstallShortcutUtils.hasShortcutInstalled(getContext(), quickAppPkg);
    }

    private boolean installShortcut(String sourcePkg, String quickAppPkg, String params) {
        if (!isCallerAllowed()) {
            throw new IllegalStateException("calling pkg is not allowed to install shortcut");
        }

        if (TextUtils.isEmpty(sourcePkg)) {
            throw new IllegalArgumentException("sourcePkg is empty");
        }

        if (TextUtils.isEmpty(quickAppPkg)) {
            throw new IllegalArgumentException("quickAppPkg is empty");
        }

        if (!isSourceAllowed(sourcePkg, quickAppPkg)) {
            Log.w(TAG, sourcePkg + " is not allowed to install shortcut for " + quickAppPkg);
            return false;
        }

        // Used only when the app cache is not ready and the name and icon must come from preview
        // info.
        DistributionProvider packageProvider =
                (DistributionProvider) ProviderManager.getDefault().getProvider("package");

        try {
            AppCache cache = AppCacheManager.getInstance(getContext())
                    .getAppCache(quickAppPkg);
            String appName;
            Bitmap iconBitmap;
            // The manifest is read before isReady is checked, so the cached name and icon are used
            // only when both conditions hold.
            AppInfo manifest = cache.getAppInfo();
            if (cache.isReady() && manifest != null) {
                appName = manifest.getName();
                iconBitmap = IconUtils.getIconBitmap(getContext(), cache.getIcon());
            } else {
                // The fallback requires a preview with a non-empty name and icon URL. Otherwise
                // install fails before any download starts.
                PreviewInfo previewInfo = packageProvider.getPreviewInfo(quickAppPkg);
                if (previewInfo == null || TextUtils.isEmpty(previewInfo.getName()) || TextUtils
                        .isEmpty(previewInfo.getIconUrl())) {
                    Log.e(TAG, "wrong previewInfo: " + previewInfo);
                    return false;
                }
                appName = previewInfo.getName();
                // Blocks the calling binder thread until the icon load succeeds or fails.
                iconBitmap = loadIconBitmap(previewInfo.getIconUrl());
            }

            if (TextUtils.isEmpty(appName) || iconBitmap == null) {
                Log.e(TAG, "failed to get appName or icon bitmap");
                return false;
            }

            boolean installed;
            // An existing shortcut is updated in place, so repeated installs do not add
            // duplicates. Each branch reports to its own ShortcutReporter method.
            if (InstallShortcutUtils.hasShortcutInstalled(getContext(), quickAppPkg)) {
                installed = InstallShortcutUtils.updateShortcut(
                        getContext(), quickAppPkg, "", params, appName, iconBitmap, false);
                ShortcutReporter.getInstance().recordShortcutUpdate(quickAppPkg, sourcePkg,
                        this.getCallerPackage(), this.getCallerSignature(), installed);
            } else {
                // The same extra object goes to both the installer and the reporter, so both see
                // the same type and scene tags.
                BehaviorExtra extra = new BehaviorExtra();
                extra.setType("shortcut");
                extra.put("scene", "smartProgram");
                installed = InstallShortcutUtils.installShortcut(
                        getContext(), quickAppPkg, "", params, appName, iconBitmap, extra);
                ShortcutReporter.getInstance().recordShortcutInstall(quickAppPkg, sourcePkg,
                        this.getCallerPackage(), this.getCallerSignature(), extra, installed);
            }
            return installed;
        } catch (CacheException e) {
            Log.e(TAG, "failed to get preview info", e);
            return false;
        }
    }

    /**
     * Turns the asynchronous icon load into a blocking call with a one-count latch. Both callbacks
     * count down, and the wait has no timeout. The method returns null on a load error or an
     * interrupt.
     */
    private Bitmap loadIconBitmap(final String url) {
        final ResultHolder<Bitmap> resultHolder = new ResultHolder<>();
        final CountDownLatch latch = new CountDownLatch(1);
        IconUtils.getIconBitmapAsync(getContext(), Uri.parse(url), new IconUtils.OnIconLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                resultHolder.value = bitmap;
                latch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                // The holder stays null, so installShortcut sees a missing icon and returns false.
                latch.countDown();
                Log.e(InstallShortcutProvider.TAG, "error while getIconBitmapAsync", throwable);
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.w(InstallShortcutProvider.TAG, "interrupted while waiting for icon bitmap", e);
        }

        return resultHolder.value;
    }

    /**
     * A caller whose signature cannot be read is rejected before the policy is consulted.
     */
    private boolean isCallerAllowed() {
        String sign = getCallerSignature();
        if (TextUtils.isEmpty(sign)) {
            Log.e(TAG, "failed to get sign for pid: " + Binder.getCallingPid() + ", uid: " +
                    Binder.getCallingUid());
            return false;
        }

        return isHostSignValid(sign);
    }

    private boolean isHostSignValid(String sign) {
        if (TextUtils.isEmpty(sign)) {
            Log.e(TAG, "empty host sign");
            return false;
        }

        // A null policy rejects every host signature.
        boolean valid = getShortcutPolicy() != null && getShortcutPolicy().isHostSignAllowed(sign);
        if (!valid) {
            Log.e(TAG, "illegal host sign: " + sign);
        }

        return valid;
    }

    /**
     * The pair is first checked against the policy. Failing that, a source package that is one of
     * the calling uid's own packages is accepted only if the quick app itself is allowed. The loop
     * stops at the first matching package, and a null policy denies everything.
     */
    private boolean isSourceAllowed(String sourcePkg, String quickAppPkg) {
        ShortcutPolicy policy = getShortcutPolicy();

        if (policy != null) {
            if (policy.isAllowed(sourcePkg, quickAppPkg)) {
                return true;
            }

            if (!TextUtils.isEmpty(sourcePkg)) {
                String[] pkgArr = getContext().getPackageManager().getPackagesForUid(
                        Binder.getCallingUid());
                if (pkgArr != null) {
                    for (String pkg : pkgArr) {
                        if (TextUtils.equals(sourcePkg, pkg)) {
                            if (policy.isQuickAppAllowed(quickAppPkg)) {
                                return true;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        Log.e(TAG, "sourcePkg: " + sourcePkg +
                " is not allowed to install shortcut for " + quickAppPkg);
        return false;
    }

    private ShortcutPolicy getShortcutPolicy() {
        if (shortcutPolicy == null) {
            shortcutPolicy = createShortcutPolicy();
        }
        return shortcutPolicy;
    }

    protected ShortcutPolicy createShortcutPolicy() {
        return ShortcutPolicy.getDefault();
    }

    /**
     * Uses only the first package of the calling uid, so for a shared uid the other packages'
     * signatures are never checked.
     */
    private String getCallerSignature() {
        int uid = Binder.getCallingUid();
        String[] pkgArray = getContext().getPackageManager().getPackagesForUid(uid);
        if (pkgArray != null && pkgArray.length > 0) {
            return getPackageSignature(pkgArray[0]);
        }
        return null;
    }

    private String getPackageSignature(String pkg) {
        try {
            PackageInfo pi = getContext().getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            // Only the first signature of the package is digested.
            return SignatureUtils.getSignDigest(pi.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "failed to get sign for " + pkg, e);
        }

        Log.e(TAG, "failed to get sign for pkg: " + pkg);
        return null;
    }

    private static class ResultHolder<T> {
        /**
         * volatile so that the value written in the load callback is seen by the thread waiting on
         * the latch.
         */
        volatile T value;
    }

    /**
     * Used only for reporting. It returns the single package of the calling uid, "multiple" when
     * the uid is shared by several, or null when none are found.
     */
    private String getCallerPackage() {
        int uid = Binder.getCallingUid();
        String[] pkgArray = getContext().getPackageManager().getPackagesForUid(uid);
        if (pkgArray == null || pkgArray.length == 0) {
            return null;
        } else if (pkgArray.length == 1) {
            return pkgArray[0];
        } else {
            return "multiple";
        }
    }
}
