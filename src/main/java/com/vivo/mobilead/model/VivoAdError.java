package com.vivo.mobilead.model;

/**
 * The error handed to the app's listeners: a message and a code, plus the ids of the request that
 * failed where there was one.
 */
public class VivoAdError {

    /**
     * Read directly by the hosts' ad presenters.
     */
    public String mErrorMsg;
    public int mErrorCode;
    private String requestId;
    private String materialsIDs;
    private String ADID;

    public VivoAdError(String errorMsg, int errorCode) {
        this.mErrorMsg = errorMsg;
        this.mErrorCode = errorCode;
    }

    public VivoAdError(String errorMsg, int errorCode, String requestId) {
        this(errorMsg, errorCode);
        this.requestId = requestId;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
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

    @Override
    public String toString() {
        return "VivoAdError{errorCode=" + mErrorCode + ", errorMsg='" + mErrorMsg + "'}";
    }
}
