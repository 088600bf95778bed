package org.brivirel.bridge;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a launch or a route goes. A "hap://app/<package>/<page path>?<params>" uri, or a page path
 * ("/detail") of a known package, is an AppRouteUri; any other uri stays a plain RouteUri.
 */
public class RouteUri extends RouteRequest {

    private static final String SCHEME = "hap";
    private static final String HOST_APP = "app";

    private final String uri;

    RouteUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String uri() {
        return uri;
    }

    /** The route to a page of an app. */
    public static class AppRouteUri extends RouteUri implements RouteRequest.PageRoute {

        private final String pkg;
        private final String pagePath;
        private final Map<String, String> params;
        private final boolean flag;

        AppRouteUri(String uri, String pkg, String pagePath, Map<String, String> params,
                    boolean flag) {
            super(uri);
            this.pkg = pkg;
            this.pagePath = pagePath;
            this.params = Collections.unmodifiableMap(params);
            this.flag = flag;
        }

        public String getPackage() {
            return pkg;
        }

        public String getPackageName() {
            return pkg;
        }

        @Override
        public String packageName() {
            return pkg;
        }

        @Override
        public String pagePath() {
            return pagePath;
        }

        @Override
        public Map<String, String> params() {
            return params;
        }

        public String getPagePath() {
            return pagePath;
        }

        public Map<String, String> getParams() {
            return params;
        }

        /** The flag the route was built with (for a launch: whether the app may be reset). */
        public boolean getFlag() {
            return flag;
        }
    }

    /** Builds a route from a uri, with the package to take for a bare page path. */
    public static class RouteUriBuilder {

        private String pkg;
        private String uri;
        private boolean flag;
        private final Map<String, String> params = new HashMap<>();

        public RouteUriBuilder withPackage(String pkg) {
            this.pkg = pkg;
            return this;
        }

        public RouteUriBuilder withUri(String uri) {
            this.uri = uri;
            return this;
        }

        public RouteUriBuilder uri(String uri) {
            return withUri(uri);
        }

        public RouteUriBuilder withFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public RouteUriBuilder withParams(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        /** The route; a uri that is neither a hap app uri nor a page path gives a plain RouteUri. */
        public RouteUri build() {
            if (TextUtils.isEmpty(uri)) {
                throw new IllegalArgumentException("uri is empty");
            }
            Uri parsed = Uri.parse(uri);
            Map<String, String> all = new HashMap<>();
            for (String name : parsed.getQueryParameterNames()) {
                all.put(name, parsed.getQueryParameter(name));
            }
            all.putAll(params);
            if (SCHEME.equals(parsed.getScheme()) && HOST_APP.equals(parsed.getHost())) {
                java.util.List<String> segments = parsed.getPathSegments();
                if (segments.isEmpty()) {
                    throw new IllegalArgumentException("no package in uri: " + uri);
                }
                String path = segments.size() == 1 ? "/"
                        : "/" + TextUtils.join("/", segments.subList(1, segments.size()));
                return new AppRouteUri(uri, segments.get(0), path, all, flag);
            }
            if (parsed.getScheme() == null && uri.startsWith("/") && !TextUtils.isEmpty(pkg)) {
                String path = parsed.getPath();
                return new AppRouteUri(uri, pkg, TextUtils.isEmpty(path) ? "/" : path, all, flag);
            }
            return new RouteUri(uri);
        }
    }

    /** The builder the router component fills field by field. */
    public static class Builder {

        private final RouteUriBuilder builder = new RouteUriBuilder();

        public Builder setPackage(String pkg) {
            builder.withPackage(pkg);
            return this;
        }

        public Builder setUri(String uri) {
            builder.withUri(uri);
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            builder.withParams(params);
            return this;
        }

        public RouteUri build() {
            return builder.build();
        }
    }
}
