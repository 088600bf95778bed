/*
 * Builds the launch entry for a URL launch. DeepLinkEntryBuilder's factory creates it when the
 * referrer is the daemon service. At construction it resolves the top activity as a UrlSourceInfo
 * and caches it. It decodes referer data from the intent's urlOriginalData bytes and derives a
 * request record from the DeeplinkInfo. The referer's validity decides between the "iframe" and
 * "url" channels, and the top activity supplies the source package and the focused and top package
 * and activity params. validate can abort through preview handling. Otherwise it copies the
 * referer and request data into the launch extras and reports the URL source.
 */
package com.vivo.hybrid.main.entry.builder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.UriUtils2;
import com.vivo.hybrid.main.dispatch.DeeplinkInfo;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.EntryBuilder;
import com.vivo.hybrid.main.dispatch.ParamsFilterUtils;
import com.vivo.hybrid.main.dispatch.PreviewRpkUtils;
import com.vivo.hybrid.main.dispatch.TopActivityInfo;
import com.vivo.hybrid.main.dispatch.UrlDispatchUtils;
import com.vivo.hybrid.main.dispatch.UrlSourceInfo;
import com.vivo.hybrid.main.dispatch.UrlSourceReporter;
import com.vivo.hybrid.main.processor.signtoken.SignToken;
import com.vivo.hybrid.main.processor.signtoken.SignTokenSettingUtils;
import com.vivo.hybrid.main.urlserver.UrlRequestManager;
import com.vivo.hybrid.log.Logger;

import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.json.JSONException;
import org.json.JSONObject;

public class URLEntryBuilder extends EntryBuilder {
    private String url;
    private Uri uri;
    /**
     * Set from entryInfo in the main constructor. The five-argument constructor with a request
     * overwrites it afterwards.
     */
    private UrlRequestManager.DeepLinkRequest requestInfo;

    /**
     * Null when the intent has no urlOriginalData or the referer check is disabled. A null here
     * means the launch is never treated as an iframe.
     */
    private UrlDispatchUtils.HybridUrlData refererData;
    private UrlSourceInfo topActivity;
    private DeeplinkInfo entryInfo;
    /**
     * These keys are read from the URL into the url_h5 JSON. They are also stripped from the path
     * together with other keys.
     */
    private static final String[] h5ParamKeys = {"url_origin_top", "url_is_top"};

    public URLEntryBuilder(Context context, Intent intent, DeeplinkInfo entryInfo, String callingPkg, boolean isCurrent) {
        super(context, intent, callingPkg);
        uri = intent.getData();
        url = entryInfo.getPath();
        this.entryInfo = entryInfo;
        // Resolving the top activity first lets buildReferer reuse the cached result instead of
        // looking it up again.
        topActivity = resolveTopActivity(context, intent);
        refererData = buildReferer(context, intent, entryInfo.getAppId(), isCurrent);
        // The field is still null at this point, so the request is always derived from entryInfo
        // here.
        if (null == requestInfo) {
            requestInfo = UrlRequestManager.DeepLinkRequest.fromDeepLink(entryInfo);
        }
    }

    public URLEntryBuilder(Context context, Intent intent, DeeplinkInfo entryInfo, String callingPkg, UrlRequestManager.DeepLinkRequest info) {
        // Delegating with isCurrent true means the original referer data is reported before the
        // supplied request replaces the derived one.
        this(context, intent, entryInfo, callingPkg, true);
        this.requestInfo = info;
    }

    @Override
    protected String fillTopRunning() {
        return entryInfo.getAppId();
    }

    @Override
    protected boolean resolveFromRpk() {
        // Without a known source package the launch is not counted as coming from an rpk.
        if (null != topActivity && !TextUtils.isEmpty(topActivity.getSourcePackage())) {
            return topActivity.isRpk();
        }
        return false;
    }

    @Override
    protected String resolvePath() {
        if (!TextUtils.isEmpty(url)) {
            Uri urlUri = Uri.parse(url);
            // The custom, h5 and common parameters are carried separately in the source params, so
            // they are removed from the launch path. If url is empty or the removal gives null,
            // the raw url is kept.
            urlUri = UriUtils2.removeQueryParams(urlUri, "", "url_custom_param", "url_origin_top", "url_is_top", "h5_common_params");
            if (null != urlUri) {
                return urlUri.toString();
            }
        }
        return url;
    }

    @Override
    protected LaunchSource createSource() {
        final String srcParam = uri.getQueryParameter("__SRC__");
        final LaunchSource filteredSource = ParamsFilterUtils.getFilteredSource(srcParam);
        // An absent or filtered-out __SRC__ value gives an empty LaunchSource, never null.
        if (filteredSource == null) {
            return new LaunchSource();
        }
        Logger.info("URLEntryBuilder", "url contains SRC source = " + filteredSource);
        return filteredSource;
    }

    @Override
    protected String getSourceAppId() {
        // Falls back to the fixed text "pkg_not_found" when no source package was resolved.
        if (null != topActivity && !TextUtils.isEmpty(topActivity.getSourcePackage())) {
            return topActivity.getSourcePackage();
        }
        return "pkg_not_found";
    }

    @Override
    protected String getSourceChannel() {
        if (isIframe()) {
            return "iframe";
        }
        return "url";
    }

    @Override
    protected Map<String, String> getSourceParams() {
        final Map<String, String> params = getSource().getExtras();
        if (refererData != null) {
            params.put("x_requested_with", refererData.xRequestedWith);
        }
        // resolveTopActivity returns the cached top activity when there is one, so this normally
        // reuses the constructor's lookup.
        String intentInfo = buildActivityJson(resolveTopActivity(getContext(), getIntent()));
        if (!TextUtils.isEmpty(intentInfo)) {
            params.put("third_st_param", intentInfo);
        }
        if (!TextUtils.isEmpty(url)) {
            final Uri parse = Uri.parse(url);
            // Opaque URIs have no query to read, so all URL-derived params are skipped for them.
            if (!parse.isOpaque()) {
                String urlCusParam = parse.getQueryParameter("url_custom_param");
                if (!TextUtils.isEmpty(urlCusParam)) {
                    params.put("url_custom_param", urlCusParam);
                }
                // For example, a URL with url_origin_top=a gives {"url_origin_top":"a"}. A URL
                // with neither key gives "{}", which is non-empty and is still stored.
                String h5Param = buildH5Params(parse, h5ParamKeys);
                if (!TextUtils.isEmpty(h5Param)) {
                    params.put("url_h5", h5Param);
                }
                String h5CommonParams = DeeplinkInfo.getH5CommonParams(parse);
                if (!TextUtils.isEmpty(h5CommonParams)) {
                    params.put("h5_common_params", h5CommonParams);
                }
            }
        }
        params.put("quick_app_st_channel", DispatcherUtils.getQuickAppChannel(getPath()));
        // These five values come from the cached source info. They are left out entirely when no
        // source info was resolved.
        if (null != topActivity) {
            params.put("urlSourcePkg", topActivity.getUrlSourcePackage());
            params.put("urlFocusedPkg", topActivity.getFocusedPackage());
            params.put("urlFocusedAct", topActivity.getFocusedActivity());
            params.put("topRunningPkg", topActivity.getTopPackage());
            params.put("topRunningAct", topActivity.getTopActivity());
        }
        return params;
    }

    @Override
    protected Map<String, String> getSourceExtras() {
        Map<String, String> extras = getSource().getParams();
        DispatcherUtils.addCustomParam(extras, "cus_origin_uri", uri.toString());
        // url_version is passed as null when the intent has no urlVersion extra.
        DispatcherUtils.addCustomParam(extras, "url_version", getUrlVersion(getIntent()));
        extras.put("channel", "url");
        // The channel is first set to "url" and then overwritten, so iframe launches end with
        // "iframe", matching getSourceChannel.
        if (isIframe()) {
            extras.put("channel", "iframe");
        }
        return extras;
    }

    @Override
    protected SignToken createSignTokenInfo(final Intent intent) {
        // The token is read from the launch url, not from the intent data. Null is returned when
        // verification is off, the url is empty or opaque, or the parameter is empty.
        if (SignTokenSettingUtils.isSignTokenVerifyEnabled(getContext()) && !TextUtils.isEmpty(url)) {
            final Uri parse = Uri.parse(url);
            if (!parse.isOpaque()) {
                final String queryParameter = parse.getQueryParameter("");
                if (!TextUtils.isEmpty(queryParameter)) {
                    return SignToken.parse(queryParameter);
                }
            }
        }
        return null;
    }

    @Override
    protected boolean validate(LaunchSource src) {
        // Preview handling can veto the launch. In that case nothing is added to the launch extras
        // and no source report is sent.
        if (!PreviewRpkUtils.handlePreviewLaunch(this)) {
            return false;
        }
        if (null != refererData) {
            // The referer data is handed on as a Bundle under hybridUrlData, so later stages can
            // read it without the raw bytes.
            getLaunchExtras().putBundle("hybridUrlData", refererData.toBundle());
        }
        if (null != requestInfo) {
            getLaunchExtras().putString("requestType", requestInfo.requestType);
            getLaunchExtras().putString("requestTimestamp", requestInfo.requestTimestamp);
            getLaunchExtras().putString("routerSession", requestInfo.routerSession);
        }
        UrlSourceReporter reporter = new UrlSourceReporter(getContext(), getExtras(), src);
        reporter.report();
        return true;
    }

    private UrlSourceInfo resolveTopActivity(Context context, Intent intent) {
        // Uses the cached value when set. Otherwise it builds one from the intent and a fresh
        // top-activity lookup.
        return (topActivity != null) ? topActivity : UrlSourceInfo.fromIntent(context, intent, TopActivityInfo.getTopActivity(context));
    }

    private UrlDispatchUtils.HybridUrlData buildReferer(Context context, Intent intent, String appId, boolean isCurrent) {
        if (!intent.hasExtra("urlOriginalData")) {
            Logger.debug("URLEntryBuilder", "Do not contains original data.");
            return null;
        }
        if (!UrlDispatchUtils.isUrlRefererEnabled(context)) {
            Logger.debug("URLEntryBuilder", "unsupport referer check");
            return null;
        }
        // A missing urlVersion extra is passed to parseRequest as version 0.
        int launchVersion = intent.getIntExtra("urlVersion", 0);
        byte[] originalData = intent.getByteArrayExtra("urlOriginalData");
        UrlDispatchUtils.HybridUrlData data = UrlDispatchUtils.parseRequest(context, appId, originalData, launchVersion);
        UrlSourceInfo sourceInfo = resolveTopActivity(context, intent);
        // The source is "none" only when no source info could be resolved.
        String source = (null != sourceInfo) ? sourceInfo.getSourcePackage() : "none";
        // The original data is reported only for the current launch. Builders created with
        // isCurrent false skip the report.
        if (isCurrent) {
            UrlDispatchUtils.reportOriginalData(data, originalData, source);
        }
        return data;
    }

    private static String buildActivityJson(UrlSourceInfo info) {
        // Gives {"launchActivity": <top activity>} only when a source package is known, and ""
        // otherwise. A JSON error also falls through to "".
        if (null != info && !TextUtils.isEmpty(info.getSourcePackage())) {
            try {
                JSONObject intentInfo = new JSONObject();
                intentInfo.put("launchActivity", info.getTopActivity());
                return intentInfo.toString();
            } catch (JSONException e) {
                Logger.error("URLEntryBuilder", "URL: set JSON info error.");
            }
        }
        return "";
    }

    private static String buildH5Params(Uri uri, String[] keys) {
        // Returns null for a missing URI or an empty key list. Null keys and empty values are
        // skipped.
        if (keys == null || keys.length < 1 || uri == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String key : keys) {
            if (key != null) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                        Logger.debug("URLEntryBuilder", "put h5 source param fail,key = " + key, e);
                    }
                }
            }
        }
        return json.toString();
    }

    private static String getUrlVersion(Intent intent) {
        // For example, urlVersion 2 gives "2". Without the extra the result is null rather than
        // "0".
        if (null != intent && intent.hasExtra("urlVersion")) {
            return String.valueOf(intent.getIntExtra("urlVersion", 0));
        }
        return null;
    }

    private boolean isIframe() {
        // Only referer data whose validity is 0 marks an iframe launch.
        return (refererData != null && refererData.validity == 0);
    }

    @Override
    public String getRpkPackage() {
        return "URLEntryBuilder";
    }
}
