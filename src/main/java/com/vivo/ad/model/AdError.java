package com.vivo.ad.model;

/**
 * A failed ad request or material load inside the SDK, with the ids of the request it belongs to
 * so that the failure can be reported and turned into the app's VivoAdError.
 */
public class AdError {

    public int mErrorCode;
    public String mErrorMsg;
    private String requestId;
    private String token;
    private int[] showPriority;
    private String materialsIDs;
    private String ADID;
    /**
     * The error code and message each failed source gave, by source type, when one error stands
     * for a load from several sources.
     */
    private final java.util.HashMap<Integer, String> sourceErrors = new java.util.HashMap<>();

    public AdError() {
    }

    public AdError(int errorCode, String errorMsg, String requestId, String token) {
        this.mErrorCode = errorCode;
        this.mErrorMsg = errorMsg;
        this.requestId = requestId;
        this.token = token;
    }

    public AdError(int errorCode, String errorMsg, String requestId, String token, int[] showPriority) {
        this(errorCode, errorMsg, requestId, token);
        this.showPriority = showPriority;
    }

    /**
     * For a failed material download, which knows the token before the request id, and the ids of
     * the materials it could not fetch.
     */
    public AdError(int errorCode, String errorMsg, String token, String requestId, String materialsIDs) {
        this(errorCode, errorMsg, requestId, token);
        this.materialsIDs = materialsIDs;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.mErrorMsg = errorMsg;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int[] getShowPriority() {
        return showPriority;
    }

    public void setShowPriority(int[] showPriority) {
        this.showPriority = showPriority;
    }

    public String getMaterialsIDs() {
        return materialsIDs;
    }

    public void setMaterialsIDs(String materialsIDs) {
        this.materialsIDs = materialsIDs;
    }

    public String getADID() {
        return ADID;
    }

    public void setADID(String ADID) {
        this.ADID = ADID;
    }

    public void addErrorCode(int sourceType, int errorCode) {
        String msg = sourceErrors.get(sourceType);
        sourceErrors.put(sourceType, errorCode + (msg == null ? "" : ":" + msg));
    }

    public void addErrorMsg(int sourceType, String errorMsg) {
        String code = sourceErrors.get(sourceType);
        sourceErrors.put(sourceType, (code == null ? "" : code) + ":" + errorMsg);
    }

    @Override
    public String toString() {
        return "AdError{code=" + mErrorCode + ", msg='" + mErrorMsg + "', requestId='" + requestId
                + "', token='" + token + "'" + (sourceErrors.isEmpty() ? "" : ", sources=" + sourceErrors) + "}";
    }
}
