/*
 * Builds and fills the detail page for one package from several sources: the running game's own
 * app info (shown at once), an app lookup through the hybrid SDK, a server detail record fetched
 * through the controller, and a separate filing-status request. Construction finds the views,
 * starts the SDK and filing requests and fills in the local info. loadData then asks the
 * controller for the server record, which arrives in onRpkInfoLoaded. Server fields replace shown
 * values only when non-empty, and a failed load shows the retry view only if no local info was
 * shown.
 */
package com.vivo.hybrid.game.main.detail;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.core.shape.ColorTintUtils;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.view.LoadErrorRetryView;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.FilingInfo;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.UriUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.realname.FaqRealNamePresenter;
import com.vivo.hybrid.game.runtime.webview.CookieHelpers;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the retry listener of the error view, so a retry simply reruns loadData.
 */
class DetailView implements LoadErrorRetryView.OnRetryListener {
    private DetailController controller;
    private Activity activity;
    private ViewGroup rootView;

    private ViewGroup detailInfoLayout;
    private ViewGroup versionCodeLayout;
    private SimpleDraweeView appIconView;
    private TextView appNameText;
    private TextView appDescText;
    private TextView versionCodeText;
    private ViewGroup typeLayout;
    private TextView appTypeText;
    private TextView appCompanyText;
    private View complainView;
    private ViewGroup filingLayout;
    private TextView filingText1;
    private TextView filingText2;

    private RpkInfo rpkInfo;
    private LoadErrorRetryView errorRetryView;
    private ViewStub errorViewStub;

    /**
     * Set when the running game supplied app info; it suppresses the error view, since the page
     * already has content.
     */
    private boolean hasAppInfo = false;
    /**
     * Set by destroy; checked before starting a load and before binding a server result.
     */
    private boolean destroyed;
    /**
     * True when a cached local icon was shown, which keeps the server icon URL from replacing it.
     */
    private boolean iconFromCache;

    private String packageName;
    private boolean isGame;

    private ViewGroup filingCompanyLayout;
    private TextView filingCompanyText;
    /**
     * Filing organisation from the filing response, and company name from the detail record; the
     * extra company row appears only when both are non-empty and differ.
     */
    private String filingCompany;
    private String detailCompany;

    /**
     * Link opened when the filing row is tapped; it stays empty, and the tap does nothing, until
     * the filing response provides one.
     */
    private String filingUrl = "";

    /**
     * Views are looked up and local info is shown before the controller is created; the server
     * load waits for loadData.
     */
    DetailView(final Activity activity, final ViewGroup rootView, String packageName, boolean isGame) {
        this.rootView = rootView;
        this.activity = activity;
        this.packageName = packageName;
        this.isGame = isGame;
        initDetail();
        controller = new DetailController(this, activity.getApplicationContext());
    }

    void loadData() {
        if (destroyed) {
            return;
        }
        if (controller != null) {
            controller.loadDetail(packageName);
        }
    }

    void destroy() {
        destroyed = true;
        if (controller != null) {
            controller.release();
        }
        controller = null;
    }

    @Override
    public void onRetry() {
        loadData();
    }

    /**
     * Entry point for the server result: null (for example when offline) shows the error view, and
     * anything else is bound.
     */
    void onRpkInfoLoaded(RpkInfo rpkInfo) {
        if (destroyed) {
            return;
        }
        if (rpkInfo == null) {
            showErrorView();
        } else {
            bindRpkInfo(rpkInfo);
        }
    }

    /**
     * Order matters: initViews must fill the view fields before the filing request hides
     * filingLayout and before local info is written into them.
     */
    private void initDetail() {
        errorViewStub = (ViewStub) rootView.findViewById(R.id.info_error);
        initViews();
        requestHybridAppInfo();
        loadFilingInfo();
        detailInfoLayout.setVisibility(View.VISIBLE);
        // The type row stays hidden until the SDK lookup or the server record supplies a type.
        typeLayout.setVisibility(View.GONE);
        // Show what the running game already knows about itself before the server answers
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo != null) {
            // For version name 1.2 and code 12 this shows "1.2 (12)".
            String version = appInfo.getVersionName() + " (" + appInfo.getVersionCode() + ")";
            versionCodeText.setText(version);

            appNameText.setText(appInfo.getName());

            // A web icon is left to the server record; otherwise the icon cached for this package
            // is used, if there is one.
            if(!UriUtils.isWebUri(appInfo.getIcon())) {
                Uri iconUri = CacheStorage.getInstance(activity).getCache(packageName).getIconUri();
                if (iconUri != null) {
                    String iconUrl = iconUri.toString();
                    appIconView.setImageURI(iconUrl);
                    iconFromCache = true;
                }
            }

            // The company row stays hidden until the server record brings a company name.
            appCompanyText.setVisibility(View.GONE);
            hasAppInfo = true;
        } else {
            // Without local info the version row is hidden and hasAppInfo stays false, so a failed
            // load will show the error view.
            versionCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the hybrid SDK for this package's app data; only code 0 is handled. A short description
     * or type name from the answer fills the matching row when non-empty, and parse errors are
     * logged while the page keeps what it already shows.
     */
    private void requestHybridAppInfo() {
        Request request = new Request("getHybridApp");
        request.addParam("packageName", packageName);
        Hybrid.execute(activity, request, new Hybrid.Callback() {
            @Override
            public void callback(int code, String data) {
                if (code == 0) {
                    try {
                        GameItem gameItem = GameItem.generateGameItem(new JSONObject(data));
                        if (gameItem == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(gameItem.getSimpleDesc())) {
                            appDescText.setText(gameItem.getSimpleDesc());
                        }
                        if (!TextUtils.isEmpty(gameItem.getTypeName())) {
                            appTypeText.setText(gameItem.getTypeName());
                            typeLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        LogUtils.logInfo("DetailView", "updateDetailData error :" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Does nothing when local app info is on screen, so a failed server load leaves that content
     * visible.
     */
    private void showErrorView() {
        if (hasAppInfo) {
            return;
        }

        // Making the stub visible inflates the error layout, which is why the retry view is looked
        // up only afterwards.
        errorViewStub.setVisibility(View.VISIBLE);
        errorRetryView = rootView.findViewById(R.id.layout_error_retry);
        if (errorRetryView != null) {
            errorRetryView.setRetryCallback(this);
            errorRetryView.error();
        }
    }

    /**
     * Server fields replace what is shown only when non-empty, so empty fields keep the local or
     * SDK values.
     */
    private void bindRpkInfo(RpkInfo info) {
        detailInfoLayout.setVisibility(View.VISIBLE);
        if (info == null) {
            return;
        }
        // Hides an error view left by an earlier failed attempt, for example after a retry
        // succeeds.
        if(errorRetryView != null) {
            errorRetryView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.getTitle())) {
            appNameText.setText(info.getTitle());
        }

        if (!TextUtils.isEmpty(info.getType())) {
            appTypeText.setText(info.getType());
            typeLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(info.getDesc())) {
            appDescText.setText(info.getDesc());
        }

        if (!TextUtils.isEmpty(info.getCompanyName())) {
            appCompanyText.setVisibility(View.VISIBLE);
            appCompanyText.setText(info.getCompanyName());
            detailCompany = info.getCompanyName();
        }

        if (!TextUtils.isEmpty(info.getIconUrl()) && !iconFromCache) {
            appIconView.setImageURI(info.getIconUrl());
        }

        // Stored for the complaint button, which does nothing until a record has been bound.
        rpkInfo = info;
        // This check runs here and in the filing callback because the two requests finish
        // independently; whichever finishes second finds both names set and can show the row.
        if (!TextUtils.isEmpty(filingCompany) && !TextUtils.isEmpty(detailCompany) && !TextUtils.equals(filingCompany, detailCompany)) {
            filingCompanyLayout.setVisibility(View.VISIBLE);
            filingCompanyText.setText(filingCompany);
        }
    }

    private void initViews() {
        // Guards against looking the views up twice; detailInfoLayout stands for the whole set.
        if (detailInfoLayout != null) {
            return;
        }
        detailInfoLayout = rootView.findViewById(R.id.layout_detail_info);
        versionCodeLayout = rootView.findViewById(R.id.layout_version_code);
        appIconView = rootView.findViewById(R.id.image_app_icon);
        appNameText = rootView.findViewById(R.id.text_app_name);
        versionCodeText = rootView.findViewById(R.id.version_code);
        appDescText = rootView.findViewById(R.id.text_app_desc);
        typeLayout = rootView.findViewById(R.id.layout_type);
        appTypeText = rootView.findViewById(R.id.app_type);
        appCompanyText = rootView.findViewById(R.id.app_company);
        complainView = rootView.findViewById(R.id.app_complain);
        filingLayout = rootView.findViewById(R.id.layout_filing);
        filingText1 = rootView.findViewById(R.id.game_filing_text1);
        filingText2 = rootView.findViewById(R.id.game_filing_text2);
        filingCompanyLayout = rootView.findViewById(R.id.layout_filing_company);
        filingCompanyText = rootView.findViewById(R.id.filing_company);
        filingCompanyLayout.setVisibility(View.GONE);
        // The engine version comes from the per-package store, and its row appears only when a
        // value is stored.
        String version = GameMMKVStore.getPlatformMMKVByContext(activity, packageName).getString("GAME_ENGINE_VERSION", "");
        if(!TextUtils.isEmpty(version)) {
            rootView.findViewById(R.id.layout_game_version).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.game_version)).setText(version);
        }
        filingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the filing response has set a link; the literal text
                // "null" counts as no link.
                if (TextUtils.isEmpty(filingUrl) || "null".equalsIgnoreCase(filingUrl)) {
                    return;
                }
                LogUtils.logInfo("DetailView", "mFilingLayout click url:" + filingUrl);
                GameStartHelper.startHybridH5(activity, filingUrl, packageName, true, false);
            }
        });

        ColorTintUtils.applyTint(complainView, 2);
        complainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rpkInfo == null) {
                    return;
                }
                // Opens the FAQ page through the real-name login flow with this page's FAQ
                // statistics; the timestamp makes each address distinct.
                FaqRealNamePresenter.getInstance().handleFaqLogin(activity,
                        "https://faq.example/faqstatic/index.html?appCode=minigame&t=" + System.currentTimeMillis(),
                        packageName, FaqStatisticsManager.getInstance().toJson());
                LogUtils.logWarning("DetailView", "afterJumpToFeedback pkgName:" + rpkInfo.getPackageName());
                // The tap is reported only when the record carries a package name.
                if (activity != null && !TextUtils.isEmpty(rpkInfo.getPackageName())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("package", rpkInfo.getPackageName());
                    map.put("position", "1");
                    GameReportHelper.reportTrace(activity, 1, "003|001|01|068", map, false);
                }
            }
        });
    }

    /**
     * Fetches the filing status for this package and fills the filing rows. The row is hidden
     * first and shown only when a parsed result arrives, so a failed or empty response leaves it
     * hidden.
     */
    public void loadFilingInfo() {
        DataLoader2<FilingInfo> dataLoader =
                new AutoRetryDataLoader<>(activity, 0, true, false);

        Map<String, String> params = new HashMap<>();
        params.put("pkg", packageName);

        // The debug flag switches the request to the test endpoint.
        String url = DebugManager.getInstance().getIsAllGameDebug()
                ? "https://filing-test.example/icp-query/icp-code"
                : "https://filing.example/icp-query/icp-code";
        filingLayout.setVisibility(View.GONE);
        dataLoader.load(url,
                params, new FilingInfo.DetailDataParser(), new DataLoader2.LoadCallback<FilingInfo>() {
                    @Override
                    public void onSuccess(LoadResult<FilingInfo> result) {
                        FilingInfo info = result.getData();
                        if (info == null) {
                            return;
                        }
                        filingLayout.setVisibility(View.VISIBLE);

                        // There are three outcomes: filed, with the code shown on the second line;
                        // not filed with network type 0; and not filed otherwise. The last two
                        // hide the second line.
                        if (info.isIcpStatus()) {
                            filingText1.setText(R.string.game_has_filing_text);
                            filingText2.setText(info.getIcpCode());
                        } else {
                            if (info.getNetworkType() == 0) {
                                filingText1.setText(R.string.game_not_network_filing);
                                filingText2.setVisibility(View.GONE);
                            } else {
                                filingText1.setText(R.string.game_has_not_filing);
                                filingText2.setVisibility(View.GONE);
                            }
                        }
                        // Stored so that a detail record bound later can be compared against it.
                        filingCompany = info.getIcpOrg();
                        if (!TextUtils.isEmpty(filingCompany) && !TextUtils.isEmpty(detailCompany) && !TextUtils.equals(filingCompany, detailCompany)) {
                            filingCompanyLayout.setVisibility(View.VISIBLE);
                            filingCompanyText.setText(filingCompany);
                        }
                        if (TextUtils.isEmpty(info.getMiitUrl())) {
                            return;
                        }
                        filingUrl = info.getMiitUrl();
                        // Only a link with a readable domain is recorded below.
                        String domain = CookieHelpers.getDomain(filingUrl);
                        if (TextUtils.isEmpty(domain)) {
                            return;
                        }
                        // Remember the filing site's domain in a comma-separated list, once per domain
                        String unMiitUriStr = MMKVUtils.getDefaultMMKV().getString("game_icp_domain", "");
                        // Matched as a whole comma-separated entry. An empty store followed by
                        // domains d1 and d2 becomes ",d1" and then ",d1,d2".
                        if (!TextUtils.isEmpty(unMiitUriStr) && ("," + unMiitUriStr + ",").contains("," + domain + ",")) {
                            return;
                        }
                        MMKVUtils.getDefaultMMKV().putString("game_icp_domain", unMiitUriStr + "," + domain);
                    }

                    @Override
                    public void onFailure(LoadResult<FilingInfo> result) {
                    }
                });
    }
}
