/*
 * Splash ad request parameters: the base fields plus a fetch timeout, an app title and an app
 * description. The splash fields are copied from the nested SplashAdParamsBuilder when a
 * SplashAdParams is constructed.
 */
package com.vivo.browser.mobilead.splash;

import com.vivo.browser.mobilead.BaseAdParams;

/**
 * <p>Description: 开屏广告的请求对象</p>
 */
public class SplashAdParams extends BaseAdParams {
    /**
     * 超时时间
     */
    private int fetchTimeout;
    /**
     * 应用的标题
     */
    private String appTitle;
    /**
     * 应用的描述
     */
    private String appDesc;

    public SplashAdParams(SplashAdParamsBuilder builder) {
        super(builder);
        // The base constructor has already copied the shared fields; these three lines add the
        // splash-only values held by the builder, whose private fields the enclosing class can
        // read directly.
        this.fetchTimeout = builder.fetchTimeout;
        this.appTitle = builder.appTitle;
        this.appDesc = builder.appDesc;
    }

    public int getFetchTimeout() {
        return fetchTimeout;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public static class SplashAdParamsBuilder extends BaseAdParamsBuilder {
        /**
         * 超时时间
         */
        private int fetchTimeout;
        /**
         * 应用的标题
         */
        private String appTitle;
        /**
         * 应用的描述
         */
        private String appDesc;



        /**
         * Protected, so only subclasses or this package can create it.
         */
        protected SplashAdParamsBuilder(String positionId) {
            super(positionId);
        }
    }
}
