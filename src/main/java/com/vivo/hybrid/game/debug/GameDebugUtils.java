/*
 * Sets up game debugging from launch extras and checks package signatures. trySetupDebugger
 * resolves each debug setting through the getReal*Param helpers, which fall back to values saved
 * in the game-debug MMKV store when ALL_GAME_ENABLE_DEBUG is set and the key is absent. It then
 * configures DebugManager and V8Inspector, attaches the debugger, records the manifest URI, and
 * writes the resolved values back to that store for later launches. The two checkSignature
 * overloads accept a package signed like the runtime, or failing that one whose single signature
 * equals a fixed encoded certificate.
 */
package com.vivo.hybrid.game.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.inspector.V8Inspector;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

public class GameDebugUtils {

    private static final String TAB = "GameDebugUtils";

    public static final String EXTRA_ALL_GAME_ENABLE_DEBUG = "ALL_GAME_ENABLE_DEBUG";

    public static final String DEBUG_PARAM_WAIT_DEVTOOLS = "DEBUG_WAIT_DEVTOOLS";

    /**
     * Check whether the package of the specified uid is signed like the current
     * runtime or with the expected signature
     *
     * @param context The context to use
     * @param uid     The UID of the target package
     * @return True if the signature matches
     */
    public static boolean checkSignature(Context context, int uid) {
        PackageManager packageManager = context.getPackageManager();
        // First test: a uid signed with the same certificate as this process passes at once.
        if (packageManager.checkSignatures(uid, Process.myUid())
                == PackageManager.SIGNATURE_MATCH) {
            return true;
        }

        // Only a uid owned by a single package is checked against the expected signature.
        String[] packageNames = packageManager.getPackagesForUid(uid);
        // A null result or a shared uid with two or more packages returns false without any
        // signature lookup.
        return packageNames != null
                && packageNames.length == 1
                && hasExpectedSignature(packageNames[0], packageManager);
    }

    /**
     * Check whether the specified package is signed like the current
     * runtime or with the expected signature
     *
     * @param context        The context to use
     * @param targetPackage  The package name of the target package
     * @return True if the signature matches
     */
    public static boolean checkSignature(Context context,
                                         String targetPackage) {
        PackageManager packageManager = context.getPackageManager();
        // Name-based counterpart of the uid check: the target is compared against this app's own
        // package.
        if (packageManager.checkSignatures(targetPackage, context.getPackageName())
                == PackageManager.SIGNATURE_MATCH) {
            return true;
        }
        return hasExpectedSignature(targetPackage, packageManager);
    }

    private static boolean hasExpectedSignature(String targetPackage, PackageManager packageManager) {
        try {
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(targetPackage, PackageManager.GET_SIGNATURES);
            // Packages with zero or several signers are rejected; only a single signature is
            // compared.
            if (packageInfo.signatures != null && packageInfo.signatures.length == 1) {
                // The comparison is on the full hex-character text from toCharsString, so any
                // difference anywhere in the encoded certificate makes it fail.
                return packageInfo.signatures[0].toCharsString().equals("308203dd308202c5a003020102020900bd92579611d10ce6300d06092a864886f70d0101050500308184310b300906035504061302434e3110300e06035504080c074265696a696e673110300e06035504070c074861696469616e310f300d060355040a0c065869616f6d69310f300d060355040b0c065869616f6d69310f300d06035504030c065869616f6d69311e301c06092a864886f70d010901160f6d697569407869616f6d692e636f6d301e170d3138303232383037353334305a170d3435303731363037353334305a308184310b300906035504061302434e3110300e06035504080c074265696a696e673110300e06035504070c074861696469616e310f300d060355040a0c065869616f6d69310f300d060355040b0c065869616f6d69310f300d06035504030c065869616f6d69311e301c06092a864886f70d010901160f6d697569407869616f6d692e636f6d30820122300d06092a864886f70d01010105000382010f003082010a0282010100d3c19fbc17651f0c34db82fe6b5b9d6a57de619d90c8eede7573daa7095dbec01fcc8af56adb02850177da6aa01f83aa4b22cfd52a1bb3e83ab6185d0b401ef4dc9ced6a37ed418c96e1c73b73161de86dd89a6aa0f42d21feb29b21fe9fc5bb4c55ff9288f5f652fede115096117be507996c44f5e006a1025791fb4c1edad4bccbb575f29f279b9fea58049adb09ffcc5fd2c1bcf01fd16e39cca333396606c408ce4a1ae9bbe271db27262af1160b2452304e60d3661990b862fb5f3d0324fe913fe5792ffd380ba1250a9e3c48d7c86f122d15631f5324701e7e8a7df860aef38c8f03dcaa42dda6b0c1d7b9c630f401e7bc8d38714c96c7580c8669c9730203010001a350304e301d0603551d0e04160414dabeb0092cc18dbeb5628b88b1da61a484fefd36301f0603551d23041830168014dabeb0092cc18dbeb5628b88b1da61a484fefd36300c0603551d13040530030101ff300d06092a864886f70d010105050003820101004b88252cac89dc7dc87964c57d9fef26e0fc73c27ecec300b24ac9490b6d829f7d2e7cdc0482447d2331d0bf7c18bd537e09d4b46af33387c0df3d2e6243de9bf0375aa13d2fd585a3a1045cfd51d07f0d6ac76049add0a75c8c1c74ccdbc13fe9f5c82b33daea30251e30c56f2f5eddf042ee3231ec3b85dc197b1afb2c9c5c767c6a6ab13e6c281b8e0a579f69086a80240a34ec59f9c76e1eb149943f6d18724e7253fdad5c91d45e7ee2d824b6bf9dc3b90d4458df5ab061efd90bce4951f9d867409256acf5d23553c7627a99532bf6e9cf8d304f9cf6a66514fb8d52a476955f397d2864e9a4a1cd0b5ae780e007d839f5b810d1e588656dc55cb8668a");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found is logged and treated as a non-match.
            Log.e(TAB, "Fail to get package info for " + targetPackage, e);
        }
        return false;
    }

    public static void trySetupDebugger(Context context, Bundle extras) {
        // proxy all game debug param
        boolean useAllGameParam = extras.getBoolean(EXTRA_ALL_GAME_ENABLE_DEBUG, false);
        String hostName = getRealStringParam(extras, "DEBUG_SERVER",
                useAllGameParam);
        // The debug package comes from a system property rather than extras, and it is not saved
        // below.
        String packageName = System.getProperty("runtime.app");
        String serialNumber = getRealStringParam(extras, "DEBUG_SERIAL_NUMBER",
                useAllGameParam);
        boolean isUseAdb = getRealBooleanParam(extras, "DEBUG_USE_ADB", useAllGameParam);
        boolean isVConsole = getRealBooleanParam(extras, "GAME_AUDIT_TEST_ENABLE", useAllGameParam);
        // Unlike the other settings, the waiting flag is read straight from extras with no stored
        // fallback, yet it is still saved below.
        boolean isWaitDevtools = extras.getBoolean(DEBUG_PARAM_WAIT_DEVTOOLS, false);
        // The same waiting flag goes to DebugManager here and to V8Inspector.setWait below;
        // DebugHelper reads it back from DebugManager to decide whether to add the waiting
        // argument.
        DebugManager.getInstance().setIsWaitDevtools(isWaitDevtools);
        V8Inspector.getInstance().setIsAllDebug(useAllGameParam);
        GameDebuggerLoader.Params params = new GameDebuggerLoader.Params.Builder()
                .debugServer(hostName)
                .debugPackage(packageName)
                .serialNumber(serialNumber)
                .useADB(isUseAdb)
                .vConsole(isVConsole)
                .build();
        int versionCode = getRealIntParam(extras, "DEBUG_PLATFORM_VERSION_CODE", useAllGameParam);
        V8Inspector.getInstance().setWait(isWaitDevtools);
        GameDebuggerLoader.attachDebugger(context,
                versionCode, params);
        initManifestUri(context, packageName);
        // save debug param
        MMKV gameDebugParamMMKV = MMKVUtils.getGameDebugParamMMKV();
        gameDebugParamMMKV.encode("DEBUG_SERVER", hostName);
        gameDebugParamMMKV.encode("DEBUG_SERIAL_NUMBER", serialNumber);
        gameDebugParamMMKV.encode("DEBUG_USE_ADB", isUseAdb);
        gameDebugParamMMKV.encode("DEBUG_PLATFORM_VERSION_CODE", versionCode);
        gameDebugParamMMKV.encode(DEBUG_PARAM_WAIT_DEVTOOLS, isWaitDevtools);
        gameDebugParamMMKV.encode("GAME_AUDIT_TEST_ENABLE", isVConsole);
    }

    public static void initManifestUri(Context context, String packageName) {
        Cache manifestJsonCache = CacheStorage.getInstance(context)
                .getCache(packageName);
        try {
            // Looks up manifest.json in the package's cache; on CacheException only a log line is
            // written and the inspector's manifest URI is not set.
            Uri manifestUri = manifestJsonCache.get("manifest.json");
            V8Inspector.getInstance().setManifestUri(manifestUri);
        } catch (CacheException e) {
            LogUtils.logWtf(TAB, "initManifestUri failed!");
        }
    }

    private static String getRealStringParam(Bundle extras, String key, boolean useAllGameParam) {
        MMKV gameDebugParamMMKV = MMKVUtils.getGameDebugParamMMKV();
        // getString yields null when the key is absent.
        String value = extras.getString(key);
        // The stored value is used only when the key is missing entirely. For example, extras
        // without DEBUG_SERVER and the flag true return the stored server, but DEBUG_SERVER=""
        // returns "".
        if (!extras.containsKey(key)) {
            if (TextUtils.isEmpty(value) && useAllGameParam) {
                value = gameDebugParamMMKV.decodeString(key);
            }
        }
        return value;
    }

    public static boolean getRealBooleanParam(Bundle extras, String key, boolean useAllGameParam) {
        MMKV gameDebugParamMMKV = MMKVUtils.getGameDebugParamMMKV();
        boolean value = extras.getBoolean(key, false);
        // Same rule as the string helper: a missing key reads as false and is replaced by the
        // stored boolean (default false) when useAllGameParam is set, while an explicit false in
        // extras is kept.
        if (!extras.containsKey(key)) {
            if (!value && useAllGameParam) {
                value = gameDebugParamMMKV.decodeBool(key, false);
            }
        }
        return value;
    }

    private static int getRealIntParam(Bundle extras, String key, boolean useAllGameParam) {
        MMKV gameDebugParamMMKV = MMKVUtils.getGameDebugParamMMKV();
        // getInt returns 0 for a missing key, so an absent version code without the fallback
        // yields 0.
        int value = extras.getInt(key);
        if (!extras.containsKey(key)) {
            // With the flag set and the key absent, the stored int replaces that 0.
            if (value == 0 && useAllGameParam) {
                value = gameDebugParamMMKV.decodeInt(key);
            }
        }
        return value;
    }

    public static void resetDebugger() {
        GameDebuggerLoader.resetDebugger();
    }

}
