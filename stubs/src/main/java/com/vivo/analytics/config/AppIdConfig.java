// Stand-in for com.vivo.analytics.config.AppIdConfig of the vendor data-reporting SDK.
package com.vivo.analytics.config;

public class AppIdConfig {

    private final int mIdentifiers;

    AppIdConfig(int identifiers) {
        mIdentifiers = identifiers;
    }

    public int getIdentifiers() {
        return mIdentifiers;
    }

    public static class Builder {
        private int identifiers;

        public Builder setIdentifiers(int identifiers) {
            this.identifiers = identifiers;
            return this;
        }

        public AppIdConfig build() {
            return new AppIdConfig(identifiers);
        }
    }
}
