package com.vivo.ad.mobilead;

/**
 * A device-id service that answered without a usable id.
 */
public class OpenIdException extends Exception {
}
