package org.brivirel.vcard.bridge;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A url a card view loads. "hap://card/<package>/<card path>?<params>" names a card of a package
 * (PackageUrl); a bare path ("/page?x=1") names a page of the package the builder is given; any
 * other url (a web page) stays a plain CardUrl.
 */
public class CardUrl {
    private static final String CARD_SCHEME = "hap";
    private static final String CARD_HOST = "card";

    private final String uri;
    private final boolean userInput;
    private final boolean fromComponent;

    CardUrl(Builder builder) {
        this.uri = builder.uri;
        this.userInput = builder.userInput;
        this.fromComponent = builder.fromComponent;
    }

    public String getUri() {
        return uri;
    }

    public boolean isUserInput() {
        return userInput;
    }

    public boolean isFromComponent() {
        return fromComponent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + uri + ")";
    }

    /**
     * A card of a package: the package, the card's path ("/card1") and its query parameters.
     */
    public static class PackageUrl extends CardUrl {
        private final String pkg;
        private final String cardPath;
        private final Map<String, String> params;

        PackageUrl(Builder builder, String pkg, String cardPath, Map<String, String> params) {
            super(builder);
            this.pkg = pkg;
            this.cardPath = cardPath;
            this.params = params;
        }

        public String getPackage() {
            return pkg;
        }

        public String getCardPath() {
            return cardPath;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }

    public static class Builder {
        private String packageName;
        private String uri;
        private boolean userInput;
        private boolean fromComponent;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder uri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setUserInput(boolean userInput) {
            this.userInput = userInput;
            return this;
        }

        public Builder setFromComponent(boolean fromComponent) {
            this.fromComponent = fromComponent;
            return this;
        }

        public CardUrl build() {
            if (TextUtils.isEmpty(uri)) {
                return new CardUrl(this);
            }
            Uri parsed = Uri.parse(uri);
            String scheme = parsed.getScheme();
            if (CARD_SCHEME.equals(scheme) && CARD_HOST.equals(parsed.getHost())) {
                // hap://card/<package>/<card path>
                String path = parsed.getPath();
                String pkg = "";
                String cardPath = "";
                if (!TextUtils.isEmpty(path)) {
                    String rest = path.startsWith("/") ? path.substring(1) : path;
                    int slash = rest.indexOf('/');
                    pkg = slash < 0 ? rest : rest.substring(0, slash);
                    cardPath = slash < 0 ? "" : rest.substring(slash);
                    // "hap://card/pkg/card1/?x=1" names the card "/card1"
                    if (cardPath.length() > 1 && cardPath.endsWith("/")) {
                        cardPath = cardPath.substring(0, cardPath.length() - 1);
                    }
                }
                return new PackageUrl(this, pkg, cardPath, queryOf(parsed));
            }
            if (scheme == null && uri.startsWith("/") && !TextUtils.isEmpty(packageName)) {
                return new PackageUrl(this, packageName, parsed.getPath(), queryOf(parsed));
            }
            return new CardUrl(this);
        }

        private static Map<String, String> queryOf(Uri parsed) {
            Map<String, String> params = new LinkedHashMap<>();
            if (parsed.isHierarchical()) {
                for (String name : parsed.getQueryParameterNames()) {
                    params.put(name, parsed.getQueryParameter(name));
                }
            }
            return params;
        }
    }
}
