/*
 * Declares exception types, a header holder and an abstract call base for an HTTP exchange built
 * on Call2. contentFilter is computed once, from createContentFilter, when the interface is
 * initialized. BaseHttpCall makes execute final and has it pass its own HeaderHolder to
 * buildResponse, so subclasses supply only that step.
 */
package com.vivo.ad.mobilead;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface HttpExchange extends Call2 {

    boolean contentFilter = createContentFilter();

    static boolean createContentFilter() {
        ContentPredicate<String> predicate = new ContentPredicate<String>() {
            @Override
            public boolean evaluate(String contentType) {
                // The predicate accepts non-empty MIME types that are not text (apart from
                // text/vtt) and contain neither html nor xml. For example, "video/mp4" passes and
                // "text/plain" fails.
                String mimeType = MimeUtils.getMimeType(contentType);
                return !TextUtils.isEmpty(mimeType) && (!mimeType.contains("text") || mimeType.contains("text/vtt"))
                        && !mimeType.contains("html") && !mimeType.contains("xml");
            }
        };
        return true;
    }

    /**
     * Extends IOException, so callers catching IOException also catch these exceptions.
     */
    static class HttpException extends IOException {
        public HttpException(String message, DataSpec dataSpec, int type) {
            super(message);
        }

        public HttpException(IOException cause, DataSpec dataSpec, int type) {
            super(cause);
        }

        public HttpException(String message, IOException cause, DataSpec dataSpec, int type) {
            super(message, cause);
        }
    }

    final class ContentTypeException extends HttpException {
        public ContentTypeException(String contentType, DataSpec dataSpec) {
            super("Invalid content type: " + contentType, dataSpec, 1);
        }
    }

    final class ResponseCodeException extends HttpException {
        public ResponseCodeException(int responseCode, Map<String, List<String>> headerFields, DataSpec dataSpec) {
            super("Response code: " + responseCode, dataSpec, 1);
        }
    }

    final class HeaderHolder {

        private final Map<String, String> headers = new HashMap<>();
        private Map<String, String> unmodifiableHeaders;

        /**
         * The first call copies headers once under the lock and caches the copy, so later changes
         * to headers do not appear in the returned map.
         */
        public synchronized Map<String, String> getHeaders() {
            if (unmodifiableHeaders == null) {
                unmodifiableHeaders = Collections.unmodifiableMap(new HashMap<>(headers));
            }
            return unmodifiableHeaders;
        }

    }

    interface HttpCallback extends Call2.Callback2 {
    }

    abstract class BaseHttpCall implements HttpCallback {

        private final HeaderHolder holder = new HeaderHolder();

        /**
         * Subclasses build the result from the holder that this call owns.
         */
        protected abstract HttpExchange buildResponse(HeaderHolder holder);

        @Override
        public final HttpExchange execute() {
            return buildResponse(holder);
        }

    }

}
