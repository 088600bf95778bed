package com.vivo.ad.mobilead;

/**
 * Malformed subtitle data.
 */
public class SubtitleDecoderException extends Exception {

    public SubtitleDecoderException(String message) {
        super(message);
    }
}
