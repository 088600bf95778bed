/*
 * Keeps a downloaded JS update tied to the host app version it was fetched under, and checks that
 * an update archive carries the app's own signing certificate. The version and the update's url
 * and version are kept in the caller's MMKV store, and the files live in one app-private
 * directory. checkAppVersion compares the stored version with the current hybrid version name and
 * wipes both the store and the directory on a mismatch.
 */
package com.vivo.hybrid.game.jsruntime.jsupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.utils.PackageUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.logging.LogUtils;

import java.io.File;

/**
 * js更新相关的工具方法
 */
public class JsUpdateHelper {

    /**
     * 设置更新js对应的hap版本名称
     * @param version hap版本名称
     */
    public static void setAppVersion(MMKV kvStore, String version) {
        // A null or empty version is ignored, so any value stored earlier stays in place.
        if (TextUtils.isEmpty(version)) {
            return;
        }
        kvStore.encode("app_version", version);
    }

    /**
     * 检查更新js对应的hap版本
     * @return false: 获取不到当前版本或者和当前版本不匹配(不匹配时清除js更新)
     *          true: 未保存版本或保存的版本与当前版本对应
     */
    public static boolean checkAppVersion(Context context, MMKV kvStore) {
        String appVersion = GameStartHelper.getHybridVersionName(context);
        String updateAppVersion = kvStore.getString("app_version", "");
        // Example: stored "1.2" and current "1.3" wipe the update and return false; a stored empty
        // value never triggers a wipe.
        if (!TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(updateAppVersion) && !updateAppVersion.equals(appVersion)) {
            // clearAll drops every key in this store, not just the three that resetJsUpdateInfo
            // rewrites.
            kvStore.clearAll();
            clearJsUpdate(context, kvStore);
            return false;
        }
        // True when nothing is stored or the stored value matches, but only if the current version
        // could be read; an unreadable current version gives false without wiping anything.
        return !TextUtils.isEmpty(appVersion);
    }

    /**
     * 清除js更新
     */
    public static void clearJsUpdate(Context context, MMKV kvStore) {
        File updateDir = getUpdateDir(context);
        if (updateDir.exists()) {
            FileUtils.rmRF(updateDir);
        }
        // The keys are overwritten with empty strings rather than removed.
        resetJsUpdateInfo(kvStore);
    }

    /**
     * 重置更新js信息
     */
    public static void resetJsUpdateInfo(MMKV kvStore) {
        kvStore.encode("url", "");
        kvStore.encode("version", "");
        kvStore.encode("app_version", "");
    }

    /**
     * @param context context
     * @return 获取更新js存放目录
     */
    public static File getUpdateDir(Context context) {
        // Context.getDir creates the directory when it is missing, so callers always get a usable
        // path.
        return context.getDir("gamejsupdate", Context.MODE_PRIVATE);
    }

    /**
     * 校验签名
     * @param context context
     * @param file 待签名检验的文件
     * @return 文件签名与应用签名一致时返回true
     */
    public static boolean verifySignature(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            try {
                // Exactly one app signature is required; none or several makes the check fail.
                if (packageInfo.signatures == null || packageInfo.signatures.length != 1) {
                    LogUtils.logInfo("JsUpdateHelper"," get application sign null or length != 1");
                }else {
                    String fileSignature = PackageUtils.getFileSignature(file);
                    Signature platformSign = packageInfo.signatures[0];
                    // Base64.DEFAULT inserts line breaks, so the match is on that exact text form.
                    String appSignature = new String(Base64.encode(platformSign.toByteArray(), Base64.DEFAULT));
                    if(TextUtils.equals(fileSignature, appSignature)) {
                        LogUtils.logInfo("JsUpdateHelper", "js update file signatures is system!");
                        return true;
                    }
                }
            } catch (CacheException e) {
                // An unreadable file signature counts as a failed check.
                LogUtils.logError("JsUpdateHelper", "verify Signature fail!", e);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError("JsUpdateHelper", "Fail to get package info for platform", e);
        }
        return false;
    }
}
