package org.brivirel.vcard.bridge;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to show a page of a card package: the package, the page uri ("/card1?x=1") and
 * whether the page is brought back after the script engine restarted.
 */
public class BridgeRequest {
    private final String pkg;
    private final String uri;
    private final boolean restore;

    private BridgeRequest(Builder builder) {
        this.pkg = builder.pkg;
        this.uri = builder.uri;
        this.restore = builder.restore;
    }

    public String getPackage() {
        return pkg;
    }

    public String getUri() {
        return uri;
    }

    public boolean isRestore() {
        return restore;
    }

    /** The path of the page uri, "/card1" of "/card1?x=1"; a full card url gives its card path. */
    public String getPath() {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        CardUrl url = new CardUrl.Builder().packageName(pkg).uri(uri).build();
        if (url instanceof CardUrl.PackageUrl) {
            return ((CardUrl.PackageUrl) url).getCardPath();
        }
        return Uri.parse(uri).getPath();
    }

    /** The query parameters of the page uri. */
    public Map<String, String> getParams() {
        if (TextUtils.isEmpty(uri)) {
            return new LinkedHashMap<>();
        }
        CardUrl url = new CardUrl.Builder().packageName(pkg).uri(uri).build();
        if (url instanceof CardUrl.PackageUrl) {
            return ((CardUrl.PackageUrl) url).getParams();
        }
        return new LinkedHashMap<>();
    }

    @Override
    public String toString() {
        return "BridgeRequest(" + pkg + ", " + uri + ", restore=" + restore + ")";
    }

    public static class Builder {
        private String pkg;
        private String uri;
        private boolean restore;

        public Builder setPackage(String pkg) {
            this.pkg = pkg;
            return this;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setRestore(boolean restore) {
            this.restore = restore;
            return this;
        }

        public BridgeRequest build() {
            return new BridgeRequest(this);
        }
    }
}
