/*
 * Callback that receives a map from string keys to integer counts in one call.
 */
package com.vivo.pointsdk.listener;

import java.util.Map;

public interface CountsListener{

    public void onCounts(Map<String,Integer>uncheckedInfoInDs);

}
