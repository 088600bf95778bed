/*
 * Performs one HTTP request described by a BaseRequest and hands a 200 response stream to that
 * request's own parser. doRequest first checks connectivity and the request's cancel and cache
 * flags. It then builds a body for method 2, may swap the URL host for a resolved IP address,
 * applies timeouts, sends the request and parses the result. Non-200 responses and caught
 * exceptions end in an AdException, and a finally block closes every stream and the connection.
 * requestWithRetry guards the attempt count and then delegates to doRequest.
 */
package com.vivo.ad.mobilead;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.HttpDnsBridge;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.NetworkUtil;
import com.vivo.mobilead.util.SharedPrefsStore;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestExecutor extends BaseHttpExecutor {

    private BaseRequest params;
    /**
     * When true, doRequest may connect through a resolved IP address instead of the URL host. The
     * four report fields below are passed only to the failure report sent when that lookup finds
     * no address.
     */
    private boolean useHostMapping = false;
    private String reportSlotId;
    private String reportPosId;
    private String reportToken;
    private String reportExtra;
    /**
     * Sent as the Content-type header only on the resolved-IP path; null or empty skips it.
     */
    private String contentType;

    public HttpRequestExecutor(BaseRequest params) {
        this.params = params;
    }

    public HttpRequestExecutor(BaseRequest params, boolean useHostMapping, String slotId, String posId, String token, String extra) {
        this.params = params;
        this.useHostMapping = useHostMapping;
        this.reportSlotId = slotId;
        this.reportPosId = posId;
        this.reportToken = token;
        this.reportExtra = extra;
    }

    /**
     * For HTTPS, applySniFactory installs the SNI socket factory for requestHost; otherwise the
     * shared SSL setup is applied. Plain HTTP connections are returned as opened.
     */
    private HttpURLConnection createConnection(String url, boolean applySniFactory, String requestHost) throws IOException {
        URL realUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
        if (connection instanceof HttpsURLConnection) {
            if (applySniFactory) {
                HttpDnsBridge.setTlsSniSocketFactory((HttpsURLConnection) connection, requestHost);
            } else {
                HttpUtils.configureSsl((HttpsURLConnection) connection);
            }
        }
        return connection;
    }

    private HttpURLConnection createDefaultConnection(String url) throws IOException {
        // With applySniFactory false, the empty host argument is never read.
        return createConnection(url, false, "");
    }

    /**
     * Any positive times makes exactly one attempt. Zero or a negative value fails at once without
     * touching the network.
     */
    @Override
    public Object requestWithRetry(int times) throws AdException {
        if (times <= 0) {
            throw new AdException(40216, "网络异常，无法请求广告，请检查网络状况");
        }
        Logger.debug("ADHttpExecutor", "do request try:" + 0);
        return doRequest();
    }

    @Override
    public Object doRequest() throws AdException {
        // Fails before any stream or connection is opened, so nothing needs closing on this path.
        if (NetworkUtil.isNetworkUnavailable(AppContextHolder.getAppContext())) {
            throw new AdException(40216, "网络异常，无法请求广告，请检查网络状况");
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        BufferedOutputStream bufferedOutputStream = null;
        String url = params.getUrl();
        // A request that is cancelled and not marked for caching skips the network and falls to
        // the 402130 exception at the end.
        if (!params.isCanceled() || params.isShouldCache()) {
            Logger.debug("ADHttpExecutor", "start url:" + url + " request");
            int method = params.getMethod();
            Uri.Builder builder = new Uri.Builder();
            // For method 2 (sent as POST below), the header map is encoded as query parameters and
            // used as the body; for example, {a=1, b=x y} gives a=1&b=x%20y. For other methods the
            // builder stays empty and query is never written.
            if (method == 2) {
                Map<String, String> headers = params.getHeaders();
                if (headers == null) {
                    headers = new HashMap<>();
                }
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            String query = builder.build().getEncodedQuery();
            Logger.debug("ADHttpExecutor", "url: " + url);
            try {
                URL parsedUrl = new URL(url);
                // IP mapping needs all four conditions: the constructor flag, a stored switch
                // equal to 1, the device check and an initialized DNS bridge. Otherwise the URL is
                // opened as given.
                if (useHostMapping && SharedPrefsStore.getInstance().getHttpDnsSwitch() == 1 && SystemUtils.isVivoPhone() && HttpDnsBridge.isInitialized()) {
                    String host = parsedUrl.getHost();
                    String[] ips = HttpDnsBridge.getIpsByHost("com.vivo.mobilead", host);
                    // With no address for the host, the original URL is used and the lookup
                    // failure is reported through TaskExecutor rather than inline.
                    if (ips == null || ips.length <= 0) {
                        connection = createDefaultConnection(url);
                        TaskExecutor.execute(new SafeRunnable() {
                            @Override
                            public void safelyRun() {
                                AdReportUtil.reportHttpDnsFailure(reportSlotId, reportPosId, reportToken, reportExtra);
                            }
                        });
                    } else {
                        connection = createConnection(url.replaceFirst(host, ips[0]), true, host);
                        connection.setRequestProperty("Host", host);
                        if (!TextUtils.isEmpty(contentType)) {
                            connection.setRequestProperty("Content-type", contentType);
                        }
                    }
                } else {
                    connection = createDefaultConnection(url);
                }
                if (connection == null) {
                    connection = createDefaultConnection(url);
                }
                // Connecting and reading each time out after 10 seconds.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (method == 2) {
                    connection.setDoOutput(true);
                    // The fixed length comes from query's byte count before the body is written.
                    // outputStream is closed and nulled here so the finally block skips it.
                    connection.setFixedLengthStreamingMode(query.getBytes().length);
                    connection.setRequestMethod("POST");
                    outputStream = connection.getOutputStream();
                    bufferedOutputStream = new BufferedOutputStream(outputStream);
                    bufferedOutputStream.write(query.getBytes(params.getParamsEncoding()));
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    outputStream.close();
                    outputStream = null;
                } else if (method == 1) {
                    connection.setRequestMethod("GET");
                    outputStream = null;
                }
                Map<String, String> map = null;
                try {
                    // Reading the header fields sends the request and waits for the response, so
                    // network errors surface from this point on.
                    map = HttpUtils.convertHeaders(connection.getHeaderFields());
                    Logger.debug("ADHttpExecutor", "The responseCode:" + connection.getResponseCode());
                    // Only status 200 is parsed: parseNetworkResponse gets the body stream, the
                    // headers and the declared length (-1 when unknown). The stream and connection
                    // are closed before the parsed value is returned. Any other status falls
                    // through to the 40216 exception.
                    if (connection.getResponseCode() == 200) {
                        inputStream = connection.getInputStream();
                        Object parseNetworkResponse = params.parseNetworkResponse(new StreamResponse(inputStream, map, connection.getContentLength()));
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                        if (connection != null) {
                            try {
                                connection.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return parseNetworkResponse;
                    }
                    Logger.debug("ADHttpExecutor", "content is empty? false");
                } catch (AdException e) {
                    throw e;
                }
            } catch (EOFException e) {
                Logger.error("ADHttpExecutor", "doRequest error", e);
            } catch (IOException e) {
                Logger.error("ADHttpExecutor", "doRequest error", e);
            } catch (Exception e) {
                Logger.error("ADHttpExecutor", "doRequest error", e);
            } finally {
                // Each close is guarded on its own so one failure does not stop the rest; on the
                // 200 path these repeat closes already done.
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new AdException(40216, "网络异常，无法请求广告，请检查网络状况");
        }
        throw new AdException(402130, "参数加密异常");
    }

    /**
     * Takes effect only on the resolved-IP path of doRequest and must be set before that call.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
