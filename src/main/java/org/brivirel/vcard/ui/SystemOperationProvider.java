package org.brivirel.vcard.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.MetaDataSet;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.brivirel.vcard.runtime.HapEngine;

/**
 * The host side of the card runtime, registered as "sysop": device state, the card cache and the
 * font scale the cards' autosize text follows.
 */
public class SystemOperationProvider implements CardHost {

    private static final String TAG = "SystemOperationProvider";

    @Override
    public boolean isDebugMode() {
        Context context = ApplicationDelegate.getInstance().getContext();
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public boolean isInstalled(Context context, String pkgFullName) {
        return CacheManager2.getInstance(context).hasCache(pkgFullName);
    }

    @Override
    public void setWindowLightStatusBar(Window window, boolean isLightStatusBar) {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isLightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    @Override
    public void initEngine(HapEngine engine, Context context, AppInfoParser appInfoParser) {
        // The engine needs nothing from this host beyond what it reads itself.
        CardLogger.debug(TAG, "initEngine " + (appInfoParser == null ? null : appInfoParser.getPackage()));
    }

    @Override
    public Intent getLaunchIntent() {
        Context context = ApplicationDelegate.getInstance().getContext();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Override
    public Map<String, Object> collectDeviceInfo(Context ctx) {
        Map<String, Object> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("osVersionName", Build.VERSION.RELEASE);
        info.put("osVersionCode", Build.VERSION.SDK_INT);
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        info.put("screenDensity", metrics.density);
        return info;
    }

    @Override
    public boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public float getDisplayScale(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Called with a text size and the lowest and highest font level (1-based, -1 when unset): the
     * size scaled by the system font level, held within those levels.
     */
    @Override
    public float calcPageScale(HapEngine hapEngine, Page page, float pageWidth, float pageHeight,
            float maxCanvasSize) {
        Context context = ApplicationDelegate.getInstance().getContext();
        float[] levels = FontLevelUtils.getFontLevels();
        int level = FontLevelUtils.getCurFontLevel(context, true, 0f);
        if (levels == null || levels.length == 0 || level < 1) {
            return pageWidth;
        }
        if (pageHeight > 0 && level < pageHeight) {
            level = Math.round(pageHeight);
        }
        if (maxCanvasSize > 0 && level > maxCanvasSize) {
            level = Math.round(maxCanvasSize);
        }
        level = Math.max(1, Math.min(level, levels.length));
        return pageWidth * levels[level - 1];
    }

    @Override
    public boolean isSupportedFeature(Context context, String featureName) {
        return MetaDataSet.getInstance().getFeature(featureName) != null;
    }

    @Override
    public boolean shareImage(Context context, String packageName, String title, Bitmap thumbBitmap) {
        CardLogger.info(TAG, "shareImage is not supported: " + packageName);
        return false;
    }
}
