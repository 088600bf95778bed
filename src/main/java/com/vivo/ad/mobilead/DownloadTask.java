package com.vivo.ad.mobilead;

/**
 * Runs an ApiRequest or a DownloadRequest through HttpRequestExecutor and hands its failures on as
 * DownloadException with the same code and message.
 */
public class DownloadTask {
    private final HttpRequestExecutor executor;

    public DownloadTask(BaseRequest request) {
        this.executor = new HttpRequestExecutor(request);
    }

    /**
     * @param useHostMapping whether the host is resolved through HttpDNS; the four strings are
     *                       reported when that resolution fails
     */
    public DownloadTask(BaseRequest request, boolean useHostMapping, String positionKey, String screenInfo,
                        String extraId, String positionId) {
        this.executor = new HttpRequestExecutor(request, useHostMapping, positionKey, positionId, screenInfo, extraId);
    }

    public void setContentType(String contentType) {
        executor.setContentType(contentType);
    }

    public Object doRequest() throws DownloadException {
        try {
            return executor.doRequest();
        } catch (AdException e) {
            throw new DownloadException(e.getErrorCode(), e.getErrorMessage());
        }
    }

    public Object requestWithRetry(int times) throws DownloadException {
        try {
            return executor.requestWithRetry(times);
        } catch (AdException e) {
            throw new DownloadException(e.getErrorCode(), e.getErrorMessage());
        }
    }
}
