package com.vivo.hybrid.common.util;

/**
 * The network checks under the name the install screen uses; they are NetworkUtils2's
 * (isNetworkAvailable, isMobileConnected ...).
 */
public class NetworkUtils extends NetworkUtils2 {
}
