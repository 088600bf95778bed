/*
 * Maps a face-detection error code and message to this module's code and a readable message that
 * always ends with the incoming code, or with the sub code for 1001. The code starts at 1009, and
 * most branches override it. It stays 1009 only for sub codes Z1004, Z1018 and Z1034, and for 414
 * to 416 with an empty message. Any code not listed becomes 1005.
 */
package org.brivirel.features.adapter.biometriverify.error;

import android.text.TextUtils;

public class ErrorCodeMapper {
    public static ErrorInfo toErrorInfo(int errorCode, String errorMsg) {
        int code = 1009;
        String message;
        // Example: (205, "timeout") gives 1005 and "timeout, real errorCode: 205"; (205, "") gives
        // 1008.
        if (errorCode == 205) {
            if (TextUtils.isEmpty(errorMsg)) {
                code = 1008;
                message = "detect failed, real errorCode: " + errorCode;
            } else {
                code = 1005;
                message = errorMsg + ", real errorCode: " + errorCode;
            }
        } else if (errorCode == 1001) {
            // For 1001 the second argument holds the sub code, such as "Z1001".
            switch (errorMsg) {
                case "Z1001":
                case "Z7001":
                    message = "detect failed, real errorCode: " + errorMsg;
                    code = 1004;
                    break;
                case "Z1004":
                case "Z1018":
                case "Z1034":
                    // No code is assigned here, so these sub codes keep the starting value 1009.
                    message = "device not support face detect, real errorCode: " + errorMsg;
                    break;
                case "Z1005":
                case "Z1006":
                    message = "detect failed, real errorCode: " + errorMsg;
                    code = 1006;
                    break;
                case "Z1019":
                    message = "user denied, real errorCode: " + errorMsg;
                    code = 201;
                    break;
                case "Z1020":
                    message = "detect failed, real errorCode: " + errorMsg;
                    code = 1003;
                    break;
                case "Z1024":
                    message = "last detect has not finish, real errorCode: " + errorMsg;
                    code = 205;
                    break;
                // An unknown sub code such as "Z9999" yields 1005.
                default:
                    message = "detect failed, real errorCode: " + errorMsg;
                    code = 1005;
                    break;
            }
        } else if (errorCode == 1003) {
            code = 1002;
            message = "detect failed, real errorCode: " + errorCode;
        } else if (errorCode == 2003 || errorCode == 21401) {
            code = 1011;
            message = "device time error, real errorCode: " + errorCode;
        } else if (errorCode == 2002) {
            code = 1010;
            message = "network error, real errorCode: " + errorCode;
        } else if (errorCode == 414 || errorCode == 415 || errorCode == 416) {
            if (TextUtils.isEmpty(errorMsg)) {
                message = "device not support face detect, real errorCode: " + errorCode;
            } else {
                code = 1005;
                message = errorMsg + ", real errorCode: " + errorCode;
            }
        } else {
            code = 1005;
            // Example: (500, "") gives 1005 and "detect failed, real errorCode: 500".
            message = !TextUtils.isEmpty(errorMsg) ? errorMsg + ", real errorCode: " + errorCode : "detect failed, real errorCode: " + errorCode;
        }
        return new ErrorInfo(code, message);
    }

    /**
     * Plain mutable holder for the mapped code and message.
     */
    public static class ErrorInfo {
        public int code;
        public String message;

        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
