/*
 * Callback that receives two strings together in a single onPair call.
 */
package com.vivo.pointsdk.listener;

public interface PairListener {

    public void onPair(String str, String str2);

}
