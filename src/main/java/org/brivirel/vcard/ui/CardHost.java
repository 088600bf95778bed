/*
 * Declares what a card runtime asks of the app hosting it: environment queries such as debug mode,
 * installed packages, night mode, device details and supported features, plus setup and display
 * work such as preparing an engine, styling the status bar, scaling pages and sharing images. The
 * interface holds no state and sets no call order.
 */
package org.brivirel.vcard.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Window;

import java.util.Map;

import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.runtime.HapEngine;

public interface CardHost {

  boolean isDebugMode();

  boolean isInstalled(Context context, String pkgFullName);

  void setWindowLightStatusBar(Window window, boolean isLightStatusBar);

  void initEngine(HapEngine engine, Context context, AppInfoParser appInfoParser);

  Intent getLaunchIntent();

  Map<String, Object> collectDeviceInfo(Context ctx);

  boolean isNightMode(Context context);

  float getDisplayScale(Context ctx);

  /**
   * Receives the engine, the page, the page's width and height, and a maximum canvas size; how the
   * scale is derived from them is left to the implementer.
   */
  float calcPageScale(
      HapEngine hapEngine,
      Page page,
      float pageWidth,
      float pageHeight,
      float maxCanvasSize);

  boolean isSupportedFeature(Context context, String featureName);

  boolean shareImage(Context context, String packageName, String title, Bitmap thumbBitmap);
}
