package com.vivo.ad.mobilead;

/**
 * Listener handed to a BaseRequest when it is built.
 */
public interface RequestListener {
}
