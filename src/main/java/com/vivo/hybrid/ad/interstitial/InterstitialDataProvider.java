/*
 * Provider contract whose only requirement is binding to a hybrid view.
 */
package com.vivo.hybrid.ad.interstitial;

import org.brivirel.bridge.HybridView;

public interface InterstitialDataProvider {

     void bindView(HybridView hybridView);


}
