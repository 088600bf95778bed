package com.vivo.hybrid.main.remote.response;

/**
 * common os response constants
 */
public interface OsResponseContract {

    /**
     * response code parameter name
     */
    String RESPONSE_CODE = "responseCode";

    /**
     * response message parameter name
     */
    String RESPONSE_MSG = "responseMsg";

    /**
     * response data parameter name
     */
    String RESPONSE_DATA = "responseData";

    /**
     * result code to finish
     */
    int ERROR_CODE_FINISH = 2;

    /**
     * result code when the application is already installed
     */
    int ERROR_CODE_HAS_INSTALLED = 1;

    /**
     * result code to show
     */
    int SUCCESS_CODE_SHOW = 3;
}
