package org.brivirel.vcard.bridge;

import java.util.Map;

/**
 * A card's request to open a page of a quick app.
 */
public class BridgeCall {

    public static class Request {
        private final String url;
        private final String pageName;
        private final String launchMode;
        private final Map<String, String> extras;

        public Request(String url, String pageName, String launchMode,
                Map<String, String> extras) {
            this.url = url;
            this.pageName = pageName;
            this.launchMode = launchMode;
            this.extras = extras;
        }

        public String getUrl() {
            return url;
        }

        public String getPageName() {
            return pageName;
        }

        /**
         * Null when the request names none.
         */
        public String getLaunchMode() {
            return launchMode;
        }

        /**
         * The url's extra values, "__SRC__" among them; null when there are none.
         */
        public Map<String, String> getExtras() {
            return extras;
        }
    }
}
