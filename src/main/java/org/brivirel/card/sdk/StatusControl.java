/*
 * Decides whether the external card engine can be used and reacts when the card package is
 * replaced. updateCloudControl stores the application context and sets cloudControlEnabled from
 * isEngineAvailable, which needs a resolvable render service and a minimum engine version code.
 * registerStatusChangeReceiver, which depends on that stored context, registers a package-replaced
 * receiver once. When the card package is replaced, the receiver asks CardClient to destroy all
 * cards and schedule an engine update, handing over the listener set through
 * setEngineStatusListener. isSupportUpdate looks in the engine's own class loader for
 * destroyForUpdate to choose the teardown path.
 */
package org.brivirel.card.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import org.brivirel.card.api.EngineStatusListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.sdk.utils.ContextUtils;
import org.brivirel.card.sdk.utils.PackageInfoUtils;

public class StatusControl {
    private static final String TAG = "StatusControl";

    /**
     * Application context, null until updateCloudControl runs with a non-null context;
     * isEngineAvailable and receiver registration both need it.
     */
    private static Context appContext;

    // 卡片状态发生改变广播相关的参数
    private static PackageReplacedReceiver receiver;
    private static Uri providerUri = Uri.parse("content://brivirel.card.provider/");
    private static Uri vendorProviderUri = Uri.parse("content://brivirel.vivo.card.provider/");

    private static String changeAction = "com.vivo.hybrid.cloudcontrol.change";
    private static String vendorChangeAction = "com.vivo.card.hybrid.cloudcontrol.change";
    private static int legacyFlag = 0;

    /**
     * False until updateCloudControl finds the engine usable; CardClient's tasks refuse to create
     * or install cards while it is false.
     */
    public static boolean cloudControlEnabled = false;
    /**
     * Chooses which render service action isPlatformSupported probes.
     */
    public static boolean useNewRenderService = false;

    private static EngineStatusListener engineListener;

    public static void updateCloudControl(
            String hostPkgName, int currentVersion, Context context) {
        CardLogger.i(TAG,"setCloudControlFlag  : "+context);
        if(context == null){
            CardLogger.w(TAG,"setCloudControlFlag context is null");
            cloudControlEnabled = false;
            return;
        }

        // Stores the application context, not the given one, so the receiver registered later is
        // tied to the application.
        appContext = context.getApplicationContext();

        // 判断外部引擎是否可用
        cloudControlEnabled = isEngineAvailable();
    }

    public static void setEngineStatusListener(EngineStatusListener l) {
        engineListener = l;
    }

    /**
     * Synchronized so concurrent callers cannot register two receivers; once receiver is set,
     * later calls do nothing.
     */
    public static synchronized void registerStatusChangeReceiver() {
        if(appContext == null){
            CardLogger.w(TAG, "registerStatusChangeReceiver context is null");
            return;
        }
        if (receiver == null) {
            receiver = new PackageReplacedReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");

            // Android 14+ requires an explicit export flag when registering a receiver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * 判断目前的引擎是否支持动态更新
     *
     * @return true 如果引擎支持立即更新, 否则返回false
     */
    static boolean isSupportUpdate() {
        // Without an engine class loader the engine cannot be checked and the answer is false.
        ClassLoader engineLoader = ContextUtils.getEngineClassLoader();
        if (engineLoader != null) {
            try {
                Class<?> serviceClass = engineLoader.loadClass("org.brivirel.card.api.CardService");
                // getDeclaredMethod finds only methods declared on that class itself, not
                // inherited ones; a missing method or class yields false.
                serviceClass.getDeclaredMethod("destroyForUpdate");
                return true;
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                CardLogger.e(TAG, "isSupportUpdate: NoSuchMethodException, return false");
            }
        }
        return false;
    }

    private static boolean isEngineAvailable() {
        if (appContext == null) {
            CardLogger.i(TAG, "isEngineAvailable context is null");
            return false;
        }

        // check that the card render service is present
        if (!isPlatformSupported(appContext)) {
            CardLogger.i(TAG, "Platform does not support");
            return false;
        }
        int versionCode;
        try {
            // getPackageInfo throws when the engine package is not installed; that and any other
            // exception lead to false.
            PackageInfo packageInfo = appContext.getPackageManager()
                    .getPackageInfo(ContextUtils.getEnginePackageName(), 0);
            if (packageInfo == null) {
                CardLogger.w(TAG,"Get package information fail");
                return false;
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            CardLogger.e(TAG, "Get package information error",e);
            return false;
        }
        /* 如果版本号大于 引擎所需的最小版本号 则 支持*/
        CardLogger.i(TAG, "Platform versionCode is :" + versionCode);
        // A version code equal to this threshold also counts as available.
        return 10320186 <= versionCode;
    }

    private static boolean isPlatformSupported(Context paramContext) {
        final String cardV8Service = useNewRenderService
                ? "org.brivirel.vcard.render.jsruntime.multiprocess.NewCardV8Service"
                : "org.brivirel.render.jsruntime.multiprocess.CardV8Service";
        Intent intent = new Intent(cardV8Service);
        // Supported when at least one installed service matches the chosen action;
        // PackageManager.MATCH_ALL asks for results without platform filtering.
        return paramContext.getPackageManager().queryIntentServices
                (intent, PackageManager.MATCH_ALL).size() > 0;
    }

    /**
     * 监听包改变的广播接收者
     */
    static class PackageReplacedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // getData is null-checked first; for a package URI its scheme-specific part is the
            // package name.
            if (Intent.ACTION_PACKAGE_REPLACED.equals(action) && intent.getData() != null) {
                // 响应 ACTION_PACKAGE_REPLACED
                String pkgName = intent.getData().getSchemeSpecificPart();
                // Replacements of any other package are ignored.
                if (PackageInfoUtils.getCardPackageName().equals(pkgName)) {
                    CardLogger.i(TAG, "onReceive: ACTION_PACKAGE_REPLACED: " + pkgName);
                    // The listener is read at broadcast time, so the latest one set through
                    // setEngineStatusListener is notified after the update.
                    EngineStatusListener listener = engineListener;
                    CardClient.getInstance().destroyForUpdate(listener);
                }
            }
        }
    }
}
