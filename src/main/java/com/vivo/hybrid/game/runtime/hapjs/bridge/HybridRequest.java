package com.vivo.hybrid.game.runtime.hapjs.bridge;

/**
 * A request to run a game package, built from the package name; a HapRequest is one that names
 * an installed game package.
 */
public class HybridRequest {
    private final String mPackage;

    protected HybridRequest(Builder builder) {
        mPackage = builder.pkg;
    }

    public String getPackage() {
        return mPackage;
    }

    public static class HapRequest extends HybridRequest {
        protected HapRequest(Builder builder) {
            super(builder);
        }
    }

    public static class Builder {
        private String pkg;

        public Builder pkg(String pkg) {
            this.pkg = pkg;
            return this;
        }

        public HybridRequest build() {
            return new HapRequest(this);
        }
    }
}
