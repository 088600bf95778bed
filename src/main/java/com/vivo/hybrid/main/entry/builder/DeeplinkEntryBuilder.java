/*
 * Builds the launch entry for a deeplink intent, filling the EntryBuilder hooks from two inputs.
 * The intent's data URI supplies the __SRC__ launch source and the original URI. The DeeplinkInfo
 * supplies the app id and the path. The source app id, channel, params and extras are then derived
 * from that source, the calling package and the intent extras. The top running activity is looked
 * up at most once and cached in hostResolver, so resolveFromRpk, getSourceAppId and
 * getSourceParams all see the same snapshot. The nested factory picks between the URL-scheme, URL
 * and deeplink builders based on the referrer package and the path.
 */
package com.vivo.hybrid.main.entry.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.UriUtils2;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.main.ChannelFilter;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.DeeplinkInfo;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.EntryBuilder;
import com.vivo.hybrid.main.dispatch.ParamsFilterUtils;
import com.vivo.hybrid.main.dispatch.TopActivityInfo;
import com.vivo.hybrid.main.processor.signtoken.SignToken;
import com.vivo.hybrid.main.processor.signtoken.SignTokenSettingUtils;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.log.Logger;

import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.brivirel.l.LaunchPackages;

public class DeeplinkEntryBuilder extends EntryBuilder {
    private String url;
    private Uri uri;
    private DeeplinkInfo entryInfo;

    /**
     * Stays null until resolveAppInfo first runs. Later calls reuse that snapshot even if the
     * foreground activity has changed since.
     */
    private TopActivityInfo hostResolver;

    public DeeplinkEntryBuilder(Activity activity, Intent intent, DeeplinkInfo deeplinkInfo, String pkg) {
        super(activity, intent, pkg);
        // createSource and getSourceExtras dereference uri, so both require an intent that carries
        // data.
        uri = intent.getData();
        url = deeplinkInfo.getPath();
        entryInfo = deeplinkInfo;
    }

    public DeeplinkEntryBuilder(Context context, Intent intent, DeeplinkInfo deeplinkInfo, String pkg) {
        super(context, intent, pkg);
        uri = intent.getData();
        url = deeplinkInfo.getPath();
        entryInfo = deeplinkInfo;
    }

    @Override
    protected String fillTopRunning() {
        return entryInfo.getAppId();
    }

    @Override
    protected String resolvePath() {
        // If url is empty, or if removing the query parameters gives null, the raw url is returned
        // unchanged.
        if (!TextUtils.isEmpty(url)) {
            Uri urlUri = Uri.parse(url);
            urlUri = UriUtils2.removeQueryParams(urlUri, "", "h5_common_params");
            if (null != urlUri) {
                return urlUri.toString();
            }
        }
        return url;
    }

    @Override
    protected boolean resolveFromRpk() {
        // A launch counts as coming from an rpk only when the caller is the host package itself.
        // In that case either the extras name a non-empty HAP_PACKAGE or the cached top activity
        // is a hybrid one.
        if (TextUtils.equals("com.vivo.hybrid", getSourcePkg())) {
            if (null != getExtras() && !TextUtils.isEmpty(getExtras().getString("HAP_PACKAGE"))) {
                return true;
            }
            TopActivityInfo info = resolveAppInfo(getContext());
            if (info.isHybrid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public LaunchSource createSource() {
        final String srcParam = uri.getQueryParameter("__SRC__");
        final LaunchSource filteredSource = ParamsFilterUtils.getFilteredSource(srcParam);
        // When the __SRC__ value is absent or filtered out, an empty LaunchSource is returned
        // instead of null, so later getSource() calls have an object to read.
        if (filteredSource == null) {
            return new LaunchSource();
        }
        Logger.info("DeeplinkEntryBuilder", "deeplink contains SRC source = " + filteredSource);
        return filteredSource;
    }

    @Override
    public String getSourceAppId() {
        // Resolution starts from the calling package. For rpk launches, HAP_PACKAGE replaces it. A
        // package defined inside the source either takes its place in one specific case or is only
        // recorded as define_pkg. Finally, the host package is swapped for the top hybrid app's
        // package.
        String pkn = getSourcePkg();
        if (isFromRpk() && null != getExtras() && !TextUtils.isEmpty(getExtras().getString("HAP_PACKAGE"))) {
            pkn = getExtras().getString("HAP_PACKAGE");
        }
        final String definePkg = getSource().getPackageName();
        if (!TextUtils.isEmpty(definePkg)) {
            if ("".equals(pkn) && "com.vivo.hiboard".equals(definePkg)) {
                pkn = definePkg;
            } else {
                getSource().putExtra("define_pkg", definePkg);
            }
        }
        // This runs after the earlier replacements, so it only applies when the result is still
        // the host package.
        if ("com.vivo.hybrid".equals(pkn)) {
            TopActivityInfo info = resolveAppInfo(getContext());
            if (info.isHybrid()) {
                pkn = info.getPackageName();
            }
        }
        return pkn;
    }

    @Override
    public String getSourceChannel() {
        final String sourceType = getSource().getType();
        boolean flag;
        // A source type the channel filter rejects for the calling package is recorded as
        // define_type and is not returned. An empty type skips the filter entirely.
        if (!TextUtils.isEmpty(sourceType)) {
            flag = !ChannelFilter.isChannelAllowed(getContext(), getSourcePkg(), sourceType);
        } else {
            flag = false;
        }
        if (flag) {
            getSource().putExtra("define_type", sourceType);
        }
        String type;
        if (flag || TextUtils.isEmpty(sourceType)) {
            if (isFromRpk()) {
                type = "";
            } else {
                type = "";
            }
        } else {
            type = sourceType;
        }
        return type;
    }

    @Override
    public Map<String, String> getSourceParams() {
        final Map<String, String> params = getSource().getExtras();
        if (!TextUtils.isEmpty(url)) {
            final Uri parse = Uri.parse(url);
            // Opaque URIs, such as "mailto:x", have no hierarchical query, so they are skipped
            // before any query lookup.
            if (!parse.isOpaque()) {
                final String h5CommonParams = DeeplinkInfo.getH5CommonParams(parse);
                if (!TextUtils.isEmpty(h5CommonParams)) {
                    params.put("h5_common_params", h5CommonParams);
                }
            }
        }
        // The message id is copied only for internal_push launches from the host package.
        // String.valueOf turns a missing extra into the text "null".
        if (getExtras() != null && "internal_push".equals(getSource().getType())) {
            if ("com.vivo.hybrid".equals(getSourcePkg())) {
                params.put("message_id", String.valueOf(getExtras().get("message_id")));
            }
        }
        params.put("quick_app_st_channel", DispatcherUtils.getQuickAppChannel(getPath()));
        // This uses the cached lookup, so these values match the ones resolveFromRpk and
        // getSourceAppId saw.
        TopActivityInfo info = resolveAppInfo(getContext());
        params.put("topRunningPkg", info.getPackageName());
        params.put("topRunningAct", info.getClassName());
        return params;
    }

    private TopActivityInfo resolveAppInfo(Context context) {
        if (hostResolver == null) {
            hostResolver = TopActivityInfo.getTopActivity(context);
        }
        return hostResolver;
    }

    @Override
    public Map<String, String> getSourceExtras() {
        final Map<String, String> extras = getSource().getParams();
        // The full original data URI is kept under cus_origin_uri, and the channel is fixed to
        // deeplink whatever the source declared.
        DispatcherUtils.addCustomParam(extras, "cus_origin_uri", uri.toString());
        extras.put("channel", "deeplink");
        return extras;
    }

    @Override
    protected SignToken createSignTokenInfo(final Intent intent) {
        // Returns null unless verification is enabled and the intent has data with a non-empty
        // token parameter. Otherwise the parameter is handed to SignToken.parse.
        if (SignTokenSettingUtils.isSignTokenVerifyEnabled(getContext()) && intent != null) {
            final Uri data = intent.getData();
            if (data != null) {
                final String queryParameter = data.getQueryParameter("");
                if (TextUtils.isEmpty(queryParameter)) {
                    return null;
                }
                return SignToken.parse(queryParameter);
            }
        }
        return null;
    }

    @Override
    protected boolean validate(LaunchSource src) {
        // Reports the click and forwards channel info, then accepts the launch. This method never
        // rejects.
        ReportHelper2.reportDesktopWidgetClick(uri);
        updateChannelInfo(src);
        return true;
    }

    @Override
    public String getRpkPackage() {
        return "DeeplinkEntryBuilder";
    }

    public static final class DeeplinkEntryBuilderFactory implements LaunchChain.EntryBuilderFactory {
        @Override
        public EntryBuilder buildFromActivity(Activity activity, Intent intent) {
            // The factory gives null when the intent holds no deeplink info.
            DeeplinkInfo entryInfo = DeeplinkInfo.fromIntent(intent);
            if (entryInfo != null) {
                String pkg = LaunchPackages.getReferrerPackage(activity);
                // When the referrer is the daemon service, the launch is handled as a URL launch
                // with isCurrent set to true. A path with a URL scheme goes to the scheme builder,
                // and any other path goes to URLEntryBuilder.
                if (DeeplinkInfo.isDaemonService(pkg)) {
                    if (DeeplinkInfo.hasUrlScheme(entryInfo.getPath())) {
                        return new UrlSchemeEntryBuilder(activity, intent, entryInfo, pkg, true);
                    }
                    return new URLEntryBuilder(activity, intent, entryInfo, pkg, true);
                }
                return new DeeplinkEntryBuilder(activity, intent, entryInfo, pkg);
            }
            return null;
        }

        @Override
        public EntryBuilder buildFromService(Context context, Intent intent, DeeplinkInfo entryInfo, String pkg, boolean isPrivacyCheck) {
            if (entryInfo != null) {
                // This is the same selection as buildFromActivity, except that the caller's
                // package and isPrivacyCheck are passed through instead of being computed.
                if (DeeplinkInfo.isDaemonService(pkg)) {
                    if (DeeplinkInfo.hasUrlScheme(entryInfo.getPath())) {
                        return new UrlSchemeEntryBuilder(context, intent, entryInfo, pkg, isPrivacyCheck);
                    }
                    return new URLEntryBuilder(context, intent, entryInfo, pkg, isPrivacyCheck);
                }
                return new DeeplinkEntryBuilder(context, intent, entryInfo, pkg);
            }
            return null;
        }
    }

    private void updateChannelInfo(LaunchSource src) {
        Map<String, String> params = src.getExtras();
        // Only a present, non-empty channelInfo extra is forwarded, keyed by this entry's app id.
        if (null != params && params.containsKey("channelInfo") && !TextUtils.isEmpty(params.get("channelInfo"))) {
            GameAppManager.getInstance().updateADChannelInfo(getAppId(), params.get("channelInfo"));
        }
    }
}
