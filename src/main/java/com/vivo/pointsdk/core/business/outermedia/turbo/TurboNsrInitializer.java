/*
 * Sets up the NSR preload library once per process from the loaded media config. initTurboSdk
 * checks the config and builds a single preload entry from the template URL and reg. It wires the
 * providers the library calls back for device info, cookies, token, web views, JS bridge objects
 * and the preload list. It then calls init and sets a static flag. applyActivity separately hands
 * an activity to NsrFacade.prepareOnStart.
 */
package com.vivo.pointsdk.core.business.outermedia.turbo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.vivo.i.model.PreloadItem;
import com.vivo.i.nsr.JsObjectBinder;
import com.vivo.i.nsr.NsrConfiguration;
import com.vivo.i.nsr.NsrFacade;
import com.vivo.i.nsr.ViewFactory;
import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.DeviceIds;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.bean.MediaConfigBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.security.Wave;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TurboNsrInitializer {
    /**
     * Set only after init returns, so a throw from init leaves it false and a later call tries
     * again; once set, repeat calls build nothing.
     */
    private static boolean initialized;

    /**
     * Prepare to preload activity
     *
     * @param activity preload activity
     */
    public static void applyActivity(Activity activity) {
        // The flag argument is always true, and this does not check whether initTurboSdk has run.
        NsrFacade.prepareOnStart(activity, true);
    }

    /**
     * Initializes the TurboNSR plugin
     *
     * @param bean config
     */
    public static void initTurboSdk(final Application application, MediaConfigBean bean) {
        // A missing application, or a config without template URL or reg, ends silently with
        // initialized still false, so a later call with a complete config can still initialise.
        // The activity URL is not needed here.
        if (application == null) {
            return;
        }

        if (bean == null || bean.getData() == null
                || TextUtils.isEmpty(bean.getData().getMediaTemplateUrl())
                || TextUtils.isEmpty(bean.getData().getMediaTemplateReg())
        ) {
            return;
        }

        if (initialized) {
            Logger.info("TurboNsrHelper", "TurboNsr has initialized, cancel initTurboSdk");
            return;
        }

        //pre-load switch
        boolean preLoadSwitch = 1 == bean.getData().getPreLoadSwitch();

        //pre-load list
        final ArrayList<PreloadItem> preloadList = new ArrayList<>();
        // The single preload entry is named "point_quickApp_ads" and uses the template URL and reg
        // from the config. The list is built once, and the list provider returns this same
        // instance each time.
        preloadList.add(new PreloadItem("point_quickApp_ads",
                bean.getData().getMediaTemplateUrl(),
                bean.getData().getMediaTemplateReg(),
                true
        ));

        // Only a preload switch value of exactly 1 turns NSR on; 0, 2 or any other value builds
        // the configuration with NSR disabled.
        NsrConfiguration.ConfigBuilder configBuilder =
                new NsrConfiguration.ConfigBuilder(application)
                        .setInfoProvider(
                                new NsrConfiguration.NsrInfoProvider() {
                                    @Override
                                    public String getBaseInfo() {
                                        return DeviceIds.getBaseInfo();
                                    }

                                    @Override
                                    public String buildInfo(
                                            HashMap<String, String> requestInfoMap) {
                                        // Cookie extras come from Wave.getValueForCookies with the
                                        // request map; any Throwable is logged and null is
                                        // returned instead of reaching the library.
                                        String extraCookie = null;
                                        try {
                                            extraCookie = Wave.getValueForCookies(
                                                    PointManager.getInstance()
                                                            .getContext(), requestInfoMap);
                                        } catch (Throwable th) {
                                            Logger.error("TurboNsrHelper", "getValueForCookies fail");
                                        }
                                        return extraCookie;
                                    }

                                    @Override
                                    public String getAppVersion() {
                                        // These values are read from PointManager and DeviceIds at
                                        // each call, not captured at init, so they follow later
                                        // login or token changes. getAppVersion supplies the open
                                        // id, getChannel the access token, getNetwork the user
                                        // name and isDebugBuild the login state.
                                        return PointManager.getInstance().getOpenId();
                                    }

                                    @Override
                                    public String getChannel() {
                                        return PointManager.getInstance().getAccessToken();
                                    }

                                    @Override
                                    public String getModel() {
                                        return DeviceIds.getModel();
                                    }

                                    @Override
                                    public String getOsVersion() {
                                        return DeviceIds.getOsVersion();
                                    }

                                    @Override
                                    public String getRegion() {
                                        return DeviceIds.getRegion();
                                    }

                                    @Override
                                    public String getLanguage() {
                                        return DeviceIds.getLanguage();
                                    }

                                    @Override
                                    public String getNetwork() {
                                        return PointManager.getInstance().getUserName();
                                    }

                                    @Override
                                    public boolean isDebugBuild() {
                                        return PointManager.getInstance()
                                                .getUserSession().hasLogin();
                                    }

                                    @Override
                                    public Map<String, String> getExtraInfo() {
                                        return AppUtils.buildExtraInfo(
                                                PointManager.getInstance().getContext(),
                                                PointManager.getInstance().getAdsInfo());
                                    }
                                })
                        .setTokenProvider(new NsrConfiguration.TokenProvider() {
                            @Override
                            public String getToken(boolean needNew) {
                                // The token given to the library is the system's default WebView
                                // user agent for the application.
                                return WebSettings.getDefaultUserAgent(application);
                            }
                        })
                        .setWebViewFactory(new ViewFactory() {
                            @Override
                            public ViewGroup createView(Context context) {
                                // Every web view the library asks for is a CommonWebView.
                                return new CommonWebView(context);
                            }
                        })
                        .setCacheMapProvider(new NsrConfiguration.CacheMapProvider() {
                            @Override
                            public HashMap<String, JsObjectBinder> getCacheMap()
                                    throws Throwable {
                                // Each call returns a new map holding a fresh proxy under
                                // "pointjsbridge"; that proxy forwards nothing until bind gives it
                                // a target.
                                HashMap<String, JsObjectBinder> cacheMap = new HashMap<>();
                                cacheMap.put("pointjsbridge", new TurboNsrInterfaceProxy());
                                return cacheMap;
                            }
                        })
                        .setListProvider(new NsrConfiguration.PreloadListProvider() {
                            @Override
                            public ArrayList<PreloadItem> getPreloadList() {
                                return preloadList;
                            }
                        })
                        .setPrerenderEnabled(false)
                        .setMaxPerType(2)
                        .setNsrEnabled(preLoadSwitch);

        NsrConfiguration.getInstance().init(configBuilder);

        initialized = true;
    }
}
