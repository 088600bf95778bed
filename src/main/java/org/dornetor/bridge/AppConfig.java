package org.dornetor.bridge;

import android.net.Uri;

import org.dornetor.support.QuickAppUriUtils;

/**
 * A request to open something: a quick app's page (a BridgeRoute, with the app's package and the
 * page path) or, for any other url, a request with no package. AppUrlBuilder makes one from an app
 * id and a path, or parses a url with QuickAppUriUtils.
 */
public class AppConfig {
    private final String pkg;

    protected AppConfig(String pkg) {
        this.pkg = pkg;
    }

    public String getPackage() {
        return pkg;
    }

    /**
     * The route to one page of a quick app.
     */
    public static class BridgeRoute extends AppConfig {
        private final String path;

        protected BridgeRoute(String pkg, String path) {
            super(pkg);
            this.path = path;
        }

        public String getPackageName() {
            return getPackage();
        }

        /**
         * The route as a link that parses back to this app and page (QuickAppUriUtils.parseUri
         * hands it on, and QuickAppView builds the request again from it).
         */
        public String getPath() {
            return "hap://app/" + getPackage() + (path == null ? "" : path);
        }

        /** The page path the app is launched at. */
        public String getLaunchParams() {
            return path;
        }
    }

    public static class AppUrlBuilder {
        private String appId;
        private String path;
        private String url;

        public AppUrlBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public AppUrlBuilder path(String path) {
            this.path = path;
            return this;
        }

        public AppUrlBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * A set url is parsed and wins over appId and path; one that is no quick app link gives a
         * request without a package.
         */
        public AppConfig build() {
            if (url != null) {
                AppConfig parsed = QuickAppUriUtils.parseRequest(Uri.parse(url));
                return parsed != null ? parsed : new AppConfig(null);
            }
            return new BridgeRoute(appId, path);
        }
    }
}
