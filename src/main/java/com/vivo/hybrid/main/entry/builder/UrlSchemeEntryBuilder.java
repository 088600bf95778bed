/*
 * Builds the launch entry for a quick app opened through a URL-scheme deep link, filling the
 * EntryBuilder hooks from the intent, the parsed DeeplinkInfo and the caller's source info. The
 * constructor resolves the source info, parses any original URL data carried in the intent, and
 * sets up the request info. The overridden hooks later read those fields to strip internal query
 * parameters from the path, gather report parameters and extras, and parse an optional sign token.
 * In validate they copy the parsed data into the launch extras before the source is reported.
 */
package com.vivo.hybrid.main.entry.builder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.UriUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.dispatch.DeeplinkInfo;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.EntryBuilder;
import com.vivo.hybrid.main.dispatch.ParamsFilterUtils;
import com.vivo.hybrid.main.dispatch.PreviewRpkUtils;
import com.vivo.hybrid.main.dispatch.TopActivityInfo;
import com.vivo.hybrid.main.dispatch.UrlDispatchUtils;
import com.vivo.hybrid.main.dispatch.UrlDispatchUtils.HybridUrlData;
import com.vivo.hybrid.main.dispatch.UrlSourceInfo;
import com.vivo.hybrid.main.dispatch.UrlSourceReporter;
import com.vivo.hybrid.main.processor.signtoken.SignToken;
import com.vivo.hybrid.main.processor.signtoken.SignTokenSettingUtils;
import com.vivo.hybrid.main.urlserver.UrlRequestManager;

import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlSchemeEntryBuilder extends EntryBuilder {
    /**
     * Values of these query keys are packed into the url_h5 JSON; the same keys are also stripped
     * from the path in resolvePath.
     */
    private static final String[] urlTopParamKeys = {"url_origin_top", "url_is_top"};
    private UrlSourceInfo launchInfo;
    private UrlRequestManager.DeepLinkRequest requestInfo;
    private HybridUrlData hybridUrlData;
    private DeeplinkInfo config;
    private String url;
    private Uri uri;

    public UrlSchemeEntryBuilder(Context context, Intent intent, DeeplinkInfo config, String rpkPackage, boolean shouldReport) {
        super(context, intent, rpkPackage);
        // createSource and getSourceExtras read this intent data uri, while the other hooks parse
        // url, the config path.
        this.uri = intent.getData();
        this.url = config.getPath();
        this.config = config;
        // launchInfo must be set before buildHybridUrlData runs, because its call to
        // resolveLaunchInfo then reuses this value instead of querying the top activity again.
        this.launchInfo = resolveLaunchInfo(context, intent);
        this.hybridUrlData = buildHybridUrlData(context, intent, config.getAppId(), shouldReport);
        if (hybridUrlData != null) {
            // Any parsed URL data has its validity forced to 0.
            hybridUrlData.validity = 0;
        }
        // No field initializer sets requestInfo, so this check always passes in the constructor;
        // the six-argument constructor overwrites the result afterwards.
        if (requestInfo == null) {
            requestInfo = UrlRequestManager.DeepLinkRequest.fromDeepLink(config);
        }
    }

    public UrlSchemeEntryBuilder(Context context, Intent intent, DeeplinkInfo parsedInfo, String rpkPackage, boolean shouldReport, UrlRequestManager.DeepLinkRequest requestInfo) {
        this(context, intent, parsedInfo, rpkPackage, shouldReport);
        // Replaces the request info derived from config with the one the caller supplied.
        this.requestInfo = requestInfo;
    }

    @Override
    public String getRpkPackage() {
        // A fixed tag string is returned, whatever rpkPackage was passed to the constructor.
        return "URLSchemeEntryBuilder";
    }

    @Override
    protected String fillTopRunning() {
        return this.config.getAppId();
    }

    @Override
    protected String resolvePath() {
        Uri uriTmp;
        // The five internal parameters are removed when the helper yields a Uri; an empty url, or
        // a null from the helper, returns url unchanged.
        if (!TextUtils.isEmpty(url) && (uriTmp = UriUtils2.removeQueryParams(Uri.parse(url), "__DSP__", "url_custom_param", "url_origin_top", "url_is_top", "h5_common_params")) != null) {
            return uriTmp.toString();
        }
        return this.url;
    }

    @Override
    protected boolean resolveFromRpk() {
        // A launch counts as coming from an rpk only when source info exists, has a non-empty
        // source package, and reports isRpk.
        return null != launchInfo && !TextUtils.isEmpty(launchInfo.getSourcePackage())
                && launchInfo.isRpk();
    }

    @Override
    protected LaunchSource createSource() {
        // The __SRC__ query value of the intent's data is filtered into a source; when that gives
        // null, an empty LaunchSource is used.
        LaunchSource appSource = ParamsFilterUtils.getFilteredSource(uri.getQueryParameter("__SRC__"));
        if (appSource == null) {
            appSource = new LaunchSource();
        } else {
            Logger.info("URLSchemeEntryBuilder", "url contains SRC source = " + appSource);
        }
        return appSource;
    }

    @Override
    protected String getSourceAppId() {
        if (null != launchInfo && !TextUtils.isEmpty(launchInfo.getSourcePackage())) {
            return launchInfo.getSourcePackage();
        }
        // Marker value used when the caller's package could not be resolved.
        return "pkg_not_found";
    }

    @Override
    protected String getSourceChannel() {
        return "iframe";
    }

    @Override
    protected Map<String, String> getSourceParams() {
        Map<String, String> params = getSource().getExtras();
        if (hybridUrlData != null) {
            params.put("x_requested_with", hybridUrlData.xRequestedWith);
        }

        // The JSON holds only launchActivity. It is empty when no source package is known, so the
        // key is then left out.
        String stParam = buildLaunchJson(resolveLaunchInfo(getContext(), getIntent()));
        if (!TextUtils.isEmpty(stParam)) {
            params.put("third_st_param", stParam);
        }

        if (!TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(url);
            // Android's Uri.getQueryParameter throws on opaque URIs such as "mailto:x", so those
            // are skipped.
            if (!uri.isOpaque()) {
                final String customParam = uri.getQueryParameter("url_custom_param");
                if (!TextUtils.isEmpty(customParam)) {
                    params.put("url_custom_param", customParam);
                }
                final String scheme = DeeplinkInfo.getUrlSchemeParam(uri);
                if (!TextUtils.isEmpty(scheme)) {
                    params.put("url_scheme", scheme);
                }
                // With url_is_top=1 alone, url_h5 becomes {"url_is_top":"1"}; with neither key
                // present the helper returns "{}", which is not empty and is still stored.
                final String h5 = buildH5Params(uri, urlTopParamKeys);
                if (!TextUtils.isEmpty(h5)) {
                    params.put("url_h5", h5);
                }
                final String h5CommonParams = DeeplinkInfo.getH5CommonParams(uri);
                if (!TextUtils.isEmpty(h5CommonParams)) {
                    params.put("h5_common_params", h5CommonParams);
                }
            }
        }
        params.put("quick_app_st_channel", DispatcherUtils.getQuickAppChannel(this.getPath()));

        // set urlScheme params for reporting
        if (launchInfo != null) {
            params.put("urlSourcePkg", launchInfo.getUrlSourcePackage());
            params.put("urlFocusedPkg", launchInfo.getFocusedPackage());
            params.put("urlFocusedAct", launchInfo.getFocusedActivity());

            params.put("topRunningPkg", launchInfo.getTopPackage());
            params.put("topRunningAct", launchInfo.getTopActivity());
        }
        return params;
    }

    @Override
    protected Map<String, String> getSourceExtras() {
        Map<String, String> extras = getSource().getParams();
        // The original intent URI and the URL version are added through addCustomParam; the
        // version is null when the intent lacks urlVersion.
        DispatcherUtils.addCustomParam(extras, "cus_origin_uri", uri.toString());
        DispatcherUtils.addCustomParam(extras, "url_version", getUrlVersion(getIntent()));
        // Matches getSourceChannel, so both report the same channel.
        extras.put("channel", "iframe");
        return extras;
    }

    @Override
    protected boolean shouldSkipSourceExtras() {
        return true;
    }

    @Override
    protected SignToken createSignTokenInfo(Intent intent) {
        // A token is parsed only when verification is enabled and url is hierarchical with a
        // non-empty __t__ parameter; otherwise the result is null.
        final boolean enable = SignTokenSettingUtils.isSignTokenVerifyEnabled(getContext());
        SignToken signToken = null;
        if (enable) {
            if (!TextUtils.isEmpty(url)) {
                final Uri uri = Uri.parse(url);
                if (!uri.isOpaque()) {
                    final String sign = uri.getQueryParameter("__t__");
                    if (!TextUtils.isEmpty(sign)) {
                        signToken = SignToken.parse(sign);
                    }
                }
            }
        }
        return signToken;
    }

    @Override
    protected boolean validate(LaunchSource source) {
        // When preview handling returns false, validation stops before any extras are set or the
        // source is reported.
        if (!PreviewRpkUtils.handlePreviewLaunch(this)) {
            return false;
        }
        if (hybridUrlData != null) {
            getLaunchExtras().putBundle("hybridUrlData", this.hybridUrlData.toBundle());
        }
        if (requestInfo != null) {
            getLaunchExtras().putString("requestType", requestInfo.requestType);
            getLaunchExtras().putString("requestTimestamp", requestInfo.requestTimestamp);
            getLaunchExtras().putString("routerSession", requestInfo.routerSession);
        }
        // The report runs last, after the URL data and request info are in the launch extras.
        new UrlSourceReporter(getContext(), getExtras(), source).report();
        return true;
    }

    private UrlSourceInfo resolveLaunchInfo(Context context, Intent intent) {
        // Returns the stored launchInfo when set. Otherwise it computes fresh info without storing
        // it, so the stored value is only set by the constructor's assignment.
        return (launchInfo == null) ? UrlSourceInfo
                .fromIntent(context, intent, TopActivityInfo.getTopActivity(context)) : launchInfo;
    }

    private HybridUrlData buildHybridUrlData(Context context, Intent intent, String pkgName,
            boolean shouldReport) {
        HybridUrlData urlData = null;

        // Parsing happens only when the intent carries urlOriginalData and the referer check is
        // enabled; in every other case the result is null.
        if (intent.hasExtra("urlOriginalData")) {
            String packageName = "none";
            if (UrlDispatchUtils.isUrlRefererEnabled(context)) {
                // A missing urlVersion extra is read as version 0.
                int version = intent.getIntExtra("urlVersion", 0);
                byte[] originalData = intent.getByteArrayExtra("urlOriginalData");
                urlData = UrlDispatchUtils.parseRequest(context, pkgName, originalData, version);

                UrlSourceInfo urlSourceInfo = resolveLaunchInfo(context, intent);
                if (urlSourceInfo != null) {
                    // packageName stays "none" when no source info could be resolved.
                    packageName = urlSourceInfo.getSourcePackage();
                }
                if (shouldReport) {
                    UrlDispatchUtils.reportOriginalData(urlData, originalData, packageName);
                }
            } else {
                Logger.warn("URLSchemeEntryBuilder", "unsupport referer check");
            }
        } else {
            Logger.warn("URLSchemeEntryBuilder", "Do not contains original data.");
        }
        return urlData;
    }

    private static String buildLaunchJson(UrlSourceInfo launchInfo) {
        String json = "";
        if (null != launchInfo && !TextUtils.isEmpty(launchInfo.getSourcePackage())) {
            try {
                JSONObject launchObject = new JSONObject();
                launchObject.put("launchActivity", launchInfo.getTopActivity());
                json = launchObject.toString();
            } catch (JSONException e) {
                Logger.error("URLSchemeEntryBuilder", "URL: set JSON info error.");
            }
        }
        return json;
    }

    private static String buildH5Params(Uri uri, String[] keys) {
        // A null or empty key array, or a null uri, gives null, which getSourceParams treats as
        // empty and skips.
        if (null == keys || keys.length < 1 || uri == null) {
            return null;
        }

        JSONObject h5Params = new JSONObject();
        for (String key : keys) {
            if (null == key) {
                // Null keys and keys without a non-empty query value are left out of the JSON.
                continue;
            }
            String valueStr = uri.getQueryParameter(key);
            if (TextUtils.isEmpty(valueStr)) {
                continue;
            }
            try {
                h5Params.put(key, valueStr);
            } catch (JSONException e) {
                Logger.warn("URLSchemeEntryBuilder", "put h5 source param fail,key = " + key, e);
            }
        }
        return h5Params.toString();
    }

    private static String getUrlVersion(Intent data) {
        String ret = null;
        if (data != null) {
            // Without the extra the method returns null; with it the int becomes a decimal string,
            // so 3 becomes "3".
            if (data.hasExtra("urlVersion")) {
                ret = String.valueOf(data.getIntExtra("urlVersion", 0));
            }
        }
        return ret;
    }
}
