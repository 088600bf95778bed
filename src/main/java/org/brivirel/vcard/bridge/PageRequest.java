package org.brivirel.vcard.bridge;

/**
 * A page a card's script asks to open from its web view module: a page of the card's package or
 * a web address, and whether third-party cookies are allowed on it.
 */
public class PageRequest {
    private final String packageName;
    private final String uri;
    private final Boolean allowThirdPartyCookies;

    private PageRequest(Builder builder) {
        this.packageName = builder.packageName;
        this.uri = builder.uri;
        this.allowThirdPartyCookies = builder.allowThirdPartyCookies;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUri() {
        return uri;
    }

    public Boolean isAllowThirdPartyCookies() {
        return allowThirdPartyCookies;
    }

    public static class Builder {
        private String packageName;
        private String uri;
        private Boolean allowThirdPartyCookies;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder uri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder allowThirdPartyCookies(Boolean allow) {
            this.allowThirdPartyCookies = allow;
            return this;
        }

        public PageRequest build() {
            return new PageRequest(this);
        }
    }
}
