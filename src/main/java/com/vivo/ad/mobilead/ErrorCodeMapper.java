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

    /**
     * A third-party ad network's error code as the SDK's own: network failures (3001, 3003) are
     * the network error, video failures (5002, 5003) the video play error, everything else no ad.
     */
    public static int mapErrorCode(int networkCode) {
        switch (networkCode) {
            case 3001:
            case 3003:
                return 40216;
            case 5002:
            case 5003:
                return 402128;
            default:
                return NO_AD;
        }
    }

    public static int toVivoErrorCode(int networkCode) {
        return mapErrorCode(networkCode);
    }
}
