/*
 * Holds an input stream, its response headers and a content length; only contentLength can change
 * after construction.
 */
package com.vivo.ad.mobilead;

import java.io.InputStream;
import java.util.Map;

public class StreamResponse {
   public final InputStream stream;
   public long contentLength;
   public final Map<String, String> headers;

   public StreamResponse(InputStream stream, Map<String, String> headers, long len) {
      this.headers = headers;
      this.stream = stream;
      this.contentLength = len;
   }
}
