/*
 * Answers the JS runtime's configuration queries from device properties and from the host "sysop"
 * provider. Each method reads the app context from the request and builds an ActionResponse. The
 * TalkBack and foldable queries reply with a bare number. The wide-screen and font queries reply
 * with a status code (0 on success, 200 or 203 otherwise) plus text.
 */
package com.vivo.hybrid.render;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.Map;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.common.utils.WideScreenHelper;
import org.brivirel.k.HostSysOpProvider;
import org.brivirel.runtime.ProviderManager;

public class ConfigurationModule extends org.brivirel.render.jsruntime.module.ConfigurationModule {

    private static final String TAG = "ConfigurationModule";

    @Override
    protected ActionResponse isTalkBackEnabled(ActionRequest request) {
        Context context = request.installedAppContext().context();
        boolean enable = SystemPropertiesUtils.isTalkBackEnabled(context);
        // TalkBack on replies 1 and off replies 0.
        return new ActionResponse(Integer.valueOf(enable ? 1 : 0));
    }

    @Override
    protected ActionResponse getFoldableState(ActionRequest request) {
        Context context = request.installedAppContext().context();
        // Replies 0 on a non-foldable device and 1 on a foldable one. A foldable that also reports
        // an extreme aspect ratio replies 2.
        if (SystemPropertiesUtils.isFoldable()) {
            boolean isExtremeAspectRatio = SystemPropertiesUtils.isExtremeAspectRatio(context);
            return isExtremeAspectRatio ? new ActionResponse(Integer.valueOf(2)) : new ActionResponse(Integer.valueOf(1));
        }
        return new ActionResponse(Integer.valueOf(0));
    }

    @Override
    protected ActionResponse getWideScreenFitMode(ActionRequest request) {
        Context context = request.installedAppContext().context();
        // Non-foldable replies 203 and an extreme aspect ratio replies 200, both with empty text;
        // only the remaining case replies 0, with the WideScreenHelper.getWideScreenFitMode() text or
        // "".
        if (SystemPropertiesUtils.isFoldable()) {
            boolean isExtremeAspectRatio = SystemPropertiesUtils.isExtremeAspectRatio(context);
            String msg = WideScreenHelper.getWideScreenFitMode();
            return (isExtremeAspectRatio) ? new ActionResponse(200, "") : new ActionResponse(0,
                    !TextUtils.isEmpty(msg) ? msg : "");
        } else {
            return new ActionResponse(203, "");
        }
    }

    @Override
    protected ActionResponse getFontLevel(ActionRequest request) {
        Context context = request.installedAppContext().context();
        // Without the "sysop" provider there is no font configuration to read, so the call fails
        // with 200.
        HostSysOpProvider sysOpProvider = (HostSysOpProvider) ProviderManager.getDefault().getProvider("sysop");
        if (sysOpProvider == null) {
            Log.w(TAG, "getFontLevel sysOpProvider is null.");
            return new ActionResponse(200, "");
        }
        Map<String, Object> params = sysOpProvider.getFontLevelConfig(context);
        float[] fontLevels = null;
        float tmpFontLevel = 1.0f;
        try {
            if (params != null && params.containsKey("font_size_levels")) {
                Object obj = params.get("font_size_levels");
                if (obj != null && obj.getClass().isArray()) {
                    // A non-float array makes this cast throw, and the catch below turns that into
                    // a 200 reply.
                    fontLevels = (float[]) obj;
                }
            }
            // Level 3 is used when "font_size_current_level" is absent or is not an Integer. Only
            // the absent case is logged.
            int fontLevel = 3;
            boolean isSuccess = true;
            if (params != null && params.containsKey("font_size_current_level")) {
                Object obj = params.get("font_size_current_level");
                if (obj instanceof Integer) {
                    fontLevel = ((Integer) obj).intValue();
                }
            } else {
                Log.w(TAG, "getFontLevel tmpFontLevel use default.");
            }
            // Levels are 1-based. With levels {0.9, 1.0, 1.15, 1.3} and current level 3, the value
            // is fontLevels[2] = 1.15 and the reply is (0, "1.15"). Level 0 or 5 fails with 200.
            if (fontLevels == null || (fontLevel <= 0 || fontLevel > fontLevels.length)) {
                isSuccess = false;
            } else {
                tmpFontLevel = fontLevels[fontLevel - 1];
            }
            if (isSuccess) {
                return new ActionResponse(0, "" + tmpFontLevel);
            } else {
                return new ActionResponse(200, "");
            }
        } catch (Exception e) {
            Log.w(TAG, "getFontLevel error : " + e.getMessage());
            return new ActionResponse(200, "");
        }
    }
}
