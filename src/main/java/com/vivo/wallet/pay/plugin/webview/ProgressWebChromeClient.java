/*
 * Chrome client that forwards each WebView load progress value (0 to 100) to an optional listener
 * after the default handling. With no listener set, progress is ignored.
 */
package com.vivo.wallet.pay.plugin.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressWebChromeClient extends WebChromeClient {
   private ProgressWebChromeClient.ProgressListener progressListener;

   @Override
   public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
      if(this.progressListener != null) {
         this.progressListener.onProgress(newProgress);
      }

   }

   /**
    * The web activities register themselves here in setupWebView.
    */
   public void setProgressListener(ProgressWebChromeClient.ProgressListener listener) {
      this.progressListener = listener;
   }

   public interface ProgressListener {
      void onProgress(int progress);
   }
}
