// Stand-in for com.vivo.v5.webkit.V5Loader of the vendor V5 web view kernel. The kernel is not
// present here ("not supported"): build() loads nothing and answers false, and getErrorCode() gives
// ERROR_NOT_SUPPORTED, so the callers keep to the system web view.
package com.vivo.v5.webkit;

import android.content.Context;

public class V5Loader {

    public static final int ERROR_NOT_SUPPORTED = -1;

    public static int getErrorCode() {
        return ERROR_NOT_SUPPORTED;
    }

    public static Builder getBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private boolean checkServer;
        private boolean defaultEnable;

        public Builder setCheckServer(boolean check) {
            checkServer = check;
            return this;
        }

        public Builder setDefaultEnable(boolean enable) {
            defaultEnable = enable;
            return this;
        }

        public boolean build() {
            return false;
        }
    }
}
