package com.vivo.ad.mobilead;

/**
 * The error an ad list answer gives when its first ad was refused by the server (sub code other
 * than 1): the SDK reports it as no ad, with the server's sub code in the message.
 */
public class ErrorCodeMapper {
    private static final int NO_AD = 40218;
    private static final String NO_AD_MESSAGE = "没有广告，建议过一会儿重试";

    public static int getErrorCode(int subCode) {
        return NO_AD;
    }

    public static String getErrorMessage(int subCode) {
        return NO_AD_MESSAGE + " (" + subCode + ")";
    }
}
