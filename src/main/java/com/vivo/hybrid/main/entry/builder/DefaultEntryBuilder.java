/*
 * Builds the launch entry for an explicit launch intent. EXTRA_APP names the app, and the factory
 * requires it to be non-empty. EXTRA_PATH gives the path, and EXTRA_SOURCE gives the source text
 * that is parsed into a LaunchSource. The constructor decides whether this is a relaunch from the
 * host and stores that flag in the launch extras. getSourceAppId sets dialogShown, which
 * getSourceChannel reads afterwards, so the shortcut default only applies if the app id is
 * resolved before the channel. validate reports points events for two source types and then
 * accepts the launch.
 */
package com.vivo.hybrid.main.entry.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.main.ChannelFilter;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.DeeplinkInfo;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.EntryBuilder;
import com.vivo.hybrid.main.dispatch.ParamsFilterUtils;
import com.vivo.hybrid.main.points.PointsTaskUtils;

import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.brivirel.l.LaunchPackages;

public class DefaultEntryBuilder extends EntryBuilder {
    /**
     * Stays false until getSourceAppId runs. It then holds whether the resolved source package is
     * installed.
     */
    private boolean dialogShown = false;
    /**
     * True only when the intent says launchFromOther and the caller is the host package. While it
     * is true, getSourceAppId skips the define-package check and getSourceChannel trusts the
     * source's own type.
     */
    private boolean fromReLaunch;

    public DefaultEntryBuilder(Activity activity, Intent intent) {
        super(activity, intent, LaunchPackages.getReferrerPackage(activity));
        fromReLaunch = isLaunchedFromOther(getIntent(), getSourcePkg());
        getLaunchExtras().putBoolean("isFromReLaunch", fromReLaunch);
    }

    public DefaultEntryBuilder(Context context, Intent intent, String pkg) {
        super(context, intent, pkg);
        fromReLaunch = isLaunchedFromOther(getIntent(), pkg);
        getLaunchExtras().putBoolean("isFromReLaunch", fromReLaunch);
    }

    @Override
    protected String fillTopRunning() {
        return getAppFromIntent(getIntent());
    }

    @Override
    protected String resolvePath() {
        return getIntent().getStringExtra("EXTRA_PATH");
    }

    @Override
    protected LaunchSource createSource() {
        final String s = getIntent().getStringExtra("EXTRA_SOURCE");
        final LaunchSource filteredSource = ParamsFilterUtils.getFilteredSource(s);
        // An absent or filtered-out EXTRA_SOURCE gives an empty LaunchSource, never null.
        if (filteredSource == null) {
            return new LaunchSource();
        }
        return filteredSource;
    }

    @Override
    protected String getSourceAppId() {
        boolean needCheck = !fromReLaunch;
        String pkn = getSource().getPackageName();
        // A shortcut from the host is attributed to the home package, and that package is never
        // replaced by the caller. For example, a shortcut source from the host resolves to the
        // launcher's package.
        boolean flag = isShortcutFromHybrid(getSource().getType(), getSourcePkg());
        boolean checkDefinePkg = false;
        if (flag) {
            pkn = LaunchPackages.getHomePackage(getContext());
            needCheck = false;
        }
        // With no package defined in the source, the calling package is used as-is and no define
        // check follows.
        if (TextUtils.isEmpty(pkn)) {
            pkn = getSourcePkg();
        } else {
            checkDefinePkg = needCheck;
        }
        // This is checked on the package as resolved so far, before any swap to the calling
        // package. Installation of that package is what marks the launch as the dialog scene.
        dialogShown = isAppInstalled(getContext(), pkn);
        if (dialogShown) {
            getSource().putExtra("scene", "dialog");
        }
        // a caller-defined package is replaced by the calling package and recorded as define_pkg
        if (checkDefinePkg && !TextUtils.isEmpty(pkn)
                && !TextUtils.isEmpty(getSourcePkg()) && !getSourcePkg().equals(pkn)) {
            pkn = getSourcePkg();
            getSource().putExtra("define_pkg", pkn);
        }
        return pkn;
    }

    @Override
    protected String getSourceChannel() {
        // For example, suppose a fresh launch with no source type where the install check above
        // passed. The type starts as "intent" and the defined type becomes "shortcut". "shortcut"
        // is returned if the channel filter allows it for the caller. Otherwise "intent" is
        // returned, with define_type set to "shortcut". A relaunch or a host shortcut starts as
        // "checked", so the defined type is returned unfiltered.
        String type = !fromReLaunch ? "intent" : "checked";
        boolean b = isShortcutFromHybrid(getSource().getType(), getSourcePkg());
        if (b) {
            type = "checked";
        }
        String definedType = getSource().getType();
        if (TextUtils.isEmpty(definedType)) {
            if (dialogShown) {
                definedType = "shortcut";
            } else {
                definedType = "";
            }
        }
        if ("checked".equals(type) || TextUtils.equals(definedType, type)
                || ChannelFilter.isChannelAllowed(getContext(), getSourcePkg(), definedType)) {
            type = definedType;
        } else {
            getSource().putExtra("define_type", definedType);
        }
        return type;
    }

    @Override
    protected Map<String, String> getSourceParams() {
        final Map<String, String> sourceParams = getSource().getExtras();
        // The value is derived from the resolved path, so getPath() has to be usable by the time
        // params are gathered.
        sourceParams.put("quick_app_st_channel", DispatcherUtils.getQuickAppChannel(getPath()));
        return sourceParams;
    }

    @Override
    protected Map<String, String> getSourceExtras() {
        final Map<String, String> sourceExtras = getSource().getParams();
        // The raw EXTRA_SOURCE text, not the parsed source, is kept as the origin.
        DispatcherUtils.addCustomParam(sourceExtras, "cus_origin_uri", getIntent().getStringExtra("EXTRA_SOURCE"));
        sourceExtras.put("channel", "intent");
        return sourceExtras;
    }

    @Override
    protected boolean validate(LaunchSource src) {
        // Reporting is the only side effect here. The launch is never rejected.
        reportSource(src);
        return true;
    }

    @Override
    protected boolean resolveFromRpk() {
        return false;
    }

    /**
     * These are source type values that each trigger a points event report in reportSource.
     */
    private static final String REPORT_TYPE_HEADSUP = "0";
    private static final String REPORT_TYPE_NOTIFICATION = "1";

    private void reportSource(LaunchSource src) {
        if (!TextUtils.isEmpty(src.getType()) && REPORT_TYPE_HEADSUP.equals(src.getType())) {
            PointsTaskUtils.reportInformEvent("", "");
        }
        if (!TextUtils.isEmpty(src.getType()) && REPORT_TYPE_NOTIFICATION.equals(src.getType())) {
            PointsTaskUtils.reportInformEvent("", "");
        }
    }

    private static String getAppFromIntent(Intent intent) {
        return intent.getStringExtra("EXTRA_APP");
    }


    /**
     * Both conditions must hold, so the same launchFrom value from any other caller is not a
     * relaunch.
     */
    private static boolean isLaunchedFromOther(Intent intent, String pkg) {
        return "launchFromOther".equals(intent.getStringExtra("launchFrom"))
                && "com.vivo.hybrid".equals(pkg);
    }

    private static boolean isShortcutFromHybrid(String channel, String pkg) {
        return !TextUtils.isEmpty(channel) && "shortcut".equals(channel) && "com.vivo.hybrid".equals(pkg);
    }

    private boolean isAppInstalled(Context context, String pkg) {
        return !TextUtils.isEmpty(pkg) && LaunchPackages.isInstalled(context, pkg);
    }

    @Override
    public String getRpkPackage() {
        return "DefaultEntryBuilder";
    }

    public static final class DefaultEntryBuilderFactory implements LaunchChain.EntryBuilderFactory {
        @Override
        public EntryBuilder buildFromActivity(Activity activity, Intent intent) {
            // Returns null unless EXTRA_APP is non-empty, so intents without an app name never get
            // this builder.
            final String fromIntent = getAppFromIntent(intent);
            if (!TextUtils.isEmpty(fromIntent)) {
                return new DefaultEntryBuilder(activity, intent);
            }
            return null;
        }

        @Override
        public EntryBuilder buildFromService(Context context, Intent intent, DeeplinkInfo entryInfo, String pkg, boolean isPrivacyCheck) {
            final String fromIntent = getAppFromIntent(intent);
            if (!TextUtils.isEmpty(fromIntent)) {
                return new DefaultEntryBuilder(context, intent, pkg);
            }
            return null;
        }
    }
}
