/*
 * Builds StartUpOptions from a package, caller, path, launch source and extras, and passes them
 * straight to LaunchChain.dispatch, so these launches go through the same chains as every other
 * launch.
 */
package com.vivo.hybrid.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

import org.brivirel.e.LaunchSource;

/**
 * 【不要在此类添加任何跳转逻辑，应该跳转到LaunchChain】
 */
public class LaunchHelper {

    /**
     * Tags the source with the quick-app channel derived from an empty path before dispatch. A
     * null source is passed through as is, and no path is set.
     */
    public static void launchWithChannel(Context context, String packageName, String callerPkg, LaunchSource source, Bundle takeoverData) {
        if (source != null) {
            source.putExtra("quick_app_st_channel",
                    DispatcherUtils.getQuickAppChannel(""));
        }
        LaunchChain.dispatch(new StartUpOptions.StartUpOptionsBuilder()
                .setContext(context)
                .setAppId(TextUtils.isEmpty(callerPkg) ? packageName : callerPkg)
                .setCaller(TextUtils.isEmpty(callerPkg) ? callerPkg : packageName)
                .setRequest(source)
                .setRequestExtras(takeoverData)
                .build());
    }

    /**
     * Like launchWithChannel, but the channel is derived from targetPath, which is also set as the
     * launch path, and appId is always packageName.
     */
    public static void launchWithPackage(Context context, String packageName, String targetPath,
                                         LaunchSource source, Bundle takeoverData) {
        if (source != null) {
            source.putExtra("quick_app_st_channel",
                    DispatcherUtils.getQuickAppChannel(targetPath));
        }
        LaunchChain.dispatch(new StartUpOptions.StartUpOptionsBuilder()
                .setContext(context)
                .setAppId(packageName)
                .setPath(targetPath)
                .setRequest(source)
                .setRequestExtras(takeoverData)
                .build());
    }

    /**
     * Converts the statistics Source to JSON and parses it into a LaunchSource. source must be
     * non-null because toJson is called on it, and no channel extra is added here.
     */
    public static void launchWithSource(Context context, String packageName, String callerPkg,
                                        String targetPath, Source source, Bundle bundle) {
        LaunchChain.dispatch(new StartUpOptions.StartUpOptionsBuilder()
                .setContext(context)
                .setAppId(TextUtils.isEmpty(callerPkg) ? packageName : callerPkg)
                .setCaller(TextUtils.isEmpty(callerPkg) ? callerPkg : packageName)
                .setPath(targetPath)
                .setRequest(LaunchSource.parseSource(source.toJson().toString()))
                .setRequestExtras(bundle)
                .build());
    }
}
